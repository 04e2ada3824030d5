/*
 * Shows a student's calendar of events: when a user id is set, it fetches event JSON from the
 * server in the background, falls back to cached JSON when the fetch fails, and stores each fresh
 * reply in the database. The reply becomes a list of calendarevent objects, and the list view
 * shows the events of the current month. A Caldroid month calendar is embedded beside the list;
 * its listener filters the list when the month changes and toasts an event's detail when a date is
 * tapped. The url and v fields must be set before the background task runs, and loadData sets them
 * in that order. Between onStart and onStop, a local broadcast for a new notice shows a Snackbar
 * that opens the notice screen.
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
import android.support.v4.app.FragmentTransaction;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.CalendarEventAdapter;
import com.valviren.m_pathshala.calendarevent;
import com.valviren.m_pathshala.ui.MyCaldroidFragment;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class studentcalender extends Fragment {

    /**
     * Created in onCreate; holds the cached reply text under the key "Calendar", which is replaced
     * only after a successful fetch.
     */
    DBHelper mydb;
    /**
     * Each load creates a new dialog in onPreExecute; it is dismissed in onPostExecute or
     * onDestroy.
     */
    private ProgressDialog pDialog;


    //Android Listviews

    ListView list;

    //JSON TAG

    private static final String TAG_OS = "android";

    /**
     * Keys read from each entry of the "android" array in the reply.
     */
    private static final String TAG_EVENTDESCRIPTION = "eventdescription";

    private static final String TAG_TITLE = "Title";

    private static final String TAG_EVENTDATE = "EventDate";

    private static final String LONG_EVENTDAY = "LongEventDay";

    private static final String LONG_EVENTDATE = "LongEventDate";

    private ListView MyListview;

    private MyCaldroidFragment dialogCaldroidFragment;

    /**
     * Set false whenever the options menu is built and read only by the query listener.
     */
    private boolean mSearchCheck;
    private TextView stickyView;
    private View stickyViewSpacer;
    /**
     * Built in loadData and read by the worker thread in doInBackground, so it must be set before
     * the task starts.
     */
    public String url = "";

    private MyCaldroidFragment caldroidFragment;

    Utilities globalclass = new Utilities();

    /**
     * All events from the last parsed reply; the date listeners filter this list, never the JSON
     * array.
     */
    ArrayList<calendarevent> oslist = new ArrayList<calendarevent>();



    private LinearLayout layoutCal;

    /**
     * Root view from onCreateView; onPostExecute looks up the list view inside it.
     */
    View v;
    /**
     * Cached reply, loaded only when there is no network; doInBackground falls back to it when the
     * fetch returns null.
     */
    JSONObject jsonObj;

    /**
     * Dismisses a dialog still showing from an unfinished load so it does not outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * The text argument is ignored; the fragment gets no arguments.
     */
    public static studentcalender newInstance(String text) {

        studentcalender mFragment = new studentcalender();

        return mFragment;
    }

    /**
     * Registration here is paired with unregistration in onStop, so notices are caught only while
     * the fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register to receive messages.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter(MyFirebaseMessagingService.NEW_NOTICE_ACTION));
    }

    // This handler will catch publish intent
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Anchors the Snackbar on the activity's list view; its "View" action swaps the notice
            // fragment into R.id.container and sets the action bar title to a white "Notice".
            final Snackbar snackbar = Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG);
            snackbar.setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    Fragment mFragment;
                    mFragment = student_viewnotice.newInstance("");
                    mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                }
            }).setActionTextColor(Color.RED).show();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView, so the cache write in onPostExecute finds it.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public void onStop() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }


    private SwipeRefreshLayout swipeContainer;
    String DateArray;

    /**
     * True while the calendar shows the device clock's month; swipe-to-refresh reloads only in
     * that case.
     */
    private boolean currentMonth = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = null;
