package com.valviren.m_pathshala;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.valviren.m_pathshala.ui.activity.feedback;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The values shared by all screens (the login, the selected school and the item picked on one
 * screen for the next) and the helpers they all use.
 */
public class Utilities {

    // Server base, with no trailing slash; every page path is appended to it.
    public static String mpathshalapath = "http://localhost:8080";

    public static String packageName = "";
    // The selected school's companyinitial; "" means no school has been selected.
    public static String userid = "";
    // The selected school's name; null means it has not been loaded yet.
    public static String username = null;
    public static String regno = "";
    // "-S" student, "-M" management, "-T"; null or empty is treated as "-S" by MainActivity.
    public static String usertype = null;
    public static String loginuserid = "";
    public static String anduserid = "";
    public static String websiteaddress = "";
    public static String logofilename = null;
    public static String companyaddress = "";
    public static String email = "";
    // Menu codes separated by ",", sent with a management login.
    public static String MenuList = "";
    // Values a screen picks (a class, a bill code, a notice) for the screen it opens next.
    public static String strempty1 = "";
    public static String strempty2 = "";
    // The last push message, shown by NotifyMessage.
    public static String strnotificationmsg = "";
    public static JSONObject JsonObj = null;
    // Event dates and colours as "yyyy-MM-dd|#colour", one after another.
    public static String AllEventList = "";

    public static boolean haveNetworkConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Shows the "No Internet Connection" dialog on the activity. Returns true when it was shown,
     * so the caller stops what needed the connection.
     */
    public boolean showNoInternetDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("No Internet Connection")
                .setMessage("A working internet connection is required to use this app. Please try again when you have a working internet connection.")
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
        return true;
    }

    /**
     * The last reply cached in the table, or an empty object when there is none.
     */
    public static JSONObject setJSON(Context context, String table) {
        return readJSON(context, "select responsetext from " + table);
    }

    /**
     * The last reply cached in the table for this Loginid, or an empty object when there is none.
     */
    public static JSONObject setJSON(Context context, String table, String loginId) {
        return readJSON(context, "select responsetext from " + table + " where Loginid = ?", loginId);
    }

    /**
     * The last reply cached in the table for the two values of the two named columns, or an empty
     * object when there is none.
     */
    public static JSONObject setJSON(Context context, String table, String loginColumn, String classColumn, String[] values) {
        return readJSON(context, "select responsetext from " + table + " where " + loginColumn + " = ? and "
                + classColumn + " = ?", values);
    }

    // Never null: a missing table, a missing row or text that does not parse gives an empty object.
    private static JSONObject readJSON(Context context, String sql, String... args) {
        JSONObject json = new JSONObject();
        DBHelper mydb = new DBHelper(context);
        try {
            Cursor c = mydb.getReadableDatabase().rawQuery(sql, args);
            String responsetext = c.moveToLast() ? c.getString(0) : null;
            c.close();
            if (responsetext != null) {
                json = new JSONObject(responsetext);
            }
        } catch (Exception e) {
        }
        mydb.close();
        return json;
    }

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date stringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the weekday name ([0], e.g. "Saturday") and the long date ([1], e.g. "May 12, 2018"),
     * or null when the text does not match the pattern. Without an hour field, "mm" in the pattern
     * is read as the month.
     */
    public static String[] stringToDateinformat(String text, String pattern) {
        try {
            if (!pattern.matches(".*[HhKk].*")) {
                pattern = pattern.replace("mm", "MM");
            }
            Date date = new SimpleDateFormat(pattern).parse(text);
            return new String[]{new SimpleDateFormat("EEEE").format(date),
                    new SimpleDateFormat("MMMM dd, yyyy").format(date)};
        } catch (Exception e) {
            return null;
        }
    }

    public static String readStream(InputStream in) throws IOException {
        Reader reader = new InputStreamReader(in, "UTF-8");
        StringBuilder text = new StringBuilder();
        char[] buffer = new char[4096];
        int n;
        while ((n = reader.read(buffer)) != -1) {
            text.append(buffer, 0, n);
        }
        reader.close();
        return text.toString();
    }

    /**
     * Restores the saved login from the contacts table. With no saved contact the values are left
     * as they are.
     */
    public static void getdatabasevalues(DBHelper mydb) {
        Cursor c = mydb.getData(0);
        try {
            if (c.moveToFirst()) {
                usertype = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_USERTYPE));
                userid = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_USERID));
                regno = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_REGNO));
                username = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_USERNAME));
                logofilename = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_LOGOFILENAME));
                companyaddress = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_COMPANYADDRESS));
                email = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_EMAIL));
                anduserid = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_ANDUSERID));
                loginuserid = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_LOGINUSERID));
                websiteaddress = c.getString(c.getColumnIndex(DBHelper.CONTACTS_COLUMN_WEBSITEADDRESS));
            }
        } finally {
            c.close();
        }
    }

    /**
     * Reads the saved menu codes into MenuList; it is left as it is when none are saved.
     */
    public static void getmenuList(DBHelper mydb) {
        try {
            Cursor c = mydb.getData();
            if (c.moveToLast() && c.getString(c.getColumnIndex("MenuList")) != null) {
                MenuList = c.getString(c.getColumnIndex("MenuList"));
            }
            c.close();
        } catch (Exception e) {
        }
    }

    /**
     * Handles the items of R.menu.menu for the screens that hand their option items here.
     */
    public void menuTask(MenuItem item, Activity activity, Context context) {
        switch (item.getItemId()) {
            case R.id.change_password:
                activity.startActivity(new Intent(activity, changepassword.class));
                break;
            case R.id.logout:
                logout(context);
                activity.startActivity(new Intent(activity, LoginActivity.class));
                break;
            case R.id.bs_calendar:
                // The choice MainActivity reads when Calendar is opened: true = Nepali calendar.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                String key = context.getString(R.string.bs_calendar);
                boolean bsCalendar = !preferences.getBoolean(key, true);
                preferences.edit().putBoolean(key, bsCalendar).commit();
                item.setChecked(bsCalendar);
                break;
            case R.id.feedback:
                activity.startActivity(new Intent(activity, feedback.class));
                break;
            default:
                break;
        }
    }

    /**
     * Forgets the login: the saved contact, the shared values and the logged-in flag. It starts no
     * activity, and calling it again does no harm.
     */
    public static void logout(Context context) {
        new DBHelper(context).deleteAllContact();
        SharedPreferences sharedPref = context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(context.getString(R.string.user_logged_in), false).commit();
        userid = "";
        username = null;
        regno = "";
        usertype = null;
        loginuserid = "";
        anduserid = "";
        websiteaddress = "";
        logofilename = null;
        companyaddress = "";
        email = "";
        MenuList = "";
        strempty1 = "";
        strempty2 = "";
        JsonObj = null;
    }

    /**
     * Animates the view's height from its current height to targetHeight over duration ms. A
     * WRAP_CONTENT target grows to the measured height of the content.
     */
    public static void expand(final View v, int duration, final int targetHeight) {
        int endHeight = targetHeight;
        if (targetHeight < 0) {
            v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            endHeight = v.getMeasuredHeight();
        }
        ValueAnimator animator = ValueAnimator.ofInt(v.getHeight(), endHeight);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                v.getLayoutParams().height = targetHeight;
                v.requestLayout();
            }
        });
        animator.start();
    }
}
