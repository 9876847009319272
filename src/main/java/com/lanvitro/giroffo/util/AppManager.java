/*
 * A single app-wide AppManager holds a Stack of activities, and addActivity pushes one on top.
 */
package com.lanvitro.giroffo.util;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the app's open screens in the order they were added.
 */
public class AppManager {
    /**
     * Created when the class loads, so getAppManager never returns null.
     */
    private static final AppManager instance = new AppManager();
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }
}
