/*
 * Shows the student's messages to the school and their replies in an expandable list, loaded from
 * the server each time the view is created. onCreateView picks the message layout when an account
 * is selected, builds the list URL and starts JSONParse. That task fetches on a background thread,
 * then in onPostExecute turns each entry into a Message and sets the adapter. There is no cached
 * fallback, so a failed fetch leaves the list empty. An expand listener keeps one group open at a
 * time.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.valviren.m_pathshala.Message;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.ExpandableMessageAdapter;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class student_messagetoschoolnew extends Fragment {

    private static final String TAG_OS = "android";
    private static final String TAG_MSGTILLE = "messagetitle";
    private static final String TAG_MSG = "message";
    private static final String TAG_MSGDATE = "messagedatetime";
    private static final String TAG_REPLYTILTLE = "replymessagetitle";
    private static final String TAG_REPLYMSG = "replymessage";
    private static final String TAG_REPLYDATE = "replymessagedatetime";
    public String url = "";
    ExpandableListView listView;
    /**
     * Replaced in onCreateView before each load, so a recreated view does not append the same
     * messages twice.
     */
    ArrayList<Message> messageList = new ArrayList<Message>();
    JSONArray android2 = null;
    /**
     * -1 until a group is first expanded; after that it holds the last group expanded, even if the
     * user has since collapsed it.
     */
    private int lastExpandedGroup = -1;
    /**
     * The load task's dialog, kept here so onDestroy can close it.
     */
    private ProgressDialog pDialog;

    /**
     * The text argument is not stored, so every instance starts the same.
     */
    public static student_messagetoschoolnew newInstance(String text) {

        student_messagetoschoolnew mFragment = new student_messagetoschoolnew();

        return mFragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View rootView;
        // A non-null, non-empty userid counts as a selected account; otherwise the
        // noaccountselection layout is shown, which has no message list.
        if (Utilities.userid != null && !Utilities.userid.equals("")) {
            rootView = inflater.inflate(R.layout.student_fragment_messagetoschool_new, container, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
        }
        // Each value is passed through Uri.encode so spaces or '&' in it cannot break the query
        // string.
        url = Utilities.mpathshalapath + "/stud/andshowmsg.php?companyinitial=" + Uri.encode(Utilities.userid) + "&registerationno=" + Uri.encode(Utilities.regno) + "&packagename=" + Uri.encode(Utilities.packageName);
        messageList = new ArrayList<Message>();
        // THREAD_POOL_EXECUTOR lets the load run in parallel with other AsyncTasks instead of
        // waiting on the serial default executor.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes the dialog of a load still running, so it does not outlive the activity.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);

            // Cancelable, so the back key closes the dialog while the task keeps running.
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            // A null result is treated as a failed request; onPostExecute checks for it.
            JSONObject json = jParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed before the null check, so the dialog closes whether or not data arrived.
            pDialog.dismiss();
            // Null when the request failed: nothing to show.
            if (json == null) {
                return;
            }
            try {
                // Getting JSON Array
                android2 = json.getJSONArray(TAG_OS);
                int j = android2.length();
                for (int i = 0; i < j; i++) {
                    JSONObject c = android2.getJSONObject(i);
                    // Every entry must have an "id", both dates as objects with a "date" string,
                    // and all title and message fields. One missing field throws and stops the
                    // loop before the adapter is set.
                    String messageId = c.getString("id");
                    String msgdate = c.getJSONObject(TAG_MSGDATE).getString("date");

                    // A message without a reply date object takes the message date.
                    String replydate = c.optJSONObject(TAG_REPLYDATE) != null
                            ? c.getJSONObject(TAG_REPLYDATE).getString("date") : msgdate;

                    String dateFormat = "yyyy-MM-dd HH:mm:ss";
                    Date messageDate = Utilities.stringToDate(msgdate, dateFormat);
                    Date replyDate = Utilities.stringToDate(replydate, dateFormat);

                    String msgtitle = c.getString(TAG_MSGTILLE);
                    String message = c.getString(TAG_MSG);
                    String replytitle = c.getString(TAG_REPLYTILTLE);
                    String replymsg = c.getString(TAG_REPLYMSG);

                    Message msg = new Message(messageId, msgtitle, message, messageDate, replytitle, replymsg, replyDate);
                    messageList.add(msg);
                }

                if (getActivity() != null) {
                    // Found through the activity, so the fragment's view must already be attached.
                    // Without a selected account the layout has no list.
                    listView = (ExpandableListView) getActivity().findViewById(
                            R.id.messagelist_new);
                    if (listView == null) {
                        return;
                    }
                    // Keep only one group expanded at a time
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {
                            // For example, expanding group 2 and then group 5 collapses 2 and
                            // records 5. If the user collapses 5 and expands 3, collapseGroup(5)
                            // runs on a group that is already closed.
                            if (lastExpandedGroup != -1 && groupPosition != lastExpandedGroup) {
                                listView.collapseGroup(lastExpandedGroup);
                            }
                            lastExpandedGroup = groupPosition;
                        }

                    });
                    ExpandableMessageAdapter adapter = new ExpandableMessageAdapter(
                            getActivity().getApplicationContext(),
                            messageList);
                    // A new adapter over the full messageList is set on each load.
                    listView.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
