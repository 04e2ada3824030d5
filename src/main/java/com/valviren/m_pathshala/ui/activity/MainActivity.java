/*
 * Hosts the app's navigation drawer and swaps in the content fragment that matches the drawer
 * entry the user taps. onInt builds one of three drawer layouts and hands the entries to the
 * NavigationLiveo builder. The layout is picked by the user type held in the Utilities static
 * fields: "-S", "-M", or anything else. onItemClick reads the tapped entry's display name and,
 * again by user type, sets the title and replaces the container with the chosen fragment. The
 * options-menu callback keeps the bsCalendar field in step with a stored preference, and the
 * Calendar entries read that field to choose between two calendar fragments.
 */
package com.valviren.m_pathshala.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.valviren.m_pathshala.DBHelper;
import com.valviren.m_pathshala.MPathshalaApplication;
import com.valviren.m_pathshala.MyFirebaseMessagingService;
import com.valviren.m_pathshala.R;
import com.valviren.m_pathshala.Utilities;
import com.valviren.m_pathshala.ui.fragment.Absentees_List;
import com.valviren.m_pathshala.ui.fragment.Contact_Us;
import com.valviren.m_pathshala.ui.fragment.DashBoard;
import com.valviren.m_pathshala.ui.fragment.DownloadFragment;
import com.valviren.m_pathshala.ui.fragment.MainFragment;
import com.valviren.m_pathshala.ui.fragment.mgmt_classsummary;
import com.valviren.m_pathshala.ui.fragment.mgmt_classsummary_duelist;
import com.valviren.m_pathshala.ui.fragment.mgmt_collectionandpayments;
import com.valviren.m_pathshala.ui.fragment.mgmt_fundposition;
import com.valviren.m_pathshala.ui.fragment.mgmt_subledger;
import com.valviren.m_pathshala.ui.fragment.mgmt_thismonthbill;
import com.valviren.m_pathshala.ui.fragment.mgmt_thismonthreceipt;
import com.valviren.m_pathshala.ui.fragment.mgmt_todayscollection;
import com.valviren.m_pathshala.ui.fragment.mgmt_trail;
import com.valviren.m_pathshala.ui.fragment.mgmt_vendor;
import com.valviren.m_pathshala.ui.fragment.nepaliCalendar;
import com.valviren.m_pathshala.ui.fragment.student_aboutschool;
import com.valviren.m_pathshala.ui.fragment.student_account;
import com.valviren.m_pathshala.ui.fragment.student_achievement;
import com.valviren.m_pathshala.ui.fragment.student_attendance;
import com.valviren.m_pathshala.ui.fragment.student_bills;
import com.valviren.m_pathshala.ui.fragment.student_days_for_clssroutine;
import com.valviren.m_pathshala.ui.fragment.student_examroutine;
import com.valviren.m_pathshala.ui.fragment.student_homework;
import com.valviren.m_pathshala.ui.fragment.student_homework_allclass;
import com.valviren.m_pathshala.ui.fragment.student_messagetoschool;
import com.valviren.m_pathshala.ui.fragment.student_receipt;
import com.valviren.m_pathshala.ui.fragment.student_result;
import com.valviren.m_pathshala.ui.fragment.student_viewnotice;
import com.valviren.m_pathshala.ui.fragment.studentcalender;
import com.mpathshala.Model.HelpItem;
import com.mpathshala.Model.HelpLiveo;
import com.mpathshala.interfaces.OnItemClickListener;
import com.mpathshala.interfaces.OnPrepareOptionsMenuLiveo;
import com.mpathshala.navigationliveo.NavigationLiveo;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Extends NavigationLiveo, which supplies the rlback, userName, userPhoto and mTitleFooter views
 * used here; all screen setup happens in the overridden onInt, and drawer taps arrive through
 * onItemClick with the tapped position.
 */
public class MainActivity extends NavigationLiveo implements OnItemClickListener {
    /**
     * Ordered drawer entries, built once in onInt and passed to the builder; onItemClick looks up
     * the tapped entry in this same list by position, so the two must stay the same instance.
     */
    private HelpLiveo mHelpLiveo;
    /**
     * Boxed calendar-preference flag; it is assigned only in onPrepare, so it stays null until
     * that callback has run at least once.
     */
    private Boolean bsCalendar;
    /**
     * Default shared preferences, cached by onPrepare each time it runs.
     */
    private SharedPreferences preferences;
    /**
     * Menu entry whose check mark mirrors the calendar preference; it is null when the prepared
     * menu has no item with that id.
     */
    private MenuItem bsCalendarItem;
    private static final String mnuList = "31,32,33";
    /**
     * Database helper created in onInt and passed to the Utilities loaders that fill the static
     * user and menu fields.
     */
    DBHelper mydb ;
    String url;
    /**
     * Resolved user-name color, reapplied to userName wherever the header text is refreshed.
     */
    int userColorCode;

