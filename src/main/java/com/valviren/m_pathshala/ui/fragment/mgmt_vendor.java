/*
 * Lists vendor ledgers with one amount each for the account in Utilities.userid, taken from the
 * server's vendor summary and cached per account in DBHelper under "mVendor". onCreateView shows a
 * placeholder when no account is chosen, reads the cache when offline, wires swipe-to-refresh and
 * calls loadData; loadData builds the URL, starts a fresh row list and launches JSONParse. The
 * task downloads off the main thread, falls back to the cache or an empty list, stores only a real
 * reply, and binds rows whose attributes decide bold text. A local receiver, active between
 * onStart and onStop, links new notices to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.Activity;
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

public class mgmt_vendor extends Fragment {

    /**
     * Key of the row array in the reply, and the key of the empty-array fallback built in
     * doInBackground.
     */
    private static final String TAG_OS = "android";
    /**
     * JSON field names in each row, reused as row-map keys; the adapter binds ledgername and
     * amount, and attributes only picks the typeface.
     */
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_AMOUNT = "amount";
    private static final String TAG_ATTRIBUTES = "attributes";
    /**
     * Rebuilt by loadData before each task; the worker thread reads it in doInBackground.
     */
    public String url = "";
    /**
     * Filled in onPreExecute; onPostExecute declares locals with the same names, so these fields
     * are not its row values.
     */
    TextView ledgername,amount;
    ListView list;
    EditText mEditText;
    /**
     * Rows for the adapter; loadData replaces it with an empty list before each load, and the
     * no-account branch resets it without loading.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    /**
     * Holds the row array of the most recent parsed result.
     */
    JSONArray androidArray = null;
    /**
     * Only ever set to false, in onCreateOptionsMenu.
     */
    private boolean mSearchCheck;
    /**
     * Root view for the task's view lookups, recorded by loadData or by the no-account branch.
     */
    private View v;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Latest task's dialog, so onDestroy can close it if that task has not finished.
     */
    private ProgressDialog pDialog;
    /**
     * Cached vendor JSON, read only when onCreateView finds no network; null otherwise, and once
     * set it serves as the fallback for all later refreshes of this fragment.
     */
    private JSONObject jsonObj;
    private DBHelper mydb ;

    /**
     * Returning false from both callbacks leaves the SearchView's default behaviour, and the rows
     * are not filtered by the query.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (mSearchCheck) {
            }

            return false;
        }
    };
    @Override
    public void onDestroy() {
        // Closes the dialog of a load that is still running when the fragment is destroyed.
        if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Ignores the text argument and sets no arguments bundle.
     */
    public static mgmt_vendor newInstance(String text) {

        mgmt_vendor mFragment = new mgmt_vendor();

        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Paired with the unregister in onStop, so the receiver only reacts while the fragment is
        // started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Anchored to the list view; choosing View swaps the container to the notice fragment
            // and sets the action bar title.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    Fragment mFragment = student_viewnotice.newInstance("");
                    mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                }
            }).setActionTextColor(Color.RED).show();
        }
    };

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // One DBHelper per fragment, used by JSONParse to replace the cached reply.
        mydb = new DBHelper(getActivity());
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // No account means no URL, so only the placeholder is shown and no task starts.
        if (Utilities.userid == null || Utilities.userid.isEmpty()) {

            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;

        } else {

            rootView = inflater.inflate(R.layout.mgmt_vendor, container, false);
            Utilities globalclass = new Utilities();
            final Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());

            // Without network the cache is read first; an empty cache plus a true result from
            // showNoInternetDialog returns the view unloaded, and a false result lets the download
            // be tried anyway.
            if (!internetcheck) {
                jsonObj = Utilities.setJSON(getActivity(), "mVendor", Uri.encode(Utilities.userid));
                if ((jsonObj.length() == 0) ) {
                    if (globalclass.showNoInternetDialog(getActivity()) == true) return rootView;
                }
            }

            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            final View view1 = rootView;
            // Each pull starts a new task and hides the spinner at once, leaving the progress
            // dialog to show the load.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(view1);
                    swipeContainer.setRefreshing(false);
                }
            });

            loadData(rootView);
        }

        return rootView;
    }

    private void loadData(View rootView) {

        // Account and package name are URI-encoded, so characters like & or spaces stay inside
        // their parameter.
        url = Utilities.mpathshalapath + "/mgmt/andvendorsummary.php?companyinitial=" + Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        // Each load gets its own list, which the task takes as it is constructed, so results of
        // separate loads never mix.
        oslist = new ArrayList<HashMap<String, String>>();
        v = rootView;
        // Runs on the thread pool rather than the serial executor, so a refresh can overlap an
        // earlier load.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment contribute to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        // The shared menu is inflated, then the search and change-password items are made visible
        // here.
        final MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);
        final SearchView searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText mSearchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        mSearchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Hands every item to Utilities.menuTask and returns true whatever item was chosen.
        final Utilities utilities = new Utilities();
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Downloads vendor rows, falls back to cache or an empty list, caches a reply from the
     * server, and binds the list.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        /**
         * Separate from the fragment's field, so each task dismisses the dialog it showed even if
         * a newer task has replaced the field.
         */
        private ProgressDialog pDialog;
        // This load's rows, made by loadData just before the task; a later refresh replaces the
        // fragment's field but not this list, which the task's adapter keeps reading.
        private final ArrayList<HashMap<String, String>> oslist = mgmt_vendor.this.oslist;
        // The server's reply, null when the download failed. Only this is cached.
        private JSONObject reply;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Looked up in the root view stored by loadData.
            ledgername = (TextView) v.findViewById(R.id.ledgername);
            amount = (TextView) v.findViewById(R.id.amount);

            // Also kept in the fragment's field, so onDestroy dismisses it.
            pDialog = mgmt_vendor.this.pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Closing the dialog by hand does not stop the task; it still binds its rows
            // afterwards.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser();
            // reply holds exactly what the download returned, so the identity check in
            // onPostExecute tells fresh data from a fallback.
            JSONObject json = reply = jParser.getJSONFromUrl(url);
            // On download failure use the cached data, or an empty list when there is none
            if (json == null) {
                // Cached, non-empty data is used offline; with jsonObj null, as after an online
                // start, an empty list is built; an empty cache leaves the result null.
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        String mjsonstr = "{" + TAG_OS + ":[]" + "}";
                        json = new JSONObject(mjsonstr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // No data and no fallback: the dialog is closed and the list keeps whatever adapter it
            // had.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            } else {
                try { if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();  } catch (Exception ex) { ex.printStackTrace(); }
                try {
                    // Found before parsing, so the lookup happens even when parsing fails below.
                    list=(ListView)v.findViewById(R.id.list);
                    // A missing row-array key throws JSONException here, skipping both caching and
                    // binding.
                    androidArray = json.getJSONArray(TAG_OS);
                    String JsonStr = json.toString();
                    // Only the server's reply is stored; a failed download keeps the cached copy.
                    if (mydb != null && json == reply) {
                        mydb.deleteJsonText(Uri.encode(Utilities.userid), "mVendor");
                        boolean insertStatus = mydb.insertJsonText(JsonStr, "mVendor", Uri.encode(Utilities.userid));
                        if (insertStatus) {
                        }
                    }

                    // A row lacking any of the three keys throws from getString and ends the loop;
                    // rows gathered so far are not bound.
                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);
                        final String ledgername = c.getString(TAG_LEDGERNAME);
                        final String amount = c.getString(TAG_AMOUNT);
                        final String attributes =   c.getString(TAG_ATTRIBUTES);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_LEDGERNAME, ledgername);
                        // The amount is stored as sent, with no check on its value, so zero or
                        // negative amounts are shown too.
                        map.put(TAG_AMOUNT, amount);
                        map.put(TAG_ATTRIBUTES, attributes);
                        oslist.add(map);
                    }
                    // A detached fragment has no activity, so a late-finishing task binds nothing.
                    final Activity activity = getActivity();
                    if (activity != null) {
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_vendor_row,
                                new String[]{TAG_LEDGERNAME, TAG_AMOUNT}, new int[]{
                                R.id.ledgername, R.id.amount}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                View v = super.getView(position, convertView, parent);
                                // A recycled row may come bold, so each row starts normal.
                                ((TextView) v.findViewById(R.id.ledgername)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) v.findViewById(R.id.amount)).setTypeface(null, Typeface.NORMAL);

                                // Rows whose attributes are not "N" are shown in bold
                                String attributes = oslist.get(position).get(TAG_ATTRIBUTES).toString().trim().toUpperCase();
                                // Example: " n " normalises to "N" and stays plain, while "Y" or
                                // an empty value turns both columns bold.
                                if (!attributes.equals("N")) {
                                    TextView ledgername = (TextView) v.findViewById(R.id.ledgername);
                                    ledgername.setTypeface(null, Typeface.BOLD);
                                    TextView amount = (TextView) v.findViewById(R.id.amount);
                                    amount.setTypeface(null, Typeface.BOLD);
                                }

                                return v;

                            }

                        };

                        // The new adapter replaces any rows from an earlier load.
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Looks the row up in the task's own list, which backs this
                                // adapter.
                                Toast.makeText(getActivity(), "You Clicked at " + oslist.get(+position).get("ledgername"), Toast.LENGTH_LONG).show();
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
