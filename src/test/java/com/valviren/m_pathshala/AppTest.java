/*
 * Base for the app's Robolectric tests. Before each test it starts a SchoolServer, points the
 * app's base path and the HTTP proxy settings at it, and clears the login statics; after each test
 * it stops the server. The helpers then act as a user would: they log in, pick a school, open
 * drawer items and swipe to refresh. Waits alternate idling the main looper with short sleeps, so
 * background tasks can post their results.
 */
package com.valviren.m_pathshala;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mpathshala.Model.HelpItem;
import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import schoolserver.SchoolServer;

/** Starts the school server replacement for each test and drives the app as a person would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Login ids and passwords the tests use for a student and a manager account.
     */
    protected static final String STUDENT = "9841000001";
    protected static final String STUDENT_PWD = "student123";
    protected static final String MANAGER = "9841000002";
    protected static final String MANAGER_PWD = "manage123";

    protected SchoolServer school;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The port is read back from school.port() instead of being fixed.
        school = SchoolServer.start(0);
        Utilities.mpathshalapath = "http://127.0.0.1:" + school.port();
        // With the proxy set to the server, plain HTTP requests reach it whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(school.port()));
        // The statics outlive an activity, as they do in the app's process: each test starts logged out.
        Utilities.logout(context);
        // Reset here by hand, so a value left by an earlier test in the same process cannot reach
        // the next one.
        Utilities.packageName = "";
        Utilities.strnotificationmsg = "";
        Utilities.AllEventList = "";
    }

    @After
    public void stopServer() {
        school.stop();
    }

    /** Runs the main looper until the condition holds, letting the app's background tasks finish. */
    protected static void waitUntil(Callable<Boolean> condition) {
        try {
            // 200 rounds of 25 ms sleep each, so the wait is at least five seconds, plus the time
            // spent idling, before fail ends the test.
            for (int i = 0; i < 200; i++) {
                // Idling runs the work posted to the main thread, such as an AsyncTask's
                // onPostExecute.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(25);
            }
        } catch (Exception e) {
            // Any exception from the condition fails the test, wrapped as an AssertionError.
            throw new AssertionError(e);
        }
        fail("condition not reached");
    }

    protected static void settle() {
        // A fixed 20 rounds of idling and 25 ms sleeps, about half a second, for cases where there
        // is no condition to wait on.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void offline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Fills the login screen and presses Login; returns the login screen. */
    protected static LoginActivity submitLogin(String type, String loginId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(loginId);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        ((Spinner) login.findViewById(R.id.spinner1)).setSelection(type.equals("Management") ? 1 : 0);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs in and opens the screen LoginActivity starts: MainActivity with the Dashboard. */
    protected static MainActivity login(String type, String loginId, String password) {
        final LoginActivity login = submitLogin(type, loginId, password);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Logs in and picks the school named on the Dashboard (which then opens Notice). */
    protected static MainActivity loginAndPick(String type, String loginId, String password, String schoolName) {
        MainActivity main = login(type, loginId, password);
        pick(main, schoolName);
        return main;
    }

    protected static void pick(MainActivity main, String schoolName) {
        ListView list = waitForRows(main, R.id.list);
        int position = find(list, schoolName);
        // getChildAt needs laid-out children, which waitForRows provides by measuring and laying
        // out the list.
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** What a swipe down on the screen does: its refresh listener runs. */
    protected static void swipeRefresh(android.app.Activity activity) throws Exception {
        // The listener is read from SwipeRefreshLayout's private field by reflection and called
        // directly, in place of a touch gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swiperefresh))).onRefresh();
    }

    /** Taps the drawer item with the given label. */
    protected static void open(MainActivity main, String label) {
        ListView drawer = (ListView) main.findViewById(R.id.nliveo_list);
        ListAdapter adapter = drawer.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Drawer rows are HelpItem objects, matched on their name.
            if (label.equals(((HelpItem) adapter.getItem(i)).getName())) {
                // A null view is enough because only the position and id are used to choose the
                // item.
                drawer.performItemClick(null, i, i);
                settle();
                return;
            }
        }
        fail("no drawer item " + label);
    }

    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the list with this id in the activity shows rows and lays them out. */
    protected static ListView waitForRows(final android.app.Activity activity, final int id) {
        waitUntil(() -> {
            ListView list = (ListView) activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        ListView list = (ListView) activity.findViewById(id);
        // An exact 1080 by 4000 size gives the list room to create child views for its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** All texts of a list's rows, one string. */
    protected static String texts(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row view for each position.
            all.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    protected static String texts(View view) {
        if (view instanceof TextView) {
            // The trailing space keeps the texts of neighbouring views apart.
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        // Views that are neither a TextView nor a ViewGroup add nothing.
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }

    protected static int find(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // The failure message lists every row's text, to show what was on screen.
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    protected static void assertContains(String whole, String part) {
        assertTrue("expected \"" + part + "\" in: " + whole, whole.contains(part));
    }
}