// Without a selected account, the branch below inflates a placeholder layout and starts no load.
if(Utilities.userid != null && !Utilities.userid.equals("")) {

    rootView = inflater.inflate(R.layout.studentcalender, container, false);
    MyListview = (ListView) rootView.findViewById(R.id.list);
    rootView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    layoutCal = (LinearLayout) rootView.findViewById(R.id.calendar1);
    Boolean internetcheck = globalclass.haveNetworkConnection(getActivity());
    // Offline, the cached reply is loaded; if it is empty and the no-internet dialog returns true,
    // the view is returned before v is set and before any load starts.
    if (!internetcheck) {
        jsonObj = Utilities.setJSON(getActivity(), "Calendar");
        if (jsonObj.length() == 0) {
            Boolean val =globalclass.showNoInternetDialog(getActivity());
            if(val){
                return rootView;
            }
        }
    }

    v = rootView;
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");

    View view = null;

    view = inflater.inflate(
            R.layout.frame_layout_list_header, null);

        // Final copy so the refresh listener can pass the root view to loadData.
        final View view2 = rootView;
    //-----------------------------------------------------Add refreshing ----------------
    swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
    // The spinner is stopped at once because loading runs in the background with its own progress
    // dialog.
    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            if(currentMonth) {
                    loadData(view2);
            }
            swipeContainer.setRefreshing(false);

        }
    });

    // First load for this view; the calendar is shown at once and rebuilt when the reply is
    // parsed.
    loadData(rootView);

}else{
    rootView = inflater.inflate(R.layout.noaccountselection, container, false);
    Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
    // An empty list keeps the date listeners from finding stale events.
    oslist = new ArrayList<calendarevent>();
    v = rootView;
}
        return rootView;
    }

    /**
     * Sets url from the encoded user id and package name, clears oslist, starts the fetch on the
     * thread pool so several loads can overlap, and shows the calendar before any data arrives.
     */
    private void loadData(View rootView) {

        //---------------------------------------------------Add data in Listview ----------------
        //URL address to the JSON data
        url = Utilities.mpathshalapath+"/stud/andcalender.php"+ "?companyinitial="+ Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        // ArrayList for Listview

        oslist = new ArrayList<calendarevent>();

        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        GetCAL();

    }



    /**
     * Builds a new calendar for the current month each call; Calendar.MONTH counts from 0, so
     * month index 2 is passed as 3. Swiping between months is turned off and the shared listener
     * is attached.
     */
    public void GetCAL() {

        caldroidFragment = new MyCaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        args.putInt("startDayOfWeek", CaldroidFragment.SUNDAY);
        args.putInt("enableSwipe", 0);
        args.putBoolean("squareTextViewCell", false);
        args.putInt("dialogTitle", 1);
        args.putString(MyCaldroidFragment.eventDate, DateArray);

        caldroidFragment.setCaldroidListener(listener);
        caldroidFragment.setArguments(args);

        show_calendar(caldroidFragment);

    }

    /**
     * Replaces whatever is in the R.id.calendar1 container; the commit takes effect
     * asynchronously.
     */
    private void show_calendar(MyCaldroidFragment caldfrag) {
        FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();

        t.replace(R.id.calendar1, caldfrag);
        t.commit();
    }


    final CaldroidListener listener = new CaldroidListener() {

        // Formats the tapped date as yyyy-MM-dd, so day 5 of month 3 gives a string ending in
        // "-03-05", and toasts the detail of the first event whose date contains it.
        @Override
        public void onSelectDate(Date date, View view) {
            final SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
            String dateText = df2.format(date);
            // Events are searched only after a reply has been parsed, because androidArray is null
            // until then.
            if (androidArray != null) {
                for(int i = 0; i < oslist.size(); i++){
                    String currentString = oslist.get(i).getmEventDate();
                    if(currentString.toLowerCase().contains(dateText.toLowerCase())) {
                        Toast.makeText(getActivity().getApplicationContext(),oslist.get(i).getEventDetail(),
                                Toast.LENGTH_SHORT).show();
                        MyListview.setItemChecked(1,true);
                        return;
                    }

                }
        }
        }

        // Month arrives counted from 1, matching the "M" pattern used for the device's month. When
        // there are events, it rebuilds the list from those in the shown month.
        @Override
        public void onChangeMonth(int month, int year) {
            Calendar cal = Calendar.getInstance();
            String mth = new SimpleDateFormat("M").format(cal.getTime());
            if(oslist.size() != 0) {

                // Only the month number is compared, not the year.
                if (!mth.toString().equals(new Integer(month).toString())) {
                    currentMonth = false;
                } else {
                    currentMonth = true;
                }
                ArrayList<calendarevent> arrayTemplist = new ArrayList<calendarevent>();
                String Year = new Integer(year).toString();
                String Month = new Integer(month).toString();
                // Pads to two digits, so month 7 of year Y gives the search text "Y-07", which
                // matches stored yyyy-MM-dd dates.
                if (Month.length() == 1) {
                    Month = "0".concat(Month);
                }
                String searchString = Year.concat("-").concat(Month);
                // After a parse that stopped midway, oslist holds fewer events than androidArray.
                for (int i = 0; i < oslist.size(); i++) {
                    String currentString = oslist.get(i).getmEventDate();
                    if (currentString.toLowerCase().contains(searchString.toLowerCase())) {
                        arrayTemplist.add(oslist.get(i));
                    }
                }
                CalendarEventAdapter adapter = new CalendarEventAdapter(arrayTemplist, getActivity().getApplicationContext());
                // Uses the list view assigned in onPostExecute.
                list.setAdapter(adapter);
            }

        }

        @Override
        public void onLongClickDate(Date date, View view) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked for the fragment.
        super.onActivityCreated(savedInstanceState);
        // Enable the search menu
        setHasOptionsMenu(true);

    }
    /**
     * Both callbacks return false, leaving the SearchView's default handling; no filtering is
     * done.
     */
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (mSearchCheck){
            }
            return false;
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adding own menu layout
        inflater.inflate(R.menu.menu, menu);

        // Shows the search and change-password items; the hint colour is set on the SearchView's
        // inner text field.
        final MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        final EditText txtSearch = ((EditText) searchView.findViewById(R.id.search_src_text));
        txtSearch.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }
    /**
     * Every item goes to Utilities.menuTask and is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handling app actionbar menu click events
        globalclass.menuTask(item,getActivity(),getContext());


        return true;
    }



    //JSON Parsing from URL

    JSONArray androidArray = null;


    /**
     * onPreExecute shows a dialog on the UI thread, doInBackground fetches the reply, and
     * onPostExecute parses it and fills both the list and the calendar.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // True when the server replied; only such a reply replaces the cached one.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());

            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelable only dismisses the dialog; the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        /**
         * Fallback order: the server reply, else a non-empty cached reply, else an object holding
         * an empty "android" array when no cache was loaded. When the cache was loaded but is
         * empty, null is returned.
         */
        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = null;

            json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            if (json == null){
                if (jsonObj != null) {

                    if (jsonObj.length() == 0) {
                    }else{
                        json = jsonObj;
                    }
                }else{
                    try {
                        // org.json accepts the unquoted key, so this parses to an object with an
                        // empty array.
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
            // A null result only closes the dialog; the list and calendar keep their earlier
            // contents.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
            }else{
                // Any exception from dismissing is logged and parsing still goes ahead.
                try{
                    if(pDialog != null && pDialog.isShowing())
                    pDialog.dismiss();
                }catch(Exception ex){
                    ex.printStackTrace();
                }

            // Every array entry appends exactly one event to a list new for this reply, so two
            // overlapping loads do not both append to one. A missing key throws JSONException,
            // which ends the whole parse and leaves oslist holding only the entries read so far;
            // the loops over oslist therefore go by its own size, not androidArray's.
            try {
                //-----------------Cache save
                androidArray = json.getJSONArray(TAG_OS);

                String JsonStr = json.toString();
               
                    if(mydb != null && fetched) {
                        // Replaces the cached "Calendar" text with this response, which is what
                        // Utilities.setJSON reads back when offline. A failed fetch leaves it.
                        mydb.deleteAllJsonText("Calendar");
                        if(mydb.insertJsonText(JsonStr,"Calendar")){
                        }
                    }
                // Rebuilt as entries joined with no separator between them: two events give
                // "d1|c1d2|c2" from their dates and colours.
                Utilities.AllEventList = "";
                oslist = new ArrayList<calendarevent>();
                for(int i = 0; i < androidArray.length(); i++){
                    // getString throws for any missing key, including "color".
                    JSONObject c = androidArray.getJSONObject(i);
                    String eventdescription = c.getString(TAG_EVENTDESCRIPTION);
                    String color = c.getString("color");

                    String Title = c.getString(TAG_TITLE);

                    String EventDate = c.getString(TAG_EVENTDATE);
                    // The first element becomes the event's day text and the second its long date.
                    String[] LongEventDate = Utilities.stringToDateinformat(EventDate, "yyyy-mm-dd");

                    String EVENTDESCRIPTION = eventdescription;

                    String TITLE = Title;
                    String EVENTDATE = EventDate;
                    String EVENTDAY = LongEventDate[0].toString();
                    String EVENTDATE1 = LongEventDate[1].toString();
                    String COLOR = color;

                    calendarevent CalendarEvent = new calendarevent(TITLE,EVENTDESCRIPTION,EVENTDAY,COLOR,EVENTDATE1,EVENTDATE);
                    oslist.add(CalendarEvent);
                    Utilities.AllEventList = Utilities.AllEventList+EventDate+"|"+color;
                }
                // Looked up again on every reply because v can belong to a newly created view.
                list = (ListView) v.findViewById(R.id.list);

                try {
                    // getActivity is null when the fragment is detached before the reply arrives,
                    // and the adapter is skipped.
                    if (getActivity() != null) {
                        CalendarEventAdapter adapter1 = new CalendarEventAdapter(oslist, getActivity());
                        list.setAdapter(adapter1);
                    }
                } catch (Exception e) {
                    final String TAG = e.toString();
                    Log.e(TAG,"NAAAA");
                }
                // The full list set above is replaced by the current month's events whenever any
                // events exist.
                ArrayList<calendarevent> arrayTemplist = new ArrayList<calendarevent>();

                Date date = new Date();
                Calendar cal = Calendar.getInstance();
                String Year = new Integer(cal.get(cal.YEAR)).toString();;
                // Date.getMonth counts from 0, so 1 is added before padding, as in onChangeMonth.
                String Month = Integer.toString(date.getMonth()+1);

                if (Month.length() == 1){
                    Month = "0".concat(Month);
                }
                String searchString = Year.concat("-").concat(Month);
                if(oslist.size() != 0) {
                    for (int ii = 0; ii < oslist.size(); ii++) {
                        String currentString1 = oslist.get(ii).getmEventDate();
                        if (currentString1.toLowerCase().contains(searchString.toLowerCase())) {
                            arrayTemplist.add(oslist.get(ii));
                        }
                    }
                    if (getActivity() != null) {
                        CalendarEventAdapter adapter = new CalendarEventAdapter(arrayTemplist, getActivity().getApplicationContext());
                        list.setAdapter(adapter);
                    }
                }
                // Rebuilds the calendar now that events are known; an exception, such as from a
                // detached fragment, is ignored so the list stays shown.
                try {
                    GetCAL();
                }catch (Exception e){

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            }
        }
    }
}
