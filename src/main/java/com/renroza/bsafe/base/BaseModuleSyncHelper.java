/*
 * Contract for a module that can start a sync and report its end with a context and an intent.
 */
package com.renroza.bsafe.base;

import android.content.Context;
import android.content.Intent;

public interface BaseModuleSyncHelper {

    public void requestSync();

    public void  raiseSyncFinish(Context mContext, Intent i);



}
