/*
 * Lets a student send a titled message to the school and lists earlier messages with their
 * replies. When an account is selected, the send button runs CheckValid, and LongOperation then
 * sends both fields as query parameters of a GET request and reports the outcome in a toast. Each
 * time the view is created, JSONParse fetches the message list. If that fails, it falls back to
 * the copy cached through DBHelper, which is loaded into jsonObj only when offline, and then fills
 * the expandable list. While started, the fragment listens for local new-notice broadcasts. Menu
 * items open password change, log out, or set a search flag.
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
import android.support.v7.app.ActionBar;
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
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.ExpandableMessageAdapter;
import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_messagetoschool extends Fragment {
    Button btn;
    EditText msgtitle, msg;
    Button imgBtn;
    /**
     * Cached message JSON, loaded in onCreateView only when there is no network and left null
     * otherwise; JSONParse.doInBackground reads it as its fallback.
     */
    private JSONObject jsonObj;
    private DBHelper mydb;
    private ExpandableListView listView;
    /**
     * Dialog of the load task, held on the fragment rather than the task so onDestroy can dismiss
     * it.
     */
    private ProgressDialog pDialog;
    /**
     * Registered in onStart and unregistered in onStop, so the snackbar appears only while the
     * fragment is started; it anchors on the activity's R.id.list view.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Snackbar.make(getActivity().findViewById(R.id.list),
                    "New Notice Received."
                    , Snackbar.LENGTH_LONG).setAction("View",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Replaces whatever fills R.id.container with the notice fragment,
                            // then sets the toolbar title to a white "Notice" through an HTML font
                            // tag.
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            //set fragment via FragmentManager
                            Fragment mFragment = student_viewnotice.newInstance("");
                            mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
                            //set Toolbar title

                            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                        }

                    }).setActionTextColor(Color.RED).show();
        }
    };
    /**
     * List endpoint, built in onCreateView before JSONParse starts and read by that task on its
     * background thread.
     */
    public String url = "";
    Utilities globalclass = new Utilities();
    JSONArray android2 = null;
    /**
     * Reset in onCreateView before each load and filled in JSONParse.onPostExecute.
     */
    ArrayList<Message> oslist = new ArrayList<Message>();
    private static final String TAG_OS = "android";
    private static final String TAG_MSGTILLE = "messagetitle";
    private static final String TAG_MSG = "message";
    private static final String TAG_MSGDATE = "messagedatetime";
    private static final String TAG_REPLYTILTLE = "replymessagetitle";
    private static final String TAG_REPLYMSG = "replymessage";
    private static final String TAG_REPLYDATE = "replymessagedatetime";
    private int MAX_ROWS = 20;
    /**
     * Set to false whenever the options menu is built and to true once the search item is
     * selected.
     */
    private boolean mSearchCheck;
    private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String s) {
            // Returning false leaves the submit to the SearchView's default handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            if (mSearchCheck) {
            }
            return false;
        }
    };
    private View heroImageView;
    private TextView stickyView;
    private View stickyViewSpacer;

    @Override
    public void onDestroy() {
        // A load still running when the fragment is destroyed would otherwise leave its dialog on
        // screen.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The text argument is not stored, so every instance starts the same.
     */
    public static student_messagetoschool newInstance(String text) {

        student_messagetoschool mFragment = new student_messagetoschool();

        return mFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
        // Paired with the unregister in onStop; both use the activity's LocalBroadcastManager.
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
        // Created here, before onCreateView, so JSONParse.onPostExecute can write the cache.
        mydb = new DBHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // A non-null, non-empty userid counts as a selected account; otherwise the
        // noaccountselection layout is shown, which has no send form.
        if (Utilities.userid != null && !Utilities.userid.equals("")) {
            rootView = inflater.inflate(R.layout.student_fragment_messagetoschool, container, false);

            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


            View rootViewnew = inflater.inflate(R.layout.student_fragment_messagetoschool_new, container, false);

            rootViewnew.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imgBtn = (Button) rootViewnew.findViewById(R.id.btnImage);
            btn = (Button) rootView.findViewById(R.id.btnsend);
            msgtitle = (EditText) rootView.findViewById(R.id.messagetitle);
            msg = (EditText) rootView.findViewById(R.id.message);
            Utilities globalclass = new Utilities();
            // Connectivity is checked only when the view is created: offline, the send button
            // stays disabled and a toast explains why.
            Boolean internetcheck = globalclass.haveNetworkConnection(getActivity().getApplicationContext());
            if (internetcheck == false) {
                btn.setEnabled(false);
                Toast.makeText(getActivity().getApplicationContext(), "No Internet Access on Device", Toast.LENGTH_LONG).show();
            } else {
                btn.setEnabled(true);
            }
            //send button
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // CheckValid returns true when a field is blank, so the request goes out only
                    // when it returns false.
                    boolean errcheck = CheckValid();
                    if (!errcheck) {
                        // Title and message are trimmed, and every value is passed through
                        // Uri.encode so spaces or '&' cannot break the query; for example a title
                        // of "Fee query" is sent as "Fee%20query".
                        String url = Utilities.mpathshalapath + "/stud/andmessagetoschool.php?msgtitle=" + Uri.encode(msgtitle.getText().toString().trim()) + "&msg=" + Uri.encode(msg.getText().toString().trim()) + "&companyinitial=" +
                                Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName);
                        new LongOperation().execute(url);
                    }
                }
            });
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
        }
        // Built in both branches, so the list load also runs without an account; that layout has
        // no list, so nothing is shown.
        url = Utilities.mpathshalapath + "/stud/andshowmsg.php?companyinitial=" + Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName);

        oslist = new ArrayList<Message>();
        Boolean internetcheck = globalclass.haveNetworkConnection(getActivity());
        // With a connection, no cached copy is read here, so JSONParse shows the empty list if the
        // fetch then fails.
        if (internetcheck == false) {
            // This must run before the JSONParse task below starts, because the task's background
            // step reads jsonObj as its fallback. When the device is online, jsonObj stays null.
            jsonObj = Utilities.setJSON(getActivity(), "MessageToSchool", Uri.encode(Utilities.regno));
        }
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    /**
     * Sends one message URL. On success result holds the response body. On IOException, Error
     * holds the exception message and result stays null.
     */
    private class LongOperation extends AsyncTask<String, Void, Void> {
        private String result;
        private String Error = null;
        /**
         * Created when the task is constructed, that is on each send click, using the current
         * activity.
         */
        private ProgressDialog Dialog = new ProgressDialog(getActivity());

        protected void onPreExecute() {
            // NOTE: You can call UI Element here.

            //UI Element
            Dialog.setMessage("Sending Message");
            Dialog.show();

        }

        // Call after onPreExecute method
        protected Void doInBackground(String... urls) {

            try {
                // A plain GET through the default HttpURLConnection; the whole response body is
                // read into result.
                URL url1 = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url1.openConnection();
                InputStream inputStream = urlConnection.getInputStream();
                result = Utilities.readStream(inputStream);

            } catch (IOException e) {
                Error = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.
            // Close progress dialog
            try {
                // Any exception from dismissing is printed and ignored, so the outcome is still
                // reported below.
                if (Dialog != null && Dialog.isShowing()) {
                    Dialog.dismiss();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // The fragment may be detached by the time the request finishes; in that case no toast
            // is shown and the fields are left alone.
            if (getActivity() != null) {

                if (Error != null) {
                    Toast.makeText(getActivity().getApplicationContext(), Error, Toast.LENGTH_SHORT)
                            .show();
                } else if (result.trim().toUpperCase().equals("S")) {
                    Toast.makeText(getActivity().getApplicationContext(), "Message Sending Failed", Toast.LENGTH_LONG).show();
                } else {
                    msg.setText("");
                    msgtitle.setText("");
                    Toast.makeText(getActivity().getApplicationContext(), "Message Successfully Send", Toast.LENGTH_LONG).show();
                }
            }
        }

    }

    /**
     * Returns true when the title or message is empty. Both are checked, so both toasts can show,
     * and focus ends on the message field when both are blank. Text of only spaces is not empty
     * and passes.
     */
    public boolean CheckValid() {
        boolean result = false;
        if (msgtitle.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Message title should not be blank", Toast.LENGTH_LONG).show();
            msgtitle.requestFocus();
            result = true;
        }
        if (msg.getText().toString().isEmpty()) {
            Toast.makeText(getActivity().getApplicationContext(), "Message should not be blank", Toast.LENGTH_LONG).show();
            msg.requestFocus();
            result = true;
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for the fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(true);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getString(R.string.search));
        // The SearchView's inner text field is looked up by its id only to make the hint text
        // white.
        EditText txt = (EditText) searchView.findViewById(R.id.search_src_text);
        txt.setHintTextColor(getResources().getColor(R.color.nliveo_white));
        searchView.setOnQueryTextListener(onQuerySearchView);

        // Only change_password is made visible here; the logout item is handled in
        // onOptionsItemSelected but its visibility is not set in this method.
        menu.findItem(R.id.change_password).setVisible(true);
        mSearchCheck = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, the default case included, so each selection is consumed
        // here.
        switch (item.getItemId()) {
            case R.id.menu_search:
                mSearchCheck = true;
                break;
            case R.id.change_password:
                Intent i = new Intent(getActivity(), changepassword.class);
                startActivity(i);
                break;
            case R.id.logout:
                // Clears the login through Utilities, then opens LoginActivity; the current
                // activity is not finished here.
                Utilities.logout(getActivity().getApplicationContext());
                Intent log = new Intent(getActivity().getApplicationContext(), LoginActivity.class);
                startActivity(log);
                break;
            default:
                break;
        }
        return true;
    }

    // Loads the sent messages, falling back to the cached copy when offline
    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        // Whether the server answered; only its reply is cached.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Stored on the fragment so onDestroy can close it. Because it is cancelable, the back
            // key dismisses it without stopping the task.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);

            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // A null result is treated as a failed fetch, and fetched records this so that only a
            // server reply is cached.
            JSONObject json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            // Fallback order: use the server reply; otherwise use the cached jsonObj if it has
            // keys. If jsonObj is null, use an empty list. If jsonObj exists but is empty, json
            // stays null and onPostExecute only closes the dialog.
            if (json == null) {
                if (jsonObj != null) {
                    if (jsonObj.length() != 0) {
                        json = jsonObj;
                    }
                } else {
                    try {
                        String JsonStr;
                        // org.json accepts the unquoted key, giving an object whose "android"
                        // array is empty, so the parse loop runs zero times.
                        JsonStr = "{android:[]}";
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
            // Null here only when the fetch failed and the cached object had no keys.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
            } else {
                try {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                try {
                    // Getting JSON Array
                    android2 = json.getJSONArray(TAG_OS);
                    String JsonStr = json.toString();
                    // Deleting before inserting keeps one cached row per encoded regno under
                    // "MessageToSchool". Only the server's reply is stored, so a failed fetch
                    // keeps the cached messages.
                    if (fetched) {
                        mydb.deleteJsonText(Uri.encode(Utilities.regno), "MessageToSchool");
                        if (mydb.insertJsonText(JsonStr, "MessageToSchool", Uri.encode(Utilities.regno))) {

                        }
                    }
                    // Every entry must have the title, message and reply fields. One missing field
                    // throws, and the adapter is never set, so entries parsed earlier are not
                    // shown either.
                    int j = android2.length();
                    for (int i = 0; i < j; i++) {
                        JSONObject c = android2.getJSONObject(i);
                        // Dates arrive as objects with a "date" string, parsed with the pattern
                        // below.
                        String msgdate = c.getJSONObject(TAG_MSGDATE).getString("date");
                        String replydate;
                        // A message without a reply may have no reply date object.
                        if (c.optJSONObject(TAG_REPLYDATE) != null) {
                            replydate = c.getJSONObject(TAG_REPLYDATE).getString("date");
                        } else {
                            // For example, a message with no reply date object gets a replyDate
                            // equal to its messageDate.
                            replydate = msgdate;
                        }

                        String dateFormat = "yyyy-MM-dd HH:mm:ss";
                        Date messageDate = Utilities.stringToDate(msgdate, dateFormat);
                        Date replyDate = Utilities.stringToDate(replydate, dateFormat);

                        String msgtitle = c.getString(TAG_MSGTILLE);
                        String message = c.getString(TAG_MSG);
                        String replytitle = c.getString(TAG_REPLYTILTLE);
                        String replymsg = c.getString(TAG_REPLYMSG);

                        // This screen does not read an "id" field, so each Message gets an empty
                        // id.
                        Message msg = new Message("", msgtitle, message, messageDate, replytitle, replymsg, replyDate);
                        oslist.add(msg);
                    }

                    if (getActivity() != null) {
                        // Looked up through the activity, so the fragment's view must already be
                        // attached by the time the task ends.
                        listView = (ExpandableListView) getActivity().findViewById(
                                R.id.expanable_messagelist);
                        // Without a selected account the layout has no message list.
                        if (getActivity() != null && listView != null && oslist != null) {
                            ExpandableMessageAdapter adapter = new ExpandableMessageAdapter(
                                    getActivity().getApplicationContext(),
                                    oslist);
                            listView.setAdapter(adapter);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