    /**
     * Caldroid callbacks: only a date tap reacts, by showing a short toast, while view creation,
     * month changes and long presses are ignored.
     */
    final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {

            // The toast text is an empty string, so only a blank short toast appears on each tap.
            Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCaldroidViewCreated() {
        }

        @Override
        public void onChangeMonth(int month, int year) {
        }

        @Override
        public void onLongClickDate(Date date, View view) {
        }
    };

    /**
     * Registered with the drawer builder through setOnPrepareOptionsMenu in onInt; the position
     * and visible arguments are not used.
     */
    private OnPrepareOptionsMenuLiveo onPrepare = new OnPrepareOptionsMenuLiveo() {
        @Override
        public void onPrepareOptionsMenu(Menu menu, int position, boolean visible) {
            // Reads the preference keyed by the bs_calendar string, defaulting to true, and keeps
            // both the menu check mark and the bsCalendar field in step with it. The Calendar items in
            // onItemClick choose their fragment from bsCalendar.
            bsCalendarItem = menu.findItem(R.id.bs_calendar);
            // The preferences are read on every call, so a changed setting is picked up the next
            // time the menu is prepared.
            preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String checkbs = getApplicationContext().getString(R.string.bs_calendar);
            bsCalendar = preferences.getBoolean(checkbs, true);
            // findItem returns null when the prepared menu lacks this id, so the check mark is
            // only set when the entry exists.
            if (bsCalendarItem != null) {
                bsCalendarItem.setChecked(bsCalendar);
            }
        }
    };

    /**
     * Photo header
     */

    private View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the user area only closes the drawer; nothing is opened.
            closeDrawer();
        }
    };

    /**
     * footer
     */

    private View.OnClickListener onClickFooter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The browser intent is built first and started only when a connection exists, or when
            // Utilities.showNoInternetDialog returns false.
            Intent myWebLink = new Intent(Intent.ACTION_VIEW);
