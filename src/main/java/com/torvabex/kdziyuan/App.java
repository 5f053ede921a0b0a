/*
 * Keeps the application context in a static field so code without a Context can reach it; it is
 * null before onCreate.
 */
package com.torvabex.kdziyuan;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
