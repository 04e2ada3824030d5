/*
 * Fetches the principal's message for the current package as JSON and renders its HTML in a
 * WebView. When offline, onCreateView reads cached JSON through Utilities.setJSON and returns
 * early only if the cache is empty and showNoInternetDialog returns true; otherwise loadData sets
 * the request URL and starts JSONParse. The task downloads off the main thread and falls back to
 * the cached object or an empty array when the download yields null. Back on the main thread it
 * closes the progress dialog, refreshes the cache and loads each message into the WebView.
 */
package com.valviren.m_pathshala.ui.activity;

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
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PrincipalMessage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PrincipalMessage extends Fragment {
    DBHelper mydb;
    private JSONObject jsonObj;
    private TextView textView;
    /**
     * Key of the HTML message inside each array item.
     */
    private static final String TAG_NOTICETYPE = "message";

    /**
     * Key of the array in the reply; the empty fallback object uses the same key.
     */
    private static final String TAG_OS = "android";

    JSONArray android = null;
    private WebView webView;
    Utilities globalclass = new Utilities();
    // Progress dialog
    private ProgressDialog pDialog;
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    private String url;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_principal_message, container, false);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Boolean internetcheck = globalclass.haveNetworkConnection(getActivity());
        if(!internetcheck){
            // jsonObj is filled from the cached "Notice" JSON only when offline; online it keeps
            // its current value, which is null for a new fragment.
            jsonObj=Utilities.setJSON(getActivity(),"Notice",Uri.encode(Utilities.regno));
            if(jsonObj.length()==0)
            {
                // Returns without loading only when the cache is empty and Utilities reports that
                // it showed the dialog.
                if(globalclass.showNoInternetDialog(getActivity())){
                    return rootView;
                }
            }
        }
        webView = (WebView) rootView.findViewById(R.id.webviewMessage);
        loadData(rootView);
        return rootView;
    }
    private void loadData(View rootView){
        // url is a field because JSONParse reads it in the background, so it must be set before
        // the task starts.
        url = Utilities.mpathshalapath + "/stud/andprincipalmsg.php?packagename=" + Uri.encode(Utilities.packageName);

        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress dialog before sending http request
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            JSONParser jParser = new JSONParser();

            // Getting JSON from URL
            JSONObject json = new JSONObject();
            json = jParser.getJSONFromUrl(url);
            // On a failed download, a non-empty cached object is used; if jsonObj was never set,
            // an empty array is built; if it is set but empty, json stays null.
            if (json == null) {
                if(jsonObj != null){
                    if(jsonObj.length() != 0){
                        json = jsonObj;
                    }
                }else{
                    try {
                        // org.json accepts the unquoted key, which gives one empty array and so no
                        // loop passes in onPostExecute.
                        String JsonStr = "{android:[]}";

                        json = new JSONObject(JsonStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }}
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // json is null only when the download failed and the cache was present but empty; then
            // the dialog is closed and nothing is loaded.
            if (json == null) {
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();

                }

            } else {

                try {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Getting JSON Array from URL
                    android = json.getJSONArray(TAG_OS);
                    // The cache is refreshed only when mydb is set: all Notice rows are deleted,
                    // then the reply is stored under the current regno, with insert failures
                    // ignored.
                    if(mydb != null){
                        mydb.deleteAllJsonText("Notice");
                        try{mydb.insertJsonText(json.toString(),"Notice",Uri.encode(Utilities.regno));}
                        catch(Throwable t){}}
                    int j = android.length();
                    for (int i = 0; i < j; i++) {

                        JSONObject c = android.getJSONObject(i);

                        // Storing JSON item in a Variable
                        String noticetype = c.getString(TAG_NOTICETYPE);
                        Html.fromHtml(noticetype);
                        // Quoted paths starting with /plugins are made absolute, because the HTML
                        // is loaded with an empty base URL and relative paths would not resolve.
                        noticetype = noticetype.replace("\"/plugins", "\"http://app.example/plugins");
                        webView.getSettings().setJavaScriptEnabled(true);
                        // Each item replaces the page loaded before it, so the last message in the
                        // array is the one left on screen.
                        webView.loadDataWithBaseURL("",noticetype,"text/html","UTF-8","");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment PrincipalMessage.
     */
    public static PrincipalMessage newInstance(String frag) {
        PrincipalMessage fragment = new PrincipalMessage();
        return fragment;
    }

}
