// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging (the served versions need
// AndroidX, Google Play services and a registered Firebase project): subscribing does nothing.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
