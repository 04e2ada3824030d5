/*
 * Lists downloadable items (title, description, link) fetched for the app's package, but only once
 * a company is selected, meaning Utilities.userid is non-empty. When offline, onCreateView first
 * reads a cached response, keyed by the encoded regno, into jsonObj. loadData then builds the URL,
 * resets oslist and starts JSONParse, and swipe-to-refresh runs it again. The task fetches the
 * data, falls back to jsonObj or an empty array, caches only a fresh server reply under the same
 * key, and binds a DownloadAdapter to the downloadlist view. jsonObj has to be set before loadData
 * runs for the cached fallback to take effect.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.adapter.DownloadAdapter;
import com.valviren.m_pathshala.ui.download;
import com.valviren.m_pathshala.ui.fragment.dummy.DummyContent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of downloads.
 */
public class DownloadFragment extends Fragment {

    /**
     * Argument key read in onCreate when arguments exist; newInstance sets none, so the count
     * stays at 1.
     */
    private static final String ARG_COLUMN_COUNT = "column-count";
    private int mColumnCount = 1;
    private OnListFragmentInteractionListener mListener;
    DBHelper mydb;
    /**
     * Root view saved by loadData on each load.
     */
    View v;
    // Json Node names

    private static final String TAG_OS = "android";
    private static final String TAG_DTITTLE = "Title";
    private static final String TAG_DDEC = "Description";
    private static final String TAG_DLINK = "Link";


    /**
     * The text argument is ignored and no arguments are set.
     */
    public static DownloadFragment newInstance(String text) {
        DownloadFragment fragment = new DownloadFragment();
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }
        mydb = new DBHelper(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Inflate the layout for this fragment
        if (Utilities.userid != null && !Utilities.userid.equals("")) {
            // The list layout and data load apply only when a company is selected; otherwise the
            // noaccountselection layout is shown with an empty oslist.
            rootView = inflater.inflate(R.layout.fragment_download_list, container, false);
            rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
            if (!internetcheck) {
                // Offline, this reads the cached download JSON stored under the encoded regno. An
                // empty object means nothing is cached, which lets showNoInternetDialog stop the
                // load by returning true. Online, jsonObj stays null, which matters for the
                // fallback in doInBackground.
                jsonObj = Utilities.setJSON(getActivity(), "download", Uri.encode(Utilities.regno));
                if (jsonObj.length() == 0) {
                    if (globalclass.showNoInternetDialog(getActivity())) {
                        return rootView;
                    }
                }
            }
            swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            final View finalView = rootView;
            swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadData(finalView);
                    // The refresh indicator is cleared immediately, because the task shows its own
                    // progress dialog.
                    swipeContainer.setRefreshing(false);
                }
            });
            loadData(rootView);


        } else {
            rootView = inflater.inflate(R.layout.noaccountselection, container, false);
            oslist = new ArrayList<>();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    // url to make request
    public String url = "";
    private ProgressDialog pDialog;
    JSONObject jsonObj;
    Utilities globalclass = new Utilities();
    // ArrayList of downloads
    ArrayList<download> oslist = new ArrayList<download>();
    // main JSONArray
    JSONArray androidArray = null;
    // listview for downloads
    ListView list;
    SwipeRefreshLayout swipeContainer;

    private void loadData(View rootView) {
        // Rebuilt on every call so it uses the current package name; oslist is reset at the same
        // time.
        url = Utilities.mpathshalapath + "/stud/anddownloads.php?packagename=" + Uri.encode(Utilities.packageName);
        oslist = new ArrayList<download>();
        this.v = rootView;
        // Calling async task to get json
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    // Async Task to get data from URL
    private class JSONParse extends AsyncTask<String, String, JSONObject> {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),
                R.style.AppTheme_Dark_Dialog);
        // Whether the server answered; only its reply is cached.
        private boolean fetched;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run creates a new dialog in pDialog, which onPostExecute dismisses on both
            // paths.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Creating JSON Parser instance
            JSONParser jParser = new JSONParser();
            // Getting JSON from URL
            JSONObject json = new JSONObject();
            json = jParser.getJSONFromUrl(url);
            fetched = json != null;
            // Fallback trace for a null reply: a non-empty cached jsonObj is used instead; a null
            // jsonObj (the online path) yields {android:[]} and therefore an empty list; an empty
            // jsonObj leaves json null, so onPostExecute only closes the dialog.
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
                    // Stored under the key the offline read uses; a failed fetch keeps the cache.
                    if (mydb != null && fetched) {
                        // Delete-then-insert keeps one cached reply per regno, and any failure
                        // while inserting is swallowed so the list is still shown.
                        mydb.deleteJsonText(Uri.encode(Utilities.regno), "download");
                        try {
                            mydb.insertJsonText(json.toString(), "download", Uri.encode(Utilities.regno));
                        } catch (Throwable throwable) {
                        }
                    }
                    // A refresh that overlaps an earlier load starts the rows afresh.
                    oslist = new ArrayList<download>();
                    int length = androidArray.length();
                    for (int i = 0; i < length; i++) {
                        // A missing Title, Description or Link throws JSONException before the
                        // adapter is set, so the list keeps its previous contents.
                        JSONObject c = androidArray.getJSONObject(i);
                        // Storing JSON item in a Variable
                        String dTitle = c.getString(TAG_DTITTLE);
                        String dDesc = c.getString(TAG_DDEC);
                        String DLink = c.getString(TAG_DLINK);
                        download _download = new download(dTitle, dDesc, DLink);
                        oslist.add(_download);
                    }
                    // Binding is skipped when the fragment is detached; the parsed rows remain in
                    // oslist.
                    if (getActivity() != null) {
                        list = (ListView) getActivity().findViewById(R.id.downloadlist);
                        DownloadAdapter adapter = new DownloadAdapter(oslist, getActivity());
                        // Updating listview
                        list.setAdapter(adapter);
                    }
                } // end of TRY
                catch (JSONException e) {
                    e.printStackTrace();
                }
            } // end of ELSE
        } // on post end
    } // end of ASYNC


    /**
     * Callback for interactions with items in this fragment.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(DummyContent.DummyItem item);
    }
}
