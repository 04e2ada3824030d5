/*
 * Shows a student's homework for one class and one day. A background task loads every homework row
 * and the class names from the server, and falls back to a locally cached copy when offline.
 * onCreateView wires the date text, calendar button and swipe-to-refresh, then calls loadData,
 * which builds the two request URLs and starts JSONParse. JSONParse fills the shared oslist and
 * classlist, caches the server reply through DBHelper and binds the class spinner. The spinner
 * listener and the date picker listener both filter oslist through gethHomwworkList, using the
 * selected class and the date shown in textview. A local broadcast receiver, live between onStart
 * and onStop, offers a jump to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.DatePickerDialog;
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_homework_allclass extends Fragment {
    private static final String TAG_OS = "android";
    /**
     * These strings are the JSON keys read from each homework element and the keys of the row
     * maps, and the SimpleAdapters bind them to the subject, teacher and homework views.
     */
    private static final String TAG_TECHER = "teacher";
    private static final String TAG_HWDate = "hwdate";
    private static final String TAG_HOMEWORK = "homework";
    private static final String TAG_SUBJECTNAME = "subjectname";
    private boolean undo = false;

    private boolean mSearchCheck;
    private ListView MyListview;
    private ImageButton ImgButton;
    private ProgressDialog pDialog;
    private static String urlClass;
    private DBHelper mydb ;
    private Spinner classSpinner;
    /**
     * Holds the class-list reply, then is overwritten by each array element while the class names
     * are read.
     */
    private JSONObject jsonobject;
    /**
     * Cached homework JSON, read only when onCreateView finds no network. It stays null when
     * online, and JSONParse relies on that null to choose the empty-array fallback.
     */
    private JSONObject jsonObj;
    /**
     * The picked date, with a zero-based month as in Calendar. These stay null until onDateSet
     * sets them, so updateDisplay must not run before a date is picked.
     */
    private Integer mYear, mMonth, mMonthDay;
    private SwipeRefreshLayout swipeContainer;
    private TextView textview;
    private String ssdate;

    View v;
    ListView list;
    int month;
    JSONArray jsonarray;
    /**
     * Seeds each DatePickerDialog with the last picked day, starting from the current time.
     */
    Calendar myCalendar = Calendar.getInstance();

    ArrayList<String> classlist = new ArrayList<String>();
    Button changeDate;

    TextView displayDate;
    /**
     * Writes the picked day into textview as a two-digit day, full month name and year. Both
     * listeners parse that text back, so this display format is also what filtering reads.
     */
    private void updateDisplay()
    {
        // GregorianCalendar takes the zero-based month, so a month index of 0 is shown as January.
        GregorianCalendar c = new GregorianCalendar(mYear, mMonth, mMonthDay);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
        if ( textview != null )
            textview.setText(sdf.format(c.getTime()));

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Runs when the user confirms a date: it stores the date, redraws textview, then reads the
     * text back as a Date and filters oslist by the spinner's class and that day.
     */
    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
        {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            mYear = year;
            mMonth = monthOfYear;
            mMonthDay = dayOfMonth;
            updateDisplay();

            String selDate = textview.getText().toString();
            String dtStart = selDate;
            // The "dd MMMMM yyyy" pattern parses the full month name that updateDisplay writes.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy");
            try {
                Date date = format.parse(dtStart);
                CharSequence s1 = DateFormat.format("MMMM d, yyyy ", date.getTime());
                // gethHomwworkList compares with equals, so this dd/MM/yyyy text must match the
                // hwdate strings exactly.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // Before the first load finishes, the spinner has no adapter and returns null
                // here, so picking a date then only updates the label.
                if(classSpinner.getSelectedItem()!= null)
                {
                    String Class = classSpinner.getSelectedItem().toString();

                    // The adapter is replaced only when the day has entries. A date with none
                    // clears the previous rows.
                    if (gethHomwworkList(Class, sdf.format(date.getTime())).size() != 0) {
                        ListAdapter adapter = new SimpleAdapter( getActivity(),
                                gethHomwworkList(classSpinner.getSelectedItem().toString(), sdf.format(date.getTime())),
                                R.layout.student_homework_row, new String[] {TAG_SUBJECTNAME,TAG_TECHER,
                                TAG_HOMEWORK}, new int[] {
                                R.id.subject, R.id.teacher, R.id.homework});

                        list.setAdapter(adapter);
                    } else {
                        list.setAdapter(null);
                    }

                }
            } catch (ParseException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Anchors a Snackbar to the list view whenever a new-notice broadcast arrives. Its View action
     * swaps the container for the notice fragment and retitles the action bar.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    Fragment mFragment = student_viewnotice.newInstance(
                            "");
                    mFragmentManager.beginTransaction().replace(R.id.container,
                            mFragment).commit();

                    ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                }
            }).setActionTextColor(Color.RED).show();
        }
    };

    @Override
    public void onDestroy()
    {
        // A fragment destroyed before JSONParse finishes would otherwise leave its progress dialog
        // showing.
        if(pDialog!=null&&pDialog.isShowing()){
            pDialog.dismiss();
        }
        super.onDestroy();
    }
    public student_homework_allclass() {
        // Required empty public constructor
    }

    public static student_homework_allclass newInstance() {
        student_homework_allclass fragment = new student_homework_allclass();
        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The options menu is requested here, and onCreateOptionsMenu then adds the search and
        // password items.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment. onPostExecute checks it for null before caching a reply.
        mydb = new DBHelper(getActivity());
    }
    /**
     * Filled by loadData with the homework request URL that JSONParse fetches.
     */
    public String url = "";
    Utilities globalclass = new Utilities();

    /**
     * Every homework row of the last load, each a map of subject, teacher, homework, hwdate and
     * CLASS. Both listeners filter this list.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    /**
     * Replaced on every gethHomwworkList call, so an adapter built earlier keeps its own list.
     */
    ArrayList<HashMap<String, String>> autoCompleteList;
    JSONArray android = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Without a selected account, a no-account layout is shown and nothing is loaded.
        if(Utilities.userid!=null && !Utilities.userid.isEmpty())
        {
            rootView = inflater.inflate(R.layout.fragment_student_homework_allclass, container, false);
            // Offline, the last cached reply for this registration number is read into jsonObj. If
            // that cache is empty and the no-internet dialog returns true, the bare layout is
            // returned with no listeners and no load.
            Boolean internetcheck= globalclass.haveNetworkConnection(getActivity());
            if(!internetcheck)
            {
                jsonObj = globalclass.setJSON(getActivity(),"StudentHomeWork", Uri.encode(Utilities.regno));
                if(jsonObj.length()==0)
                {
                    if(globalclass.showNoInternetDialog(getActivity()))
                        return  rootView;
                }
            }

            v = rootView;
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            textview = (TextView) rootView.findViewById(R.id.textDt);

            classSpinner = (Spinner)rootView.findViewById(R.id.spinnerclass);

            // Starts on today's date in the same format updateDisplay writes, so the spinner
            // listener can parse it before any date is picked.
            if(textview!=null)
            {
                Date d = new Date();
                CharSequence s = DateFormat.format("MMMM d, yyyy ", d.getTime());
                SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
                textview.setText(sdf.format(d.getTime()));
                textview.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        new DatePickerDialog(getActivity(), R.style.AppThemeDTDailog, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
            }
            ImgButton = (ImageButton) rootView.findViewById(R.id.BtnCalendar);
            // The calendar button opens the same picker as tapping the date text.
            ImgButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    new DatePickerDialog(getActivity(), R.style.AppThemeDTDailog, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });
            final View view1 = rootView;
            // loadData only starts the task, so the swipe indicator is hidden at once and the
            // progress dialog covers the load.
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(view1);
                    swipeContainer.setRefreshing(false);
                }
            });

            loadData(rootView);
        }
        else{
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            oslist = new ArrayList<HashMap<String, String>>();
            v = rootView;
        }
        return rootView;
    }

    /**
     * Resets the row and class lists and runs JSONParse on the thread pool, so a refresh can run
     * alongside an unfinished load.
     */
    private void loadData(View rootView) {
        Bundle bundle = this.getArguments();
        urlClass = Utilities.mpathshalapath+"/teacher/andclass.php?packagename="+Uri.encode(Utilities.packageName)+"&companyinitial="+Uri.encode(Utilities.userid);
        url = Utilities.mpathshalapath+"/teacher/andhomework.php?companyinitial="+Uri.encode(Utilities.userid)+"&packagename="+ Uri.encode(Utilities.packageName);
        oslist = new ArrayList<HashMap<String, String>>();
        classlist = new ArrayList<String>();
        v = rootView;
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();

        final IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);

        // Pairs with the unregister in onStop, so notices arrive only while the fragment is
        // started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * Shows the shared search and change-password items. The query listener returns false for both
     * events, which leaves their handling to SearchView.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        MenuItem menuItemPWD = menu.findItem(R.id.change_password);
        menuItemPWD.setVisible(true);

        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Every item goes to Utilities.menuTask, and returning true reports each one as handled.
        globalclass.menuTask(item,getActivity(),getContext());
        return true;
    };

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    /**
     * Returns, in their order, the rows of oslist whose CLASS equals constraint and whose hwdate
     * equals AttDate exactly. A null constraint gives an empty list. With three rows of which one
     * has that class and date text, the result holds just that row. Every map has both keys
     * because onPostExecute puts them into each row.
     */
    private ArrayList gethHomwworkList(String constraint, String AttDate) {

        autoCompleteList = new ArrayList<HashMap<String, String>>();
        if (constraint != null) {

            for(int i=0; i<oslist.size(); i++){
                if( oslist.get(i).get("CLASS").equals(constraint.toString()) && oslist.get(i).get("hwdate").equals(AttDate.toString()))
                {
                    autoCompleteList.add(oslist.get(i));
                }
            }
        }

        return autoCompleteList;
    }

    /**
     * Fetches homework and classes off the main thread and picks the server reply or a fallback.
     * On the main thread it then rebuilds oslist, caches the reply and binds the spinner and list.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // Whether the server answered; only its reply is cached.
        private boolean fetched;
        // This task's own classes, so a refresh that overlaps this one fills its own list.
        private final ArrayList<String> classes = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Being cancelable lets the user hide the dialog, but the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // The two requests run one after the other on this thread, and a null result is
            // treated as a failed fetch.
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            jsonobject = jParser.getJSONFromUrl(urlClass);
            if(jsonobject!=null)
            {
                try{
                    jsonarray = jsonobject.getJSONArray("android");
                    for (int i = 0; i < jsonarray.length(); i++){
                        jsonobject = jsonarray.getJSONObject(i);
                        String Class = jsonobject.getString("class");
                        // classes is filled here and becomes classlist in onPostExecute, which
                        // builds the spinner.
                        classes.add(Class);
                    }
                }catch(Exception e){
                    // If the class reply is malformed, the error is logged and the classes read so
                    // far are kept.
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
            // When the homework fetch fails, a non-empty offline cache is used. A null jsonObj (a
            // network was found) gives an empty android array, so the spinner still builds. An
            // empty cache leaves json null.
            if(json == null)
            {
                if(jsonObj != null)
                {
                    if(jsonObj.length()!=0)
                    {
                        json = jsonObj;
                    }
                }
                else{
                    try {
                        // org.json accepts this unquoted key, giving zero homework rows.
                        String JsonStr = "{android:[]}";
                        json = new JSONObject(JsonStr);
                    }catch(JSONException e){
                        e.printStackTrace();
                    }
                }
            }

            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            Date date = new Date();
            // A null reply only dismisses the dialog, so the spinner and list keep their earlier
            // contents.
            if (json == null) {
                if(pDialog!=null && pDialog.isShowing()){
                    pDialog.dismiss();
                }
            }else
            {
                try {
                    if(pDialog!=null&&pDialog.isShowing()){
                        pDialog.dismiss();
                    }
                }catch(Exception ex){ex.printStackTrace();
                }
                try {
                    // A reply without an android array throws here before oslist is replaced, so
                    // the earlier rows stay.
                    android = json.getJSONArray("android");
                    // The rows and classes of this load only, also when refreshes overlap.
                    oslist = new ArrayList<HashMap<String, String>>();
                    classlist = classes;

                    String JsonStr = json.toString();
                    if(mydb!=null && fetched)
                    {
                        // Delete then insert keeps a single cached entry per registration number.
                        // Only the server's reply is stored, so a failed fetch keeps the cache.
                        mydb.deleteJsonText(Utilities.regno,"StudentHomeWork");
                        boolean saved = mydb.insertJsonText(JsonStr,"StudentHomeWork", Uri.encode(Utilities.regno));
                        if(saved)
                            ;
                    }

                    for(int i = 0; i < android.length(); i++){
                        JSONObject c = android.getJSONObject(i);
                        // getString throws for any missing key, which ends the loop with the rows
                        // read so far in oslist and skips binding the spinner.
                        String Teacher = c.getString(TAG_TECHER);
                        String HWDate = c.getString(TAG_HWDate);
                        String Homework = c.getString(TAG_HOMEWORK);
                        String Subject = c.getString(TAG_SUBJECTNAME);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put(TAG_TECHER, Teacher);
                        map.put(TAG_HWDate, HWDate);
                        map.put(TAG_HOMEWORK, Homework);
                        map.put(TAG_SUBJECTNAME, Subject);
                        map.put("CLASS", c.getString("class"));
                        oslist.add(map);
                        list = (ListView) v.findViewById(R.id.list);

                    }
                    // Skipped once the fragment is detached, since the adapters need a context.
                    if(getActivity()!=null)
                    {
                        Spinner mySpinner = (Spinner) v.findViewById(R.id.spinnerclass);
                        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.absentees_list_row, classlist);
                        spinnerArrayAdapter.setDropDownViewResource(R.layout.absentees_list_row);
                        mySpinner.setAdapter(spinnerArrayAdapter);
                        mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Each selection refilters by the chosen class and the day in
                                // textview. Unlike onDateSet, this always sets a new adapter, even
                                // when the filtered list is empty.
                                String selDate = textview.getText().toString();
                                String dtStart = selDate;
                                SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy");
                                list = (ListView) v.findViewById(R.id.list);
                                try {
                                    Date date = format.parse(dtStart);
                                    CharSequence s1 = DateFormat.format("MMMM d, yyyy ", date.getTime());
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

                                    ListAdapter adapter = new SimpleAdapter( getActivity(),
                                            gethHomwworkList(mySpinner.getSelectedItem().toString(), sdf.format(date.getTime())),
                                            R.layout.student_homework_row, new String[] {TAG_SUBJECTNAME,TAG_TECHER,
                                            TAG_HOMEWORK}, new int[] {
                                            R.id.subject, R.id.teacher, R.id.homework});
                                    list.setAdapter(adapter);
                                } catch (ParseException e)
                                {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) { }
                        });

                        // The initial list holds rows of any class whose map text contains today's
                        // two-digit day and month, joined by a slash; the 7th day of the 9th month
                        // gives "07/09".
                        if(oslist.size()!=0)
                        {
                            ArrayList<HashMap<String, String>> arrayTemplist = new ArrayList<>();
                            String Day, Month;
                            Day = (String) DateFormat.format("dd", date);
                            Month = (String) DateFormat.format("MM", date);
                            if (Month.length() == 1)
                                Month = "0" .concat(Month);
                            String searchString = Day.concat("/").concat(Month);
                            // android.length() equals oslist.size() here, because oslist was
                            // emptied above and gets one map per array element.
                            for (int j = 0; j < android.length(); j++) {
                                // The match runs on the whole map's text, so the day/month string
                                // can be found in any field, not only hwdate.
                                if (oslist.get(j).toString().trim().toLowerCase().contains(searchString.toLowerCase())) {
                                    arrayTemplist.add(oslist.get(j));
                                }
                            }

                            ListAdapter adapter = new SimpleAdapter( getActivity(),
                                    arrayTemplist, R.layout.student_homework_row, new String[] {TAG_SUBJECTNAME,TAG_TECHER,
                                    TAG_HOMEWORK}, new int[] {
                                    R.id.subject, R.id.teacher, R.id.homework});

                            // updating listview
                            list.setAdapter(adapter);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
