/*
 * Drives the account screens against the school server that AppTest starts: reset password, change
 * password, logout and feedback. Each test builds screens with Robolectric, presses buttons, and
 * checks toasts, started activities and what the server received. Background requests are awaited
 * with waitUntil, and the failure tests redirect the app to a closed port to check that errors
 * surface.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.SignupActivity;
import com.valviren.m_pathshala.ui.activity.changepassword;
import com.valviren.m_pathshala.ui.activity.feedback;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Reset password, change password, logout and feedback. */
public class AccountTest extends AppTest {

    /** Picks the item in the options menu of the screen shown and returns the started activity. */
    private static <T extends Activity> T fromMenu(MainActivity main, int item, Class<T> expected) {
        // Clicking the item makes MainActivity start the next screen; getNextStartedActivity
        // consumes that intent.
        shadowOf(main).clickMenuItem(item);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The screen is built from the captured intent, so any extras MainActivity put in reach
        // it.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    private static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in and waits for the answer: the started MainActivity or the toasted error. */
    private static boolean logsIn(String password) {
        // Counted before submitting, so only a toast raised by this login attempt ends the wait.
        int toasts = ShadowToast.shownToastCount();
        LoginActivity login = submitLogin("Student", STUDENT, password);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
        // A started activity means success; a toast without one means the login was refused.
        return shadowOf(login).getNextStartedActivity() != null;
    }

    @Test
    public void resetLinkOpensResetScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.link_signup).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void resetGivesANewPassword() {
        SignupActivity reset = Robolectric.buildActivity(SignupActivity.class).setup().get();
        reset.findViewById(R.id.btnresetpassword).performClick();
        // An empty field is rejected on the spot, without a server round trip.
        assertTrue(ShadowToast.showedToast("Please Enter valid Name"));

        fill(reset, R.id.input_name, "9800000077");
        reset.findViewById(R.id.btnresetpassword).performClick();
        // A well-formed number that the server does not know as a login id.
        waitUntil(() -> ShadowToast.showedToast("Invalid user Id"));

        fill(reset, R.id.input_name, STUDENT);
        reset.findViewById(R.id.btnresetpassword).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("Your new password is "));
        // The new password is whatever follows the fixed prefix: "Your new password is abc" gives
        // "abc".
        String password = ShadowToast.getTextOfLatestToast().replace("Your new password is ", "");
        // After a successful reset the input field is cleared.
        assertEquals("", ((EditText) reset.findViewById(R.id.input_name)).getText().toString());