//make sure it has http:// at the beginning of the URL
            myWebLink.setData(Uri.parse("http://www.school-portal.example"));
            Utilities globalclass = new Utilities();
            Boolean internetcheck = globalclass.haveNetworkConnection(MainActivity.this);
            // With no network, haveNetworkConnection gives false and the launch depends on the
            // dialog call's return value: false still starts the intent, true skips it.
            if (internetcheck || !globalclass.showNoInternetDialog(MainActivity.this)) {
                MainActivity.this.startActivity(myWebLink);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The activity has become visible (it is now "resumed").
        MPathshalaApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Another activity is taking focus (this activity is about to be "paused").
        MPathshalaApplication.activityPaused();
    }

    /**
     * Does nothing when Utilities reports a connection; otherwise it shows the dialog below.
     */
    private void checkInternetConnection() {
        //check for internet connection.
        Utilities internetconnection = new Utilities();
        // The Boolean result is unboxed in the if below.
        Boolean conneted = internetconnection.haveNetworkConnection(this);
        if (!conneted) {
            showNoInternetDialog();
        }
    }

    /**
     * The single OK button dismisses the dialog and finishes this activity, so the user leaves the
     * screen; setCancelable(true) still lets the back key close the dialog without finishing.
     */
    private void showNoInternetDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection")
                .setMessage("A working internet connection is required to use this app. Please try again when you have a working internet connection.")
                .setCancelable(true)
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        builder.create();
        builder.show();
    }

    /**
     * Only defers to the superclass; the drawer, menu and header setup all happen in onInt.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs in this order: start the messaging service, load the user and menu data into Utilities,
     * pick a drawer layout from the user type, build the drawer, then fill the header name, logo,
     * colors and version footer. The items must be in mHelpLiveo before build(), and onItemClick
     * later reads that same list.
     */
    @Override
    public void onInt(Bundle savedInstanceState) {
        // start service
        Intent serviceIntent = new Intent(getApplicationContext(),MyFirebaseMessagingService.class);
        // Called on every onInt run; if the service is already running, Android delivers the new
        // intent to it rather than starting a second instance.
        getApplicationContext().startService(serviceIntent);

        int actionbarcolor;
        // The same color resource is resolved again in several branches below and is always
        // applied to rlback.
        actionbarcolor = getResources().getColor(R.color.actionbarcolor);
        // packageName is set here and again below. The second assignment can be replaced for
        // specific login IDs, and the "-M" branch compares packageName to choose its layout.
        Utilities.packageName = getPackageName();

        rlback.setBackgroundColor(actionbarcolor);
        // User
        mydb = new DBHelper(this);

        Utilities.getmenuList(mydb);//Always call this method to get menulist separated by ","
        // A null username means Utilities has not been filled yet, so the stored values are loaded
        // and a placeholder name is shown; after the drawer is built, the name is set from
        // Utilities.username again anyway.
        if (Utilities.username == null) {
            Utilities.getdatabasevalues(mydb);
            userName.setText("Sample User");
        } else {
            // The logo is applied only when the photo view exists, with a minimum width of 450
            // pixels.
            if (userPhoto != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.logo);
                userPhoto.setMinimumWidth(450);
                userPhoto.setImageDrawable(drawable);
            }
            actionbarcolor = getResources().getColor(R.color.actionbarcolor);
            rlback.setBackgroundColor(actionbarcolor);
            userName.setText(Utilities.username);
            userColorCode = getResources().getColor(R.color.usernamecolor);//setting user name color
            userName.setTextColor(userColorCode);
        }
        Utilities.packageName = getPackageName();

        // Reads loginuserid, which the database load above fills when username was null. For two
        // fixed IDs, packageName becomes a different fixed value, and the "-M" branch then uses it
        // to decide which management layout is built.
        if (Utilities.loginuserid.equals("9800000001") || Utilities.loginuserid.equals("9800000002")) {
            Utilities.packageName = "com.valviren.m_pathshala.csadm";
        }

        // A null or empty user type falls back to "-S" so those users get the first layout. Unlike
        // onItemClick, this changes only the local copy and leaves Utilities.usertype as it was.
        String userType = Utilities.usertype;
        if (userType == null) {
            userType = "-S";
        }
        if (userType.equals("")) {
            userType = "-S";
        }
        // "-S" layout: fixed entries grouped under the information, account and misc sub headers,
        // with two entries depending on the school name.
        if (userType.equals("-S")) {
            userName.setText(Utilities.username);
            userColorCode = getResources().getColor(R.color.usernamecolor);//setting user name color
            userName.setTextColor(userColorCode);
            if (userPhoto != null) {
                Drawable drawable = getResources().getDrawable(R.drawable.logo);
                userPhoto.setMinimumWidth(450);
                userPhoto.setImageDrawable(drawable);
            }
            actionbarcolor = getResources().getColor(R.color.actionbarcolor);
            rlback.setBackgroundColor(actionbarcolor);
            mHelpLiveo = new HelpLiveo();
            // Entry labels come from string resources, and onItemClick matches them against
            // English literals, so each resource text must equal its case label there.
            mHelpLiveo.add(getString(R.string.dashboard), R.mipmap.sic_action_01);
            mHelpLiveo.addSubHeader(getString(R.string.Information));
            mHelpLiveo.add(getString(R.string.notice), R.mipmap.sic_action_02);

            mHelpLiveo.add(getString(R.string.calender), R.mipmap.sic_action_05);
            mHelpLiveo.add(getString(R.string.routine), R.mipmap.sic_action_06);
            //Class Routine is not offered for Modern Indian School
            if (!getString(R.string.school_name).equals("Modern Indian School")) {
                mHelpLiveo.add(getString(R.string.classroutine), R.mipmap.sic_action_07);
            }
            mHelpLiveo.addSeparator();
            mHelpLiveo.addSubHeader(getString(R.string.account));
            mHelpLiveo.add(getString(R.string.bill), R.mipmap.sic_action_03);
            mHelpLiveo.add(getString(R.string.receipt), R.mipmap.ic_action_4);
            mHelpLiveo.add(getString(R.string.statement), R.mipmap.sic_action_04);
            mHelpLiveo.addSeparator();
            mHelpLiveo.addSubHeader(getString(R.string.misc));
            // Homework is dropped under the same school-name check as Class Routine, so for that
            // school every entry after each dropped one moves up a position.
            if (!getString(R.string.school_name).equals("Modern Indian School")) {
                mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
            }
            mHelpLiveo.add(getString(R.string.myattendance), R.mipmap.sic_action_06);
            mHelpLiveo.add(getString(R.string.progressreport), R.mipmap.sic_action_08);
            // Added with a literal label, which onItemClick matches directly in its "Achievements"
            // case.
            mHelpLiveo.add("Achievements", R.mipmap.sic_action_07);
            mHelpLiveo.add(getString(R.string.messagetoschool), R.mipmap.sic_action_09);
            mHelpLiveo.add(getString(R.string.principalmessage), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
            mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);

        } else if (userType.equals("-M")) {
            // "-M" users get one of two layouts. When packageName equals one fixed name, the
            // layout is a base set plus entries chosen from Utilities.MenuList; otherwise it is a
            // fixed set.
            if (Utilities.packageName.equals("com.valviren.m_pathshala.hillside_college")) {
                mHelpLiveo = new HelpLiveo();
                mHelpLiveo.add("Dashboard", R.mipmap.ic_action_1);
                mHelpLiveo.addSubHeader(getString(R.string.studentrelated));
                mHelpLiveo.add(getString(R.string.notice), R.mipmap.ic_action_4);
                mHelpLiveo.add(getString(R.string.calender), R.mipmap.ic_action_11);
                mHelpLiveo.add(getString(R.string.routine), R.mipmap.ic_action_7);
                mHelpLiveo.add(getString(R.string.classroutine), R.mipmap.ic_action_6);
                mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
                mHelpLiveo.add(getString(R.string.absentees), R.mipmap.ic_action_11);
                //Add the remaining items according to the user's menu list, opening each group's sub header once

                boolean blnFinancial = false;
                boolean blnMisc = false;

                // MenuList is the comma-separated code list filled by Utilities.getmenuList.
                // Example: "8, 9,13" splits into "8", " 9", "13". The loop then adds a separator
                // and the financial header, the due-list and today's-collection entries, then a
                // separator, the misc header and the vendor entry.
                String[] arrayDest = Utilities.MenuList.split(",");

                for (String menu : arrayDest) {
                    // Spaces are stripped before matching, so " 9" matches "9". Unknown codes fall
                    // to default and add nothing, and a repeated code adds its entry again.
                    switch (menu.replace(" ", "")) {
                        case "7":
                            mHelpLiveo.add(getString(R.string.studentdetails), R.mipmap.ic_action_7);
                            break;
                        case "8":
                            if (blnFinancial == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.financial));
                                blnFinancial = true;
                            }
                            mHelpLiveo.add(getString(R.string.duelist), R.mipmap.ic_action_5);
                            break;
                        case "9":
                            if (blnFinancial == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.financial));
                                blnFinancial = true;
                            }
                            mHelpLiveo.add(getString(R.string.todayscollection), R.mipmap.ic_action_2);
                            break;
                        case "10":
                            if (blnFinancial == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.financial));
                                blnFinancial = true;
                            }
                            mHelpLiveo.add(getString(R.string.trailbalance), R.mipmap.ic_action_7);
                            break;
                        case "11":
                            if (blnFinancial == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.financial));
                                blnFinancial = true;
                            }
                            mHelpLiveo.add(getString(R.string.receiptpayment), R.mipmap.ic_action_4);
                            break;
                        case "12":
                            // Code 12 adds the fund-position entry before opening the misc group,
                            // so that entry sits under whichever header came before it. A later
                            // misc code then finds blnMisc already set and adds no second misc
                            // header.
                            mHelpLiveo.add(getString(R.string.netpositionoffund), R.mipmap.ic_action_6);
                            if (blnMisc == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.misc));
                                blnMisc = true;
                            }
                            break;
                        //Miscellaneous group starts now
                        case "13":
                            if (blnMisc == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.misc));
                                blnMisc = true;
                            }
                            mHelpLiveo.add(getString(R.string.vendor), R.mipmap.ic_action_8);
                            break;
                        case "14":
                            if (blnMisc == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.misc));
                                blnMisc = true;
                            }
                            mHelpLiveo.add(getString(R.string.subledger), R.mipmap.ic_action_9);
                            break;
                        case "15":
                            if (blnMisc == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.misc));
                                blnMisc = true;
                            }
                            mHelpLiveo.add(getString(R.string.thismonthbill), R.mipmap.ic_action_10);
                            if (blnMisc == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.misc));
                                blnMisc = true;
                            }
                            break;
                        case "16":
                            if (blnMisc == false) {
                                mHelpLiveo.addSeparator();
                                mHelpLiveo.addSubHeader(getString(R.string.misc));
                                blnMisc = true;
                            }
                            mHelpLiveo.add(getString(R.string.thismonthreceipt), R.mipmap.ic_action_11);
                            break;
                        default:
                            break;

                    }
                }


            } else {
                // Fixed management layout for every other package name.
                mHelpLiveo = new HelpLiveo();
                mHelpLiveo.add("Dashboard", R.mipmap.ic_action_1);
                mHelpLiveo.addSubHeader(getString(R.string.studentrelated));
                mHelpLiveo.add(getString(R.string.notice), R.mipmap.ic_action_4);
                mHelpLiveo.add(getString(R.string.calender), R.mipmap.ic_action_11);
                mHelpLiveo.add(getString(R.string.routine), R.mipmap.ic_action_7);

                //Homework and Class Routine are not offered for Modern Indian School
                if (!getString(R.string.school_name).equals("Modern Indian School")) {
                    mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.classroutine), R.mipmap.ic_action_6);
                }
                //Absentees is added irrespective of school
                mHelpLiveo.add(getString(R.string.absentees), R.mipmap.ic_action_11);
                mHelpLiveo.add(getString(R.string.studentdetails), R.mipmap.ic_action_7);

                mHelpLiveo.addSeparator();
                mHelpLiveo.addSubHeader(getString(R.string.financial));
                mHelpLiveo.add(getString(R.string.duelist), R.mipmap.ic_action_5);
                mHelpLiveo.add(getString(R.string.todayscollection), R.mipmap.ic_action_2);

                // For the named school, the financial group stops after the two entries above, and
                // the misc group holds the principal, downloads, contact and about entries instead
                // of the ledger entries.
                if (!getString(R.string.school_name).equals("Modern Indian School")) {
                    mHelpLiveo.add(getString(R.string.trailbalance), R.mipmap.ic_action_7);
                    mHelpLiveo.add(getString(R.string.receiptpayment), R.mipmap.ic_action_4);
                    mHelpLiveo.add(getString(R.string.netpositionoffund), R.mipmap.ic_action_6);
                    mHelpLiveo.addSeparator();
                    mHelpLiveo.addSubHeader(getString(R.string.misc));
                    mHelpLiveo.add(getString(R.string.vendor), R.mipmap.ic_action_8);
                    mHelpLiveo.add(getString(R.string.subledger), R.mipmap.ic_action_9);
                    mHelpLiveo.add(getString(R.string.thismonthbill), R.mipmap.ic_action_10);
                    mHelpLiveo.add(getString(R.string.thismonthreceipt), R.mipmap.ic_action_11);
                } else {
                    mHelpLiveo.addSeparator();
                    mHelpLiveo.addSubHeader(getString(R.string.misc));
                    mHelpLiveo.add(getString(R.string.principalmessage), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
                    mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);
                    mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);
                }
            }
        } else {
            // Any user type other than "-S" and "-M" gets this layout, and onItemClick routes its
            // taps through the third switch.
            rlback.setBackgroundColor(actionbarcolor);
            mHelpLiveo = new HelpLiveo();
            mHelpLiveo.add(getString(R.string.dashboard), R.mipmap.sic_action_01);
            mHelpLiveo.addSubHeader(getString(R.string.Information));
            mHelpLiveo.add(getString(R.string.notice), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.calender), R.mipmap.sic_action_05);
            mHelpLiveo.add(getString(R.string.routine), R.mipmap.sic_action_06);
            //Class Routine is not offered for Modern Indian School
            if (!getString(R.string.school_name).equals("Modern Indian School")) {
                mHelpLiveo.add(getString(R.string.classroutine), R.mipmap.sic_action_07);

            }

            mHelpLiveo.addSeparator();
            mHelpLiveo.addSubHeader(getString(R.string.misc));
            if (!getString(R.string.school_name).equals("Modern Indian School")) {
                mHelpLiveo.add(getString(R.string.myhomework), R.mipmap.sic_action_02);

            }
            // Absentees appears here as in the management layouts, which the third switch in
            // onItemClick handles.
            mHelpLiveo.add(getString(R.string.absentees), R.mipmap.sic_action_06);
            mHelpLiveo.add(getString(R.string.principalmessage), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.downloads), R.mipmap.sic_action_02);
            mHelpLiveo.add(getString(R.string.contactus), R.mipmap.sic_action_06);

            mHelpLiveo.add(getString(R.string.aboutschool), R.mipmap.sic_action_07);
        }

        // set Header
        with(this)
                .startingPosition(0)
                .addAllHelpItem(mHelpLiveo.getHelp())
                .colorItemIcon(R.color.nliveo_transparent)

                .colorItemSelected(R.color.nliveo_blue_colorPrimary)
                .colorNameSubHeader(R.color.nliveo_blue_colorPrimary)
                .footerItem("A", R.drawable.mpathshala_power)
                .removeHeader()//removing photo
                .footerNameColor(R.color.black)
                .footerBackground(R.color.white)
                .setOnClickUser(onClickPhoto)
                .setOnPrepareOptionsMenu(onPrepare)
                .setOnClickFooter(onClickFooter)
                .build();

        // After build(), the user name, color, logo and header background are applied again,
        // whichever branch ran above.
        userName.setText(Utilities.username);
        userColorCode = getResources().getColor(R.color.usernamecolor);//setting user name color
        userName.setTextColor(userColorCode);
        // Reloads the stored user values when no login ID is held; this local DBHelper shadows the
        // mydb field.
        if (Utilities.loginuserid == null || Utilities.loginuserid.equals("")) {
            DBHelper mydb = new DBHelper(this);
            Utilities.getdatabasevalues(mydb);
        }
        if (userPhoto != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.logo);
            userPhoto.setMinimumWidth(450);
            userPhoto.setImageDrawable(drawable);
        }
        actionbarcolor = getResources().getColor(R.color.actionbarcolor);
        rlback.setBackgroundColor(actionbarcolor);

        // getCurrentPosition comes from NavigationLiveo. The toolbar elevation is 0 at position 2
        // and 15 elsewhere, the same rule onItemClick applies after each tap.
        int position = getCurrentPosition();
        setElevationToolBar(position != 2 ? 15 : 0);
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pInfo.versionCode;
            String version = pInfo.versionName;
            // Takes the first three characters of versionName plus versionCode: versionName
            // "2.1.4" with versionCode 17 shows "Version: 2.1.17". Because the catch is empty, any
            // exception here, including a versionName shorter than three characters, leaves the
            // footer text unchanged.
            mTitleFooter.setText("Version: " + version.substring(0, 3) + "." + versionNumber);
            mTitleFooter.setTextColor(getResources().getColor(R.color.grey));
        } catch (Throwable e) {
        }
        // Opens NotifyMessage on top when the launching intent's "AnotherActivity" string extra
        // equals "true". Calling equals on the literal means a missing extra gives false instead
        // of throwing.
        if ("true".equals(getIntent().getStringExtra("AnotherActivity"))) {
            startActivity(new Intent(this, NotifyMessage.class));
        }
    }

    /**
     * Chooses the fragment by the tapped entry's display name, not by its position, so each case
     * label must equal the text the entry was added with. A name with no matching case falls to
     * default, which shows MainFragment with that name. The chosen fragment replaces whatever is
     * in R.id.container.
     */
    @Override
    public void onItemClick(int position) {

        Fragment mFragment;
        // The position indexes mHelpLiveo, the list built in onInt.
        HelpItem mhlp = mHelpLiveo.get(position);
        String name = mhlp.getName();
        name.substring(0,4);

        // Any name starting with "About" is reduced to "About", so one case label covers that
        // entry whatever its full text; "About School" becomes "About". substring(0, 5) needs a
        // name of at least five characters.
        if(name.substring(0,5).equals("About"))
        {
            //make it About
            name = "About";
        }

        ActionBar actionBar = getSupportActionBar();
        FragmentManager mFragmentManager = getSupportFragmentManager();

        // The header name, color, logo and background are reapplied on every tap.
        userName.setText(Utilities.username);
        userColorCode = getResources().getColor(R.color.usernamecolor);//setting user name color
        userName.setTextColor(userColorCode);
        if (userPhoto != null) {
            Drawable drawable = getResources().getDrawable(R.drawable.logo);
            userPhoto.setMinimumWidth(450);
            userPhoto.setImageDrawable(drawable);
        }
        int actionbarcolor = getResources().getColor(R.color.actionbarcolor);
        rlback.setBackgroundColor(actionbarcolor);
        if (Utilities.logofilename == null) {
        }
        if (Utilities.username != null) {
            userName.setText(Utilities.username);
            userColorCode = getResources().getColor(R.color.usernamecolor);//setting user name color
            userName.setTextColor(userColorCode);
        }
        // A null or empty user type is written back as "-S" so the student switch below is used,
        // as the menu was built; this changes the shared Utilities value for later readers too.
        if(Utilities.usertype == null || Utilities.usertype.equals("")){
            Utilities.usertype = "-S";
        }
        // "-S" switch, matching the first drawer layout.
        if (Utilities.usertype.equals("-S")) {
            switch (name) {
                case "Dashboard":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Dashboard</font>"));
                    mFragment = DashBoard.newInstance("");
                    break;
                case "Notice":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                    mFragment = student_viewnotice.newInstance("");
                    break;
                case "Calendar":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Calendar</font>"));
                    // bsCalendar is the calendar preference read in onPrepare, default true when unset;
                    // true opens nepaliCalendar, false the Gregorian studentcalender.
                    if (bsCalendar) {
                        mFragment = nepaliCalendar.newInstance("");//NepaliCalendar Viewer
                    } else {
                        mFragment = studentcalender.newInstance("");//Gregorian Calender Viewer
                    }
                    break;
                case "Exam Routine":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Exam Routine</font>"));
                    mFragment = student_examroutine.newInstance("");
                    break;
                case "Class Routine":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Class Routine</font>"));
                    mFragment = student_days_for_clssroutine.newInstance("");
                    break;
                case "Bills":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">My Bills</font>"));
                    mFragment =student_bills.newInstance("");
                    break;
                case "Receipt":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">My Receipt</font>"));
                    mFragment =student_receipt.newInstance("");
                    break;
                case "Statement":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">My Statement</font>"));
                    mFragment =student_account.newInstance("");
                    break;
                case "Homework":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">My Home Work</font>"));
                    mFragment = student_homework.newInstance();
                    break;
                case "Attendance":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">My Attendance</font>"));
                    mFragment =student_attendance.newInstance("");
                    break;
                case "Progress Report":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Progress Report</font>"));
                    mFragment =student_result.newInstance("");
                    break;
                        case "Achievements":
                            actionBar.setTitle(Html.fromHtml("<font color=\"white\">Achievements</font>"));
                            mFragment =student_achievement.newInstance("");
                            break;

                case "Message To School/College":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Message to School/College</font>"));
                    mFragment =student_messagetoschool.newInstance("");
                    break;
               case "About":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">About School/College</font>"));
                    mFragment = student_aboutschool.newInstance("");
                    break;
                case "Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Principal Desk</font>"));
                    mFragment = PrincipalMessage.newInstance("");
                    break;
                case "Downloads":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Downloads</font>"));
                    mFragment = DownloadFragment.newInstance("");
                    break;
                case "Contact Us":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Contact Us</font>"));
                    mFragment = Contact_Us.newInstance("");
                    break;
                // Entries without a case, such as sub headers or unmatched labels, show
                // MainFragment with the entry's name.
                default:
                    mFragment = MainFragment.newInstance(mHelpLiveo.get(position).getName());
                    break;

            }
            // commit() schedules the replacement on the main thread rather than running it before
            // this method returns.
            if (mFragment != null)
                mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();

        } else if (Utilities.usertype.equals("-M")) {
            // The "-M" and third switches first clear the subtitle with an empty styled string;
            // the "-S" switch leaves any subtitle in place.
            actionBar.setSubtitle(Html.fromHtml("<font color=\"white\"></font>"));
            // Unlike the "-S" switch, Homework here opens the all-class homework fragment. This
            // switch also covers the management labels that the menu codes add in onInt.
            switch (name) {
                case "Dashboard":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Dashboard</font>"));
                    mFragment = DashBoard.newInstance("");
                    break;
                case "Student Details":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Student Details</font>"));
                    mFragment = mgmt_classsummary.newInstance("");
                    break;
                case "Due List":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Due List</font>"));
                    mFragment = mgmt_classsummary_duelist.newInstance("");
                    break;
                case "Absentees":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Absentees</font>"));
                    mFragment = Absentees_List.newInstance("");
                    break;
                case "Homework":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Home Work</font>"));
                    mFragment = student_homework_allclass.newInstance();
                    break;
                case "Class Routine":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Class Routine</font>"));
                    mFragment = student_days_for_clssroutine.newInstance("");
                    break;
                case "Exam Routine":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Exam Routine</font>"));
                    mFragment = student_examroutine.newInstance("");
                    break;
                case "Notice":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                    mFragment = student_viewnotice.newInstance("");
                    break;
                case "Calendar":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Calendar</font>"));
                    // The same preference-driven choice as in the "-S" switch: true opens
                    // nepaliCalendar, false studentcalender.
                    if (bsCalendar) {
                        mFragment = nepaliCalendar.newInstance("");//NepaliCalendar Viewer
                    } else {
                        mFragment = studentcalender.newInstance("");//Gregorian Calender Viewer
                    }
                    break;
                case "Today's Collection":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Today's Collection</font>"));
                     mFragment=mgmt_todayscollection.newInstance("");
                     break;
                case "Trail Balance":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Trail Balance</font>"));
                    mFragment = mgmt_trail.newInstance("");
                    break;
                case "Receipt & Payment":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Receipt & Payments</font>"));
                    mFragment=mgmt_collectionandpayments.newInstance("");
                    break;
                case "Fund Position":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Fund Position</font>"));
                    mFragment=mgmt_fundposition.newInstance("");
                    break;
                case "Vendor":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Vendor</font>"));
                    mFragment=mgmt_vendor.newInstance("");
                    break;
                case "Sub-Ledger":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Sub-Ledger</font>"));
                    mFragment=mgmt_subledger.newInstance("");
                    break;
                case "This Month Bill":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">This Month Bill</font>"));
                    mFragment=mgmt_thismonthbill.newInstance("");
                    break;
                case "This Month Receipt":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">This Month Receipt</font>"));
                    mFragment=mgmt_thismonthreceipt.newInstance("");
                    break;
                case "Contact Us":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Contact Us</font>"));
                    mFragment = Contact_Us.newInstance("");
                    break;
                case "Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Principal Desk</font>"));
                    mFragment = PrincipalMessage.newInstance("");
                    break;
                case "Downloads":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Downloads</font>"));
                    mFragment = DownloadFragment.newInstance("");
                    break;
                case "About":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">About School/College</font>"));
                    mFragment = student_aboutschool.newInstance("");
                    break;
                default:
                    mFragment = MainFragment.newInstance(mHelpLiveo.get(position).getName());
                    break;

            }
            if (mFragment != null)
                mFragmentManager.beginTransaction().replace(R.id.container, mFragment).commit();

        } else {
            // Third switch, for any other user type; it covers the labels the third drawer layout
            // adds.
            actionBar.setSubtitle(Html.fromHtml("<font color=\"white\"></font>"));
            switch (name) {
                case "Dashboard":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Dashboard</font>"));
                    mFragment = DashBoard.newInstance("");
                    break;
                case "Notice":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Notice</font>"));
                    mFragment = student_viewnotice.newInstance("");
                    break;
                case "Calendar":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Calendar</font>"));
                    if (bsCalendar) {
                        mFragment = nepaliCalendar.newInstance("");//NepaliCalendar Viewer
                    } else {
                        mFragment = studentcalender.newInstance("");//Gregorian Calender Viewer
                    }
                    break;
                case "Exam Routine":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Exam Routine</font>"));
                    mFragment = student_examroutine.newInstance("");
                    break;
                case "Class Routine":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Class Routine</font>"));
                    mFragment = student_days_for_clssroutine.newInstance("");
                    break;
                case "Homework":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Home Work</font>"));
                    mFragment = student_homework_allclass.newInstance();
                    break;
                case "Absentees":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Absentees List</font>"));
                    mFragment = Absentees_List.newInstance("");
                    break;
                case "Contact Us":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Contact Us</font>"));
                    mFragment = Contact_Us.newInstance("");
                    break;
                case "Principal Desk":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Principal Desk</font>"));
                    mFragment = PrincipalMessage.newInstance("");
                    break;
                case "Downloads":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">Downloads</font>"));
                    mFragment = DownloadFragment.newInstance("");
                    break;
                case "About":
                    actionBar.setTitle(Html.fromHtml("<font color=\"white\">About School/College</font>"));
                    mFragment = student_aboutschool.newInstance("");
                    break;
                default:
                    mFragment = MainFragment.newInstance(mHelpLiveo.get(position).getName());
                    break;

            }
            if (mFragment != null)
                mFragmentManager.beginTransaction()
                        .replace(R.id.container, mFragment)
                        .commit();
        }

        // Applied after the fragment commit, with the same rule as onInt: elevation 0 at position
        // 2, 15 elsewhere.
        setElevationToolBar(position != 2 ? 15 : 0);
    }

    /**
     * Parses a fixed date string and, when a fragment is given, marks that date with white text on
     * the red primary color. A parse failure is printed and leaves the calendar unchanged.
     */
    private void setdatafordates(CaldroidFragment caldroidFragment) {
        // A single M in the pattern accepts one- or two-digit months, so a zero-padded month still
        // parses.
        final SimpleDateFormat dateformat2 = new SimpleDateFormat("dd-M-yyyy");
        String strdate2 = "02-08-2015";
        try {
            Date greendate = dateformat2.parse(strdate2);
            if (caldroidFragment != null) {
                caldroidFragment.setTextColorForDate(R.color.white, greendate);
                caldroidFragment.setBackgroundDrawableForDate(getResources().getDrawable(R.color.nliveo_red_colorPrimary), greendate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
