/*
 * Drives LoginActivity's form against the test server held in school, and checks what a login
 * leaves behind. That is the Utilities statics, the menu codes saved through DBHelper, the saved
 * contact that skips the form on the next start, and the requests the server received. The failure
 * cases are empty fields, a wrong password, no connection and a refused connection, and each
 * leaves the user on the login screen with no MainActivity started.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.fragment.student_viewnotice;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    @Test
    public void emptyLoginIdOrPasswordIsRefused() {
        // The empty id is tried first, then the empty password, and each is refused with its own
        // toast.
        LoginActivity login = submitLogin("Student", "", "x");
        assertTrue(ShadowToast.showedToast("Please Enter Login Id"));
        login = submitLogin("Student", STUDENT, "");
        assertTrue(ShadowToast.showedToast("Please Enter the password"));
        // Runs any posted work first, so a late start of MainActivity would be caught here.
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity login = submitLogin("Student", STUDENT, "wrong");
        // The toast text comes from the server's reply, so the test waits for it: the request
        // completes asynchronously.
        waitUntil(() -> ShadowToast.showedToast("Invalid Login Id or Password"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // The login button is enabled again, so the user can retry.
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void studentLogsInPicksSchoolAndReachesNotice() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Riverside Academy");
        // The user type and ids come from the student login reply; userid and regno come from the
        // picked school.
        assertEquals("-S", Utilities.usertype);
        assertEquals("1001", Utilities.anduserid);
        assertEquals("www.school.example", Utilities.websiteaddress);
        assertEquals(STUDENT, Utilities.loginuserid);
        assertEquals("RSA", Utilities.userid);
        assertEquals("RSA-0117", Utilities.regno);
        waitUntil(() -> shown(main) instanceof student_viewnotice);
        assertContains(texts(waitForRows(main, R.id.list)), "Library Book");
    }

    @Test
    public void managementLoginKeepsItsMenuCodes() {
        login("Management", MANAGER, MANAGER_PWD);
        assertEquals("-M", Utilities.usertype);
        assertEquals("2001", Utilities.anduserid);
        assertEquals("www.school.example", Utilities.websiteaddress);
        // The management reply carries its menu codes as one comma-separated string.
        assertEquals("7,8,9,10,11,12,13,14,15,16", Utilities.MenuList);
        // The codes are saved too, for the next start of the drawer.
        Utilities.MenuList = "";
        // MenuList is cleared and then reloaded through DBHelper, so the codes can only come from
        // what the login saved.
        Utilities.getmenuList(new DBHelper(context));
        assertEquals("7,8,9,10,11,12,13,14,15,16", Utilities.MenuList);
    }

    @Test
    public void offlineLoginScreenDisablesLogin() {
        offline();
        // A login screen built while offline disables its button and shows the no-connection
        // dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        assertContains(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), "No Internet Connection");
    }

    @Test
    public void savedContactKeepsTheUserLoggedIn() {
        login("Student", STUDENT, STUDENT_PWD);
        // Before a school is picked nothing is saved: a new login screen stays.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        loginAndPick("Student", STUDENT, STUDENT_PWD, "Hillview Secondary School");
        // As after a restart of the app: the statics are gone, the saved contact is not.
        Utilities.usertype = null;
        Utilities.userid = "";
        Utilities.regno = "";
        Utilities.loginuserid = "";
        // The new login screen finds the saved contact, starts MainActivity and finishes itself,
        // after restoring the picked school's statics.
        again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("-S", Utilities.usertype);
        assertEquals("HVS", Utilities.userid);
        assertEquals("HVS-0042", Utilities.regno);
        assertEquals(STUDENT, Utilities.loginuserid);
    }

    @Test
    public void passwordGoesInTheBodyNotTheAddress() {
        login("Student", STUDENT, STUDENT_PWD);
        login("Management", MANAGER, MANAGER_PWD);
        // The request log of the test server, as text; it holds both paths and any query strings.
        String asked = school.requests().toString();
        assertContains(asked, "/andloginstudents.php");
        assertContains(asked, "/andloginmanagement.php");
        // Neither password appears in any request line, so both logins sent it in the body.
        assertFalse(asked, asked.contains(STUDENT_PWD) || asked.contains(MANAGER_PWD));
    }

    @Test
    public void unreachableServerClosesTheDialogAndSaysSo() {
        // Port 1 on the local host refuses the connection.
        Utilities.mpathshalapath = "http://127.0.0.1:1";
        LoginActivity login = submitLogin("Student", STUDENT, STUDENT_PWD);
        // The progress dialog is taken right after submit, while the request is still running.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        // The toast carries the connection error's message.
        assertContains(ShadowToast.getTextOfLatestToast(), "Connection refused");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
