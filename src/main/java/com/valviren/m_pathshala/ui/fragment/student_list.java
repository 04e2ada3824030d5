package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the student list screens share: they load one /stud page for the selected student, cache the
 * reply per student in a DBHelper table and fall back to that copy offline. Each subclass names the
 * page, the table and the layout, and shows the reply's rows in showRows.
 */
public abstract class student_list extends Fragment
{
    private static final String TAG_OS = "android";
    private final String page;
    private final String table;
    private final int layout;
    /** The inflated layout; showRows finds R.id.list in it. */
    View v;
    private DBHelper mydb;
    private JSONObject jsonObj;
    private SwipeRefreshLayout swipeContainer;
    private ProgressDialog pDialog;
    /**
     * Shows a snackbar for each new-notice broadcast, anchored to R.id.list. Its action replaces
     * the container with the notice fragment.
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
     * @param page   the path under Utilities.mpathshalapath, e.g. "/stud/andmybill.php"
     * @param table  the DBHelper table the reply is cached in
     * @param layout the screen's layout, with R.id.swiperefresh and R.id.list
     */
    student_list(String page, String table, int layout)
    {
        this.page = page;
        this.table = table;
        this.layout = layout;
    }

    /**
     * Shows the rows of a reply in the list. Called only while the fragment is attached.
     */
    abstract void showRows(JSONArray rows) throws JSONException;

    @Override
    public void onDestroy()
    {
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }
    @Override
    public void onStop()
    {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;
        // Without a selected school no request is made: the placeholder layout is shown.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {
            rootView = inflater.inflate(layout, container, false);
            Utilities globalclass = new Utilities();
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // Offline, the stored copy for this student is kept in jsonObj for the task's
                // fallback. With none stored and the dialog shown, nothing loads.
                jsonObj = Utilities.setJSON(getActivity(), table, Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            final View rootViewCopy = rootView;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(rootViewCopy);
                    // The task's progress dialog shows the load instead of the swipe spinner.
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
        }
        else{
            rootView=inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }
    private void loadData(View view){
        url = Utilities.mpathshalapath+page+"?companyinitial="+Uri.encode(Utilities.userid)+"&registerationno="+Uri.encode(Utilities.regno)+"&packagename="+Uri.encode(Utilities.packageName);
        // Set before the task starts, because onPostExecute looks up the list through v.
        v = view;
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem mSearchAction =  menu.findItem(R.id.menu_search);
        mSearchAction.setVisible(true);
        SearchView searchView = (SearchView) mSearchAction.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        ((EditText) searchView.findViewById(R.id.search_src_text)).setHintTextColor(getResources().getColor(R.color.nliveo_white));
        menu.findItem(R.id.change_password).setVisible(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        Utilities utilities = new Utilities();
        utilities.menuTask(item, getActivity(),getContext());
        return true;
    }
    /**
     * Async task class to get json by making HTTP call
     * */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // Whether the server answered; only its reply is cached.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            // When the request returns null, a non-empty stored copy is used. With no stored copy
            // at all, an empty "android" array is built. An empty stored copy leaves json null.
            if (json == null) {
                if (jsonObj != null){
                    if(jsonObj.length()!=0){
                        json = jsonObj;
                    }
                }
                else{
                    try {
                        json = new JSONObject("{android:[]}");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Null only when the request failed and the stored copy was empty: the list is left
            // as it was.
            if (json != null) {
                try {
                    JSONArray androidArray = json.getJSONArray(TAG_OS);
                    // Delete then insert keeps one stored copy per student; a failed request keeps it.
                    if (mydb != null && fetched){
                        mydb.deleteJsonText(Uri.encode(Utilities.regno),table);
                        mydb.insertJsonText(json.toString(),table ,Uri.encode(Utilities.regno));
                    }
                    // Skipped once the fragment is detached; the rows are still cached.
                    if (getActivity()!= null){
                        showRows(androidArray);
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
