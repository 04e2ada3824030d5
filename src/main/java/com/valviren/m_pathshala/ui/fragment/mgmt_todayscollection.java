/*
 * Shows the selected account's collection rows for today in a list. onCreateView checks for an
 * account and a network connection, and loads a cached copy when offline. loadData then builds the
 * request URL and starts a JSONParse task. That task fetches the reply, falls back to the cached
 * or an empty document, stores a fresh server reply in DBHelper, and binds the rows with a bold
 * style. Between onStart and onStop, a local broadcast receiver offers a snackbar that opens the
 * notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_todayscollection extends Fragment {

    private DBHelper mydb;
    /**
     * Each JSONParse task creates a new dialog here in onPreExecute, replacing any earlier one.
     * Either onPostExecute or onDestroy dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The root view in which the task finds the list and the text views. loadData sets it before
     * each task starts.
     */
    private View contentView;
    // JSON Node names
    private static final String TAG_OS = "android";
    private static final String TAG_STUDENTNAME = "studentname";
    private static final String TAG_RECNO = "recno";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_ATTRIBUTES = "attributes";
    private static final String TAG_CLASSNAME = "class";
    TextView studentname, recno, amount;
    /**
     * The cached document, read only when onCreateView finds no network. It stays null if the view
     * was first created online, and doInBackground then falls back to an empty document.
     */
    private JSONObject jsonObj;

    /**
     * Set to false when the menu is built; the query listener tests it but takes no action.
     */
    private boolean mSearchCheck;

    @Override
    public void onDestroy() {
        // Dismissing here means a dialog still showing from an unfinished load does not outlive
        // the fragment.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public static mgmt_todayscollection newInstance(String text) {
        // The text argument is not read, and the fragment gets no arguments bundle.
        mgmt_todayscollection mFragment = new mgmt_todayscollection();
        return mFragment;
    }

    /**
     * broadcast receiver to receive the broadcast message for a new notice
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The snackbar is anchored to the activity's list view. Its View action swaps in the
            // notice fragment and sets the bar title to Notice.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment = student_viewnotice.newInstance("");
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registered in onStart and removed in onStop, so notices are announced only while the
        // fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    ListView list;
    /**
     * Rebuilt by every loadData call and read on the background thread by doInBackground.
     */
    public String url = "";
    /**
     * loadData replaces this list before each task. Each JSONParse captures the list that is
     * current when it is constructed.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    JSONArray androidArray = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Only a non-empty account id leads to loading. Without one, a placeholder layout is shown
        // and no task runs.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {

            rootView = inflater.inflate(R.layout.mgmt_todayscollection, container, false);

            Utilities globalclass = new Utilities();
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // When offline, the cached document is looked up by the key "mTodaysCollection"
                // and the URL-encoded account id.
                jsonObj = Utilities.setJSON(getActivity(), "mTodaysCollection", Uri.encode(Utilities.userid));
                if (jsonObj.length() == 0) {
                    // Loading is skipped only when the cache is empty and the dialog helper
                    // returns true. Otherwise the fetch still runs, and the task can use the
                    // cached copy.
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }

            //call swipe refresh class
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            // Setup refresh listener which triggers new data loading
            final View refreshRootView = rootView;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(refreshRootView);

                    // The spinner is stopped right away because loadData only starts the async
                    // task. The progress dialog shows the load instead.
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            // An empty list is set so later code sees no rows; no adapter is bound.
            oslist = new ArrayList<HashMap<String, String>>();

            contentView = rootView;
        }


        return rootView;
    }

    private void loadData(View rootView) {
        // The account id and package name are URL-encoded. For example, an id of "ab c" is sent as
        // companyinitial=ab%20c.
        url = Utilities.mpathshalapath + "/mgmt/andtodayscollection.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        // The new list must exist before JSONParse is constructed, because the task copies this
        // field when it is created.
        oslist = new ArrayList<HashMap<String, String>>();

        // executeOnExecutor runs onPreExecute on this thread before returning, and onPreExecute
        // reads contentView, so this assignment has to come first.
        contentView = rootView;
        // Calling async task to get json
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText searchTextView = (EditText) searchView.findViewById(R.id.search_src_text);
        // Sets the hint colour on the search text field inside the SearchView, which is found by
        // its id.
        searchTextView.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilities = new Utilities();
        // Every menu item is passed to the shared handler, and returning true marks the selection
        // as handled here.
        utilities.menuTask(item, getActivity(), getContext());

        return true;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves the submit to the SearchView's default handling; the list is
            // not filtered.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (mSearchCheck) {
            }
            return false;
        }
    };

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // This load's rows, made by loadData just before the task; a later refresh replaces the
        // fragment's field but not this list, which the task's adapter keeps reading.
        private final ArrayList<HashMap<String, String>> oslist = mgmt_todayscollection.this.oslist;
        // The server's reply, null when the fetch failed. Only this is cached.
        private JSONObject reply;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            studentname = (TextView) contentView.findViewById(R.id.sstudentname);
            recno = (TextView) contentView.findViewById(R.id.recno);
            amount = (TextView) contentView.findViewById(R.id.amount);
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = reply = jParser.getJSONFromUrl(url);
            // When the fetch fails, a non-empty cached document is used. When a cache exists but
            // is empty, json stays null. When no cache was read, an empty "android" array is
            // returned, which yields an empty list.
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        String JsonStr = "{android:[]}";
                        json = new JSONObject(JsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // A null result only closes the dialog. The list keeps whatever adapter it had before.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } else {
                try {
                    // Closing progress dialog
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Getting JSON Array
                    androidArray = json.getJSONArray(TAG_OS);

                    // all success and received data ==> get all information about data from internet and save it to sqllite locally
                    String JsonStr = json.toString();

                    // Delete then insert keeps one cached document per account under the key read
                    // back in onCreateView. Only the server's reply is written, so a failed fetch
                    // keeps the stored copy.
                    if (mydb != null && json == reply) {
                        // first delete all existing data from the sqllite for the particular client
                        mydb.deleteJsonText(Uri.encode(Utilities.userid), "mTodaysCollection");
                        // insert the new data into the sqllite
                        if (mydb.insertJsonText(JsonStr, "mTodaysCollection", Uri.encode(Utilities.userid))) {

                        }
                    }
                    // Each element needs all five keys, or getString throws. In that case the rows
                    // added so far stay in the list, but no adapter is bound.
                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);

                        // Storing  JSON item in a Variable
                        String studentname = c.getString(TAG_STUDENTNAME);
                        String recno = c.getString(TAG_RECNO);
                        String amount = c.getString(TAG_AMOUNT);
                        String attributes = c.getString(TAG_ATTRIBUTES);
                        String _classname = c.getString(TAG_CLASSNAME);

                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_STUDENTNAME, studentname);
                        map.put(TAG_CLASSNAME, _classname);
                        map.put(TAG_RECNO, recno);
                        // An amount that is zero or negative is shown blank. For example, "0" and
                        // "-5" both become "", while "150.00" is kept as it is.
                        if (Double.parseDouble(amount) > 0) {
                            map.put(TAG_AMOUNT, amount);
                        } else {
                            map.put(TAG_AMOUNT, "");
                        }
                        map.put(TAG_ATTRIBUTES, attributes);
                        oslist.add(map);
                    }
                    // By the time the task finishes, the fragment may be detached. getActivity
                    // then returns null, and binding is skipped.
                    if (getActivity() != null) {
                        list = (ListView) contentView.findViewById(R.id.list);

                        // Only name, receipt number and amount are mapped to the row's views.
                        // Class and attributes stay in each map, where getView and the click
                        // handler read them.
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_todayscollection_row,
                                new String[]{TAG_STUDENTNAME, TAG_RECNO, TAG_AMOUNT}, new int[]{
                                R.id.sstudentname, R.id.recno, R.id.amount}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View itemView = super.getView(position, convertView, parent);
                                // A recycled row may come bold, so each row starts normal.
                                ((TextView) itemView.findViewById(R.id.sstudentname)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) itemView.findViewById(R.id.recno)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) itemView.findViewById(R.id.amount)).setTypeface(null, Typeface.NORMAL);
                                if (oslist.size() > position) {
                                    // The attribute is compared after trimming and upper-casing.
                                    // For example, " n " leaves the row normal, while "Y" or an
                                    // empty string makes all three fields bold.
                                    if (!oslist.get(position).get(TAG_ATTRIBUTES).toString().trim().toUpperCase().equals("N")) {
                                        TextView textView = (TextView) itemView.findViewById(R.id.sstudentname);
                                        textView.setTypeface(null, Typeface.BOLD);
                                        TextView recnoView = (TextView) itemView.findViewById(R.id.recno);
                                        recnoView.setTypeface(null, Typeface.BOLD);
                                        TextView amountView = (TextView) itemView.findViewById(R.id.amount);
                                        amountView.setTypeface(null, Typeface.BOLD);
                                    }
                                }
                                return itemView;
                            }
                        };

                        list.setAdapter(adapter);

                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The size check guards against a position past the end of the
                                // list. A click shows the student's name and class on two lines in
                                // a toast.
                                if (oslist.size() > position) {
                                    Toast.makeText(getActivity(), oslist.get(position).get(TAG_STUDENTNAME) + "\n" + oslist.get(position).get(TAG_CLASSNAME), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
