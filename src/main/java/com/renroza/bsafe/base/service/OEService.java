/*
 * Runs the system's sync requests through a sync adapter whose binder is handed out on bind.
 * onBind creates the adapter on first bind, from the context that getService returns. Each
 * onPerformSync, run by the adapter on its own worker thread, calls the subclass's performSync
 * with that context.
 */
package com.renroza.bsafe.base.service;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

import org.apache.log4j.Logger;

/**
 * A sync adapter service: each sync the system runs goes to performSync.
 */
public abstract class OEService extends Service {

	public static final Logger aLog = Logger.getLogger(OEService.class);

	private SyncAdapter mAdapter = null;

	public abstract Service getService();

	public abstract void performSync(Context context, Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult);

	@Override
	public IBinder onBind(Intent intent) {
		if (mAdapter == null) {
			mAdapter = new SyncAdapter(getService());
		}
		return mAdapter.getSyncAdapterBinder();
	}

	private class SyncAdapter extends AbstractThreadedSyncAdapter {

		SyncAdapter(Context context) {
			// With true, initialization requests are answered by the base class, which marks the
			// account syncable, and never reach performSync.
			super(context, true);
		}

		@Override
		public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
				SyncResult syncResult) {
			performSync(getContext(), account, extras, authority, provider, syncResult);
		}
	}
}
