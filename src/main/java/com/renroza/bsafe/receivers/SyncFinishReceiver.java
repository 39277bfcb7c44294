/*
 * Broadcast receiver that only writes an info log entry when a broadcast arrives; SYNC_FINISH
 * holds the action string a sender can use to target it.
 */
package com.renroza.bsafe.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives a broadcast notifying that OpenERP Sync has finished.
 */
public class SyncFinishReceiver extends BroadcastReceiver {
    public static final String SYNC_FINISH = "com.renroza.bsafe.SYNC_FINISH";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("SyncFinish", "Sync finished");
    }
}
