/*
 * Shows the class routine as weekday tabs, loaded from the server or, when offline, from a copy
 * stored in the local database. onCreateView picks a layout by user type, builds both request
 * URLs, starts JSONParse and sets up a ViewPager of class_routine_tab pages. JSONParse fetches the
 * routine and the class list in the background, then on the main thread sorts entries into day
 * buckets and hands each bucket to its tab. Students get their whole routine directly, while other
 * users pick a class from a spinner and getClassRoutine filters the buckets to that class. While
 * the fragment is started, a local broadcast receiver offers a shortcut to the notice screen.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_days_for_clssroutine extends Fragment {

    // //////////////////////////////////////////////////////////////////////////////////////////
    // JSON Node names
    // //////////////////////////////////////////////////////////////////////////////////////////
    private static final String TAG_SUBJECT = "subject";
    /**
     * Keys read from each routine entry. TAG_OS is the key of the entry array in both the routine
     * reply and the class-list reply, and TAG_PERIOD and TAG_TEACHER are also the map keys handed
     * to the tabs.
     */
    private static final String TAG_PERIOD = "period";
    private static final String TAG_OS = "android";
    private static final String TAG_TEACHER = "teacher";
    private static final String TAG_DAY = "nday";
    /**
     * Tab pages, set in setupViewPager and read later by onPostExecute and getClassRoutine, which
     * cast each item to class_routine_tab and push rows into it.
     */
    Adapter adapter;
    ListView list;
    ListView list1;
    TextView period, teacher;
    private View rootView;
    private boolean mSearchCheck;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DBHelper mydb;
    private JSONObject jsonObj;
    /**
     * Reacts to MyFirebaseMessagingService.NEW_NOTICE_ACTION broadcasts, which it only receives
     * between onStart and onStop.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The Snackbar is anchored to the activity's view with id list, so that view must be
            // present in the current layout when a notice arrives.
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment = student_viewnotice.newInstance("");
                            // The replace is not added to the back stack, so Back does not return
                            // to the routine after the notice screen opens.
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };

    /**
     * The text argument is not stored; every call returns a new fragment with no arguments.
     */
    public static student_days_for_clssroutine newInstance(String text) {
        student_days_for_clssroutine mFragment = new student_days_for_clssroutine();
        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register receiver for new notices
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);

        // Registering here and unregistering in onStop keeps the receiver active only while the
        // fragment is visible, and the two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Six tabs, Sunday to Friday, whose positions 0 to 5 match the first six day buckets of
     * routineList; bucket 6 (Saturday) is filled but has no tab to show it.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new Adapter(getChildFragmentManager());
        String[] fragmentTitles = new String[]{"Sun", "Mon", "Tue",
                "Wed", "Thu", "Fri"};
        for (String title : fragmentTitles) {
            adapter.addFragment(class_routine_tab.newInstance(title), title);
        }
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before JSONParse stores the server reply; onPostExecute still
        // checks it for null before writing.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a user id nothing is fetched and a placeholder layout is shown instead of the
        // tabs.
        if (Utilities.userid != null && !Utilities.userid.equals("")) {
            // Creates the seven day buckets, Sunday to Saturday, only once. They are fields, so
            // onPostExecute empties them before it fills them, and a new view starts a new class
            // list.
            classlist = new ArrayList<String>();
            while (routineList.size() < 7) {
                routineList.add(new ArrayList<HashMap<String, String>>());
            }
            // User type "-S" gets the plain layout; the other layout holds the classSpinner that
            // onPostExecute fills.
            if (Utilities.usertype.equals("-S")) {
                rootView = inflater.inflate(R.layout.student_fragment_days, container, false);
            } else {
                rootView = inflater.inflate(R.layout.student_fragment_days_allclass, container, false);
            }
            Utilities globalclass = new Utilities();
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            // Offline, the stored routine is loaded into jsonObj so that JSONParse can fall back
            // to it when the request fails.
            if (!internetcheck) {
                jsonObj = Utilities.setJSON(getActivity(), "ClassRoutine", Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    // Only when no stored copy exists and the dialog call returns true does the
                    // view come back without tabs and without starting a fetch.
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            // urlClass asks for the class list used by the spinner; url asks for the routine, for
            // students by registration number and for others for the whole school.
            urlClass = Utilities.mpathshalapath + "/teacher/andclass.php?packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
            if (Utilities.usertype.equals("-S")) {
                url = Utilities.mpathshalapath + "/stud/andstudentclassroutine.php?registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
            } else {
                url = Utilities.mpathshalapath + "/teacher/andclassroutine.php?packagename=" + Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
            }
            // The thread pool lets this fetch run alongside other AsyncTasks instead of waiting in
            // the default serial queue.
            new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            super.onCreate(savedInstanceState);
            // The pager is set up after the task starts, but onPostExecute runs on the main thread
            // only after this method returns, so adapter is already set when results arrive.
            ViewPager viewPager = ButterKnife.findById(rootView, R.id.pager);
            setupViewPager(viewPager);
            TabLayout tabLayout = ButterKnife.findById(rootView, R.id.tabLayout);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared menu is inflated and its search and change-password items are made visible
        // for this screen.
        inflater.inflate(R.menu.menu, menu);
        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        final SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        final EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        MenuItem changepassword = menu.findItem(R.id.change_password);
        changepassword.setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item goes to Utilities.menuTask, and returning true marks each selection as
        // handled.
        Utilities utilities = new Utilities();
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Builds a filtered copy of routineList holding only rows whose "Class" equals classname, and
     * pushes each day's copy to its tab; e.g. if Monday has three rows and two are for the chosen
     * class, tab 1 receives those two.
     */
    private void getClassRoutine(String classname) {
        // Clearing and rebuilding the seven buckets lets this run again on every spinner change
        // without rows from earlier classes piling up.
        routineListClass.clear();
        while (routineListClass.size() < 7) {
            routineListClass.add(new ArrayList<HashMap<String, String>>());
        }

        // Runs over the six tabs only, so the Saturday bucket is never filtered or shown.
        for (int i = 0; i < adapter.getCount(); i++) {
            class_routine_tab fragment = (class_routine_tab) adapter.getItem(i);
            for (int j = 0; j < routineList.get(i).size(); j++) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The match is exact and case-sensitive against the class names returned by the
                // class-list request.
                if (routineList.get(i).get(j).get("Class").equals(classname)) {
                    map.put(TAG_PERIOD, routineList.get(i).get(j).get(TAG_PERIOD));
                    map.put(TAG_TEACHER, routineList.get(i).get(j).get(TAG_TEACHER));
                    map.put("Class", routineList.get(i).get(j).get("Class"));
                    routineListClass.get(i).add(map);
                }
            }
            ArrayList<HashMap<String, String>> routine = routineListClass.get(i);
            fragment.setRoutine(routine);
        }
    }

    /**
     * Seven buckets, index 0 Sunday to 6 Saturday, each a list of rows with period, teacher text
     * and class; filled in onPostExecute.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> routineList = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Per-class filtered buckets rebuilt by getClassRoutine; the tabs receive these lists rather
     * than copies of them.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> routineListClass = new ArrayList<ArrayList<HashMap<String, String>>>();
    /**
     * Both callbacks return false, so SearchView keeps its default handling and the query does not
     * filter the routine.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) {

            }
            return false;
        }
    };

    /**
     * Set in onCreateView before JSONParse starts and read on its background thread.
     */
    public String url = "";
    public String urlClass = "";
    /**
     * Class names filled on the background thread in doInBackground and bound to the spinner in
     * onPostExecute.
     */
    private ArrayList<String> classlist = new ArrayList<String>();
    // class routine JSONArray
    JSONArray android = null;
    JSONArray androidArray = null;

    // //////////////////////////////////////////////////////////////////////////////////////////
    // Async Task Class to get json by making HTTP call
    // //////////////////////////////////////////////////////////////////////////////////////////
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        /**
         * Shown in onPreExecute and dismissed in onPostExecute; since it is cancelable, the user
         * can close it while the fetch goes on.
         */
        private ProgressDialog pDialog;
        // Whether the server answered; only its reply is stored.
        private boolean fetched;

        // //////////////////////////////////////////////////////////////////////////////////////////
        // Progress Dialog Begin
        // //////////////////////////////////////////////////////////////////////////////////////////
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        // //////////////////////////////////////////////////////////////////////////////////////////
        // Getting Json Array from URL
        // //////////////////////////////////////////////////////////////////////////////////////////
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = jParser.getJSONFromUrl(url);
            // Recorded here so onPostExecute can tell a fresh reply from a fallback and store only
            // the former.
            fetched = json != null;
            // Fallbacks on a failed fetch: a non-empty stored copy is used; a stored copy that is
            // empty leaves json null, so onPostExecute returns early; with no stored copy at all,
            // an empty entry array is used, so the tabs end up empty.
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {

                    try {
                        String JsonStr = "{" + TAG_OS + ":[]}";
                        json = new JSONObject(JsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Any failure here, including a null reply, is swallowed, leaving classlist
                    // empty or partly filled.
                    JSONObject json1 = jParser.getJSONFromUrl(urlClass);
                    JSONArray jsonarray = json1.getJSONArray(TAG_OS);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject c = jsonarray.getJSONObject(i);
                        String Class = c.getString("class");
                        classlist.add(Class);
                    }
                } catch (Exception e) {
                }
            } else {
                // Same class-list request as the failure branch, but errors are logged.
                try {
                    JSONObject json1 = jParser.getJSONFromUrl(urlClass);
                    JSONArray jsonarray = json1.getJSONArray(TAG_OS);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject c = jsonarray.getJSONObject(i);
                        String Class = c.getString("class");
                        classlist.add(Class);
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
            // The class list is fetched in both branches, so the spinner can fill even when the
            // routine comes from the fallback.
            return json;

        }

        // //////////////////////////////////////////////////////////////////////////////////////////
        // After Completing background task Dismiss the progress dialog
        // //////////////////////////////////////////////////////////////////////////////////////////
        @Override
        protected void onPostExecute(JSONObject json) {
            pDialog.dismiss();
            // Null when the fetch failed and the stored copy is empty: nothing to show.
            if (json == null) {
                return;
            }
            try {

                // Throws JSONException if the entry array key is missing, which skips storing and
                // all tab updates.
                android = json.getJSONArray(TAG_OS);
                String JsonStr = json.toString();
                if (mydb != null && fetched) {
                    // The stored copy is deleted and then rewritten with the server's reply, so a
                    // failed fetch keeps it. It is keyed by "ClassRoutine" and the encoded
                    // registration number, the same key read when offline.
                    mydb.deleteJsonText(Uri.encode(Utilities.regno), "ClassRoutine");
                    boolean insert = mydb.insertJsonText(JsonStr, "ClassRoutine", Uri.encode(Utilities.regno));
                    if (insert) {

                    }
                }
                // Buckets are emptied before refilling so a second run of the task does not
                // duplicate rows.
                for (ArrayList<HashMap<String, String>> day : routineList) {
                    day.clear();
                }
                for (int i = 0; i < android.length(); i++) {
                    JSONObject c = android.getJSONObject(i);
                    String period = c.getString(TAG_PERIOD);
                    String subject = c.getString(TAG_SUBJECT);
                    String teacher = c.getString(TAG_TEACHER);
                    String day = c.getString(TAG_DAY);
                    // Teacher and subject share one text on two lines; e.g. teacher "T" with
                    // subject "Math" gives "T", newline, "(Math)", while an empty subject leaves
                    // "()" which the next line removes.
                    String teacherAndSubject = teacher + System.getProperty("line.separator") + "(" + subject + ")";
                    teacherAndSubject = teacherAndSubject.replace("()", "");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_PERIOD, period);
                    map.put(TAG_TEACHER, teacherAndSubject);
                    map.put("Class", c.getString("class"));
                    // Day names must match these English names exactly; entries with any other
                    // value are dropped.
                    switch (day) {
                        case "Sunday":
                            routineList.get(0).add(map);
                            break;
                        case "Monday":
                            routineList.get(1).add(map);
                            break;
                        case "Tuesday":
                            routineList.get(2).add(map);
                            break;
                        case "Wednesday":
                            routineList.get(3).add(map);
                            break;
                        case "Thursday":
                            routineList.get(4).add(map);
                            break;
                        case "Friday":
                            routineList.get(5).add(map);
                            break;
                        case "Saturday":
                            routineList.get(6).add(map);
                            break;
                    }
                }
                // Null when the fragment was detached during the fetch; the buckets are still
                // refreshed but no views are touched.
                if (getActivity() != null) {
                    if (!Utilities.usertype.equals("-S")) {
                        // The spinner exists only in the non-student layout chosen in
                        // onCreateView.
                        Spinner mySpinner = (Spinner) rootView.findViewById(R.id.classSpinner);
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.class_list_row, classlist);
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.class_list_row);
                        mySpinner.setAdapter(spinnerArrayAdapter);
                        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                try {
                                    // Each new selection refilters and pushes rows to every tab;
                                    // any error is printed and the tabs keep their previous rows.
                                    getClassRoutine(mySpinner.getSelectedItem().toString());
                                } catch (Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                        // An empty class list gives no selected position and a null item, so
                        // nothing is filtered; otherwise the first class is shown at once, and a
                        // later onItemSelected call for the same class only rebuilds the same
                        // rows.
                        int selectedItemOfMySpinner = mySpinner.getSelectedItemPosition();
                        String item = (String) mySpinner.getItemAtPosition(selectedItemOfMySpinner);

                        if (item != null)
                            getClassRoutine(mySpinner.getSelectedItem().toString());
                    } else {
                        // Students get each day's full bucket, unfiltered, one per tab position.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            class_routine_tab fragment = (class_routine_tab) adapter.getItem(i);
                            ArrayList<HashMap<String, String>> routine = routineList.get(i);
                            fragment.setRoutine(routine);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists, index for index; addFragment is the only
     * way to add, so both stay the same length.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance stored by addFragment, which is what lets onPostExecute and
            // getClassRoutine cast it and call setRoutine on it.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
