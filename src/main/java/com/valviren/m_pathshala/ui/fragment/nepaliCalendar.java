/*
 * Shows a pager of Nepali calendar months, opened at today's BS month, and refreshes the stored
 * calendar events from the server when online. onCreate opens DBHelper. onCreateView builds the
 * pager and starts JSONParse. The task replaces the rows of mCalendar with the reply's events and
 * then makes the adapter rebuild its pages. The pager, adapter, dialog and url are fields shared
 * with the task, so url has to be set before the task starts.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.CalendarPagerAdapter;
import com.valviren.m_pathshala.adapter.Date;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Nepali (BS) calendar: one CalendarFragment page per month. The events come from
 * andcalender.php into mCalendar, which the pages read; offline they keep the last ones.
 */
public class nepaliCalendar extends Fragment {

    /**
     * Key of the reply's array of events.
     */
    private static final String TAG_OS = "android";

    DBHelper mydb;
    /**
     * Set by the task and dismissed in onDestroy, so a dialog still showing doesn't outlive the
     * fragment.
     */
    private ProgressDialog pDialog;
    private ViewPager pager;
    private CalendarPagerAdapter pagerAdapter;
    Utilities globalclass = new Utilities();
    /**
     * Written just before the task starts; doInBackground reads it on the worker thread.
     */
    public String url = "";

    public static nepaliCalendar newInstance(String text) {
        return new nepaliCalendar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView and the task both use it.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no selected school, no pager is built and no request is made.
        if (Utilities.userid == null || Utilities.userid.equals("")) {
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            return inflater.inflate(R.layout.noaccountselection, container, false);
        }
        View rootView = inflater.inflate(R.layout.fragment_nepali_calendar, container, false);
        pager = (ViewPager) rootView.findViewById(R.id.calendar_pager);
        // The child fragment manager is used because each page is a fragment nested in this one.
        pagerAdapter = new CalendarPagerAdapter(getChildFragmentManager(), 0);
        pager.setAdapter(pagerAdapter);
        // Page p is BS year 2000 + p/12, month 1 + p%12.
        Date today = new Date(Calendar.getInstance()).convertToNepali();
        // For example, BS 2080 month 3 gives (2080 - 2000) * 12 + 3 - 1 = 962.
        pager.setCurrentItem((today.year - 2000) * 12 + today.month - 1);

        // Offline with events already stored, the pages show them and no message appears; offline
        // with none stored, the dialog is shown but the pager is still returned.
        if (globalclass.haveNetworkConnection(getActivity())) {
            url = Utilities.mpathshalapath + "/stud/andcalender.php" + "?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
            // The thread-pool executor lets the request run without waiting behind other
            // AsyncTasks on the default serial executor.
            new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (mydb.numberOfRows("mCalendar") == 0) {
            globalclass.showNoInternetDialog(getActivity());
        }
        return rootView;
    }

    /**
     * Moves the pager by delta months; CalendarFragment's arrows call it.
     */
    public void toggleCalendar(int delta) {
        // From page 962, a delta of -1 moves to page 961, the month before.
        pager.setCurrentItem(pager.getCurrentItem() + delta);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        // The search item is hidden because this screen has no list to filter.
        menu.findItem(R.id.menu_search).setVisible(false);
        menu.findItem(R.id.change_password).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        globalclass.menuTask(item, getActivity(), getContext());
        return true;
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelling only closes the dialog; the request goes on, and its reply is still
            // stored.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JSONParser().getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.dismiss();
            // Without a reply mCalendar keeps the events of the last one.
            if (json == null)
                return;
            try {
                // A reply without this key throws here, before the delete, so the stored events
                // are kept.
                JSONArray android = json.getJSONArray(TAG_OS);
                // Deleting first makes the table hold only the latest reply's events, with no
                // duplicates from earlier loads.
                mydb.deleteAllJsonText("mCalendar");
                for (int i = 0; i < android.length(); i++) {
                    JSONObject c = android.getJSONObject(i);
                    mydb.insertCalendarEvent(c.getString("Title"), c.getString("eventdescription"),
                            c.getString("EventDate"), c.getString("Miti"), c.getString("color"),
                            Integer.parseInt(c.getString("mYear")), Integer.parseInt(c.getString("mMonth")),
                            Integer.parseInt(c.getString("mDay")), c.getString("MONTH"));
                }
            } catch (JSONException e) {
                // An exception inside the loop stops it; rows inserted before it stay, and the
                // pages are still rebuilt below.
                e.printStackTrace();
            }
            // getItemPosition is POSITION_NONE, so every page is built again and reads the events.
            if (isAdded())
                pagerAdapter.notifyDataSetChanged();
        }
    }
}
