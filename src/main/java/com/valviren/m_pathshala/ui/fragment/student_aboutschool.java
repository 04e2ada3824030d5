/*
 * Fetches the selected school's "about" HTML from andaboutschool.php and shows it in a WebView.
 * onCreateView checks for a school and a connection, builds the url and starts JSONParse. The task
 * joins the abtus text of every row of the reply and loads the result into the WebView.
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
import android.webkit.WebView;
import android.widget.Toast;

import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected school's "about" page (HTML), shown in a WebView as Contact_Us shows its page.
 * DBHelper has no table for it, so nothing is cached.
 */
public class student_aboutschool extends Fragment {
    /**
     * Key of the reply's array of rows; each row's part of the page is under TAG_ABOUT.
     */
    private static final String TAG_OS = "android";
    private static final String TAG_ABOUT = "abtus";

    /**
     * Set in onCreateView before the task starts; doInBackground reads it.
     */
    private String url;
    /**
     * Found only on the path that starts the task, so it is set whenever onPostExecute uses it.
     */
    private WebView webView;
    private ProgressDialog pDialog;
    Utilities globalclass = new Utilities();

    /**
     * The argument is not used; every call returns a fresh fragment.
     */
    public static student_aboutschool newInstance(String flg) {
        return new student_aboutschool();
    }

    @Override
    public void onDestroy() {
        // Dismissed so that a dialog still showing doesn't outlive the fragment.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without a selected school no request is made: the placeholder layout is shown.
        if (Utilities.userid == null || Utilities.userid.isEmpty()) {
            Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
            return inflater.inflate(R.layout.noaccountselection, container, false);
        }
        final View rootView = inflater.inflate(R.layout.activity_principal_message, container, false);
        // Makes the page fill its container.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Offline there is nothing stored to show: with the dialog shown, nothing loads.
        if (!Utilities.haveNetworkConnection(getActivity()) && globalclass.showNoInternetDialog(getActivity())) {
            // When showNoInternetDialog returns false, the code below still makes the request.
            return rootView;
        }

        webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        // Only the school and the package are sent, not the student, so every student of a school
        // gets the same page.
        url = Utilities.mpathshalapath + "/stud/andaboutschool.php?companyinitial=" + Uri.encode(Utilities.userid) + "&packagename=" + Uri.encode(Utilities.packageName);
        // The thread-pool executor keeps the request from waiting behind other AsyncTasks.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return rootView;
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            // Cancelling only closes the dialog; the request goes on, and the page still loads.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            return new JSONParser().getJSONFromUrl(url);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            if ((pDialog != null) && pDialog.isShowing())
                pDialog.dismiss();
            // Null when the request failed: the page stays empty.
            if (json != null) {
                try {
                    // The page is every row's part, in order.
                    JSONArray androidArray = json.getJSONArray(TAG_OS);
                    String about = "";
                    for (int i = 0; i < androidArray.length(); i++) {
                        // For example, rows holding "<p>A" and "B</p>" give "<p>AB</p>".
                        about += androidArray.getJSONObject(i).getString(TAG_ABOUT);
                    }
                    webView.getSettings().setJavaScriptEnabled(true);
                    // The joined text is loaded as one HTML document in UTF-8.
                    webView.loadDataWithBaseURL("", about, "text/html", "UTF-8", "");
                } catch (JSONException e) {
                    // A reply without the array, or a row without abtus, leaves the page unloaded.
                    e.printStackTrace();
                }
            }
        }
    }
}
