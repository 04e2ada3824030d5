/*
 * Shows this month's bill as a list of ledger names and amounts from the month-bill endpoint,
 * bolding rows whose attributes flag is not "N"; a tapped row only shows a toast naming its
 * ledger. onCreateView checks for a selected user id and, offline, reads the cached reply.
 * loadData then resets the rows and starts JSONParse, which fetches the reply in the background
 * and falls back to that cache. On the main thread it caches a fresh reply and fills the list.
 * Swipe-to-refresh reruns loadData, and new-notice broadcasts raise a snackbar while the fragment
 * is started.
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

public class mgmt_thismonthbill extends Fragment
{
    /**
     * JSON keys: "android" names the top-level array, the others are fields of each element and
     * double as the adapter's map keys.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_ATTRIBUTES = "attributes";
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_AMOUNT = "amount";
    TextView amount, ledgername;
    /**
     * Re-fetched from v in each onPostExecute.
     */
    ListView list;
    /**
     * Layout root set by loadData before each task; the task's callbacks find their views through
     * it.
     */
    private View v;
    /**
     * Made in onCreate; holds this user's cached reply under "mMonthlyBill".
     */
    private DBHelper mydb;
    /**
     * Filled from the cache only when there was no network at view creation; otherwise null, which
     * steers doInBackground to the empty-array fallback.
     */
    private JSONObject jsonObj;
    private SwipeRefreshLayout swipeContainer;
    private boolean mSearchCheck;
    /**
     * The latest task's dialog, so onDestroy can close it.
     */
    private ProgressDialog pDialog;
    EditText mEditText;
    /**
     * Raises a snackbar for each new-notice broadcast; tapping View shows the notice fragment in
     * the container and sets the bar title.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Snackbar
                    .make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment = student_viewnotice.newInstance("");
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">" + "Notice" + "</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };
    // url to make request
    public String url = "";

    /**
     * Rows of the current load, one map per array element; replaced by loadData before each task,
     * which keeps its own reference.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    JSONArray androidArray = null;
    @Override
    public void onDestroy()
    {
        // Closes a dialog left open by a load that has not finished yet.
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.dismiss();
        }

        super.onDestroy();  // Always call the superclass
    }

    /**
     * No arguments are needed: the user id and package name are read from Utilities.
     */
    public static mgmt_thismonthbill newInstance(String text) {

        mgmt_thismonthbill mFragment = new mgmt_thismonthbill();
        return mFragment;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration here and removal in onStop limit the snackbar to the time the fragment is
        // started.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager
                .getInstance(getActivity())
                .registerReceiver(
                        receiver,
                        intentFilter);
    }
    @Override
    public void onStop()
    {
        LocalBroadcastManager
                .getInstance(getActivity())
                .unregisterReceiver(
                        receiver);
        super.onStop();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built before onCreateView so the task can write the cache; getActivity() needs the
        // fragment attached.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        // Layout reference
        View rootView;
        // Without a selected user id there is nothing to request, so the no-account layout and a
        // toast are shown.
        if (Utilities.userid!= null && !Utilities.userid.isEmpty()){
            rootView = inflater.inflate(R.layout.mgmt_thismonthbill, container, false);
            Utilities globalclass = new Utilities();
            //Check Network Connectivity
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            // With no network, the cached bill is read; if it is empty and the dialog returns
            // true, the bare layout is returned and no load or refresh listener is set up.
            if (!internetcheck) {
                jsonObj = Utilities.setJSON(getActivity(), "mMonthlyBill", Uri.encode(Utilities.userid));
                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout)rootView. findViewById(R.id.swiperefresh);
            final View rootViewCopy = rootView;
            // A pull reruns loadData and stops the spinner straight away, since the progress
            // dialog covers the load.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(rootViewCopy);
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
        }
        else{
            rootView=inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }
        return rootView;
    }
    private void loadData(View view){
        // companyinitial and packagename are escaped with Uri.encode, so a value like "AB C" goes
        // out as "AB%20C".
        url = Utilities.mpathshalapath+"/mgmt/andmonthbill.php?companyinitial="+Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        // A new list per load keeps earlier rows out; the task captures it when constructed.
        oslist = new ArrayList<HashMap<String, String>>();
        v = view;
        //Execute data loading
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Enables the options-menu callbacks below for this fragment.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Call the super method
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu
        inflater.inflate(R.menu.menu, menu);
        // Get the menu item for the search view
        MenuItem mSearchAction =  menu.findItem(R.id.menu_search);
        // Of the shared menu, only search and change password are shown here.
        mSearchAction.setVisible(true);
        SearchView searchView = (SearchView) mSearchAction.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem changePasswordAction =  menu.findItem(R.id.change_password);
        changePasswordAction.setVisible(true);
        mSearchCheck = false;
    }

    /**
     * Returning false from both callbacks leaves the SearchView's default behaviour in place.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }
        @Override
        public boolean onQueryTextChange(String newText) {
            if(mSearchCheck){

            }
            return false;
        }
    };
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Menu handling is left to Utilities.menuTask; true tells the activity the item was
        // consumed.
        Utilities utilities = new Utilities();
        utilities.menuTask(item, getActivity(),getContext());
        return true;
    }
    /**
     * Async task class to get json by making HTTP call
     * */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        /**
         * Also kept in the fragment's pDialog, so onDestroy dismisses it. It is shown in
         * onPreExecute and dismissed on both branches of onPostExecute.
         */
        private ProgressDialog pDialog;
        // This load's rows, made by loadData just before the task; a later refresh replaces the
        // fragment's field but not this list, which the task's adapter keeps reading.
        private final ArrayList<HashMap<String, String>> oslist = mgmt_thismonthbill.this.oslist;
        // The server's reply, null when the request failed. Only this is stored.
        private JSONObject reply;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the fetch, reading the v set by loadData.
            ledgername = (TextView) v.findViewById(R.id.ledgername);

            amount = (TextView) v.findViewById(R.id.amount);
            // The back key may close this dialog, but the task keeps running and still fills the
            // list.
            pDialog = mgmt_thismonthbill.this.pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs in the background. On a null reply it takes the cached jsonObj if that has
            // entries, or an empty array if jsonObj is null. An empty non-null cache leaves null,
            // so only the dialog is closed.
            JSONParser jParser = new JSONParser();
            JSONObject json = reply = jParser.getJSONFromUrl(url);
            if (json == null) {
                if (jsonObj != null){
                    if(jsonObj.length()!=0){
                        json = jsonObj;
                    }
                }
                else{
                    try {

                        // The unquoted key is accepted by org.json, giving an empty "android"
                        // array and so an empty list.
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
            // Reached only when the request failed and there was no usable cache.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            } else {
                try {
                    // Close the progressdialog
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                //Get array of content
                try {
                    // A missing "android" array, or an element without one of the three keys,
                    // throws into the catch, and the list keeps its previous adapter.
                    list = (ListView) v.findViewById(R.id.list);
                    // Getting JSON Array from URL
                    androidArray = json.getJSONArray(TAG_OS);
                    String JsonStr = json.toString();
                    // Reached only after the "android" array parsed, so a reply without it leaves
                    // the stored copy untouched. Delete then insert keeps one copy per user: the
                    // server's reply, so a failed request keeps the old copy.
                    if (mydb != null && json == reply){
                        mydb.deleteJsonText(Uri.encode(Utilities.userid),"mMonthlyBill");
                        if (mydb.insertJsonText(JsonStr,"mMonthlyBill" ,Uri.encode(Utilities.userid))){}
                    }

                    // One row map per array element, kept in the server's order.
                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);
                        // Storing  JSON item in a Variable
                        String ledgername = c.getString(TAG_LEDGERNAME);
                        String amount = c.getString(TAG_AMOUNT);
                        String attributes = c.getString(TAG_ATTRIBUTES);

                        // Adding value HashMap key => value
                        HashMap<String, String> map = new HashMap<String, String>();

                        map.put(TAG_LEDGERNAME, ledgername);
                        map.put(TAG_AMOUNT, amount);
                        map.put(TAG_ATTRIBUTES, attributes);
                        oslist.add(map);

                    }
                    // If the fragment detached during the request, the rows are built but no
                    // adapter is set.
                    if (getActivity()!= null){
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_thismonthbill_row, new String[] { TAG_LEDGERNAME,
                                TAG_AMOUNT }, new int[] { R.id.ledgername,
                                R.id.amount }){

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                // A recycled row may come bold, so each row starts normal.
                                ((TextView) v.findViewById(R.id.ledgername)).setTypeface(null, Typeface.NORMAL);
                                ((TextView) v.findViewById(R.id.amount)).setTypeface(null, Typeface.NORMAL);

                                // Rows whose attribute is not "N" are shown in bold
                                if(oslist.get(position).get(TAG_ATTRIBUTES).toString().trim().toUpperCase().equals("N") == false){
                                    TextView MyTextView =(TextView) v.findViewById(R.id.ledgername);
                                    MyTextView.setTypeface(null, Typeface.BOLD);
                                    MyTextView =(TextView) v.findViewById(R.id.amount);
                                    MyTextView.setTypeface(null, Typeface.BOLD);
                                }
                                return v;
                            }
                        };
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Example: tapping the third row shows "You Clicked at " followed
                                // by the third element's ledgername, read from this task's own
                                // list.
                                Toast.makeText(getActivity(), "You Clicked at " +oslist.get(position).get("ledgername"), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
