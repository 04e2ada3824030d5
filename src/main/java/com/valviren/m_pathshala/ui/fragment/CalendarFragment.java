/*
 * Shows one Nepali month: a title with the Nepali year and month and the English months it spans,
 * a day grid, a weekday header grid and a list of that month's events read from the local
 * database. onCreateView builds all of this from mCurrentDate, so the title and the event list
 * reflect whatever set() stored before the view was created. Later set() calls only move the day
 * grid's adapter. The left and right buttons ask the parent fragment, which must be a
 * nepaliCalendar, to step the month by -1 or +1.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.CalendarAdapter;
import com.valviren.m_pathshala.adapter.CalendarEventAdapter;
import com.valviren.m_pathshala.adapter.CalendarHeaderAdapter;
import com.valviren.m_pathshala.adapter.Date;
import com.valviren.m_pathshala.adapter.NepaliTranslator;
import com.valviren.m_pathshala.calendarevent;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarFragment extends Fragment {
    /**
     * Placeholder date until set() supplies a year and month; set() never changes the day field.
     */
    private Date mCurrentDate = new Date(2000,1,1);

    private CalendarAdapter mAdapter;
    private GridView mCalendarHeaders;
    private GridView mCalendar;

    private final static String TAG_mMONTH ="Month";
    private final static String TAG_TITLE = "Title";
    private final static String TAG_EVENTDESCRIPTION = "eventdescription";
    private final static String TAG_EVENTDATE = "EventDate";
    private final static String TAG_MONTH = "MONTH";
    private final static String TAG_MITI = "Miti";
    private final static String TAG_YEAR = "mYear";
    private final static String TAG_Day = "mDay";
    private final static String TAG_OS = "android";
    private final static String LONG_EVENTDATE = "LongEventDate";
    private final static String LONG_EVENTDAY = "LongEventDay";

    private String ssdate;
    private String url = "";
    private JSONObject jsonObj;
    private ProgressDialog pDialog;
    private View v;
    DBHelper mydb;
    Utilities globalclass = new Utilities();
    ArrayList<calendarevent> oslist = new ArrayList<calendarevent>();
    JSONArray androidArray = null;
    private boolean mSearchCheck;
    private View stickyViewSpacer;
    private SwipeRefreshLayout swipeContainer;
    private ListView list;
    private ImageView imageView;
    private String DateArray;
    private ListView MyListview;

    public CalendarFragment() {}
    public static CalendarFragment newInstance(String text) {
        CalendarFragment mFragment = new CalendarFragment();
        return mFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mCurrentDate across configuration changes while the view
        // itself is rebuilt.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calendar, container, false);
        changeTitle(view);

        // The JSON from Utilities.setJSON for "Calendar" goes to the day adapter along with the
        // root view.
        jsonObj = Utilities.setJSON(getActivity(), "Calendar");

        mAdapter = new CalendarAdapter(getContext(), mCurrentDate, jsonObj, view);

        mCalendar = (GridView) view.findViewById(R.id.calendar);
        mCalendar.setAdapter(mAdapter);


        mCalendarHeaders = (GridView) view.findViewById(R.id.calendar_headers);
        mCalendarHeaders.setAdapter(new CalendarHeaderAdapter(getActivity()));


        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Spacing scales with screen height in steps of 800 px and truncates, e.g. 1920 px gives 2
        // and anything under 800 px gives 0.
        int spacing = (int) (metrics.heightPixels / 800f * 1);

        mCalendar.setVerticalSpacing(spacing);
        mCalendarHeaders.setVerticalSpacing(spacing);
        // Kept so the task's onPreExecute can find the event list and placeholder image.
        v = view;
        loadData(view);

        return view;
    }

    private void loadData(View rootView) {
        url = "";

        // A new list on every load keeps events from an earlier load from being shown twice.
        oslist = new ArrayList<calendarevent>();

        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The database query and adapter setup run in onPreExecute on the main thread; the background
     * step only hands back oslist.
     */
    private class JSONParse extends AsyncTask<String, String, ArrayList<calendarevent>> {

        @Override
        protected ArrayList<calendarevent> doInBackground(String... params) {
            // Events are already read from the local database in onPreExecute
            return oslist;


        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            list = (ListView) v.findViewById(R.id.n_eventList);
            imageView = (ImageView)v.findViewById(R.id.Eventimage);


            DBHelper mydb = new DBHelper(getActivity());
            // Events are queried only when the mCalendar table has rows; otherwise the list stays
            // empty and the placeholder image is shown.
            if (mydb != null && mydb.numberOfRows("mCalendar") > 0) {
                NumberFormat formatter = new DecimalFormat("00");
                // The lookup key is the zero-padded month, a slash, then the unpadded year, e.g.
                // month 3 of year 2075 gives "03/2075".
                String miti = formatter.format(mCurrentDate.month) + "/" + mCurrentDate.year;
                Cursor c = mydb.getEvent(miti);
                // moveToFirst is false for an empty cursor, so the loop body never runs with no
                // rows.
                if (c != null && c.moveToFirst()) {
                    do {
                        String Title = c.getString(c.getColumnIndex(TAG_TITLE));
                        String eventDesc = c.getString(c.getColumnIndex("EventDescription"));
                        String Day = c.getString(c.getColumnIndex(TAG_Day));
                        String color = c.getString(c.getColumnIndex("color"));
                        String EventDate = c.getString(c.getColumnIndex(TAG_EVENTDATE));
                        String Miti = c.getString(c.getColumnIndex(TAG_MITI));
                        String Month = c.getString(c.getColumnIndex(TAG_mMONTH));
                        String Year = c.getString(c.getColumnIndex(TAG_YEAR));

                        String EVENTDAY = Utilities.stringToDateinformat( EventDate,"yyyy-mm-dd")[0].toString();

                        // Builds the display date with no space after the comma, e.g. Month "X",
                        // Day "5" and Year "2075" give "X 5,2075".
                        String EVENTDATE = Month.concat(" " + Day + ",");
                        String EVENTDATE1 = EVENTDATE.concat(Year);

                        calendarevent CalendarEvent = new calendarevent(Title, eventDesc, EVENTDAY, color, EVENTDATE1,Miti);

                        oslist.add(CalendarEvent);

                    } while (c.moveToNext());

                }
                if (c != null) c.close();
           }
            // The database is closed only after the cursor has been closed.
            mydb.close();
            // The adapter is attached only while the fragment still has an activity; when no
            // events were found, the image is shown instead of the list.
            if (oslist.size()!=0) {
                imageView.setVisibility(View.GONE);
                if(getActivity()!=null){
                    final CalendarEventAdapter adapter = new CalendarEventAdapter(
                            oslist, getActivity().getApplicationContext());
                list.setAdapter(adapter);}
            }else{
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * The English part converts day 1 and day 26 of the Nepali month, so two English month names
     * are joined with a slash. A second year is appended only when those two days fall in
     * different English years.
     */
    private void changeTitle(View view) {
        String nepali = NepaliTranslator.getNumber("" + mCurrentDate.year) + " " + NepaliTranslator.getMonth(mCurrentDate.month);
        Date eDate1 = new Date(mCurrentDate.year, mCurrentDate.month, 1).convertToEnglish();
        Date eDate2 = new Date(mCurrentDate.year, mCurrentDate.month, 26).convertToEnglish();
        String english = getEnglishMonth(eDate1.month) + "/" + getEnglishMonth(eDate2.month);
        english += " " + eDate1.year + (eDate1.year == eDate2.year ? "" : "/" + eDate2.year);

        String monthYear = nepali + "\n" + english;
        ((TextView) view.findViewById(R.id.monthYear)).setText(monthYear);

        view.findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((nepaliCalendar) getParentFragment()).toggleCalendar(-1);
            }
        });

        view.findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((nepaliCalendar) getParentFragment()).toggleCalendar(1);
            }
        });
    }

    /**
     * Takes a 1-based month and converts it to Calendar's 0-based field. clear() drops the current
     * date so only the month is set. For example, 1 gives "January" in an English default locale.
     */
    private static String getEnglishMonth(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
    }

    /**
     * Mutates the shared mCurrentDate object that the adapter also holds, then asks the adapter to
     * redraw; the title and the event list are not rebuilt here.
     */
    public void set(int year, int month) {
        mCurrentDate.year = year;
        mCurrentDate.month = month;
        if (mAdapter != null) mAdapter.changeDate(mCurrentDate);
    }
}
