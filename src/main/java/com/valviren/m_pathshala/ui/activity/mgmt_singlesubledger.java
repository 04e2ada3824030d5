/*
 * Fetches the rows of one sub-ledger from the server and lists them as name and amount pairs, with
 * some rows in bold. onCreate builds the request URL from the sub-ledger name in the intent extras
 * plus Utilities.userid and Utilities.packageName, then starts the JSONParse task. The task shows
 * a progress dialog and downloads the JSON off the main thread. When the download yields nothing,
 * it falls back to Utilities.JsonObj or an empty list. Back on the main thread it stores the JSON
 * text through DBHelper, turns each element of the "android" array into a map and binds the maps
 * to the ListView.
 */
package com.valviren.m_pathshala.ui.activity;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.fragment.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mgmt_singlesubledger extends AppCompatActivity {

	ListView list;
	TextView ledgername, amount,txtssubledgername;
	EditText mEditText;
	private DBHelper mydb;

	// JSON Node names
	private static final String TAG_OS = "android";
	/**
	 * These are the keys read from each row object; TAG_OS names the array that holds the rows.
	 */
	private static final String TAG_LEDGERNAME = "ledgername";
	private static final String TAG_AMOUNT = "amount";
	private static final String TAG_ATTRIBUTES = "attributes";
	private View v;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onDestroy, whichever comes first;
	 * both places check that it is non-null and showing.
	 */
	private ProgressDialog pDialog;

	@Override
	public void onDestroy() {
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// closed here before the superclass call.
		if (pDialog != null) {
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
		super.onDestroy();
	}

	// ledger rows JSONArray
	JSONArray android1 = null;
	/**
	 * Backs the SimpleAdapter. Rows are appended in onPostExecute, and getView reads them to pick
	 * each row's style.
	 */
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	String url = "";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mgmt_singlesubledger);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		oslist = new ArrayList<HashMap<String, String>>();
		Bundle bundle = getIntent().getExtras();
		String stuff = bundle.getString("subledgername");
		// Each query value passes through Uri.encode, so spaces or '&' in a name cannot break the
		// query string.
		url = Utilities.mpathshalapath
				+ "/mgmt/andsinglesubledgerdisplay.php?subledgername="
				+ Uri.encode(stuff)
				+ "&companyinitial="
				+ Uri.encode(Utilities.userid)
				+ "&packagename="
				+ Uri.encode(Utilities.packageName);
		// The thread pool executor lets this download run alongside other AsyncTasks instead of
		// waiting behind them on the serial executor.
		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MPathshalaApplication.activityResumed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MPathshalaApplication.activityPaused();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {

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
			pDialog = new ProgressDialog(mgmt_singlesubledger.this);
			pDialog.setMessage("Getting Data ...");
			pDialog.setInverseBackgroundForced(true);
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// get JSON data from URL
			String JsonStr = null;
			JSONObject json = jParser.getJSONFromUrl(url);
			// fall back to the cached object, or an empty list when there is none
			if (json == null) {
				// When the download fails, a non-empty cached object is used instead. If a cached
				// object exists but is empty, json stays null and onPostExecute only closes the
				// dialog.
				if (Utilities.JsonObj != null) {
					if (Utilities.JsonObj.length() != 0) {
						json = Utilities.JsonObj;
					}
				} else {
					try {
						// With no cached object at all, an object holding an empty "android" array
						// is returned, so the list shows no rows.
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
						list = (ListView) findViewById(R.id.list);
						// getJSONArray throws JSONException when the key is missing. That skips
						// both the caching and the list, and the exception is only printed below.
						android1 = json.getJSONArray(TAG_OS);
						mydb = new DBHelper(getApplicationContext());
						String JsonStr = json.toString();
						// The cached entry under "mSingalSubLedger" for the encoded user and
						// Utilities.strempty1 is deleted before the new JSON text is inserted with
						// the same arguments.
						mydb.deleteJsonText(Uri.encode(Utilities.userid),
								"mSingalSubLedger",
								Uri.encode(Utilities.strempty1));

						boolean bInserted = mydb.insertJsonText(JsonStr,
								"mSingalSubLedger", Uri
										.encode(Utilities.userid), Uri
										.encode(Utilities.strempty1));
						if (bInserted == true) {

						}
						// looping through all rows
						for (int i = 0; i < android1.length(); i++) {
							// getString throws for a row that lacks any of the three keys. That
							// ends the loop, and rows already added stay in oslist.
							JSONObject c = android1.getJSONObject(i);
							// Storing each json item in variable
							String ledgername1 = c.getString(TAG_LEDGERNAME);
							String amount1 = c.getString(TAG_AMOUNT);
							String attributes = c.getString(TAG_ATTRIBUTES);
							// creating new HashMap
							HashMap<String, String> map = new HashMap<String, String>();
							// adding each child node to HashMap key => value
							map.put(TAG_LEDGERNAME, ledgername1);
							map.put(TAG_AMOUNT, amount1);
							map.put(TAG_ATTRIBUTES, attributes);
							// adding HashList to ArrayList
							oslist.add(map);
							// Keys used in Hashmap
							String[] from = { TAG_LEDGERNAME, TAG_AMOUNT };
							// Ids of views in the row layout
							int[] to = {
									R.id.ledgername, R.id.amount

							};

						// A new adapter over the whole of oslist is set on each pass, so after the
						// last row the list shows every row; the ledgername and amount keys fill
						// the row views of the same names.
						ListAdapter adapter =
								new SimpleAdapter(
										mgmt_singlesubledger.this,
										oslist, R.layout.mgmt_singlesubledger_row,
										from, to) {
							@Override
							public View getView(int position, View convertView,
												ViewGroup parent) {
								View view = super.getView(position,
										convertView, parent);
								if (position % 2 == 0) {
								}
								// rows whose attribute is not "N" are shown in bold
								String attr = oslist.get(position).get(TAG_ATTRIBUTES).toString().trim().toUpperCase();
								// Both typefaces are set on every call because getView may reuse a
								// row view styled for another position. The attribute is trimmed
								// and upper-cased first, so "n " counts as "N" and gets normal
								// text, while any other value gives bold.
								TextView txtLedger = ((TextView) view.findViewById(R.id.ledgername));
								TextView txtAmount = ((TextView) view.findViewById(R.id.amount));
								if(!attr.equals("N"))
								{
									txtLedger.setTypeface(null, Typeface.BOLD);
									txtAmount.setTypeface(null, Typeface.BOLD);
								}
								else
								{
									txtLedger.setTypeface(null, Typeface.NORMAL);
									txtAmount.setTypeface(null, Typeface.NORMAL);
								}
								return view;
							}
						};
						// Setting the adapter to the listView
						list.setAdapter(adapter);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
