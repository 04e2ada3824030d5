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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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

/**
 * Management "Student Details": the school's classes with their number of students. Tapping a
 * class puts its name in Utilities.strempty1 and shows mgmt_studentinfo for it; Back returns here.
 * Data comes from the server and is cached per user under "mClassSummary".
 */
public class mgmt_classsummary extends Fragment
{
    private static final String TAG_OS = "android";
    private static final String TAG_CLASSNAME = "classname";
    private static final String TAG_TOTAL = "total";
    ListView list;
    private View v;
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
     * Rows for the adapter; every load replaces this with a new list.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    JSONArray androidArray = null;
    @Override
    public void onDestroy()
    {
        if (pDialog != null && pDialog.isShowing())
        {
            pDialog.dismiss();
        }

        super.onDestroy();  // Always call the superclass
    }

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static mgmt_classsummary newInstance(String text) {

        mgmt_classsummary mFragment = new mgmt_classsummary();
        return mFragment;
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
        // Without a user id no request is made: the placeholder layout is shown.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {
            rootView = inflater.inflate(R.layout.mgmt_classsummary, container, false);
            Utilities globalclass = new Utilities();
            //Check Network Connectivity
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // Offline, the stored copy for this user is kept in jsonObj for the task's
                // fallback. With none stored and the dialog shown, nothing loads.
                jsonObj = Utilities.setJSON(getActivity(), "mClassSummary", Uri.encode(Utilities.userid));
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
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }
        return rootView;
    }
    private void loadData(View view){
        url = Utilities.mpathshalapath+"/mgmt/andclasssummary.php?companyinitial="+Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        oslist = new ArrayList<HashMap<String, String>>();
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
        // This load's rows, made by loadData just before the task; a later refresh replaces the
        // fragment's field but not this list, which the task's adapter keeps reading.
        private final ArrayList<HashMap<String, String>> oslist = mgmt_classsummary.this.oslist;
        // The server's reply, null when the request failed. Only this is stored.
        private JSONObject reply;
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
            JSONObject json = reply = jParser.getJSONFromUrl(url);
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
                    list = (ListView) v.findViewById(R.id.list);
                    androidArray = json.getJSONArray(TAG_OS);
                    // Delete then insert keeps one stored copy per user. A failed request keeps it.
                    if (mydb != null && json == reply){
                        mydb.deleteJsonText(Uri.encode(Utilities.userid),"mClassSummary");
                        mydb.insertJsonText(json.toString(),"mClassSummary" ,Uri.encode(Utilities.userid));
                    }

                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_CLASSNAME, c.getString(TAG_CLASSNAME));
                        map.put(TAG_TOTAL, c.getString(TAG_TOTAL));
                        oslist.add(map);
                    }
                    // Skipped once the fragment is detached; the rows are still cached.
                    if (getActivity()!= null){
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_classsummary_row, new String[] { TAG_CLASSNAME,
                                TAG_TOTAL }, new int[] { R.id.classname, R.id.total });
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // mgmt_studentinfo reads the class from Utilities.strempty1 and
                                // does its own offline check. The back stack lets Back return to
                                // the classes.
                                Utilities.strempty1 = oslist.get(position).get(TAG_CLASSNAME);
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, mgmt_studentinfo.newInstance(""))
                                        .addToBackStack(null).commit();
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
