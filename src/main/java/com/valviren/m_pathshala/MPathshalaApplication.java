package com.valviren.m_pathshala;

import android.app.Application;

/**
 * Keeps whether one of the app's activities is on screen. Every activity reports its onResume and
 * onPause here, and MyFirebaseMessagingService reads the flag to pick its foreground branch.
 */
public class MPathshalaApplication extends Application {

    private static boolean activityVisible;

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }
}
