/*
 * Shows the companies tied to the logged-in user and lets the user pick one as the active company.
 * onCreateView builds a request URL from Utilities statics according to the user type. When
 * offline, it first loads the last cached response through setJSON. The JSONParse task then either
 * uses that cached JSON or fetches the URL, fills oslist, stores the response locally and binds
 * the list. Clicking a list item copies the chosen company into Utilities statics and the local
 * contact table. A local broadcast receiver, registered in onStart and removed in onStop, shows
 * incoming notices as a dialog plus a snackbar that links to the notice screen. The isresponse and
 * jObj fields carry the offline result from setJSON to the background task, so setJSON has to run
 * before the task starts.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends Fragment {

    /**
     * Local database helper created in onCreate. setJSON reads it, and it is written after a load
     * and on item click, each use guarded by a null check.
     */
    DBHelper mydb;
    /**
     * True when setJSON found a parsable cached response, which makes doInBackground skip the
     * network. It stays false while the device is online, because setJSON only runs on the offline
     * path.
     */
    private boolean isresponse;
    private ProgressDialog pDialog;
    /**
     * Last JSON read from the cache by setJSON, handed to JSONParse as its result when isresponse
     * holds.
     */
    private JSONObject jObj;

    // url to make request
    public String url1 = "";
    boolean hasNotification;
    boolean notificationDialogClosed;
    ImageView imageViewIcon;
    ListView list;

    // JSON Node names
    private static final String TAG_OS = "android";
    private static final String TAG_COMPANYNAME = "companyname";
    private static final String TAG_companyinitial = "companyinitial";
    private static final String TAG_logofilename = "logofilename";
    private static final String TAG_companyaddress = "companyaddress";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_regno = "regno";


    // Receives new notice broadcasts from MyFirebaseMessagingService,
    // shows them in a dialog and offers a shortcut to the notice view.
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A dialog appears only if the broadcast carries a notificationTitle or
            // notificationMessage extra; the snackbar below is shown either way.
            showNotificationDialog(intent);
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
                    .setAction("View", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The View action swaps the fragment in R.id.container for the notice
                            // screen and sets the action bar title to Notice in white.
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            Fragment mFragment =student_viewnotice.newInstance("");
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }
                    })
                    .setActionTextColor(Color.RED )
                    .show();
        }
    };

    // ArrayList for add
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    // main JSONArray
    JSONArray androidArray = null;
    private boolean mSearchCheck;

    /**
     * The text argument is ignored and no arguments are set on the fragment.
     */
    public static DashBoard newInstance(String text) {
        DashBoard mFragment = new DashBoard();
        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register to receive messages.
        IntentFilter intentFilter = new IntentFilter();
        // Registration here pairs with unregistering in onStop, so notices are received only while
        // the fragment is started.
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        LocalBroadcastManager.getInstance(
                getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Closes a progress dialog that JSONParse may still be showing when the fragment is
        // destroyed before the task finishes.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // Unregister receiver for messages.
        LocalBroadcastManager.getInstance(
                getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before onCreateView runs, so setJSON and the task can use it.
        mydb = new DBHelper(getActivity());

    }

    /**
     * Builds a cancelable dialog with a single OK button from the notificationTitle and
     * notificationMessage extras when at least one of them is non-null. For example, a title with
     * no message still shows a dialog. Afterwards both extras are removed from the activity's own
     * intent, so a notice that launched the activity is not shown again when the view is
     * recreated.
     */
    private void showNotificationDialog(Intent intent) {
        String title = intent.getStringExtra("notificationTitle");
        String message = intent.getStringExtra("notificationMessage");
        hasNotification = false;
        hasNotification = (title != null || message != null);
        if (hasNotification) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(getActivity());
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(true)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    hasNotification = false;
                                    notificationDialogClosed = true;
                                }
                            })
                    .create()
                    .show();
            notificationDialogClosed = false;
            // The removal targets the activity's intent even when this method was called with a
            // broadcast intent.
            getActivity().getIntent().removeExtra("notificationTitle");
            getActivity().getIntent().removeExtra("notificationMessage");
        }
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Called with the activity's launch intent so that a notice carried by it is shown when
        // the dashboard opens.
        showNotificationDialog(getActivity().getIntent());

        View rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        imageViewIcon = (ImageView) rootView.findViewById(R.id.img_select);
        // Restores the login values from the local database when the static login id is null or
        // empty.
        if (Utilities.loginuserid == null || Utilities.loginuserid.equals("")) {
            DBHelper dbhelper = new DBHelper(getActivity());
            Utilities.getdatabasevalues(dbhelper);
        }

        if (Utilities.packageName.equals("")) {
            Utilities.packageName = getActivity().getPackageName().toString();
        }
        // Picks the endpoint by user type: "-S" uses the student script, while "-M" and "-T" share
        // the management script. Any other value leaves url1 unchanged.
        if (Utilities.usertype.equals("-S")) {
            url1 = Utilities.mpathshalapath + "/andgetusercompanystudent.php?mobile="
                    + Utilities.loginuserid + "&package=" + Uri.encode(Utilities.packageName);
        } else if (Utilities.usertype.equals("-M")) {
            url1 = Utilities.mpathshalapath + "/andgetusercompanymanagement.php?mobile="
                    + Utilities.loginuserid + "&package=" + Uri.encode(Utilities.packageName);
        } else if (Utilities.usertype.equals("-T")) {
            url1 = Utilities.mpathshalapath + "/andgetusercompanymanagement.php?mobile="
                    + Utilities.loginuserid + "&package=" + Uri.encode(Utilities.packageName);
        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Utilities globalclass = new Utilities();
        // When offline, the cached response is tried first. Only when no usable cache exists does
        // showNoInternetDialog get a say, and if it returns true the view is returned without
        // starting JSONParse.
        Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
        if (!internetcheck) {
            setJSON();
            if (!isresponse) {
                if (globalclass.showNoInternetDialog(getActivity())) {
                    return rootView;
                }
            }
        }
        // Calling async task to get json
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    /**
     * Reads the responsetext column of the dashboard table into jObj, keeping the value of the
     * last row when there are several, and reports the outcome through isresponse. Any exception
     * sets isresponse to false; for example, if the cursor yields no row, parsing the initial " "
     * throws and jObj stays the empty object created below.
     */
    private JSONObject setJSON() {

        try {
            String responsetext = " ";
            // Assumed true until one of the failure branches clears it.
            isresponse = true;
            jObj = new JSONObject();
            if (mydb != null) {
                if (mydb.numberOfRows("dashboard") > 0) {
                    Cursor c = mydb.getData(0, "dashboard");
                    if (c != null) {
                        if (c.moveToFirst()) {
                            do {
                                responsetext = c.getString(c.getColumnIndex("responsetext"));
                            } while (c.moveToNext());
                        }
                        c.close();
                    }
                    jObj = new JSONObject(responsetext);
                    if (responsetext.equals("")) {
                        isresponse = false;
                    }
                }
            } else {
                isresponse = false;
            }
        } catch (Exception e) {
            isresponse = false;
        }
        return jObj;
    }

    // Enable the options menu
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not invoked for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Uses the shared menu resource, hiding search and showing the logout and change-password
        // items.
        inflater.inflate(R.menu.menu, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.menu_search);
        mSearchMenuItem.setVisible(false);
        final MenuItem mLogoutmenuitem = menu.findItem(R.id.logout);
        mLogoutmenuitem.setVisible(true);
        final MenuItem mPasswordmenuitem = menu.findItem(R.id.change_password);
        mPasswordmenuitem.setVisible(true);
        mSearchCheck = false;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilities = new Utilities();
        // Every item is passed to Utilities.menuTask and reported as handled by returning true.
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    // style the logout menu button
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        styleMenuButton();
    }

    private void styleMenuButton() {
        // Looks up the logout item's view in the activity and styles it blue at 24sp only when it
        // is rendered as a TextView.
        View view = getActivity().findViewById(R.id.logout);

        if (view != null && view instanceof TextView) {
            ((TextView) view).setTextColor(Color.BLUE);
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }

    }


    /**
     * Both callbacks return false, so the SearchView keeps its default handling.
     */
    private SearchView.OnQueryTextListener onQuerySearchView
            = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String text) {

            return false;
        }

        @Override
        public boolean onQueryTextChange(String text) {
            if (mSearchCheck) {
            }
            return false;
        }

    };

    // Async Task to get data from URL
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        /**
         * Shows a cancelable progress dialog in pDialog; both branches of onPostExecute dismiss
         * it.
         */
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

            // Use the cached response if present, otherwise fetch from URL
            JSONObject json;
            // Uses the cached JSON from setJSON when isresponse holds; otherwise JSONParser
            // fetches url1, and the result may be null.
            if (isresponse && jObj != null) {
                json = jObj;
            } else {
                json = jParser.getJSONFromUrl(url1);
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {

            // A null result only dismisses the dialog and leaves the list untouched.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } else {
                // Dismiss the progress dialog
                try {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                try {
                    // Getting JSON Array from URL
                    androidArray = json.getJSONArray(TAG_OS);
                    String JsonStr = json.toString();
                    for (int i = 0; i < androidArray.length(); i++) {
                        JSONObject c = androidArray.getJSONObject(i);
                        boolean isValid = true;
                        // A company name of "XXXXXXXX" or an empty name logs the user out through
                        // Utilities.logout and skips that row, but later rows are still processed.
                        if (c.getString(TAG_COMPANYNAME).equals("XXXXXXXX") || c.getString(TAG_COMPANYNAME).equals("")) {
                            isValid = false;
                            Utilities.logout(getActivity().getApplicationContext());
                        }
                        if (isValid) {
                            // Storing JSON item in a Variable
                            String companyname = c.getString(TAG_COMPANYNAME);
                            String companyinitial = c.getString(TAG_companyinitial);
                            String regno1 = c.getString(TAG_regno);
                            String companyaddress1 = c.getString(TAG_companyaddress);
                            String logofilename1 = c.getString(TAG_logofilename);
                            String email1 = c.getString(TAG_EMAIL);

                            // Adding value HashMap key => value
                            HashMap<String, String> map = new HashMap<String, String>();

                            map.put(TAG_COMPANYNAME, companyname);
                            map.put(TAG_companyinitial, companyinitial);
                            map.put(TAG_regno, regno1);
                            map.put(TAG_companyaddress, companyaddress1);
                            map.put(TAG_logofilename, logofilename1);
                            map.put(TAG_EMAIL, email1);
                            oslist.add(map);
                            // Storing and binding are skipped when the fragment is no longer
                            // attached, though the row stays in oslist.
                            if (getActivity() != null) {

                                // store the response locally
                                if (mydb != null) {
                                    // Replaces the stored response with the full JSON text. This
                                    // step and the adapter rebuild below run once for every valid
                                    // row, each time covering all rows collected so far.
                                    mydb.deleteAllJsonText("DashBoard");
                                    if (mydb.insertJsonText(JsonStr, "DashBoard")) {
                                    }
                                }
                                list = (ListView) getActivity().findViewById(R.id.list);
                                // Only the company name is bound, into the row's companyname view;
                                // the other fields stay in the map for the click handler.
                                ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                        R.layout.dashboard_row,
                                        new String[]{TAG_COMPANYNAME}, new int[]{
                                        R.id.companyname}) {
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        View v = super.getView(position, convertView, parent);
                                        // Mark the currently selected company with a check icon
                                        Context c = getActivity().getApplicationContext();
                                        // The row whose trimmed, upper-cased name equals
                                        // Utilities.username shows the check drawable in
                                        // img_select, and every other row hides it. For example,
                                        // "Abc " matches a username of "ABC", because the click
                                        // handler stores names in the same form.
                                        if (oslist.get(position).get(TAG_COMPANYNAME).toString().trim().toUpperCase().equals(Utilities.username)) {
                                            int id = c.getResources().getIdentifier("drawable/ic_shortcut_check",
                                                    null, getActivity().getPackageName().toString());
                                            ((ImageView) v.findViewById(R.id.img_select)).setVisibility(View.VISIBLE);
                                            ((ImageView) v.findViewById(R.id.img_select)).setImageResource(id);

                                        } else {
                                            int id = c.getResources().getIdentifier("mipmap/ic_action_6",
                                                    null, Utilities.packageName);
                                            ((ImageView) v.findViewById(R.id.img_select)).setVisibility(View.INVISIBLE);

                                        }

                                        return v;
                                    }
                                };
                                // Updating listview
                                list.setAdapter(adapter);
                                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                                        // Marks the user as logged in in private preferences;
                                        // commit writes synchronously before the selection
                                        // continues.
                                        SharedPreferences sharedPref = getActivity().getSharedPreferences(
                                                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = sharedPref.edit();
                                        editor.putBoolean(getString(R.string.user_logged_in), true);
                                        editor.commit();
                                        // Copies the clicked row into Utilities statics, trimmed
                                        // and upper-cased, except the email, which is lower-cased.
                                        // The username set here drives the check mark in getView,
                                        // and oslist positions must match list positions for this
                                        // lookup.
                                        Utilities.userid = oslist.get(position).get(TAG_companyinitial).toString().trim().toUpperCase();
                                        Utilities.username = oslist.get(position).get(TAG_COMPANYNAME).toString().trim().toUpperCase();
                                        Utilities.logofilename = oslist.get(position).get(TAG_logofilename).toString().trim().toUpperCase();
                                        Utilities.companyaddress = oslist.get(position).get(TAG_companyaddress).toString().trim().toUpperCase();
                                        Utilities.email = oslist.get(position).get(TAG_EMAIL).toString().trim().toLowerCase();
                                        Utilities.regno = oslist.get(position).get(TAG_regno).toString().trim().toUpperCase();

                                        ((MainActivity) getActivity()).onItemClick(2);
                                        // Clears the contact table and writes one row holding the
                                        // selected company together with the current login values.
                                        if (mydb != null) {
                                            mydb.deleteAllContact();
                                            if (mydb.insertContact(Utilities.usertype, Utilities.userid, Utilities.regno, Utilities.username, Utilities.logofilename, Utilities.companyaddress, Utilities.email, Utilities.anduserid, Utilities.loginuserid, Utilities.websiteaddress)) {
                                            }
                                        }

                                    }
                                });

                            }
                        }
                    } // end of FOR LOOP
                } // end of TRY
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } // end of ELSE
        } // on post end
    } // end of ASYNC
}
