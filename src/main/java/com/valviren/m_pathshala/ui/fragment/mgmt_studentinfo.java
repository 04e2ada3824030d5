/*
 * Shows the students of the selected account and class as a searchable list. The data is fetched
 * as JSON from a server URL built from `Utilities` fields, and a copy is cached in `DBHelper` for
 * offline use. `onCreateView` checks the account and loads the cache when offline, then calls
 * `loadData`. `loadData` builds `url`, resets `oslist`, sets `v` and starts `JSONParse`.
 * `JSONParse` fetches the reply or falls back to the cache, stores a fresh reply, fills `oslist`,
 * and wires the adapter, the search filter and the row clicks. Between `onStart` and `onStop`, a
 * local broadcast receiver offers a jump to the notice screen.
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
import android.util.TypedValue;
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
import android.widget.TextView;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.activity.mgmt_singlestudentinfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_studentinfo extends Fragment {

    TextView name, classname, rollno;
    /**
     * Static, so every instance shares it. `loadData` overwrites it from `Utilities.strempty1`
     * before each load, and it is then encoded into `url`.
     */
    public static String selectedClassName;
    /**
     * A new dialog is created by each load's `onPreExecute`. It is dismissed in `onPostExecute`,
     * or in `onDestroy` if the fragment goes away first.
     */
    private ProgressDialog pDialog;

    // JSON Node names
    private static final String TAG_ROOT = "rootno";
    private static final String TAG_NAME = "name";
    /**
     * Key of the array of student objects in the reply. The empty fallback JSON in
     * `doInBackground` uses the same key, so it parses to zero rows.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_CLASSNAME = "classname";
    private static final String TAG_ROLLNO = "rollno";
    private static final String TAG_FATHERSNAME = "fathersname";
    private static final String TAG_GUARDIANSNAME = "guardiansname";
    /**
     * Not read from JSON: this key holds the contact number that `onPostExecute` picks from the
     * three phone fields.
     */
    private static final String TAG_CONTACT = "contact";
    private static final String TAG_PHONE1 = "telno";
    private static final String TAG_PHONE2 = "mobile";
    private static final String TAG_PHONE3 = "tel2";
    private static final String TAG_SC1 = "sc1";
    private static final String TAG_SC2 = "sc2";
    private static final String TAG_SC3 = "sc3";
    private static final String TAG_EF1 = "ef1";
    private static final String TAG_EF2 = "ef2";
    private static final String TAG_EF3 = "ef3";
    // Cached JSON used when there is no network connection
    private JSONObject jsonObj;
    /**
     * Rebuilt by `loadData` before every task start and read by `doInBackground` on a worker
     * thread.
     */
    public String url = "";

    // Hashmap for ListView
    ArrayList<HashMap<String, String>> oslist = new ArrayList<>();
    ListView list;
    JSONArray android = null;
    EditText mEditText;
    private boolean mSearchCheck;
    /**
     * Created in `onCreate` so it exists before the first load; it holds one cached reply per user
     * id and class.
     */
    private DBHelper mydb ;
    private SwipeRefreshLayout swipeContainer;
    /**
     * The argument is not stored. The fragment takes its account and class from `Utilities`
     * instead.
     */
    public static mgmt_studentinfo newInstance(String text) {
        mgmt_studentinfo mFragment = new mgmt_studentinfo();
        return mFragment;
    }
    /**
     * Root view in which `JSONParse` looks up its views. `loadData` sets it before starting the
     * task, and the no-account branch sets it to that layout.
     */
    private View v;
    /**
     * The search action view, kept by `onCreateOptionsMenu` so that `onPostExecute` can find the
     * search text field inside it.
     */
    public View aview;
    /**
     * Handles new-notice broadcasts with a snackbar anchored on the list. Its action replaces the
     * `container` fragment with the notice screen and retitles the action bar.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG).setAction("View", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                    Fragment mFragment = student_viewnotice.newInstance("");
                    mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                    ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                }
            }).setActionTextColor(Color.RED).show();

        }
    };

    @Override
    public void onDestroy() {
        // Dismissing here keeps a still-showing progress dialog from outliving the fragment's
        // window.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Registration lasts only while the fragment is started; `onStop` removes the same
        // receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onStop();
    }

    public mgmt_studentinfo() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setSubtitle(Html.fromHtml("<font color=\"white\"><small>"+ Utilities.strempty1+"<small></font>"));
        // Without a selected user id nothing is fetched, and the no-account layout is shown
        // instead.
        if (Utilities.userid != null && !Utilities.userid.equals(""))
        {
            // Inflate the layout for this fragment
            View root=inflater.inflate(R.layout.mgmt_studentinfo, container, false);
            Utilities globalclass = new Utilities();
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            // Offline, the cached reply for this user id and class is read into `jsonObj`. If
            // nothing is cached and the dialog call returns true, the bare layout is returned and
            // no load starts. Otherwise the load still runs, and `doInBackground` falls back to
            // `jsonObj` if the fetch yields null.
            if (!internetcheck) {
                jsonObj = Utilities.setJSON(getActivity(), "mStudentInfo", "Loginid", "Class", new String[]{Uri.encode(Utilities.userid), Uri.encode(Utilities.strempty1)});
                if (jsonObj.length() == 0) {

                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return root;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh);
            // Copy captured by the refresh listener, so a pull-to-refresh reloads into this same
            // root.
            View finalRoot1 = root;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(finalRoot1);
                    // Cleared at once because `loadData` only starts the task; progress is then
                    // shown by `JSONParse`'s own dialog.
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(root);

            return root;
        } else {
            View root=inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            // The list is reset so that no rows from an earlier account remain.
            oslist = new ArrayList<>();
            v=root;
            return root;
        }
    }

    private void loadData(View root) {

        // Any value given through `setGlobal` is replaced here, so each load uses the class
        // currently held in `Utilities.strempty1`.
        selectedClassName = Utilities.strempty1;
        // Each parameter is URI-encoded; for example, a class name "5 A" is sent as "5%20A".
        url = Utilities.mpathshalapath + "/mgmt/andstudentinfo.php?companyinitial="+ Uri.encode(Utilities.userid) + "&classname=" + Uri.encode(selectedClassName) + "&packagename=" + Uri.encode(Utilities.packageName);
        oslist = new ArrayList<>();
        // `v` must be set before the task starts, because `onPreExecute` looks up views in it.
        v=root;

        // Runs on the thread pool rather than the serial executor, so a refresh can overlap an
        // earlier load.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, `onCreateOptionsMenu` and `onPrepareOptionsMenu` would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView)
                menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        // Stored because the list's search watcher is attached later, in `onPostExecute`, and
        // looks up its `EditText` here.
        aview = menuItem.getActionView();
        EditText searchPlate = (EditText) searchView.findViewById(R.id.search_src_text);
        searchPlate.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        // This listener returns false and does no filtering; filtering is done by the
        // `TextWatcher` added in `onPostExecute`.
        searchView.setOnQueryTextListener(onQuerySearchView);
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }

    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (mSearchCheck) ;
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Utilities utilities = new Utilities();
        // Every item is passed to `Utilities.menuTask`, and returning true marks it as handled
        // here.
        utilities.menuTask(item, getActivity(), getContext());
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Runs each time the menu is prepared, so the logout view is restyled after every menu
        // rebuild.
        styleMenuButton();
    }

    private void styleMenuButton() {
        View v = getActivity().findViewById(R.id.logout);
        // The `instanceof` test is already false for null; only a `TextView` logout item gets the
        // blue 24sp style.
        if (v != null && v instanceof TextView) {
            ((TextView) v).setTextColor(Color.BLUE);
            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        }
    }

    public void setGlobal(String s) {
        // Only lasts until the next `loadData`, which resets the field from `Utilities.strempty1`.
        selectedClassName = s;
    }

    /**
     * Background fetch of the student reply. `doInBackground` picks the reply, the cache or an
     * empty array, and `onPostExecute` turns the result into list rows and listeners.
     */
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // True when the server replied; only such a reply replaces the cached one.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // These lookups use the root view that `loadData` assigned to `v` just before starting
            // the task.
            name = (TextView) v.findViewById(R.id.name);
            classname = (TextView) v.findViewById(R.id.classname);
            rollno = (TextView) v.findViewById(R.id.rollno);
            // Showing progress dialog
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // A cancelable dialog can be dismissed by the user, but the task keeps running and
            // still fills the list.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            // Captured before any fallback replaces `json`, so a cached or empty fallback is never
            // written back to the database.
            fetched = json != null;
            // Fallback order: a server reply is used as is. Otherwise a non-empty `jsonObj` is
            // used. A non-null but empty `jsonObj` leaves `json` null. A null `jsonObj` gives an
            // empty student array.
            if (json == null)
            {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                }
                else {
                    try {
                        // The org.json parser accepts the unquoted key, giving an object whose
                        // `android` array is empty.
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
            // A null result only closes the dialog; the list and its listeners stay as they were.
            if (json == null) {
                // Dismiss the progress dialog
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            }
            else
            {
                // Dismiss the progress dialog
                try {
                    // Dismissal errors are caught here so that the list is still built afterwards.
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                // Locate the listview
                list = (ListView) v.findViewById(R.id.list);

                // Getting array of students
                android = json.getJSONArray(TAG_OS);

                // The whole reply string is cached, not only the array, so an offline read gives
                // back the same shape.
                String JsonStr = json.toString();
                // Deleting before inserting keeps one cached response per user and class, which is
                // the one read back when offline. A failed fetch leaves it as it is.
                if (mydb != null && fetched) {
                    mydb.deleteJsonText(Uri.encode(Utilities.userid), "mStudentInfo", Uri.encode(Utilities.strempty1));
                    if (mydb.insertJsonText(JsonStr, "mStudentInfo", Uri.encode(Utilities.userid), Uri.encode(Utilities.strempty1))) {

                    }
                }
                // Each reply fills a new list, so two overlapping loads do not both append to one.
                oslist = new ArrayList<>();
                // looping through all students
                for(int i = 0; i < android.length(); i++){
                    // `getString` throws on any missing key. The rest of the rows and the adapter
                    // setup are then skipped by the catch below.
                    JSONObject c = android.getJSONObject(i);

                    // Storing each json item in variable
                    String name = c.getString(TAG_NAME);
                    String classname = c.getString(TAG_CLASSNAME);
                    String rollno = c.getString(TAG_ROLLNO);
                    String fathersname = c.getString(TAG_FATHERSNAME);
                    String guardiansname = c.getString(TAG_GUARDIANSNAME);
                    String phone1 = c.getString(TAG_PHONE1);
                    String phone2 = c.getString(TAG_PHONE2);
                    String phone3 = c.getString(TAG_PHONE3);
                    String root  = c.getString(TAG_ROOT);
                    String sc1 = c.getString(TAG_SC1);
                    String sc2 = c.getString(TAG_SC2);
                    String sc3 = c.getString(TAG_SC3);
                    String ef1 = c.getString(TAG_EF1);
                    String ef2 = c.getString(TAG_EF2);
                    String ef3 = c.getString(TAG_EF3);
                    // The first phone whose trimmed value is non-empty wins. For example, a blank
                    // `telno` and a non-empty `mobile` give the mobile value. The untrimmed
                    // original is stored, and all three blank give "".
                    String contactNo = "";
                    // Use the first non-empty phone number as the contact
                    if(phone1.trim().equals("")){
                        if (phone2.trim().equals("")) {
                            if (phone3.trim().equals(""))
                                contactNo = "";
                            else
                                contactNo = c.getString(TAG_PHONE3);
                        }
                        else
                            contactNo = c.getString(TAG_PHONE2);
                    }
                    else
                        contactNo = c.getString(TAG_PHONE1);

                    // Creating new HashMap
                    HashMap<String, String> map = new HashMap<>();

                    // Adding each child node to HashMap key => value
                    map.put(TAG_NAME, name);
                    map.put(TAG_CLASSNAME, classname);
                    map.put(TAG_ROLLNO, rollno);
                    map.put(TAG_FATHERSNAME, fathersname);
                    map.put(TAG_GUARDIANSNAME, guardiansname);
                    map.put(TAG_PHONE1, phone1);
                    map.put(TAG_PHONE2, phone2);
                    map.put(TAG_PHONE3, phone3);
                    map.put(TAG_ROOT, root);
                    map.put(TAG_SC1, sc1);
                    map.put(TAG_SC2, sc2);
                    map.put(TAG_SC3, sc3);
                    map.put(TAG_EF1, ef1);
                    map.put(TAG_EF2, ef2);
                    map.put(TAG_EF3, ef3);
                    // This value fills the second column of each row, next to the name.
                    map.put(TAG_CONTACT, contactNo);

                    // Adding HashList to ArrayList
                    oslist.add(map);
                }
                    // Getting adapter
                    if (getActivity() != null) {
                        // Each row binds only the name and contact values, into `R.id.name` and
                        // `R.id.textContact`.
                        ListAdapter adapter = new SimpleAdapter(getActivity(), oslist,
                                R.layout.mgmt_studentinfo_row, new String[]{TAG_NAME, TAG_CONTACT}, new int[]{
                                R.id.name, R.id.textContact}) {


                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                // Returns the default row view unchanged.
                                View v = super.getView(position, convertView, parent);
                                return v;
                            }
                        };
                        list.setAdapter(adapter);
                        // Filter the list as the search text changes
                        mEditText = (EditText) aview.findViewById(R.id.search_src_text);
                        mEditText.addTextChangedListener(new TextWatcher() {

                            public void afterTextChanged(Editable s) {

                            }

                            public void beforeTextChanged(CharSequence s,
                                                          int start, int count, int after) {
                            }

                            public void onTextChanged(CharSequence s, int start,
                                                      int before, int count) {
                                ArrayList<HashMap<String, String>> arrayTemplist = new ArrayList();
                                String searchString = mEditText.getText().toString();
                                // A row matches when its map's `toString`, which lists every key
                                // and value, contains the search text ignoring case. Text in any
                                // field therefore matches, not only the shown columns, and an
                                // empty search matches all rows.
                                for (int i = 0; i < oslist.size(); i++) {
                                    String currentString = oslist.get(i).toString().trim();
                                    if (currentString.toLowerCase().contains(searchString.toLowerCase())) {
                                        arrayTemplist.add(oslist.get(i));
                                    }
                                }
                                ListAdapter adapter = new SimpleAdapter(getActivity(), arrayTemplist,
                                        R.layout.mgmt_studentinfo_row, new String[]{TAG_NAME, TAG_CONTACT}, new int[]{
                                        R.id.name, R.id.textContact}) {
                                };
                                // A new adapter is set on each change, and the click listener
                                // below reads the row from whichever adapter is shown.
                                list.setAdapter(adapter);
                            }
                        });

                        // Select item on listclick
                        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent(getActivity(), mgmt_singlestudentinfo.class);
                                Bundle bundle = new Bundle();
                                // Take the row from the adapter shown, which may be a filtered list
                                HashMap<String, String> item = (HashMap<String, String>) parent.getItemAtPosition(position);
                                String getrec = item.get("name");
                                bundle.putString("name", getrec);
                                getrec = item.get("classname");
                                // `classname` is passed under the key "Class", and `telno`,
                                // `mobile` and `tel2` become `phone1` to `phone3`. The detail
                                // activity must read these names.
                                bundle.putString("Class", getrec);
                                getrec = item.get("rollno");
                                bundle.putString("rollno", getrec);
                                getrec = item.get("fathersname");
                                bundle.putString("fathersname", getrec);
                                getrec = item.get("guardiansname");
                                bundle.putString("guardiansname", getrec);
                                getrec = item.get("telno");
                                bundle.putString("phone1", getrec);
                                getrec = item.get("mobile");
                                bundle.putString("phone2", getrec);
                                getrec = item.get("tel2");
                                bundle.putString("phone3", getrec);
                                getrec = item.get("rootno");
                                bundle.putString("rootno", getrec);
                                getrec = item.get("sc1");
                                bundle.putString("sc1", getrec);
                                getrec = item.get("sc2");
                                bundle.putString("sc2", getrec);
                                getrec = item.get("sc3");
                                bundle.putString("sc3", getrec);
                                getrec = item.get("ef1");
                                bundle.putString("ef1", getrec);
                                getrec = item.get("ef2");
                                bundle.putString("ef2", getrec);
                                getrec = item.get("ef3");
                                bundle.putString("ef3", getrec);
                                intent.putExtras(bundle);
                                Utilities globalclass = new Utilities();
                                Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
                                // Offline, the no-internet dialog is shown; if it returns true,
                                // the detail screen is not opened.
                                if (!internetcheck) {
                                    if (globalclass.showNoInternetDialog(getActivity())) {
                                        return;
                                    }
                                }
                                getActivity().startActivity(intent);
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
