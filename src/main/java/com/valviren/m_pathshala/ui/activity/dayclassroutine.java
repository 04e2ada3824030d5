/*
 * Shows one day's class routine for the student. onCreate builds a GET URL from the registration
 * number, Utilities.strempty1 (sent as nday and also used as the title), the package name and
 * Utilities.userid, then starts JSONParse on the thread pool. JSONParse shows a progress dialog
 * and fetches the JSON through JSONParser in the background. Back on the UI thread, it turns each
 * entry of the "android" array into a list row of period and teacher with subject. A null result
 * only closes the dialog, leaving the list empty. onDestroy closes a dialog that is still showing.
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

public class dayclassroutine extends AppCompatActivity {

	/**
	 * Key of the array in the reply. The other three tags are keys inside each entry, and
	 * TAG_PERIOD and TAG_TEACHER also key the row maps passed to the adapter.
	 */
	private static final String TAG_OS = "android";
	private static final String TAG_PERIOD = "period";
	private static final String TAG_SUBJECT = "subject";
	private static final String TAG_TEACHER = "teacher";


	ListView list;
	private ProgressDialog pDialog;
	TextView txtbillno, period, teacher;

	JSONArray android1 = null;
	ArrayList<HashMap<String, String>> oslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Built in onCreate before the task starts; doInBackground reads it from here.
	 */
	String url = "";
	@Override
	public void onDestroy() {

		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}

		super.onDestroy();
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
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_dayroutine);
		setTitle(Utilities.strempty1);
		
		oslist = new ArrayList<HashMap<String, String>>();
		url = Utilities.mpathshalapath+"/stud/andstudentclassroutine.php?registerationno="+Uri.encode(Utilities.regno)+"&nday="+Uri.encode(Utilities.strempty1)+"&packagename="+Uri.encode(Utilities.packageName)+"&companyinitial="+Uri.encode(Utilities.userid);
		// executeOnExecutor uses the shared pool instead of the serial executor, so this fetch
		// does not queue behind other AsyncTasks.
		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}		
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			period = (TextView) findViewById(R.id.period);
			teacher = (TextView) findViewById(R.id.teacher);
			pDialog = new ProgressDialog(dayclassroutine.this);
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			// Back can dismiss the dialog, but that does not cancel the task, so rows still appear
			// when the data arrives.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl(url);
			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// A null result counts as a failed fetch: the dialog closes and no rows are added.
			if(json==null){

				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}

				return;
			}
			try {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();				
			}
			try {
				// Getting JSON Array from URL
				android1 = json.getJSONArray(TAG_OS);
				for (int i = 0; i < android1.length(); i++) {
					JSONObject c = android1.getJSONObject(i);

					// Storing  JSON item in a Variable
					String period = c.getString(TAG_PERIOD);
					String techername = c.getString(TAG_TEACHER);
					String subject = c.getString(TAG_SUBJECT);

					// Puts the subject in brackets on a second line. An empty subject leaves "()",
					// which replace removes; for example teacher "T1" with subject "" becomes "T1"
					// followed by a line separator only.
					String teacherDetails= techername+(System.getProperty("line.separator")+"("+subject+")");
					teacherDetails=teacherDetails.replace("()", "");

					// Adding value HashMap key => value
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(TAG_PERIOD, period);
					map.put(TAG_TEACHER, teacherDetails);
					
					oslist.add(map);
					list = (ListView) findViewById(R.id.list);
					// A new adapter over the whole oslist is set on every pass, so the last pass
					// leaves one adapter showing every row.
					ListAdapter adapter = new SimpleAdapter(dayclassroutine.this, oslist,
							R.layout.single_dayroutinerow, 
							new String[] {TAG_PERIOD ,TAG_TEACHER }, new int[] {
							R.id.period ,R.id.teacher }) {
						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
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
