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
 * Management "Due List". Without a class it lists the dues by class (cached per user under
 * "mDueList"); tapping a class shows this fragment again for that class, which lists the dues of
 * its students (cached per user and class under "mStudentDueList"). Back returns to the classes.
 */
public class mgmt_classsummary_duelist extends Fragment
{
    private static final String ARG_CLASSNAME = "classname";
    private static final String TAG_OS = "android";
    private static final String TAG_CLASSNAME = "classname";
    private static final String TAG_NAME = "name";
    private static final String TAG_ROLLNO = "rollno";
    private static final String TAG_AMOUNT = "amount";
    /**
     * The class whose students are listed; empty for the list of classes.
     */
    private String className;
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
     * An empty text gives the dues by class; a class name gives the dues of that class's students.
     */
    public static mgmt_classsummary_duelist newInstance(String text) {

        mgmt_classsummary_duelist mFragment = new mgmt_classsummary_duelist();
        Bundle args = new Bundle();
        args.putString(ARG_CLASSNAME, text);
        mFragment.setArguments(args);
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
        className = getArguments().getString(ARG_CLASSNAME, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState)
    {
        View rootView;
        // Without a user id no request is made: the placeholder layout is shown.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {
            rootView = inflater.inflate(className.isEmpty() ? R.layout.mgmt_classsummary_duelist
                    : R.layout.mgmt_studentduelist, container, false);
            Utilities globalclass = new Utilities();
            //Check Network Connectivity
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // Offline, the stored copy for this user is kept in jsonObj for the task's
                // fallback. With none stored and the dialog shown, nothing loads.
                if (className.isEmpty()) {
                    jsonObj = Utilities.setJSON(getActivity(), "mDueList", Uri.encode(Utilities.userid));
                } else {
                    jsonObj = Utilities.setJSON(getActivity(), "mStudentDueList", "Loginid", "Class",
                            new String[]{Uri.encode(Utilities.userid), Uri.encode(className)});
                }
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
        if (className.isEmpty()) {
            url = Utilities.mpathshalapath+"/mgmt/andduelist.php?companyinitial="+Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        } else {
            url = Utilities.mpathshalapath+"/mgmt/andstudentduelist.php?classname="+Uri.encode(className)+"&companyinitial="+Uri.encode(Utilities.userid)+"&packagename="+Uri.encode(Utilities.packageName);
        }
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
        private final ArrayList<HashMap<String, String>> oslist = mgmt_classsummary_duelist.this.oslist;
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
                    // Delete then insert keeps one stored copy per user (and class). A failed request keeps it.
                    if (mydb != null && json == reply){
                        if (className.isEmpty()) {
                            mydb.deleteJsonText(Uri.encode(Utilities.userid),"mDueList");
                            mydb.insertJsonText(json.toString(),"mDueList" ,Uri.encode(Utilities.userid));
                        } else {
                            mydb.deleteJsonText(Uri.encode(Utilities.userid),"mStudentDueList", Uri.encode(className));
                            mydb.insertJsonText(json.toString(),"mStudentDueList" ,Uri.encode(Utilities.userid), Uri.encode(className));
                        }
                    }

                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);
                        HashMap<String, String> map = new HashMap<String, String>();
                        if (className.isEmpty()) {
                            map.put(TAG_CLASSNAME, c.getString(TAG_CLASSNAME));
                        } else {
                            map.put(TAG_NAME, c.getString(TAG_NAME));
                            map.put(TAG_ROLLNO, c.getString(TAG_ROLLNO));
                        }
                        map.put(TAG_AMOUNT, c.getString(TAG_AMOUNT));
                        oslist.add(map);
                    }
                    // Skipped once the fragment is detached; the rows are still cached.
                    if (getActivity() != null && !className.isEmpty()) {
                        list.setAdapter(new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_studentduelist_row, new String[] { TAG_NAME,
                                TAG_ROLLNO, TAG_AMOUNT }, new int[] { R.id.name, R.id.rollno,
                                R.id.amount }));
                    } else if (getActivity() != null) {
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_classsummary_duelist_row, new String[] { TAG_CLASSNAME,
                                TAG_AMOUNT }, new int[] { R.id.classname, R.id.amount });
                        list.setAdapter(adapter);
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The class's students are shown in place of the classes; the
                                // back stack lets Back return to them.
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.container, mgmt_classsummary_duelist
                                                .newInstance(oslist.get(position).get(TAG_CLASSNAME)))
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
