/*
 * Fetches a list of ledger names and amounts from the server for the selected user and shows them
 * in a list. When the device is offline, it falls back to a copy kept in the local database.
 * onCreateView checks for a selected user and a network connection, then calls loadData, which
 * builds the URL, starts a fresh row list and runs JSONParse. The task shows a progress dialog,
 * fetches the reply, falls back to the cached or an empty array, stores a successful reply and
 * binds the rows, bolding flagged ones. A receiver registered from onStart to onStop shows a
 * snackbar for new notices, and its action opens the notice screen.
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

public class mgmt_fundposition extends Fragment {
    /**
     * Key of the rows array in the reply; each row must carry the ledgername, amount and
     * attributes keys below.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_ATTRIBUTES = "attributes";
    /**
     * Looked up from the current root view in onPreExecute; the row loop in onPostExecute uses
     * locals of the same names instead.
     */
    TextView ledgername;
    TextView amount;
    /**
     * Root view the task reads its views from, set by loadData or to the no-account layout.
     */
    private View v;
    private SwipeRefreshLayout swipeContainer;
    ListView list;
    /**
     * Rebuilt by every loadData and read on the background thread, so it must be set before the
     * task starts.
     */
    public String url = "";
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    /**
     * Rows array of the reply most recently bound.
     */
    JSONArray androidList = null;
    private DBHelper mydb;
    private ProgressDialog pDialog;
    /**
     * Reset to false whenever the menu is built; the query listener tests it but does nothing
     * either way.
     */
    private boolean mSearchCheck;
    EditText mEditText;
    /**
     * Set only when the device is offline at view creation; otherwise it stays null, and that
     * choice decides which fallback doInBackground uses.
     */
    private JSONObject jsonObj;
    @Override
    public void onDestroy() {
        // A progress dialog still up when the fragment is destroyed is dismissed here.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    public static mgmt_fundposition newInstance(String text) {
        // The text argument is not stored; the fragment gets no arguments bundle.
        mgmt_fundposition mFragment = new mgmt_fundposition();
        return mFragment;
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The snackbar is anchored to the activity's list view, and the receiver only runs
            // while registered between onStart and onStop.
            View contextView = getActivity().findViewById(R.id.list);
            Snackbar.make(contextView, "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager mFragmentManager;
                            Fragment mFragment;
                            // Handle click
                            mFragmentManager = getActivity().getSupportFragmentManager();
                            String mString = "";
                            mFragment = student_viewnotice.newInstance(mString);
                            // Replaces whatever fragment sits in the container with the notice
                            // screen, then retitles the action bar to match.
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"" + "white" + "\">" + "Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        String ACTION_STR = MyFirebaseMessagingService.NEW_NOTICE_ACTION;
        // Register to receive new notice broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_STR);

        // Paired with the unregister in onStop, so notices are only shown while the fragment is
        // started.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(
                        receiver, intentFilter);
    }

    @Override
    public void onStop() {
        // Unregister since the fragment is no longer visible
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstance) {

        View rootView;
        // A non-empty user id is required; with none, the no-account layout is shown and nothing
        // is fetched.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {
            rootView = inflater.inflate(R.layout.mgmt_fundposition, container, false);
            Utilities globalclass = new Utilities();
            //Check Internet
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (internetcheck == false) {
                // jsonObj receives what Utilities.setJSON returns for this key and encoded user
                // id, and the next check treats an empty object as nothing cached.
                jsonObj = Utilities.setJSON(getActivity(), "mFundPosition", Uri.encode(Utilities.userid));
                // No cached data available offline
                if (jsonObj.length() == 0) {
                    // When the dialog call returns true, the bare layout is returned with no load
                    // and no refresh listener; when it returns false, loading goes on anyway.
                    if (globalclass.showNoInternetDialog(getActivity()) == true) {
                        return rootView;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            final View view1 = rootView;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // setRefreshing(false) follows at once, so the swipe spinner hides right away
                    // while the progress dialog covers the actual load.
                    loadData(view1);
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.",
                    Toast.LENGTH_LONG).show();
            // No task runs in this branch, so the list is just emptied and v points at the
            // placeholder layout.
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }

        return rootView;
    }

    private void loadData(View rootView) {
        // Both the user id and the package name are URL-encoded into the query string.
        url = Utilities.mpathshalapath + "/mgmt/andnetpositionoffund.php?companyinitial=" +
                Uri.encode(Utilities.userid) + "&packagename=" +
                Uri.encode(Utilities.packageName);
        // A fresh list on every load keeps a swipe refresh from appending duplicate rows, because
        // each task adds to the list made here for it.
        oslist = new ArrayList<HashMap<String, String>>();
        // Assigned before the task starts, because onPreExecute and onPostExecute both look views
        // up in it.
        v = rootView;
        // The thread pool executor lets this task run beside other AsyncTasks, so two quick
        // refreshes can overlap, each filling its own list.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this call, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);

    }

    private SearchView.OnQueryTextListener onQuerySearchView =
            new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    // Returning false from both callbacks leaves the SearchView's default
                    // handling; no filtering of the list is done.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (mSearchCheck) {
                    }
                    return false;
                }
            };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        // The shared menu is inflated, then the search and change-password items are made visible
        // for this screen.
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(
                getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilities = new Utilities();
        // Every menu item is passed to Utilities.menuTask, and returning true marks each selection
        // as handled here.
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Runs one load. It shows the dialog on the UI thread, fetches in the background, then caches
     * the result and binds it back on the UI thread.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // This load's rows, made by loadData just before the task; a later refresh replaces the
        // fragment's field but not this list, which the task's adapter keeps reading.
        private final ArrayList<HashMap<String, String>> oslist = mgmt_fundposition.this.oslist;
        // The server's reply, null when the fetch failed. Only this is cached.
        private JSONObject reply;

        /**
         * Before starting background thread
         * Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            ledgername = (TextView) v.findViewById(R.id.ledgername);
            amount = (TextView) v.findViewById(R.id.amount);
            // Each load creates a new dialog; it is cancelable, so the user can dismiss it while
            // the fetch continues.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        /**
         * getting JSON string from URL
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            // Getting JSON from URL
            JSONParser jParser = new JSONParser();
            // reply keeps the raw server result, even when json is later swapped for a fallback.
            JSONObject json = reply = jParser.getJSONFromUrl(url);
            if (json == null) {
                // Cases: if the fetch succeeds, its reply is used. If it fails and the offline
                // cache is non-empty, the cache is used. If it fails and the cache is empty, null
                // is returned. If it fails and jsonObj is null (online at start), an empty array
                // is returned.
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        // org.json accepts the unquoted key, giving an object whose android array
                        // is empty, so the list binds with no rows.
                        String JsonStr = "{android:[]}";
                        json = new JSONObject(JsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return json;
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismiss the progress dialog
            if (json == null) {
                // With a null result, only the dialog is closed, and the list keeps whatever
                // adapter it had.
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } else {
                // The dismissal is wrapped so that an exception there cannot stop the rows from
                // being bound.
                try {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    list = (ListView) v.findViewById(R.id.list);
                    // Getting JSON Array from URL
                    androidList = json.getJSONArray(TAG_OS);

                    String JsonStr = json.toString();
                    // The delete and insert together keep a single cached copy per user. Only the
                    // server's reply is stored, so a failed fetch leaves the cached rows as they
                    // were.
                    if (mydb != null && json == reply) {
                        mydb.deleteJsonText(Uri.encode(Utilities.userid), "mFundPosition");
                        // The insert's boolean result is not acted on.
                        if (mydb.insertJsonText(JsonStr, "mFundPosition",
                                Uri.encode(Utilities.userid))) {
                        }
                    }

                    // A row missing any of the three keys throws mid-loop, so rows already added
                    // stay in oslist but no adapter is set.
                    for (int i = 0; i < androidList.length(); i++) {
                        JSONObject c = androidList.getJSONObject(i);
                        // Storing  JSON item in a Variable
                        String ledgername = c.getString(TAG_LEDGERNAME);
                        String amount = c.getString(TAG_AMOUNT);
                        String attributes = c.getString(TAG_ATTRIBUTES);
                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("ledgername", ledgername);
                        map.put("amount", amount);
                        map.put("attributes", attributes);
                        oslist.add(map);
                    }
                    // If the fragment has been detached by the time the task finishes, the rows
                    // are built but never shown.
                    if (getActivity() != null) {
                        // Only ledgername and amount are mapped to views; attributes is kept in
                        // each map just to choose the typeface.
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_fundposition_row,
                                new String[]{"ledgername", "amount"}, new int[]
                                {R.id.ledgername, R.id.amount}) {
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                // A recycled row may come bold, so each row starts normal.
                                ((TextView) v.findViewById(R.id.ledgername)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) v.findViewById(R.id.amount)).setTypeface(null, Typeface.NORMAL);

                                // The flag is trimmed and uppercased, so " n " counts as N and
                                // stays normal, while "Y" or an empty string makes the row bold.
                                if (!oslist.get(position).get("attributes").toString().
                                        trim().toUpperCase().equals("N")) {
                                    TextView textView = (TextView) v.findViewById(R.id.ledgername);
                                    textView.setTypeface(null, Typeface.BOLD);
                                    TextView amount = (TextView) v.findViewById(R.id.amount);
                                    amount.setTypeface(null, Typeface.BOLD);
                                }
                                return v;
                            }
                        };
                        list.setAdapter(adapter);
                        // Tapping a row shows a toast with its ledger name; the size check skips
                        // positions outside this load's list.
                        list.setOnItemClickListener(
                                new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        // oslist is this load's list, the one the adapter shows.
                                        if (oslist.size() > position) {
                                            Toast
                                                    .makeText(
                                                            getActivity(),
                                                            "You Clicked at "
                                                                    + oslist.get(position).get(
                                                                    "ledgername"),
                                                            Toast.LENGTH_LONG).show();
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
