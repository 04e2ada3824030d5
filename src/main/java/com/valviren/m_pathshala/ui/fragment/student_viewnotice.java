/*
 * Shows the notices for the logged-in student or teacher. loadData picks a server URL when online,
 * or reads the cached "Notice" JSON from the local store when offline. The JSONParse task fetches
 * the JSON, falls back to the cache, and caches a fresh server reply in DBHelper. It then fills
 * oslist and binds it to the activity's list through NoticeAdapter. The fields url, jsonObj,
 * oslist and androidArray are shared between loadData, the task and the list listeners. mydb must
 * exist (onCreate) before onCreateView starts the first load.
 */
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
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.Notice;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.NoticeAdapter;
import com.valviren.m_pathshala.ui.CustomDialogClass;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_viewnotice extends Fragment {

    /**
     * Key of the top-level JSON array holding the notices; a reply without it makes getJSONArray
     * throw and the list is left unchanged.
     */
    private static final String TAG_OS = "android";
    /**
     * Each notice's date sits in a nested object under this key, whose "date" string is parsed
     * with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private static final String TAG_ACDATE = "acdate";
    private static final String TAG_NOTICETITLE = "noticetitle";
    private static final String TAG_NOTICETEXT = "noticetext";
    private static final String TAG_NOTICETYPE = "msgtype";
    private static final String TAG_NOTICEIMG = "imageurl";
    private SwipeRefreshLayout swipeContainer;
    /**
     * Replaced by each JSONParse run; onDestroy and onPostExecute dismiss whichever dialog was
     * created last.
     */
    private ProgressDialog pDialog;
    ListView list;
    EditText mEditText;
    /**
     * SearchView taken from the menu; the task reads it to attach the text filter.
     */
    private View aview;
    private boolean mSearchCheck;
    /**
     * The receiver's View action uses this to put a fresh copy of the fragment into
     * R.id.container.
     */
    public static student_viewnotice newInstance(String someData) {
        student_viewnotice mFragment = new student_viewnotice();
        return mFragment;
    }
    /**
     * Registered only between onStart and onStop, so a notice broadcast while the fragment is
     * stopped shows no Snackbar.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment = student_viewnotice.newInstance("");
                            // Replacing with a new instance reruns onCreateView, which reloads the
                            // notices from the server or cache.
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED).show();
        }
    };

    /**
     * The action comes from MyFirebaseMessagingService; the matching unregister is in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Dismissing here keeps a running load's dialog from outliving the fragment's activity.
     */
    @Override
    public void onDestroy() {
        if (pDialog != null )
        {
            if( pDialog.isShowing()){
                pDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Built by loadData only when online and read by the task's background fetch.
     */
    public String url = "";
    Utilities globalclass = new Utilities();
    View v;
    /**
     * Cached notice JSON read from the local store; the task uses it when the server request
     * yields null.
     */
    JSONObject jsonObj;
    DBHelper mydb;
    /**
     * Rebuilt on every load; the item click and text filter index into it.
     */
    ArrayList<Notice> oslist = new ArrayList<Notice>();
    /**
     * Set in onPostExecute and read later by the search filter's loop.
     */
    JSONArray androidArray = null;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView so the first loadData can read and write the cache.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // An empty or null company id means no account is selected, so the placeholder layout is
        // shown instead of the notice list.
        if(Utilities.userid != null && !Utilities.userid.equals(""))
        {
            rootView = inflater.inflate(R.layout.student_fragment_notice, container, false);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(params);
            Boolean internetcheck = globalclass.haveNetworkConnection(getActivity());
            // Offline with no cached "Notice" data for this regno, the no-internet dialog decides
            // whether to stop here.
            if (internetcheck == false)
            {
                jsonObj = Utilities.setJSON(getActivity(), "Notice", Uri.encode(Utilities.regno));
                if(jsonObj.length() == 0)
                {
                    boolean yesno = globalclass.showNoInternetDialog(getActivity());
                    if (yesno == true) {
                        // Returning early skips the refresh listener and the first load, so the
                        // list stays empty.
                        return rootView;
                    }
                }
            }
            // Copied into a final local so the anonymous refresh listener can pass it to loadData.
            final View refreshView = rootView;
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(refreshView);
                    // The spinner is cleared right after the task is started, not when it
                    // finishes.
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);
        }
        else
        {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            oslist = new ArrayList<Notice>();
        }
        return rootView;

    }
    private void loadData(View RootView)
    {
        if (globalclass.haveNetworkConnection(getActivity()))
        {
            // Usertype "-S" queries the student endpoint by registration number. Any other value
            // queries the teacher endpoint by login mobile number.
            if(Utilities.usertype.equals("-S"))
            {
                url = Utilities.mpathshalapath + "/stud/andshownotification.php?companyinitial=" + Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName);
            }
            else {
                url = Utilities.mpathshalapath + "/teacher/andshownotification.php?companyinitial=" + Uri.encode(Utilities.userid) + "&mobileno=" + Uri.encode(Utilities.loginuserid) + "&packagename=" +  Uri.encode(Utilities.packageName);
            }
        }
        else
        {
            // url is not reassigned offline, so the task requests whatever url last held and falls
            // back to this cached JSON. Student cache rows are keyed by regno, while teacher rows
            // are read without a key.
            if(Utilities.usertype.equals("-S"))
            {
                jsonObj = Utilities.setJSON(getActivity(), "Notice", Uri.encode(Utilities.regno));
            }
            else
            {
                jsonObj = Utilities.setJSON(getActivity(), "Notice");
            }
        }
        // oslist and v are reset before the task starts. THREAD_POOL_EXECUTOR lets overlapping
        // refreshes run in parallel rather than queueing.
        oslist = new ArrayList<Notice>();
        v = RootView;
        JSONParse newtask = new JSONParse();
        newtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        // Whether the server answered; only its reply is cached.
        private boolean fetched;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A plain dialog, cancelable by back press; cancelling it does not cancel the task.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected JSONObject doInBackground(String... args) {
            // Runs off the UI thread, so only url and jsonObj are read here and no views are
            // touched.
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();
            json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            // Example: server gives null and the cache holds one notice, so the cache is returned.
            // If the cache object exists but is empty, null is returned. If no cache was ever
            // read, an empty array is returned.
            if(json == null)
            {
                if(jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                }
                else {
                    // Parses to an object whose android array has no entries, so the list is
                    // rebound empty rather than left as is.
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
            // Null means neither the server nor the cache had data: only the dialog is closed and
            // the previous list stays.
            if(json == null)
            {
                if (pDialog != null )
                {
                    if( pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                }
            }
            else {
                try {
                    try
                    {
                        if (pDialog != null )
                        {
                            if( pDialog.isShowing()){
                                pDialog.dismiss();
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // Throws JSONException if the key is absent; the catch at the end then leaves
                    // the list as it was.
                    androidArray = json.getJSONArray(TAG_OS);
                    if (mydb != null && fetched) {
                        // Deleting before inserting keeps a single "Notice" cache row; a failed
                        // fetch keeps it. If the insert fails, the error is swallowed and the cache
                        // stays empty until the next successful load.
                        mydb.deleteAllJsonText("Notice");
                        try {
                            // The row is keyed by regno, matching the key the offline read in
                            // loadData uses for students.
                            mydb.insertJsonText(json.toString(),"Notice",Uri.encode(Utilities.regno));
                        } catch (Throwable t) {
                        }
                    }
                    // The notices of this load only, also when refreshes overlap.
                    oslist = new ArrayList<Notice>();
                    int j = androidArray.length();
                    for(int i = 0; i < j ; i++)
                    {
                        JSONObject c = androidArray.getJSONObject(i);
                        // Any notice missing one of these keys throws and aborts the whole loop,
                        // so none of this load's notices are shown.
                        String acdate = c.getJSONObject(TAG_ACDATE).getString("date");
                        String dateFormat="yyyy-MM-dd HH:mm:ss";
                        Date noticeDate = Utilities.stringToDate(acdate, dateFormat);
                        String noticetitle = c.getString(TAG_NOTICETITLE);
                        String noticetext = c.getString(TAG_NOTICETEXT);
                        String noticeType = c.getString(TAG_NOTICETYPE);
                        String noticeImage = c.getString(TAG_NOTICEIMG);
                        Notice wp = new Notice(noticetitle,noticetext,noticeDate,noticetext,noticeType,noticeImage);
                        oslist.add(wp);
                    }
                    // The fragment may be detached by the time the task ends; then the parsed
                    // notices are kept but not shown.
                    if (getActivity() != null) {
                        // The list is found through the activity rather than through v, so it must
                        // be in the activity's current view hierarchy.
                        list = (ListView) getActivity().findViewById(R.id.list);

                        NoticeAdapter adapter = new NoticeAdapter(oslist,
                                getActivity().getApplicationContext());

                        // Binding Array List data to List View.
                        list.setAdapter(adapter);
                        // aview is set only in onCreateOptionsMenu when the SearchView exists; the
                        // filter is wired only if the options menu was created before this task
                        // finished.
                        if (aview != null) {
                        mEditText = (EditText) aview.findViewById(R.id.search_src_text);
                        // Each finished load attaches another watcher to the same search field.
                        mEditText.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void afterTextChanged(Editable arg0) {
                            }
                            @Override
                            public void beforeTextChanged(CharSequence arg0,
                                                          int arg1, int arg2, int arg3) {
                            }
                            @Override
                            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                                      int arg3) {
                                // When user changed the Text

                                ArrayList<Notice> arrayTemplist = new ArrayList<Notice>();
                                // Matching is a case-insensitive substring test on each notice's
                                // toString(). For example, typing "EXAM" keeps notices whose
                                // toString() contains "exam". An empty query matches every notice.
                                String searchString=mEditText.getText().toString();
                                for (int i = 0; i < androidArray.length(); i++) {
                                    String currentString = oslist.get(i).toString().trim();
                                    if (currentString.toLowerCase().contains(searchString.toLowerCase()))
                                    {
                                        arrayTemplist.add(oslist.get(i));
                                    }
                                }
                                NoticeAdapter adapter = new NoticeAdapter(arrayTemplist,
                                        getActivity().getApplicationContext());
                                list.setAdapter(adapter);
                            }
                        });
                        }
                        // Show the selected notice in a dialog
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, final View view,
                                                    int position, long id) {
                                // position is used as an index into oslist, the full list of the
                                // last load.
                                if (oslist.size() > 0) {
                                    // Title and message are stored in the static Utilities fields
                                    // as trimmed strings; they are also passed in the Notice shown
                                    // by the dialog.
                                    Utilities.strempty1 = oslist.get(position).getTitle().toString().trim();
                                    Utilities.strempty2 = oslist.get(position).getMessage().toString().trim();
                                    String imageUrl = oslist.get(position).getImaUrl().toString().trim();
                                    String dateFormat="yyyy-MM-dd HH:mm:ss";
                                    Date date = Utilities.stringToDate((oslist.get(position).getDate()).toString(), dateFormat);
                                    date = oslist.get(position).getDate();
                                    // The dialog gets a copy of the notice with title, message,
                                    // date and image URL, and empty strings in the other two
                                    // slots.
                                    Notice wp = new Notice(oslist.get(position).getTitle().toString().trim(),oslist.get(position).getMessage().toString().trim(),date,"","",imageUrl);

                                    CustomDialogClass cdd = new CustomDialogClass(getActivity(), wp);
                                    cdd.show();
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

        // Locate the search MenuItem
        MenuItem item = menu.findItem(R.id.menu_search);

        // Access the searchView widget from the menu item
        item.setVisible(false);
        SearchView searchView = (SearchView) item.getActionView();

        // Configure the searchView
        if (null != searchView) {
            searchView.setQueryHint(getString(R.string.search));
            // Setting aview here only matters for loads that finish after the menu is created.
            aview = item.getActionView();
            EditText searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
            searchView.setOnQueryTextListener(onQuerySearchView);
            // Assumes the inflated menu has a change_password item; findItem returning null would
            // make this throw.
            menu.findItem(R.id.change_password).setVisible(true);
            mSearchCheck = false;
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is handed to the shared menu handler and reported as consumed, so no other
        // handler sees it.
        globalclass.menuTask(item, getActivity(), getContext());
        return true;
    }
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            // Returning false leaves submit handling to the SearchView's default action.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            if (mSearchCheck) {
            }

            // Filtering is done by the task's TextWatcher on the search field, not by this
            // callback.
            return false;
        }
    };

}
