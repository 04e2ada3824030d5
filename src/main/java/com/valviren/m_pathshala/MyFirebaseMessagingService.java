/*
 * Turns each incoming Firebase Cloud Messaging message into a notification. When
 * MPathshalaApplication reports a visible activity, it reads title, body and image from the data
 * payload and sends a local NEW_NOTICE_ACTION broadcast with the title and body. It then posts a
 * notification under a random id that opens MainActivity or LoginActivity, depending on the saved
 * login flag. Otherwise, and only when the data payload has entries, it stores the body in
 * Utilities.strnotificationmsg and posts a notification under the fixed id 0 that opens
 * MainActivity. Both paths fetch the image with getBitmapfromUrl on the calling thread.
 */
package com.valviren.m_pathshala;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    private static String TAG = "MyMessagingService";
    /**
     * Action of the local broadcast sent while an activity is visible; a receiver must register
     * for this exact action to get the notificationTitle and notificationMessage extras.
     */
    public static String NEW_NOTICE_ACTION = "EVENT_NEW_NOTICE";
    public boolean isEnabled = false;
    /**
     * Image for the latest message handled by the background branch; each such message overwrites
     * it.
     */
    Bitmap bitmap;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The flag lives in the private preferences file named by R.string.preference_file_key; if
        // it was never written it reads as false, so the notification leads to LoginActivity.
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getApplicationContext().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        boolean isUserLoggedIn = sharedPref.getBoolean(getApplicationContext().getString(R.string.user_logged_in), false);
        // This branch runs even when the data payload is empty, so title and body may be null. The
        // picture passed here is this message's own image, or null when it has none.
        if (MPathshalaApplication.isActivityVisible()) {

            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");

            Intent intent = new Intent(NEW_NOTICE_ACTION);
            Random rn = new Random();
            // nextInt(8999) gives 0 to 8998, so m falls in 1000 to 9998; it is both notification
            // id and request code, so two messages drawing the same number replace one another.
            int m = rn.nextInt(8999) + 1000;
            intent.putExtra("notificationTitle", title);
            intent.putExtra("notificationMessage", message);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            sendNotification(title, message, isUserLoggedIn, m, intent, getBitmapfromUrl(remoteMessage.getData().get("image")));

        } else if (remoteMessage.getData().size() > 0) {

            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("body");
            // Kept in a static field so other code can read the latest body after this service
            // returns.
            Utilities.strnotificationmsg = message;
            String imageUri = remoteMessage.getData().get("image");
            Random rn = new Random();
            int i = rn.nextInt(8999) + 1000;
            Intent intent = new Intent(NEW_NOTICE_ACTION);
            bitmap = getBitmapfromUrl(imageUri);
            intent.putExtra("notificationTitle", title);
            intent.putExtra("notificationMessage", imageUri);
            String TrueOrFalse = "true";
            sendNotification1(message, bitmap, TrueOrFalse);
        }
    }

    /**
     * The target activity depends on isLoggedIn, and the title and body reach it as extras.
     * FLAG_UPDATE_CURRENT with request code m makes an existing pending intent with that code take
     * these new extras. A null image leaves the expanded picture empty.
     */
    private void sendNotification(String messageTitle, String messageBody, boolean isLoggedIn, int m, Intent intent, Bitmap image) {

        Intent intent1;
        if (isLoggedIn) {
            intent1 = new Intent(this, MainActivity.class);
        } else {
            intent1 = new Intent(this, LoginActivity.class);
        }
        intent1.putExtra("notificationTitle", messageTitle);
        intent1.putExtra("notificationMessage", messageBody);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, m, intent1,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        Bitmap logo = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.logo);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(m, notificationBuilder.build());
    }

    /**
     * Request code 0 with FLAG_ONE_SHOT lets the pending intent fire once, and notification id 0
     * makes each new message replace the one already shown. TrueOrFalse reaches MainActivity as
     * the AnotherActivity extra, and the body becomes the notification's title.
     */
    private void sendNotification1(String messageBody, Bitmap image, String TrueOrFalse) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("AnotherActivity", TrueOrFalse);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setLargeIcon(image)/*Notification icon image*/
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(messageBody)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(image))/*Notification with Big Image*/
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    /**
     * Downloads and decodes the image on the calling thread. Any exception, such as a null or
     * malformed URL or a network error, is printed and yields null; decodeStream also returns null
     * when the bytes are not a decodable image.
     */
    public Bitmap getBitmapfromUrl(String imageUrl) {

        Bitmap bitmap;
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }

    }
}