        // After the reset the old password no longer works and only the issued one does.
        assertFalse(logsIn(STUDENT_PWD));
        assertTrue(ShadowToast.showedToast("Invalid Login Id or Password"));
        assertTrue(logsIn(password));
    }

    @Test
    public void changePasswordFromTheMenu() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        changepassword change = fromMenu(main, R.id.change_password, changepassword.class);
        change.findViewById(R.id.btnresetpassword).performClick();
        assertTrue(ShadowToast.showedToast("Please Enter Password"));
        fill(change, R.id.newpassword, "fresh42");
        fill(change, R.id.confirmnewpassword, "fresh24");
        change.findViewById(R.id.btnresetpassword).performClick();
        assertTrue(ShadowToast.showedToast("Password Mismatch"));
        // A mismatch keeps the screen open.
        assertFalse(change.isFinishing());

        fill(change, R.id.confirmnewpassword, "fresh42");
        change.findViewById(R.id.btnresetpassword).performClick();
        // The screen finishes as soon as the request is sent; the success toast arrives later,
        // hence the wait.
        assertTrue(change.isFinishing());
        waitUntil(() -> ShadowToast.showedToast("Password changed successfully"));

        fromMenu(main, R.id.logout, LoginActivity.class);
        assertFalse(logsIn(STUDENT_PWD));
        assertTrue(logsIn("fresh42"));
    }

    @Test
    public void logoutForgetsTheLogin() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        fromMenu(main, R.id.logout, LoginActivity.class);
        assertNull(Utilities.usertype);
        assertEquals("", Utilities.loginuserid);
        assertEquals("", Utilities.userid);
        // The default is true, so this passes only if logout writes false under the key.
        assertFalse(context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getBoolean(context.getString(R.string.user_logged_in), true));
        // The next start of the app asks for the login again.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No started activity and no finishing means the login screen stays instead of skipping
        // ahead to MainActivity.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }

    @Test
    public void feedbackReachesTheSchool() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Riverside Academy");
        feedback form = fromMenu(main, R.id.feedback, feedback.class);
        form.findViewById(R.id.btnsend).performClick();
        assertTrue(ShadowToast.showedToast("Please enter email address"));
        fill(form, R.id.email, "parent@home.example");
        form.findViewById(R.id.btnsend).performClick();
        assertTrue(ShadowToast.showedToast("Please enter subject"));
        fill(form, R.id.messagetitle, "Bus timing");
        form.findViewById(R.id.btnsend).performClick();
        assertTrue(ShadowToast.showedToast("Please enter the comment or feedback"));
        settle();
        // settle gives any stray request time to arrive; an empty mailbox shows the three refused
        // sends never reached the server.
        assertTrue(school.mails().isEmpty());

        fill(form, R.id.message, "The bus comes too early.");
        form.findViewById(R.id.btnsend).performClick();
        waitUntil(() -> ShadowToast.showedToast("Email sent succesfuly"));
        assertTrue(form.isFinishing());
        List<Map<String, String>> mails = school.mails();
        assertEquals(1, mails.size());
        assertEquals("Bus timing", mails.get(0).get("title"));
        // The mail body gathers the sender's address, the logged-in student id and the message
        // text.
        assertContains(mails.get(0).get("msg"), "parent@home.example");
        assertContains(mails.get(0).get("msg"), STUDENT);
        assertContains(mails.get(0).get("msg"), "The bus comes too early.");
    }

    /** With the server out of reach, the button's request ends with its dialog closed and the error shown. */
    private static void failsVisibly(Activity screen, int button) {
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        System.setProperty("http.proxyPort", "1");
        screen.findViewById(button).performClick();
        // The latest dialog is the progress dialog opened by the click; the wait ends only once it
        // is closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertContains(ShadowToast.getTextOfLatestToast(), "Connection refused");
    }

    private static changepassword changeScreen(String password) {
        Utilities.loginuserid = STUDENT;
        // Sets the login statics directly instead of going through the login screen.
        Utilities.usertype = "-S";
        changepassword change = Robolectric.buildActivity(changepassword.class).setup().get();
        fill(change, R.id.newpassword, password);
        fill(change, R.id.confirmnewpassword, password);
        return change;
    }

    @Test
    public void newPasswordGoesInTheBodyNotTheAddress() {
        changeScreen("fresh42").findViewById(R.id.btnresetpassword).performClick();
        waitUntil(() -> ShadowToast.showedToast("Password changed successfully"));
        assertContains(school.requests().toString(), "/andchangepassword.php");
        // The whole request log is searched for the password, covering every path and query string
        // the server recorded.
        assertFalse(school.requests().toString().contains("fresh42"));
    }

    @Test
    public void failedResetShowsTheError() {
        SignupActivity reset = Robolectric.buildActivity(SignupActivity.class).setup().get();
        fill(reset, R.id.input_name, STUDENT);
        failsVisibly(reset, R.id.btnresetpassword);
    }

    @Test
    public void failedPasswordChangeShowsTheError() {
        failsVisibly(changeScreen("fresh42"), R.id.btnresetpassword);
    }

    @Test
    public void failedFeedbackShowsTheError() {
        feedback form = Robolectric.buildActivity(feedback.class).setup().get();
        fill(form, R.id.email, "parent@home.example");
        fill(form, R.id.messagetitle, "Bus timing");
        fill(form, R.id.message, "The bus comes too early.");
        failsVisibly(form, R.id.btnsend);
    }
}
