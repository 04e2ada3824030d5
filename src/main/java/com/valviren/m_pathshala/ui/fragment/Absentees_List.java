/*
 * Shows the students marked absent on one chosen date, filtered by class, for the account in
 * Utilities.userid. loadData builds two request URLs and starts a JSONParse task. That task
 * fetches the absentee records and the class names off the main thread, and uses the cached reply
 * when the live fetch returns null. Its onPostExecute caches the new reply in DBHelper, rebuilds
 * oslist, fills the class spinner and lists today's absentees for all classes. After that, picking
 * a date or a class filters oslist again through getStudentList without a new request, and a local
 * new-notice broadcast offers a Snackbar link to the notice screen.
 */
package com.valviren.m_pathshala.ui.fragment;

import android.app.DatePickerDialog;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Absentees_List extends Fragment {
	private SwipeRefreshLayout swipeContainer;
	private TextView textview,textviewStudent,textviewclass;
    private DBHelper mydb;
	private ProgressDialog pDialog;
	/**
	 * Absentee request URL, rebuilt by loadData before each task starts and read in
	 * JSONParse.doInBackground. Being static, it is shared by every instance of this fragment.
	 */
	private static String url;
	private JSONObject jsonobject;
	JSONArray jsonarray,android = null;
	/**
	 * Class-name request URL, set in loadData alongside url and read in the same background step.
	 */
	private static String urlClass;
	private View v;
	/**
	 * Every absentee record from the latest reply, each a map holding ITEM_Classname,
	 * ITEM_Student_name and ITEM_AttDate. The date and class filters only read from it.
	 */
	ArrayList<HashMap<String, String>> oslist=new ArrayList<>();
	/**
	 * Result of the most recent getStudentList call, which is the same list object handed to the
	 * adapter that is shown.
	 */
	ArrayList<HashMap<String, String>> autoCompleteList;
	private static final String TAG_OS = "android";

	/**
	 * The picked date parts are set only in onDateSet and unboxed by updateDisplay, so
	 * updateDisplay must run only after all three are set; until a date is picked they are null.
	 */
	private Integer mYear;

	private Integer mMonth;

	private Integer mMonthDay;

	private ImageButton ImgButton;
	/**
	 * Cached reply, read in onCreateView only when there is no network; doInBackground falls back
	 * to it when the live fetch gives null.
	 */
	private JSONObject jsonObj;
	private Spinner classSpinner;
	private DatePickerDialog datePickerDialog;
	ArrayList<String> classlist=new ArrayList<String>();
	/**
	 * Last picked date, starting at today, so each new DatePickerDialog opens on it.
	 */
	Calendar myCalendar = Calendar
			.getInstance();

	private boolean mSearchCheck;
	/**
	 * Records the picked date, writes it to textview through updateDisplay, then parses that text
	 * back and lists the absentees of the selected class on that day. Example: picking 5 March
	 * 2024 (monthOfYear 2) sets textview to "05 March 2024" in an English locale, which becomes
	 * "05/03/2024", the text compared with each record's AttDate.
	 */
	DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year,
							  int monthOfYear, int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			mYear = year;
			mMonth = monthOfYear;
			mMonthDay = dayOfMonth;
			updateDisplay();
			String selDate = textview.getText().toString();
			String dtStart = selDate;
			// For parsing, SimpleDateFormat treats four or more M letters as the full month name,
			// so this five-letter pattern reads the text written with "dd MMMM yyyy".
			SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy");
			try {
				Date d1 = format.parse(dtStart);
				DateFormat.format("MMMM d, yyyy ", d1.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd/MM/yyyy");
				// Until a load has filled the class spinner (and found the list), there is nothing
				// to filter: the picked date is kept and that load's spinner selection filters by it.
				if(classSpinner.getSelectedItem()==null){
					return;
				}
				// "All Class" uses the two-column row with the class name and shows the class
				// header; any other class lists names only and hides it.
				if(classSpinner.getSelectedItem().toString().equals("All Class")){
					if(textviewclass!=null){
						textviewclass.setVisibility(View.VISIBLE);
					}
					ListAdapter adapter = new SimpleAdapter(getActivity(), getStudentList(classSpinner.getSelectedItem().toString(),sdf.format(d1.getTime())),R.layout.absentees_list_allclass, new String[] {ITEM_Student_name,ITEM_Classname },
							new int[] { R.id.TextViewStudent,R.id.TextViewClass });
					list.setAdapter(adapter);
				}else{
					if(textviewclass!=null){
						textviewclass.setVisibility(View.GONE);
					}
					ListAdapter adapter = new SimpleAdapter(getActivity(), getStudentList(classSpinner.getSelectedItem().toString(),sdf.format(d1.getTime())),R.layout.absentees_list_row, new String[] {ITEM_Student_name },
							new int[] { R.id.student_name });
					list.setAdapter(adapter);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	};
	private SearchView.OnQueryTextListener onQuerySearchView = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}

		@Override
		public boolean onQueryTextChange(String newText) {
			if( mSearchCheck){}
			return false;
		}

	};

	ListView list;
	@Override
	public void onDestroy() {
		// release progressDialog
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		super.onDestroy();
	}

	public static Absentees_List newInstance(String param1) {
		Absentees_List fragment = new Absentees_List();
		return fragment;
	}
	@Override
	public void onStart() {
		super.onStart();
		// The receiver is registered only while the fragment is started, paired with the
		// unregister in onStop, so a notice that arrives while it is stopped shows no Snackbar.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(MyFirebaseMessagingService.NEW_NOTICE_ACTION);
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
		mydb = new DBHelper(getActivity());
	}

	/**
	 * With no selected account it shows the noaccountselection layout and loads nothing. When
	 * offline, it first reads the cached reply. If that cache is empty and showNoInternetDialog
	 * returns true, it returns the bare layout with no listeners wired and no load. In every other
	 * case it wires the date views and the swipe refresh, then starts the first load.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView;
		if(Utilities.userid!=null&&!Utilities.userid.equals("")){
			rootView = inflater.inflate(R.layout.fragment_absentees__list, container, false);
			Utilities globalclass = new Utilities();
			Boolean internetcheck = Utilities.haveNetworkConnection(getActivity());
			if(internetcheck==false){
				jsonObj = Utilities.setJSON(getActivity(),"mAbsenteesList", Uri.encode(Utilities.userid));
				if(jsonObj.length()==0){
					if(globalclass.showNoInternetDialog(getActivity())){
						return rootView;
					}
				}
			}
			// These views are looked up before loadData because the date and spinner listeners
			// read textview, textviewclass and classSpinner.
			swipeContainer = rootView.findViewById(R.id.swiperefresh);
			textview= rootView.findViewById(R.id.textDt);
			textviewclass= rootView.findViewById(R.id.TextViewClassName);
			textviewStudent= rootView.findViewById(R.id.TextViewStudentName);
			classSpinner = rootView.findViewById(R.id.spinnerclass);
			if(textview!=null){
				Date d1 = new Date();
				DateFormat.format("MMMM d, yyyy ", d1.getTime());
				SimpleDateFormat sdf = new SimpleDateFormat(
						"dd MMMM yyyy");
				// Starts at today in the same pattern updateDisplay uses, because both filter
				// paths parse this text back into a date.
				textview.setText(sdf.format(d1.getTime()));
				textview.setOnClickListener(new View.OnClickListener() {


					@Override
					public void onClick(View v) {
						// Opens on the last picked date held in myCalendar, and the result goes to
						// the date listener.
						datePickerDialog = new DatePickerDialog(getActivity(),
								R.style.AppThemeDTDailog, date, myCalendar
								.get(Calendar.YEAR), myCalendar
								.get(Calendar.MONTH), myCalendar
								.get(Calendar.DAY_OF_MONTH));
						datePickerDialog.show();
					}
				});
			}
			ImgButton= rootView.findViewById(R.id.BtnCalendar);
			ImgButton.setOnClickListener(new View.OnClickListener() {


				@Override
				public void onClick(View v) {
					// Same dialog as the date text opens, so the button and the text behave alike.
					datePickerDialog = new DatePickerDialog(getActivity(),
							R.style.AppThemeDTDailog, date, myCalendar
							.get(Calendar.YEAR), myCalendar
							.get(Calendar.MONTH), myCalendar
							.get(Calendar.DAY_OF_MONTH));
					datePickerDialog.show();
				}
			});
			final View view1 = rootView;
			swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					loadData(view1);
					// Refreshing is switched off as soon as the task starts, not when it ends; the
					// progress dialog shows the load instead.
					swipeContainer.setRefreshing(false);
				}
			});
			loadData(rootView);
		}else{
			rootView = inflater.inflate(R.layout.noaccountselection, container, false);
			Toast.makeText(getActivity(), "No Account Selection.", Toast.LENGTH_LONG).show();
			oslist = new ArrayList<>();
			v = rootView;
		}
		return rootView;

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Ensure this call it made in order to listen "onCreateOptionsMenu"
		// (This method will not be called otherwise)
		setHasOptionsMenu(true);

	}

	private void setClassSpinner() {

	}

	/**
	 * Writes the picked date as "dd MMMM yyyy" into textview. Both filter paths read the date from
	 * that text rather than from mYear, mMonth and mMonthDay.
	 */
	private void updateDisplay() {
		GregorianCalendar c = new GregorianCalendar(mYear, mMonth, mMonthDay);
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
		if( textview != null ) {
			textview.setText(sdf.format(c.getTime()));
		}
		SimpleDateFormat formattedDate1 = new SimpleDateFormat("yyyy-MM-dd");
	}

	/**
	 * Both URLs carry the encoded package name and user id. They are static, so they must be set
	 * here before the task reads them. rootView is kept in v because onPostExecute finds the
	 * spinner and the list through it.
	 */
	private void loadData(View rootView) {
		Bundle args = getArguments();
		urlClass = Utilities.mpathshalapath+"/teacher/andclass.php?packagename=" + Uri.encode(Utilities.packageName)+"&companyinitial=" + Uri.encode(Utilities.userid);
		url = Utilities.mpathshalapath+"/teacher/andallabsent.php?packagename=" + Uri.encode(Utilities.packageName)+"&companyinitial=" + Uri.encode(Utilities.userid);
		// Cleared before each fetch; onPostExecute fills a new list from the reply.
		oslist = new ArrayList<>();
		v= rootView;
		new JSONParse().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		inflater.inflate(R.menu.menu, menu);

		MenuItem menuItem = menu.findItem(R.id.menu_search);
		menuItem.setVisible(true);

		SearchView searchView = (SearchView) menuItem.getActionView();
		searchView.setQueryHint(getString(R.string.search));
		EditText mSearchEditText = searchView
				.findViewById(R.id.search_src_text);
		mSearchEditText.setHintTextColor(getResources().getColor(R.color.nliveo_white));
		searchView.setOnQueryTextListener(onQuerySearchView);
		MenuItem change_password = menu.findItem(R.id.change_password);
		change_password.setVisible(true);
		mSearchCheck=false;
	}
	/**
	 * On a new-notice broadcast it shows a Snackbar on the activity's R.id.list view. Its View
	 * action replaces the container with the notice fragment and sets the action bar title to
	 * Notice in white.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {


		@Override
		public void onReceive(Context context, Intent intent) {
			Snackbar.make(getActivity().findViewById(R.id.list), "New Notice Received.", Snackbar.LENGTH_LONG)
					.setAction("View", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
							Fragment mFragment = student_viewnotice.newInstance("");
							mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();
							ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
							actionBar.setTitle(Html.fromHtml("<font color=\"" + "white" + "\">Notice</font>"));
						}
					}).setActionTextColor(Color.RED)
			.show();
		}
	};
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Utilities utilities = new Utilities();
		utilities.menuTask(item,getActivity(),getContext());
		return true;
	}
	/**
	 * Keeps the records of oslist whose AttDate equals AttDate exactly and, unless constraint is
	 * "All Class", whose class name equals constraint; a null constraint gives an empty list.
	 * Dates are compared as text, so a record matches only if the server sends it as dd/MM/yyyy.
	 * Example: constraint "5A" with "05/03/2024" keeps only the 5A records dated 05/03/2024.
	 */
	private ArrayList getStudentList(String constraint,String AttDate) {
		autoCompleteList = new ArrayList<>();
		if (constraint != null) {
			for (int i = 0; i < oslist.size(); i ++) {
				if(constraint.equals("All Class")){
					if (oslist.get(i).get(ITEM_AttDate).equals(AttDate.toString())) {
						autoCompleteList.add(oslist.get(i));
					}
				}else if(oslist.get(i).get(ITEM_Classname).equals(constraint.toString())){
					if (oslist.get(i).get(ITEM_AttDate).equals(AttDate.toString())) {
						autoCompleteList.add(oslist.get(i));
					}
				}
			}
		}
		return autoCompleteList;
	}
	/**
	 * Map keys for one record. ITEM_Student_name is also the JSON key read from the reply, while
	 * the class and the date come from "classname" and "attdate".
	 */
	private static final String  ITEM_Classname = "Classname";
	private static final String  ITEM_Student_name = "Student_name";
	private static final String  ITEM_AttDate = "AttDate";
	/**
	 * Runs one load. onPreExecute shows the progress dialog, doInBackground fetches both replies,
	 * and onPostExecute fills the cache, the spinner and the list on the main thread.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		// Each load reads the classes into its own objects and list, so an overlapping refresh
		// cannot change another load's list or the one the shown spinner holds.
		private JSONObject jsonobject;
		private JSONArray jsonarray;
		private final ArrayList<String> classlist=new ArrayList<String>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the fragment's pDialog so that onPostExecute and onDestroy can dismiss it.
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
			JSONObject json = jParser.getJSONFromUrl(url);
			// A null live reply is replaced by the cached reply only when that cache is non-empty.
			// jsonObj is set only when onCreateView found no network, so when online a null reply
			// passes through unchanged.
			if (json == null) {
				if(jsonObj!=null){
					if(jsonObj.length()!=0){
						json= jsonObj;
					}
				}
			}
			try {
				jsonobject = jParser.getJSONFromUrl(urlClass);
				// "All Class" always heads the list because both filter paths treat that text as
				// "no class filter".
				classlist.clear();
				classlist.add("All Class");
				jsonarray = jsonobject.getJSONArray("android");
				for (int i = 0; i < jsonarray.length(); i++) {
					jsonobject = jsonarray.getJSONObject(i);
					String Class = jsonobject.getString("class");
					classlist.add(Class);
				}
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			// A null reply only dismisses the dialog, so the spinner, the cache and the shown list
			// keep their earlier contents.
			if (json == null) {
				if (pDialog != null && pDialog.isShowing()) {
					pDialog.dismiss();
				}
			}else{
				try {
					if (pDialog != null && pDialog.isShowing()) {
						pDialog.dismiss();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The spinner is set up only while the fragment is attached, because the adapter
				// needs the activity.
				if(getActivity()!=null){
					Spinner mySpinner = v.findViewById(R.id.spinnerclass);
					// Spinner adapter
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(
							getActivity(),
							R.layout.absentees_list_row, classlist);
					spinnerArrayAdapter.setDropDownViewResource(R.layout.absentees_list_row);
					mySpinner.setAdapter(spinnerArrayAdapter);
					// Filters again by the chosen class and the date in textview. The class header
					// is shown first, then hidden again when a single class is chosen.
					mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							String selDate = textview.getText().toString();
							String dtStart = selDate;
							SimpleDateFormat format = new SimpleDateFormat("dd MMMMM yyyy");
							textviewclass= v.findViewById(R.id.TextViewClassName);
							try {
								Date d1 = format.parse(dtStart);
								DateFormat.format("MMMM d, yyyy ", d1.getTime());
								SimpleDateFormat sdf = new SimpleDateFormat(
										"dd/MM/yyyy");
								if(textviewclass!=null){textviewclass.setVisibility(View.VISIBLE);}
								if(mySpinner.getSelectedItem().toString().equals("All Class")){
									ListAdapter adapter = new SimpleAdapter(getActivity(), getStudentList(mySpinner.getSelectedItem().toString(),sdf.format(d1.getTime())),R.layout.absentees_list_allclass, new String[] {ITEM_Student_name,ITEM_Classname },
											new int[] { R.id.TextViewStudent,R.id.TextViewClass });
									list.setAdapter(adapter);
								}else{
									if(textviewclass!=null){textviewclass.setVisibility(View.GONE);}

									ListAdapter adapter = new SimpleAdapter(getActivity(), getStudentList(mySpinner.getSelectedItem().toString(),sdf.format(d1.getTime())),R.layout.absentees_list_row, new String[] {ITEM_Student_name },
											new int[] { R.id.student_name });
									list.setAdapter(adapter);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) { }
					});
				}
				try {
					list = v.findViewById(R.id.absentlist);
					String JsonStr;
					// A reply without an "android" array throws here, before the cache row is
					// touched, and the JSONException is caught below.
					android = json.getJSONArray("android");
					JsonStr = json.toString();
					// The old cache row is deleted before the new one is inserted, under the same
					// user that onCreateView reads when offline. This leaves one copy per user, in
					// its own table, apart from the due list's per-class copies.
					if (mydb!=null) {
						mydb.deleteJsonText(Uri.encode(Utilities.userid),"mAbsenteesList");
						if(mydb.insertJsonText(JsonStr,"mAbsenteesList",Uri.encode(Utilities.userid))){
						}
					}
					// Each record needs Student_name, classname and attdate. A missing key throws,
					// which ends the loop and keeps the records already added. Each reply fills a
					// new list, so two overlapping loads do not both append to one.
					oslist = new ArrayList<>();
					for (int i = 0; i < android.length(); i++) {
						// Storing  JSON item in a Variable
						HashMap<String, String> map = new HashMap<>();
						JSONObject c = android.getJSONObject(i);
						String studentname = c.getString(ITEM_Student_name);
						map.put(ITEM_Classname, c.getString("classname"));
						map.put(ITEM_Student_name, studentname);
						map.put(ITEM_AttDate, c.getString("attdate"));
						// Adding all values in array list
						oslist.add(map);
					}
					// After each load the list is first set to all classes for the current date,
					// not the date shown in textview.
					if(getActivity()!=null){
						Date d1 = new Date();
						DateFormat.format("MMMM d, yyyy ", d1.getTime());
						SimpleDateFormat sdf = new SimpleDateFormat(
								"dd/MM/yyyy");
						if(textviewclass!=null){textviewclass.setVisibility(View.VISIBLE);}

						ListAdapter adapter = new SimpleAdapter(getActivity(), getStudentList("All Class",sdf.format(d1.getTime())),R.layout.absentees_list_allclass, new String[] {ITEM_Student_name,ITEM_Classname },
								new int[] { R.id.TextViewStudent,R.id.TextViewClass }) {
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								final View v = super.getView(position, convertView, parent);
								return v;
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
