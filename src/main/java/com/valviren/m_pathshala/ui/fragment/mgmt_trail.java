/*
 * Shows a trial-balance list of ledger names with debit and credit columns for the account in
 * Utilities.userid, fetched from the server and cached per account in DBHelper under the key
 * "mTrialBalance". onCreateView picks the layout, may read the cached JSON when there is no
 * network, then calls loadData, which resets the row list, records the root view and starts
 * JSONParse on the thread pool; swipe-to-refresh repeats loadData. JSONParse downloads in the
 * background, falls back to the cache or an empty list, then fills the rows and binds a
 * SimpleAdapter that bolds rows by their attributes value.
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

public class mgmt_trail extends Fragment {

    /**
     * Key of the row array in the reply; doInBackground also builds its empty-array fallback under
     * this key.
     */
    private static final String TAG_OS = "android";
    /**
     * Each of these keys names a field in every JSON row and the same key in the row map; the
     * adapter binds the three column keys to the row TextViews, while attributes only decides bold
     * styling.
     */
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_DEBIT = "debit";
    private static final String TAG_CREDIT = "credit";
    private static final String TAG_ATTRIBUTES = "attributes";
    /**
     * Set by loadData before each task starts and read by doInBackground on the worker thread.
     */
    public String url = "";
    /**
     * Assigned in onPreExecute from the current root view; the row values in onPostExecute are
     * local variables that shadow these names.
     */
    TextView ledgername,debit,credit;
    ListView list;
    EditText mEditText;
    /**
     * Row maps for the adapter; loadData swaps in a new empty list before each task, and the
     * no-account branch resets it without loading.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    /**
     * Row array of the latest parsed result, set in onPostExecute.
     */
    JSONArray androidArray = null;
    /**
     * Set false on each menu creation and not set anywhere else in this class.
     */
    private boolean mSearchCheck;
    /**
     * Root view the task looks up its views in, set by loadData or by the no-account branch.
     */
    private View v;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Dialog of the latest task, kept here so onDestroy can close it while a load is still
     * running.
     */
    private ProgressDialog pDialog;
    /**
     * Cached JSON for the account, read only when onCreateView finds no network; otherwise it
     * stays null, and once set it remains the fallback for every later refresh of this fragment.
     */
    private JSONObject jsonObj;
    private DBHelper mydb ;

    /**
     * Both callbacks return false, so the SearchView keeps its default handling and typed text
     * does not filter the rows.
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
        // A load may still be running when the fragment is destroyed, so its dialog is closed here
        // rather than waiting for onPostExecute.
        if(pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The text argument is not read; the fragment is created with no arguments bundle.
     */
    public static mgmt_trail newInstance(String text) {

        mgmt_trail mFragment = new mgmt_trail();

        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registered in onStart and removed in onStop, so notices only raise a Snackbar while the
        // fragment is started.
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
            // The Snackbar is anchored to the list view; its View action replaces the container
            // with the notice fragment and retitles the action bar.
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
        // Created once per fragment; JSONParse writes each server reply through it.
        mydb = new DBHelper(getActivity());
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // Without a selected account no URL can be built, so the placeholder layout is shown and
        // nothing loads.
        if (Utilities.userid == null || Utilities.userid.isEmpty()) {

            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;

        } else {

            rootView = inflater.inflate(R.layout.mgmt_trail, container, false);
            Utilities globalclass = new Utilities();
            final Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());

            // Offline, the cached reply is read first; if it is empty and showNoInternetDialog
            // returns true, the view is returned with no refresh listener and no load, and when it
            // returns false the download is still tried.
            if (!internetcheck) {
                jsonObj = Utilities.setJSON(getActivity(), "mTrialBalance", Uri.encode(Utilities.userid));
                if ((jsonObj.length() == 0) ) {
                    if (globalclass.showNoInternetDialog(getActivity()) == true) return rootView;
                }
            }

            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            final View view1 = rootView;
            // A refresh starts a new task and stops the spinner at once; the task's progress
            // dialog shows the load instead.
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

        // Both parameters are URI-encoded, so a userid such as A&B is sent as companyinitial=A%26B
        // and cannot split the query.
        url = Utilities.mpathshalapath + "/mgmt/andgettrail.php?companyinitial=" + Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        // A fresh list per load keeps rows of an earlier task out of this one; the task captures
        // this list when it is constructed.
        oslist = new ArrayList<HashMap<String, String>>();
        v = rootView;
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of queueing
        // on the serial executor, so overlapping refreshes may run in parallel.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        // After inflating the shared menu, the search and change-password items are made visible
        // for this screen.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, whatever its id, goes to Utilities.menuTask and is reported as handled.
        final Utilities utilities = new Utilities();
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Downloads the list, falls back to cache or an empty list, caches a reply from the server,
     * and binds the rows.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        /**
         * Shadows the fragment's field so this task closes its own dialog even after a later task
         * replaces the field.
         */
        private ProgressDialog pDialog;
        // This load's rows, made by loadData just before the task; a later refresh replaces the
        // fragment's field but not this list, which the task's adapter keeps reading.
        private final ArrayList<HashMap<String, String>> oslist = mgmt_trail.this.oslist;
        // The server's reply, null when the download failed. Only this is cached.
        private JSONObject reply;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Header views are looked up in the root view that loadData recorded.
            ledgername = (TextView) v.findViewById(R.id.ledgername);
            debit = (TextView) v.findViewById(R.id.debit);
            credit = (TextView) v.findViewById(R.id.credit);
            // Also kept in the fragment's field, so onDestroy dismisses it.
            pDialog = mgmt_trail.this.pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // The user may close the dialog, but that does not cancel the task, which still binds
            // rows when it finishes.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // Runs on a worker thread; reply keeps the raw download so onPostExecute can tell a
            // server reply from a fallback by identity.
            JSONObject json = reply = jParser.getJSONFromUrl(url);
            // On download failure use the cached data, or an empty list when there is none
            if (json == null) {
                // Offline with a cache, the cached object is used; online at view creation,
                // jsonObj is null and an empty list is built; offline with an empty cache the
                // result stays null.
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        String JsonStr = "{" + TAG_OS + ":[]" + "}";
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
            // A null result has no data and no fallback, so only the dialog is closed and the list
            // keeps its previous adapter.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            } else {
                try { if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();  } catch (Exception ex) { ex.printStackTrace(); }
                try {
                    // getJSONArray throws JSONException when the key is missing, which skips both
                    // caching and binding; the catch below logs it.
                    androidArray = json.getJSONArray(TAG_OS);

                    String JsonStr = json.toString();
                    if (mydb != null && json == reply) {
                        // Delete then insert keeps one cached entry per account and key. Only the
                        // server's reply is stored, so a failed download keeps the cached copy.
                        mydb.deleteJsonText(Uri.encode(Utilities.userid), "mTrialBalance");
                        boolean insertStatus = mydb.insertJsonText(JsonStr, "mTrialBalance", Uri.encode(Utilities.userid));
                        if (insertStatus) {

                        }
                    }

                    // Every row needs all four keys; a missing one makes getString throw, ending
                    // the loop with the rows added so far left unbound.
                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);
                        final String ledgername =   c.getString(TAG_LEDGERNAME);
                        final String debit =        c.getString(TAG_DEBIT);
                        final String credit =       c.getString(TAG_CREDIT);
                        final String attributes =   c.getString(TAG_ATTRIBUTES);

                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_LEDGERNAME, ledgername);
                        // Only positive amounts fill their column: "1500.00" parses to 1500.0 and
                        // is shown, while "0" or "-20" becomes an empty cell.
                        if (Double.parseDouble(debit) > 0) {
                            map.put(TAG_DEBIT, debit);
                        } else {
                            map.put(TAG_DEBIT, "");
                        }
                        if (Double.parseDouble(credit) > 0) {
                            map.put(TAG_CREDIT, credit);
                        } else {
                            map.put(TAG_CREDIT, "");
                        }
                        // Kept in the map though not bound to a view; getView reads it to choose
                        // the typeface.
                        map.put(TAG_ATTRIBUTES, attributes);
                        oslist.add(map);
                    }
                    list=(ListView)v.findViewById(R.id.list);
                    final Activity activity = getActivity();
                    // getActivity() returns null once the fragment is detached, so a task
                    // finishing after the user leaves binds nothing.
                    if (activity != null) {
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_trail_row,
                                new String[]{TAG_LEDGERNAME, TAG_DEBIT, TAG_CREDIT}, new int[]{
                                R.id.ledgername, R.id.debit, R.id.credit}) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                View v = super.getView(position, convertView, parent);
                                // A recycled row may come bold, so each row starts normal.
                                ((TextView) v.findViewById(R.id.ledgername)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) v.findViewById(R.id.debit)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) v.findViewById(R.id.credit)).setTypeface(null, Typeface.NORMAL);

                                // Rows whose attributes are not "N" are shown in bold
                                String attributes = oslist.get(position).get(TAG_ATTRIBUTES).toString().trim().toUpperCase();
                                // Example: " n " trims and upper-cases to "N" and stays normal,
                                // while "Y" or an empty value is bold.
                                if (!attributes.equals("N")) {
                                    TextView ledgername = (TextView) v.findViewById(R.id.ledgername);
                                    ledgername.setTypeface(null, Typeface.BOLD);
                                    TextView debit = (TextView) v.findViewById(R.id.debit);
                                    debit.setTypeface(null, Typeface.BOLD);
                                    TextView credit = (TextView) v.findViewById(R.id.credit);
                                    credit.setTypeface(null, Typeface.BOLD);
                                }

                                return v;

                            }

                        };

                        // Setting the adapter replaces the rows of any earlier load.
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The click reads the task's own list, which holds the same rows
                                // this adapter shows.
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
