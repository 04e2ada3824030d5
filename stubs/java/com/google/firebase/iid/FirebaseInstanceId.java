// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the served versions need
// AndroidX, Google Play services and a registered Firebase project): there is never a token.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
