/*
 * Shows a student's homework as a calendar plus a list. On view creation it builds a request URL
 * from the shared Utilities account fields, starts JSONParse on the thread pool and attaches a
 * Caldroid calendar whose listener filters rows by the tapped date. JSONParse fetches the reply in
 * the background and falls back to the cached copy in jsonObj when the fetch yields nothing. It
 * then stores a fresh reply through DBHelper, turns each entry into a map in oslist and lists
 * today's entries. oslist, v and list are shared by the task and the listener, so a date tap does
 * nothing until the task has filled oslist. While started, the fragment also listens for
 * new-notice broadcasts and offers a snackbar link to the notice screen.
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
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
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
import com.valviren.m_pathshala.ui.activity.CaldroidSampleCustomFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_homework extends Fragment {
    Button changeDate;
    CalendarView datePicker;
    View v;
    ListView list;
    TextView displayDate;
    int month;
    public String url = "";
    Utilities globalclass=new Utilities();
    /**
     * Every parsed homework row, each a map keyed by the four TAG_ names; both the initial today
     * filter and the calendar listener search it.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    private ListView MyListview;
    private CaldroidFragment caldroidFragment;
    private ProgressDialog pDialog;
    /**
     * Calendar cell highlighted by the previous tap, reset to white on the next tap; preselecteddt
     * holds that cell's day of the month.
     */
    private View vi;
    private CaldroidFragment dialogCaldroidFragment;
    /**
     * Cached response, loaded only when there is no network; doInBackground uses it as the
     * fallback when the fetch returns null.
     */
    private JSONObject jsonObj;
    private boolean mSearchCheck;
    private DBHelper mydb;
    JSONArray androidArray = null;
    /**
     * Key of the array in the response that holds the homework rows.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_SUBJECTNAME = "subjectname";
    private static final String TAG_HOMEWORK = "homework";
    private static final String TAG_TECHER = "teacher";
    private static final String TAG_HWDate = "hwdate";
    private int preselecteddt;
    private String ssdate;

    /**
     * Dismisses a progress dialog left open by a still-running JSONParse so the dialog does not
     * outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Each new-notice broadcast shows a short snackbar anchored to the list, whose View action
     * swaps the container to the notice fragment and retitles the action bar.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // To show snackbar messaging of new notice
            Snackbar
                    .make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_SHORT)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            android.support.v4.app.FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment = student_viewnotice.newInstance("");
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();

                            android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED)
                    .show();
        }
    };
    /**
     * Filters the homework rows to the tapped date and moves the yellow highlight from the
     * previous cell to the tapped one.
     */
    final CaldroidListener listener = new CaldroidListener() {

        @Override
        public void onSelectDate(Date date, View view) {
            if(oslist.size()!=0) {
                int currentDate = Calendar.getInstance().getTime().getDate();
                // Cells are compared by day of the month only, so a previous cell whose day number
                // equals today's keeps its colour; the same test on the tapped cell leaves such a
                // cell unhighlighted.
                if (vi != null && preselecteddt != Calendar.getInstance().getTime().getDate()) {
                    vi.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                if (date.getDate() != Calendar.getInstance().getTime().getDate()) {
                    view.setBackgroundColor(Color.parseColor("#FFFF00"));
                }
                vi = view;
                preselecteddt = date.getDate();
                final ArrayList<HashMap<String, String>> arrayTemplist = new ArrayList<HashMap<String, String>>();
                final String Day = (String) android.text.format.DateFormat.format("dd", date);
                String Month = (String) android.text.format.DateFormat.format("MM", date);
                String Year = (String) android.text.format.DateFormat.format("yyyy", date);
                if (Month.length() == 1) {
                    Month = "0".concat(Month);
                }
                // For 7 March 2019 this gives "07/03/2019"; a row matches when that text appears
                // anywhere in the map's string form, which includes every value of the row, not
                // only hwdate.
                String searchString = Day.concat("/").concat(Month).concat("/").concat(Year);
                // oslist can be shorter than the JSON array when a row failed to parse, so it is
                // the bound.
                for (int i1 = 0; i1 < oslist.size(); i1++) {
                    final String currentString = oslist.get(i1).toString().trim();
                    if (currentString.toLowerCase().contains(searchString.toLowerCase())) {
                        arrayTemplist.add(oslist.get(i1));
                    }
                }
                TextView listheader = (TextView) v.findViewById(R.id.listHeader);
                if (listheader != null) listheader.setVisibility(View.GONE);
                try {
                    // The header text is element 1 of what stringToDateinformat returns for the
                    // dashed date, e.g. "07-03-2019"; if the call throws, the header is hidden.
                    searchString = Day.concat("-").concat(Month).concat("-").concat(Year);
                    String[] LongEventDate=new String[2];
                    LongEventDate = Utilities.stringToDateinformat(searchString, "dd/MM/yyyy");
                    if (listheader != null) listheader.setVisibility(View.VISIBLE);
                    if (listheader != null) listheader.setText(LongEventDate[1]);
                } catch (Exception ex) {
                    listheader.setVisibility(View.GONE);
                }
                if (arrayTemplist.size() > 0) {
                    if (listheader != null) {
                    }
                }
                // SimpleAdapter copies subjectname, teacher and homework of each matching row into
                // the row layout's subject, teacher and homework views; an empty match list clears
                // the list.
                ListAdapter adapter = new SimpleAdapter(getActivity(), arrayTemplist, R.layout.student_homework_row, new String[]{"subjectname", "teacher", "homework"},
                        new int[]{R.id.subject, R.id.teacher, R.id.homework});
                list.setAdapter(adapter);
            }
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }
    };
    private boolean undo = false;

    public student_homework() {

    }

    public static student_homework newInstance() {
        student_homework fragment = new student_homework();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database helper exists before the view is built, so onPostExecute can write the
        // cache.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment contribute the menu built in onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a selected account only a placeholder layout is shown, no fetch or calendar is
        // started, and oslist is reset to empty.
        if (Utilities.userid != null && !Utilities.userid.isEmpty()) {
            View rootView = inflater.inflate(R.layout.fragment_student_homework, container, false);
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // Offline, the cached response for this registration number is loaded; only when
                // that cache is empty is the no-internet dialog shown, and if it reports true the
                // bare layout is returned without fetching or building the calendar.
                jsonObj = Utilities.setJSON(getActivity(), "StudentHomeWork", Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    Boolean isCalled = globalclass.showNoInternetDialog(getActivity());
                    if (isCalled)
                        return rootView;
                }
            }
            v = rootView;
            // The query carries the account, package and registration number, each URI-encoded.
            url = Utilities.mpathshalapath + "/stud/andhomework.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName)
                    + "&registerationno=" + Uri.encode(Utilities.regno);
            oslist = new ArrayList<HashMap<String, String>>();
            // Runs on the thread pool rather than the serial executor, so it is not queued behind
            // other AsyncTasks.
            new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // The calendar is attached right away; its listener ignores taps until the task has
            // filled oslist.
            GetCAL(v);

            return rootView;
        }else{
            View rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
            return rootView;
        }
    }

    /**
     * Builds the custom Caldroid calendar for the current month with weeks starting on Sunday,
     * hooks up the date listener and places it in the calendar1 container through the host
     * activity's fragment manager.
     */
    public void GetCAL(View rootView) {
        caldroidFragment = new CaldroidFragment();
        caldroidFragment = new CaldroidSampleCustomFragment();
        // Setup arguments
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // Calendar months are 0-based while Caldroid expects 1-based, so March (2) is passed as 3.
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        // Only the year is kept in ssdate, e.g. "2019".
        ssdate = new Integer(cal.get(Calendar.YEAR)).toString();
        args.putInt(CaldroidFragment.START_DAY_OF_WEEK, CaldroidFragment.SUNDAY);
        args.putInt("enableSwipe", 1);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, false);
        args.putInt("dialogTitle", 1);
        caldroidFragment.setCaldroidListener(listener);
        caldroidFragment.setArguments(args);
        caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.abc_background_cache_hint_selector_material_dark), new Date(2018,12,12));
        caldroidFragment.setArguments(args);
        caldroidFragment.refreshView();
        // Attach to the activity
        FragmentTransaction t = this.getActivity().getSupportFragmentManager().beginTransaction();
        t.replace(R.id.calendar1, caldroidFragment);
        t.commit();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits the notice snackbar to the time the
        // fragment is started and avoids a leaked receiver.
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



    /**
     * Inflates the shared menu with its search item hidden and the change-password item shown; the
     * search listener is still attached but does nothing with the query.
     */
    @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu, menu);
            final MenuItem menuItem = menu.findItem(R.id.menu_search);
            menuItem.setVisible(false);
            SearchView searchView = (SearchView) menuItem.getActionView();
            searchView.setQueryHint(getString(R.string.search));
            EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
            searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
            searchView.setOnQueryTextListener(onQuerySearchView);
            MenuItem menuItemChange = menu.findItem(R.id.change_password);
            menuItemChange.setVisible(true);
            mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // All item handling is delegated to menuTask, and returning true marks every item as
        // consumed.
        globalclass.menuTask(item,getActivity(),getContext());
        return true;
    }

    /**
     * Both callbacks return false, leaving the SearchView's default handling in place.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String query) {
            if (mSearchCheck) {

            }
            return false;
        }

    };

    /**
     * Fetches the homework JSON off the main thread, then on the main thread caches it, fills
     * oslist and shows today's rows.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // Whether the server answered; only its reply is cached.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is kept in the fragment field so onDestroy can dismiss it if the task
            // outlives the view.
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
            // Fallback order: a non-empty cached response, else, when no cache was loaded, an
            // empty android array; a loaded but empty cache leaves json null, which onPostExecute
            // treats as nothing to show.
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
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Date date = new Date();
            // A null result only closes the dialog; oslist and the list stay as they were.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                return;
            }
            try {
                try {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // A reply without an android array throws here, and the catch skips everything
                // below, including the cache write.
                androidArray = json.getJSONArray(TAG_OS);
                String JsonStr=json.toString();
                // The stored response is deleted before the new one is inserted, so the cache
                // holds the latest fetch; a failed fetch leaves it as it was.
                if (mydb!=null && fetched) {
                    mydb.deleteJsonText(Utilities.regno, "StudentHomeWork");
                    if(mydb.insertJsonText(JsonStr, "StudentHomeWork", Uri.encode(Utilities.regno))){

                    }
                }
                // Every entry must have all four keys; a missing key throws and ends the loop, so
                // rows before it stay in oslist and later ones are lost.
                for (int i = 0; i < androidArray.length(); i++) {
                    JSONObject c = androidArray.getJSONObject(i);
                    String Teacher = c.getString(TAG_TECHER);
                    String HWDate = c.getString(TAG_HWDate);
                    String Homework = c.getString(TAG_HOMEWORK);
                    String Subject = c.getString(TAG_SUBJECTNAME);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put(TAG_TECHER, Teacher);
                    map.put(TAG_HWDate, HWDate);
                    map.put(TAG_HOMEWORK, Homework);
                    map.put(TAG_SUBJECTNAME, Subject);
                    oslist.add(map);
                    list=(ListView)v.findViewById(R.id.list);
                }
                // Skipped when the fragment is detached, since the adapter needs the activity as
                // its context.
                if(getActivity()!=null) {
                    if (oslist.size() != 0) {
                        final ArrayList<HashMap<String, String>> arrayTemplist = new ArrayList<HashMap<String, String>>();
                        // Today's rows are picked by day and month only, e.g. "07/03" on 7 March,
                        // so any row whose text holds that pair matches whatever its year.
                        final String Day = (String) android.text.format.DateFormat.format("dd", date);
                        String Month = (String) android.text.format.DateFormat.format("MM", date);
                        if (Month.length() == 1) {
                            Month = "0".concat(Month);
                        }
                        String searchString = Day.concat("/").concat(Month);
                        for (int j = 0; j < androidArray.length(); j++) {
                            final String currentString = oslist.get(j).toString().trim();
                            if (currentString.toLowerCase().contains(searchString.toLowerCase())) {
                                arrayTemplist.add(oslist.get(j));
                            }
                        }
                        ListAdapter adapter = new SimpleAdapter(getActivity(), arrayTemplist, R.layout.student_homework_row, new String[]{"subjectname", "teacher", "homework"},
                                new int[]{R.id.subject, R.id.teacher, R.id.homework});
                        list.setAdapter(adapter);
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

}
