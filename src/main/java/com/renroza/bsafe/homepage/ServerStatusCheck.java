package com.renroza.bsafe.homepage;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.renroza.bsafe.base.orm.OEHelper;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.device.DeviceDB;
import com.renroza.bsafe.logging.ConfigureLog4J;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.upgrade.SoftwareUpdateService;

import openerp.OEDomain;

import org.apache.log4j.Logger;
import org.json.JSONObject;

/**
 * Device registration with the server, its authentication flag, the software update check and the
 * local data wipe of a major update.
 */
public class ServerStatusCheck {
    public static final Logger aLog = Logger.getLogger(ServerStatusCheck.class);
    public static String ExternalDirectory = "";

    /**
     * Ensures this device's tracking.device row, uploads it when new and reads it back from the
     * server, so it carries the server id and the server's settings.
     */
    public static void InitializeDevice(Context context) throws Exception {
        DeviceDB devdb = new DeviceDB(context);
        devdb.CreateNew(context);
        OEHelper oe = devdb.getOEInstance();
        if (oe != null) {
            JSONObject data = devdb.SelectForUpload();
            if (data != null) oe.updateToServer(data);
            OEDomain domain = new OEDomain();
            domain.add("name", "=", MainActivity.Get_Unique_Key());
            oe.syncWithServer(domain);
            if (ConfigureLog4J.sqliteAppender != null) ConfigureLog4J.sqliteAppender.setDevice_id(devdb.GetDeviceID(context));
        }
    }

    /**
     * The authentication flag of this device's row; throws when the device has no row yet.
     */
    public static boolean DeviceAuthentication(Context context) throws Exception {
        return new DeviceDB(context).GetDeviceInfo(context).isAuthentication();
    }

    /**
     * Empties every table of the named database, or of all the app's databases when null.
     */
    public static void DeleteAllData(Context context, String database) {
        for (String name : database == null ? context.databaseList() : new String[]{database}) {
            if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) continue;
            SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
            Cursor cr = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
            while (cr.moveToNext()) db.delete(cr.getString(0), null, null);
            cr.close();
            db.close();
        }
    }

    /**
     * Syncs the application record and offers the download when the server has a newer version.
     */
    public static class CheckForUpdate extends AsyncTask<Void, Void, Integer> {
        Context mContext;

        public CheckForUpdate(Context context) {
            mContext = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                ApplicationDB.PerformSyncData(mContext);
                int version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
                return ApplicationDB.CheckSoftwareUpdate(mContext, version, MainActivity.getApplicationName(mContext));
            } catch (Exception ex) {
                aLog.error(ex);
            }
            return ApplicationDB.NO_UPDATE_REQUIRED;
        }

        @Override
        protected void onPostExecute(Integer state) {
            if (state == ApplicationDB.NO_UPDATE_REQUIRED) {
                BaseFragment.ShowAlertDialog(mContext, "Check For Update", "Application is up to date.");
            } else {
                BaseFragment.ShowCancellableAlertDialog(mContext, "Check For Update", "A new version is available. Do you want to update now?",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new SoftwareUpdateService(mContext).execute();
                            }
                        });
            }
        }
    }
}
