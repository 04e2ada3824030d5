/*
 * Shows an exam routine list by downloading JSON from the server, or from a locally cached copy
 * when the device is offline. onCreateView checks the account, picks a student or management
 * layout by Utilities.usertype and calls loadData. loadData builds the request URLs into fields
 * and starts a JSONParse task. That task fetches the routine and class list in the background,
 * then on the UI thread caches the reply, turns it into the oslist maps and binds them to the
 * ListView. For non-student users, a class Spinner filters oslist through getExamRoutine. While
 * started, a local broadcast receiver offers a jump to the notice screen.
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
import android.widget.SimpleAdapter;
import android.widget.Spinner;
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

public class student_examroutine extends Fragment {
    /**
     * Rebuilt by each getExamRoutine call; it holds only the oslist rows whose "Class" value
     * equals the chosen class.
     */
    ArrayList<HashMap<String, String>> autoCompleteList;
    ListView list;
    /**
     * Class names from andclass.php, used as the Spinner entries for non-student users;
     * onPostExecute replaces the whole list with the task's own list.
     */
    ArrayList<String> classlist = new ArrayList<String>();
    /**
     * Key of the entry array both in the server reply and in the empty fallback object built in
     * doInBackground.
     */
    private static final String TAG_OS = "android";

    private static final String TAG_NSUBJECT = "nsubject";
    private static final String TAG_EXAMMITI = "exammiti";
    private static final String TAG_NTIME = "ntime";
    private static final String TAG_EXAM ="exam";
    /**
     * Set by loadData on the UI thread and read by the background task, so it must be assigned
     * before the task is executed.
     */
    public String url = "";
    public String urlClass = "";
    private View rootView;
    private DBHelper mydb;
    /**
     * One map per routine entry, keyed by the TAG_ constants plus "Class"; loadData and
     * onPostExecute assign a new list rather than clearing the old one.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    JSONArray androidJsonArray = null;
    /**
     * Filled only when onCreateView finds no network; doInBackground uses it as the fallback when
     * the download returns null, and it stays null when online.
     */
    private JSONObject jsonObj;
    /**
     * The dialog of the most recently started task; onPostExecute and onDestroy both dismiss it.
     */
    private ProgressDialog pDialog;
    private SearchView.OnQueryTextListener onQuerySearchView;
    private boolean mSearchCheck;
    private SwipeRefreshLayout swipeContainer;


    /**
     * Runs for NEW_NOTICE_ACTION broadcasts between onStart and onStop, and anchors its Snackbar
     * to the activity's R.id.list view.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment = student_viewnotice.newInstance("");
                            // The notice fragment replaces whatever is in R.id.container,
                            // including this fragment.
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();

                            //Set title bar
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle((Html.fromHtml("<font color=\"white\">"
                                    + "Notice" + "</font>")));

                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };
    @Override
    public void onDestroy() {
        // A dialog still showing when the fragment goes away would outlive its window, so it is
        // dismissed before the superclass call.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        super.onDestroy();
    }

    public student_examroutine() {
    }


    /**
     * The text argument is not used, and no arguments bundle is set.
     */
    public static student_examroutine newInstance(String text) {
        student_examroutine mFragment = new student_examroutine();
        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);

        // Registered here and unregistered in onStop, so each registration is paired with exactly
        // one unregister.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here, before any JSONParse can finish, because onPostExecute
        // writes the cache through it.
        mydb = new DBHelper(getActivity());

    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {


        // A null or empty userid means no account is chosen, so the placeholder layout is shown
        // and nothing is downloaded.
        if (Utilities.userid != null && !Utilities.userid.equals("")) {
            // "-S" selects the student layout; any other type gets the management layout, which
            // holds the classSpinner that onPostExecute looks up.
            if (Utilities.usertype.equals("-S")) {
                rootView = inflater.inflate(R.layout.student_examroutine,
                        container, false);
            } else {
                rootView = inflater.inflate(R.layout.mgnt_student_examroutine,
                        container, false);
            }

            Utilities globalclass = new Utilities();
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // With no connection, the cached ExamRoutine row for the encoded regno is loaded
                // into jsonObj. If it is empty and the dialog call returns true, the view is
                // returned unloaded; otherwise loading goes ahead and the task falls back to this
                // cache.
                jsonObj = Utilities.setJSON(getActivity(), "ExamRoutine",
                        Uri.encode(Utilities.regno));

                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity()))
                        return rootView;
                }
            }

            ViewGroup.LayoutParams piclayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(piclayout);


            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            // Pulling to refresh starts a new task, and the refresh indicator is cleared at once,
            // before the data arrives; the progress dialog shows the wait instead.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(rootView);
                    swipeContainer.setRefreshing(false);
                }
            });

            loadData(rootView);
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection,
                    container, false);
            Toast.makeText(getActivity(), "No Account Selection.",
                    Toast.LENGTH_LONG).show();
            // Reset so that no rows from an earlier account remain.
            oslist = new ArrayList<HashMap<String, String>>();
        }
        return rootView;

    }

    //----------- Download JSON---------------------------
    private void loadData(View rootView) {

        // Rebuilt on every load so a changed account or package is used.
        urlClass = Utilities.mpathshalapath + "/teacher/andclass.php?packagename=" +
                Uri.encode(Utilities.packageName) + "&companyinitial=" + Uri.encode(Utilities.userid);
        //As per user type recreate url
        if (Utilities.usertype.equals("-S")) {
            // Students request only their own routine by registration number; other users get the
            // routine for the whole company, which the class Spinner later filters on the device.
            url = Utilities.mpathshalapath + "/stud/androutine.php?companyinitial=" +
                    Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno) +
                    "&packagename=" + Uri.encode(Utilities.packageName);
        } else {

            url = Utilities.mpathshalapath + "/teacher/androutine.php?companyinitial=" +
                    Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        }

        //Download Data
        oslist = new ArrayList<HashMap<String, String>>();
        classlist = new ArrayList<String>();
        // The pool executor lets a refresh run alongside an earlier task, which is why each task
        // keeps its own classes list.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    //---------------- ActionBar Menu Item Initialize--------------
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This fragment has menu items to contribute
        setHasOptionsMenu(true);

    }

    //---------------- Set Action Bar Menu Item-----------------------
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem item = menu.findItem(R.id.menu_search);
        item.setVisible(true);

        SearchView search = (SearchView) item.getActionView();
        search.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) search.findViewById(android.support.v7.appcompat.
                R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));

        // Both callbacks return false, so the SearchView keeps its default handling, and typing
        // does not filter the list.
        onQuerySearchView = new SearchView.OnQueryTextListener() {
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
        search.setOnQueryTextListener(onQuerySearchView);
        MenuItem menuitem = menu.findItem(R.id.change_password);
        menuitem.setVisible(true);

        mSearchCheck = false;
    }

    //---------------------Handle Menu Event App Bar----------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilities = new Utilities();
        // Menu handling is delegated to Utilities.menuTask; returning true marks every item as
        // consumed here.
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    /**
     * Runs the download on a pool thread and does all view and database work in onPostExecute on
     * the UI thread.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        // This task's own classes and whether the server answered; a refresh that overlaps
        // this one fills its own list.
        private final ArrayList<String> classes = new ArrayList<String>();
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
            // Getting JSON from URL
            jParser.getJSONFromUrl(url);
            JSONObject json = jParser.getJSONFromUrl(url);
            // Recorded before any fallback is substituted, so the cache is written only for a real
            // server reply.
            fetched = json != null;
            // Fallback cases: a non-empty cached jsonObj is used; a cached but empty jsonObj
            // leaves json null; a null jsonObj (online start) gives {android:[]}, which empties
            // the list without caching it.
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
            } else {
                try {
                    // Classes are fetched only after the routine call succeeds. A null reply or a
                    // missing "android" key is logged, and classes keeps whatever entries were
                    // added before the failure.
                    JSONArray jsonarray = jParser.getJSONFromUrl(urlClass).getJSONArray("android");
                    for (int i = 0; i < jsonarray.length(); i++) {
                        String Class = jsonarray.getJSONObject(i).getString("class");
                        classes.add(Class);
                    }

                } catch (Exception e) {
                    Log.e("Error", String.valueOf(e.getMessage()));
                    e.printStackTrace();

                }

            }
            return json;
        }
//----------------------------Download Completed & Load List from json--------------

        @Override
        protected void onPostExecute(JSONObject json) {
            // Null here only when the cache was present but empty; the dialog is closed and the
            // current list is left as it was.
            if (json == null) {
                // Close progress dialog
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } else {
                try {
                    // Close progress dialog
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // Getting array of routine entries
                    androidJsonArray = json.getJSONArray(TAG_OS);

                    androidJsonArray.length();
                    //Cache the downloaded JSON locally
                    String JsonStr = json.toString();
                    Spinner mySpinner = (Spinner) rootView.findViewById(R.id.classSpinner);
                    oslist = new ArrayList<HashMap<String, String>>();
                    // On a fallback path this list is empty, so the Spinner shows no classes.
                    classlist = classes;

                    // The old cache row for this registration number is deleted before the insert,
                    // so each regno keeps one cached ExamRoutine entry. Only a reply from the
                    // server is stored, so a failed download keeps the cached routine.
                    if (mydb != null && fetched) {
                        mydb.deleteJsonText(Uri.encode(Utilities.regno), "ExamRoutine");
                        // The key is the same encoded regno that onCreateView reads back through
                        // Utilities.setJSON, so an offline start finds this row.
                        boolean ckeck = mydb.insertJsonText(JsonStr, "ExamRoutine",
                                Uri.encode(Utilities.regno));
                        if (ckeck) {
                        }
                    }


                    // looping through all routine entries
                    for (int i = 0; i < androidJsonArray.length(); i++) {
                        JSONObject c = androidJsonArray.getJSONObject(i);

                        // If any of the five keys is missing, getString throws and the loop stops.
                        // The rows already added stay in oslist, but no adapter is set.
                        String nsubject = c.getString(TAG_NSUBJECT);
                        String exammiti = c.getString(TAG_EXAMMITI);
                        String ntime = c.getString(TAG_NTIME);
                        String exam = c.getString(TAG_EXAM);
                        // Storing JSON item in a Variable
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_NSUBJECT, nsubject);
                        map.put(TAG_EXAMMITI, exammiti);
                        map.put(TAG_NTIME, ntime);
                        map.put(TAG_EXAM, exam);
                        // This "Class" value is what getExamRoutine compares with the Spinner
                        // selection.
                        map.put("Class", c.getString("class"));
                        // Adding value HashMap key => value
                        oslist.add(map);

                    }
                    if (!Utilities.usertype.equals("-S")) {

                        if (getActivity() != null) {
                            list = (ListView) getActivity().findViewById(R.id.list);

                            final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                                    getActivity(), R.layout.class_list_row, classlist);
                            spinnerArrayAdapter.setDropDownViewResource(R.layout.class_list_row);
                            mySpinner.setAdapter(spinnerArrayAdapter);
                            // Called on each selection, and it rebinds the list to the rows of the
                            // chosen class.
                            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    try {


                                        if (Utilities.usertype.equals("-S")) {

                                            SimpleAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                                    R.layout.studentexamroutinerow, new String[]{TAG_NSUBJECT, TAG_EXAMMITI, TAG_NTIME}, new int[]{
                                                            R.id.subjectname, R.id.date, R.id.time});

                                            list.setAdapter(adapter);
                                        } else {
                                            // The adapter shows subject, date and time only; the
                                            // exam and class values stay in the maps but are not
                                            // displayed.
                                            SimpleAdapter adapter = new SimpleAdapter(getActivity(), getExamRoutine(mySpinner.getSelectedItem().toString()),
                                                    R.layout.studentexamroutinerow, new String[]{TAG_NSUBJECT, TAG_EXAMMITI, TAG_NTIME}, new int[]{
                                                            R.id.subjectname, R.id.date, R.id.time});

                                            list.setAdapter(adapter);
                                        }
                                    } catch (Throwable e) {
                                        // Any failure while rebinding, such as a null selection,
                                        // is only printed, and the list keeps its previous
                                        // adapter.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }
                    }
                    // getActivity() is null if the fragment was detached before the task finished,
                    // and then nothing is bound.
                    if (getActivity() != null) {
                        list = (ListView) getActivity().findViewById(R.id.list);
                        if (Utilities.usertype.equals("-S")) {

                            SimpleAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                    R.layout.studentexamroutinerow, new String[]{TAG_NSUBJECT, TAG_EXAMMITI, TAG_NTIME}, new int[]{
                                    R.id.subjectname, R.id.date, R.id.time}) {


                            };
                            list.setAdapter(adapter);
                        } else {

                            // With an empty class list the position is invalid and
                            // getItemAtPosition returns null, so the list is not bound until a
                            // class exists.
                            int selectedItemOfMySpinner = mySpinner.getSelectedItemPosition();
                            String actualNamePlaceItem = (String) mySpinner.getItemAtPosition(selectedItemOfMySpinner);

                            if (actualNamePlaceItem != null) {
                                SimpleAdapter adapter = new SimpleAdapter(getActivity(), getExamRoutine(mySpinner.getSelectedItem().toString()),
                                        R.layout.studentexamroutinerow, new String[]{TAG_NSUBJECT, TAG_EXAMMITI, TAG_NTIME}, new int[]{
                                        R.id.subjectname, R.id.date, R.id.time}) {


                                };

                                list.setAdapter(adapter);
                            }
                        }

                        // The click listener does nothing, so tapping a routine row has no effect.
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            }
                        });


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Scans oslist in order and keeps the rows whose "Class" equals the constraint exactly. For
     * example, Class values "5", "6", "5" with constraint "5" give two rows. A null constraint
     * gives an empty list. The result is also stored in autoCompleteList.
     */
    private ArrayList getExamRoutine(String constraint) {
        autoCompleteList = new ArrayList<>();

        if (constraint != null) {
            for (int i = 0; i < oslist.size(); i++) {
                if (oslist.get(i).get("Class").equals(constraint.toString())) {
                    autoCompleteList.add(oslist.get(i));
                }
            }
        }
        return autoCompleteList;
    }
}
