/*
 * Loads the lines of one bill from the server and lists them as name and amount pairs. onCreate
 * titles the screen with Utilities.strempty2, builds the request URL from Utilities.strempty1,
 * Utilities.packageName and Utilities.userid, and starts the JSONParse task. The task shows a
 * progress dialog and downloads the JSON off the main thread. Back on the main thread it closes
 * the dialog and binds each element of the "android" array to a row of the ListView. A null
 * download result only closes the dialog and leaves the list empty.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class singlebilldetail extends AppCompatActivity {
    ListView list;
    TextView ledgername, amount,txtbillno;

    // JSON Node names
    private static final String TAG_OS = "android";
    private static final String TAG_LEDGERNAME = "ledgername";
    private static final String TAG_AMOUNT = "amount";
    /**
     * The task and onDestroy share this dialog. It is created in onPreExecute, so it stays null
     * until the task starts.
     */
    private ProgressDialog pDialog;

    @Override
    public void onDestroy() {
        // Closing a dialog that is still shown when the activity goes away keeps its window from
        // leaking.
        if (pDialog != null) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
        super.onDestroy();
    }

    // bill rows JSONArray
    JSONArray android1 = null;
    /**
     * Rows are appended here in onPostExecute and back the adapter.
     */
    ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
    String url = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_bills);
        this.setTitle("Bill Detail:"+ Utilities.strempty2);
        oslist = new ArrayList<HashMap<String, String>>();
        // Every query value is passed through Uri.encode, so characters such as '&' or spaces
        // cannot split the query string.
        url=Utilities.mpathshalapath+"/stud/andmybilldetail.php?code="+Uri.encode(Utilities.strempty1)+"&packagename="+Uri.encode(Utilities.packageName)+"&companyinitial="+Uri.encode(Utilities.userid);
        // executeOnExecutor runs onPreExecute at once on this thread, so setContentView must come
        // first: the views it looks up must already exist. The thread pool executor keeps this
        // fetch from queueing behind other AsyncTasks.
        new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, hence the check.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        MPathshalaApplication.activityPaused();
    }
    @Override
    protected void onResume() {
        super.onResume();
        MPathshalaApplication.activityResumed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {

            // The up arrow enabled in onCreate closes the screen; other items fall through to the
            // default handling.
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private class JSONParse extends AsyncTask<String, String, JSONObject> {
        // Shows the activity's pDialog, which onDestroy dismisses.

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ledgername = (TextView) findViewById(R.id.ledgername);
            amount = (TextView) findViewById(R.id.amount);
            pDialog = new ProgressDialog(singlebilldetail.this);
            pDialog.setMessage("Getting Data ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            // Only the download result is returned. A null result reaches onPostExecute, which
            // then just closes the dialog.
            JSONParser jParser = new JSONParser();
            // get JSON data from URL
            JSONObject json = jParser.getJSONFromUrl(url);
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Both branches close the dialog; only a non-null result goes on to fill the list.
            if (json == null) {
                if (pDialog != null) {
                    if (pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
            } else {
                try {
                    if (pDialog != null) {
                        if (pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    // A missing "android" key, or a row without ledgername or amount, throws
                    // JSONException. It is printed and ends the loop, and rows bound on earlier
                    // passes stay shown.
                    android1 = json.getJSONArray(TAG_OS);
                    // looping through all rows
                    for (int i = 0; i < android1.length(); i++) {
                        JSONObject c = android1.getJSONObject(i);
                        // Storing each json item in variable
                        String ledgername1 = c.getString(TAG_LEDGERNAME);
                        String amount1 = c.getString(TAG_AMOUNT);
                        // creating new HashMap
                        HashMap<String, String> map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put(TAG_LEDGERNAME, ledgername1);
                        map.put(TAG_AMOUNT, amount1);
                        // adding HashList to ArrayList
                        oslist.add(map);
                        list = (ListView) findViewById(R.id.list);
                        // Keys used in Hashmap
                        String[] from = {
                                TAG_LEDGERNAME, TAG_AMOUNT
                        };
                        // Ids of views in the row layout
                        int[] to = {
                                R.id.ledgername, R.id.amount

                        };

                        // On each pass a new adapter over all of oslist replaces the previous one,
                        // so after the last element every row is shown. The row layout's
                        // ledgername and amount views receive the two keys in that order.
                        ListAdapter adapter = new SimpleAdapter(
                                singlebilldetail.this, oslist,
                                R.layout.single_billrow, from, to) {
                            @Override
                            public View getView(int position, View convertView,
                                                ViewGroup parent) {
                                View view = super.getView(position,
                                        convertView, parent);
                                if (position % 2 == 0) {
                                }
                                return view;
                            }
                        };
                        list.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
