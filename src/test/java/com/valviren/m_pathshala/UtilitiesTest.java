/*
 * Robolectric tests for Utilities' helpers: the JSON replies cached through DBHelper, date
 * parsing, the shared options menu, the saved login and the network check. Most tests set up state
 * with DBHelper inserts or a built activity, then read it back through Utilities' static methods
 * or fields. The context, loginAndPick, offline, assertContains and the STUDENT constants come
 * from AppTest. Utilities keeps the login in static fields that outlive a single call, so the
 * login test clears them before it checks that they are reloaded.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.valviren.m_pathshala.ui.activity.feedback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;

public class UtilitiesTest extends AppTest {

    /**
     * Wraps text as the only title in a one-element "android" array, the shape that title() reads
     * back; reply("x") gives {"android":[{"title":"x"}]}. The text is spliced in as it is, so it
     * must hold no quote or backslash.
     */
    private String reply(String text) {
        return "{\"android\":[{\"title\":\"" + text + "\"}]}";
    }

    /**
     * Throws if the object has no "android" array, so call it only on replies that are expected to
     * be non-empty.
     */
    private static String title(JSONObject json) throws Exception {
        return json.getJSONArray("android").getJSONObject(0).getString("title");
    }

    /** The menu of R.menu.menu as the fragments inflate it, on the given activity. */
    private static Menu menu(Activity activity) {
        // A PopupMenu with a throwaway anchor view inflates the menu resource without going
        // through the activity's own options menu.
        PopupMenu popup = new PopupMenu(activity, new View(activity));
        popup.getMenuInflater().inflate(R.menu.menu, popup.getMenu());
        return popup.getMenu();
    }

    /**
     * findItem returns null for an id that R.menu.menu lacks. Each tap uses a fresh Utilities, so
     * no instance state carries from one tap to the next.
     */
    private static void tap(Activity activity, Menu menu, int id) {
        new Utilities().menuTask(menu.findItem(id), activity, activity.getApplicationContext());
    }

    /**
     * Two inserts under the same key check that the later row wins. The other rows check that keys
     * by table, by table and login, and by table and two column values stay apart.
     */
    @Test
    public void setJSONReturnsTheNewestReplyCachedForTheKey() throws Exception {
        DBHelper db = new DBHelper(context);
        db.insertJsonText(reply("old calendar"), "Calendar");
        db.insertJsonText(reply("new calendar"), "Calendar");
        assertEquals("new calendar", title(Utilities.setJSON(context, "Calendar")));

        db.insertJsonText(reply("old 117"), "Notice", "RSA-0117");
        db.insertJsonText(reply("new 117"), "Notice", "RSA-0117");
        db.insertJsonText(reply("of 118"), "Notice", "RSA-0118");
        assertEquals("new 117", title(Utilities.setJSON(context, "Notice", "RSA-0117")));
        assertEquals("of 118", title(Utilities.setJSON(context, "Notice", "RSA-0118")));

        db.insertJsonText(reply("RSA 5 old"), "mStudentDueList", "RSA", "Class 5");
        db.insertJsonText(reply("RSA 5 new"), "mStudentDueList", "RSA", "Class 5");
        db.insertJsonText(reply("RSA 4"), "mStudentDueList", "RSA", "Class 4");
        db.insertJsonText(reply("HVS 5"), "mStudentDueList", "HVS", "Class 5");
        // This form names the two columns, Loginid and Class, and matches the array's values to
        // them in order, so RSA/Class 5 and HVS/Class 5 resolve to different rows.
        assertEquals("RSA 5 new", title(Utilities.setJSON(context, "mStudentDueList", "Loginid", "Class",
                new String[]{"RSA", "Class 5"})));
        assertEquals("RSA 4", title(Utilities.setJSON(context, "mStudentDueList", "Loginid", "Class",
                new String[]{"RSA", "Class 4"})));
        assertEquals("HVS 5", title(Utilities.setJSON(context, "mStudentDueList", "Loginid", "Class",
                new String[]{"HVS", "Class 5"})));
    }

    /**
     * Each case gives an object of length 0 rather than null or an exception: an empty table,
     * another login's key, an unmatched class, a table that does not exist, and a cached reply
     * that isn't JSON.
     */
    @Test
    public void setJSONGivesAnEmptyObjectWhenNothingUsableIsCached() {
        DBHelper db = new DBHelper(context);
        assertEquals(0, Utilities.setJSON(context, "Calendar").length());
        db.insertJsonText(reply("of 117"), "Notice", "RSA-0117");
        db.insertJsonText(reply("RSA 5"), "mStudentDueList", "RSA", "Class 5");
        assertEquals(0, Utilities.setJSON(context, "Notice", "HVS-0042").length());
        assertEquals(0, Utilities.setJSON(context, "mStudentDueList", "Loginid", "Class",
                new String[]{"RSA", "Class 4"}).length());
        // "download" is not created by DBHelper.onCreate.
        assertEquals(0, Utilities.setJSON(context, "download").length());
        assertEquals(0, Utilities.setJSON(context, "download", "RSA-0117").length());
        // Stored text that isn't JSON is still cached, but it yields an empty object when read
        // back.
        db.insertJsonText("<html>Server error</html>", "ExamRoutine", "RSA-0117");
        assertEquals(0, Utilities.setJSON(context, "ExamRoutine", "RSA-0117").length());
    }

    @Test
    public void datesAreParsedOrNull() {
        Calendar c = Calendar.getInstance();
        // HH reads 14 as the hour of a 24-hour clock, and mm reads 30 as the minutes.
        c.setTime(Utilities.stringToDate("2018-05-12 14:30:05", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(2018, c.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, c.get(Calendar.MONTH));
        assertEquals(12, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(30, c.get(Calendar.MINUTE));
        // student_viewnotice hands it Date.toString() outside any try.
        assertNull(Utilities.stringToDate(new Date().toString(), "yyyy-MM-dd HH:mm:ss"));

        // The callers' lower-case "mm" means the month.
        for (String[] in : new String[][]{{"2018-05-12", "yyyy-mm-dd"}, {"12-05-2018", "dd-mm-yyyy"},
                {"12/05/2018", "dd/MM/yyyy"}}) {
            // out[0] is the weekday and out[1] holds the long form of the date. 12 May 2018 was a
            // Saturday, so all three patterns must agree on day, month and year.
            String[] out = Utilities.stringToDateinformat(in[0], in[1]);
            assertEquals(in[0], "Saturday", out[0]);
            assertContains(out[1], "May 12, 2018");
        }
        // student_homework passes dd-MM-yyyy text with a dd/MM/yyyy pattern and expects a failure.
        assertNull(Utilities.stringToDateinformat("12-05-2018", "dd/MM/yyyy"));
    }

    /**
     * Uses LoginActivity so that no saved login is needed to host the menu.
     */
    @Test
    public void menuOpensScreensAndFlipsTheCalendarChoice() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Menu menu = menu(activity);
        // getNextStartedActivity removes the start it returns, so the feedback check sees only the
        // start from its own tap.
        tap(activity, menu, R.id.change_password);
        assertEquals(changepassword.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tap(activity, menu, R.id.feedback);
        assertEquals(feedback.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // MainActivity reads this preference (default true = Nepali calendar) to pick the calendar.
        String key = context.getString(R.string.bs_calendar);
        MenuItem bs = menu.findItem(R.id.bs_calendar);
        // The first tap, from the default of true, stores false and unchecks the item. The second
        // tap restores both. Each read uses the opposite default, which proves the value was
        // written.
        tap(activity, menu, R.id.bs_calendar);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true));
        assertFalse(bs.isChecked());
        tap(activity, menu, R.id.bs_calendar);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false));
        assertTrue(bs.isChecked());
        // The two calendar taps start no activity, and the earlier checks have already emptied the
        // queue of started activities.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedLoginIsRestoredAndLogoutForgetsIt() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Riverside Academy");
        // The row DashBoard saved on the pick is read back into the same fields.
        Utilities.userid = "";
        Utilities.regno = "";
        Utilities.usertype = null;
        Utilities.username = null;
        Utilities.loginuserid = "";
        Utilities.email = "";
        Utilities.getdatabasevalues(new DBHelper(context));
        assertEquals("RSA", Utilities.userid);
        assertEquals("RSA-0117", Utilities.regno);
        assertEquals("-S", Utilities.usertype);
        assertEquals("RIVERSIDE ACADEMY", Utilities.username);
        assertEquals(STUDENT, Utilities.loginuserid);
        assertEquals("info@riverside.example", Utilities.email);

        // Logout starts LoginActivity, deletes every DBHelper row, clears userid and writes false
        // to the logged-in flag. The read uses a default of true, so it fails unless false was
        // stored.
        tap(main, menu(main), R.id.logout);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, new DBHelper(context).numberOfRows());
        assertEquals("", Utilities.userid);
        assertFalse(context.getSharedPreferences(context.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE).getBoolean(context.getString(R.string.user_logged_in), true));
        // DashBoard logs out once per placeholder school in its loop.
        Utilities.logout(context);
        // Logging out again with nothing saved leaves the fields cleared and does not throw.
        assertEquals("", Utilities.userid);

        // With no saved contact the fields stay as they are.
        Utilities.userid = "HVS";
        // After logout no row is left, so these values must survive getdatabasevalues unchanged.
        Utilities.loginuserid = "9841000009";
        Utilities.getdatabasevalues(new DBHelper(context));
        assertEquals("HVS", Utilities.userid);
        assertEquals("9841000009", Utilities.loginuserid);
    }

    @Test
    public void offlineShowsTheNoInternetDialog() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test context counts as connected until AppTest's offline() is called.
        assertTrue(Utilities.haveNetworkConnection(context));
        offline();
        assertFalse(Utilities.haveNetworkConnection(activity.getApplicationContext()));
        // While offline the call returns true and shows an alert. Its standard message view holds
        // the text checked below.
        assertTrue(new Utilities().showNoInternetDialog(activity));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertContains(((TextView) dialog.findViewById(android.R.id.message)).getText().toString(),
                "internet connection is required");
    }

    @Test
    public void getDataByLoginReadsOnlyThatLoginsRows() {
        DBHelper db = new DBHelper(context);
        db.insertJsonText(reply("of 117"), "Notice", "RSA-0117");
        db.insertJsonText(reply("of 118"), "Notice", "RSA-0118");
        // Two logins share the Notice table, so a count of 1 rather than 2 shows that getData
        // filters by login.
        Cursor c = db.getData("Notice", "RSA-0118");
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void deleteByLoginRemovesOnlyThatLoginsRows() throws Exception {
        DBHelper db = new DBHelper(context);
        db.insertJsonText(reply("of 117"), "Notice", "RSA-0117");
        db.insertJsonText(reply("of 118"), "Notice", "RSA-0118");
        // deleteJsonText returns a boxed Integer count of removed rows. The 0118 row must survive
        // the delete.
        assertEquals(Integer.valueOf(1), db.deleteJsonText("RSA-0117", "Notice"));
        assertEquals(0, Utilities.setJSON(context, "Notice", "RSA-0117").length());
        assertEquals("of 118", title(Utilities.setJSON(context, "Notice", "RSA-0118")));
    }
}
