/*
 * Application class that lazily builds one analytics Tracker and gives access to the OpenERP
 * client, which is held in MainActivity's static mOEInstance rather than in this object.
 */
package com.renroza.bsafe.main;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import openerp.OpenERP;

import org.apache.log4j.Logger;

public class App extends Application
{

    public static final String TAG = App.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(App.class);
    private Tracker mTracker;

    /**
     * Synchronized so that two threads calling at the same time on first use cannot each create a
     * tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker =analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

    @Override
    public void onCreate()
    {
        Log.d(TAG, "App->onCreate()");
        super.onCreate();
    }

    public OpenERP getOEInstance()
    {
        return MainActivity.mOEInstance;
    }

    public void setOEInstance(OpenERP oeinstance)
    {
        MainActivity.mOEInstance = oeinstance;
    }
}
