/*
 * Shows the contact page by downloading JSON for this app's package from the server, then loading
 * the HTML in the "abtus" field of each "android" array entry into a WebView. When the device is
 * offline, cached "Notice" JSON for the registration number is read first. If that cache is empty
 * and the no-internet dialog returns true, the bare layout is returned without loading anything.
 * The cached copy also serves as a fallback when the download returns null, and a successful
 * result replaces the cache whenever a database helper is present.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact_Us extends Fragment {
    private static final String TAG_OS = "android";

    private static final String TAG_NOTICETYPE = "abtus";

    private JSONObject jsonObj;
    DBHelper mydb;
    private String url;
    private WebView webView;
    private TextView textView;
    private ProgressDialog pDialog;
    JSONArray androidArray = null;
    Utilities globalclass = new Utilities();
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();

    public static Contact_Us newInstance(String flg) {
        Contact_Us fragment = new Contact_Us();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_principal_message, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The cache is read only when there is no network, so jsonObj stays null while online.
        Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
        if (!internetcheck) {
            jsonObj = Utilities.setJSON(getActivity(), "Notice", Uri.encode(Utilities.regno));
            if (jsonObj.length() == 0 && globalclass.showNoInternetDialog(getActivity())) {
                return rootView;
            }
        }

        // Reached only when the early return was not taken, so webView is never looked up for the
        // bare layout.
        webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        loadData(rootView);
        return rootView;
    }

    private void loadData(View rootView) {
        // The package name is URI-encoded so it is safe as a query parameter.
        url = Utilities.mpathshalapath + "/stud/andcontactus.php" + "?packagename=" + Uri.encode(Utilities.packageName);
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // This dialog is cancelable and is dismissed in onPostExecute on every path.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();
            JSONObject json = new JSONObject();

            json = jParser.getJSONFromUrl(url);
            // Fallback order: a non-empty cached object replaces a null download, and with no
            // cache an empty "android" array is used; a cache that exists but is empty leaves json
            // null.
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
            // A null result only dismisses the dialog, leaving the WebView as it was.
            if (json == null) {
                if ((pDialog != null) && pDialog.isShowing())
                    pDialog.dismiss();
            } else {
                try {
                    if ((pDialog != null) && pDialog.isShowing())
                        pDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // If the "android" key is missing, a JSONException is thrown and caught below,
                    // so nothing is cached or displayed.
                    androidArray = json.getJSONArray(TAG_OS);
                    if (mydb != null) {
                        // All stored "Notice" rows are deleted before the new JSON is inserted;
                        // any failure during the insert is swallowed.
                        mydb.deleteAllJsonText("Notice");
                        try {
                            mydb.insertJsonText(json.toString(), "Notice", Uri.encode(Utilities.regno));
                        } catch (Throwable t) {
                        }
                    }

                    int j = androidArray.length();
                    // Every entry reloads the same WebView, so with several entries the last one's
                    // HTML is what remains displayed.
                    for (int i = 0; i < j; i++) {

                        String noticeType = androidArray.getJSONObject(i).getString(TAG_NOTICETYPE);
                        Html.fromHtml(noticeType);
                        // Make relative plugin paths absolute
                        noticeType = noticeType.replace(("\"/plugins"), "\"" + "http://school-portal.example" + "/plugins");

                        webView.getSettings().setJavaScriptEnabled(true);

                        // The HTML is passed as a UTF-8 string with an empty base URL and an empty
                        // history URL.
                        webView.loadDataWithBaseURL("", noticeType, "text/html", "UTF-8", "");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
