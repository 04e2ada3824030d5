/*
 * Drives the app's push handling under Robolectric. push() feeds an Intent carrying title and body
 * extras into MyFirebaseMessagingService, then reads back every notification held by the shadow
 * NotificationManager. Each test first puts an activity in a known state (login screen resumed,
 * dashboard after login, or everything stopped). It then pushes and checks the posted
 * notification, the dialog dialogOn finds, and the activity a tap would start, read from the saved
 * Intent of the content PendingIntent. The tests assert MPathshalaApplication.isActivityVisible()
 * before pushing, so each case starts from a known visibility.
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
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.TextView;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.valviren.m_pathshala.ui.activity.NotifyMessage;
import com.valviren.m_pathshala.ui.fragment.DashBoard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** A push message arriving while the app is on screen and while it is in the background. */
public class PushTest extends AppTest {

    /** Delivers a push as the messaging service gets it and returns the notifications posted. */
    private List<Notification> push(String title, String body) {
        // The message travels as plain Intent extras under the keys title and body; the last test
        // adds an image extra the same way.
        Intent message = new Intent().putExtra("title", title).putExtra("body", body);
        // Flags 0 and start id 1 run onStartCommand once on a freshly built service, so separate
        // push() calls never share a service instance.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        settle();
        // getAllNotifications returns everything posted so far in this test, not only the latest,
        // so callers count the list and index into it.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    /**
     * The Intent wrapped in the notification's content PendingIntent is what a user tap would
     * launch, so tests read its component and extras.
     */
    private static Intent tapTarget(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /** The texts of the last dialog shown on this activity. */
    private static String dialogOn(Activity activity) {
        // Stays empty when no showing dialog belongs to the activity; when several do, a later
        // entry in the shown list overwrites an earlier one.
        String shown = "";
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            // A dialog's context may be a wrapper around the activity, so the loop peels base
            // contexts until it reaches it; the identity check stops there because an Activity is
            // itself a ContextWrapper and would otherwise be unwrapped past.
            while (owner instanceof ContextWrapper && owner != activity) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (owner == activity && dialog.isShowing()) {
                shown = texts(dialog.getWindow().getDecorView());
            }
        }
        return shown;
    }

    @Test
    public void pushOnTheLoginScreenShowsNotificationAndDialog() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // setup() takes the activity through resume, so the visible flag must already be true
        // before the push.
        assertTrue(MPathshalaApplication.isActivityVisible());
        List<Notification> posted = push("Holiday", "School closed on Friday.");
        assertEquals(1, posted.size());
        assertEquals("Holiday", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("School closed on Friday.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertContains(dialogOn(login), "Holiday");
        assertContains(dialogOn(login), "School closed on Friday.");

        // Not logged in: the tap opens the login screen, which shows the message again.
        Intent tap = tapTarget(posted.get(0));
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        // Launching the login screen with the tapped Intent hands it the message extras, which is
        // how it can show the dialog a second time.
        LoginActivity tapped = Robolectric.buildActivity(LoginActivity.class, tap).setup().get();
        assertContains(dialogOn(tapped), "School closed on Friday.");
    }

    @Test
    public void pushOnTheDashboardShowsDialogAndSnackbar() {
        MainActivity main = loginAndPick("Student", STUDENT, STUDENT_PWD, "Riverside Academy");
        open(main, "Dashboard");
        assertTrue(shown(main) instanceof DashBoard);
        List<Notification> posted = push("Exam", "Results are out.");
        assertContains(dialogOn(main), "Results are out.");
        assertContains(texts(main.getWindow().getDecorView()), "New Notice Received.");
        // Logged in: the tap opens the drawer screen.
        assertEquals(MainActivity.class.getName(), tapTarget(posted.get(0)).getComponent().getClassName());
    }

    @Test
    public void pushInTheBackgroundOpensTheMessage() {
        // Pausing and then stopping the only activity is what clears the visible flag asserted on
        // the next line.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop();
        assertFalse(MPathshalaApplication.isActivityVisible());
        List<Notification> posted = push("Fees", "Fees are due on the 5th.");
        assertEquals(1, posted.size());
        // In this background case the notification title holds the message body, not the pushed
        // title.
        assertEquals("Fees are due on the 5th.", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = tapTarget(posted.get(0));
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The extra is compared as the string "true", so a boolean extra would read back as null
        // here.
        assertEquals("true", tap.getStringExtra("AnotherActivity"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // MainActivity, built with that extra, starts the message screen during setup; the shadow
        // records the start instead of running it, so the test launches NotifyMessage itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("no message screen opened", next);
        assertEquals(NotifyMessage.class.getName(), next.getComponent().getClassName());
        NotifyMessage shownMessage = Robolectric.buildActivity(NotifyMessage.class, next).setup().get();
        assertEquals("Fees are due on the 5th.",
                ((TextView) shownMessage.findViewById(R.id.notificationmsg)).getText().toString());
    }

    @Test
    public void pushOnScreenCarriesNoPictureOfAnEarlierMessage() throws Exception {
        // The path is relative to the directory the tests run from; these bytes are served as the
        // notification picture.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        // Port 0 lets the OS pick a free loopback port, which is read back below through
        // getAddress().
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every request path gets the same 200 response with the PNG body, so the file name in the
        // URL does not matter.
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        images.start();
        try {
            // The screen is paused for the first push so that push counts as arriving in the
            // background; resume() below brings the screen back before the second.
            ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup().pause();
            Intent withImage = new Intent().putExtra("title", "Sports").putExtra("body", "Sports day photos.")
                    .putExtra("image", "http://127.0.0.1:" + images.getAddress().getPort() + "/sports.png");
            // get() keeps the service instance so the second message can go to the same object.
            MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class, withImage)
                    .create().startCommand(0, 1).get();
            screen.resume();
            // Start id 2 on the same instance: a picture left over from the image message would
            // show up on this on-screen notification.
            service.onStartCommand(new Intent().putExtra("title", "Holiday").putExtra("body", "School closed on Friday."), 0, 2);
            settle();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (Notification posted : shadowOf(manager).getAllNotifications()) {
                // Background notifications carry the body as their title, as the previous test
                // shows, so matching the sports body picks out the first push; only that one may
                // hold EXTRA_PICTURE.
                boolean background = "Sports day photos.".equals(posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
                assertEquals(background, posted.extras.get(Notification.EXTRA_PICTURE) != null);
            }
            // Checked after the loop, so it also proves the loop saw both notifications, one per
            // push.
            assertEquals(2, shadowOf(manager).getAllNotifications().size());
        } finally {
            images.stop(0);
        }
    }
}
