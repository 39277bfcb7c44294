/*
 * Builds the list of modules shown on the home screen, each tagged with an update count.
 * getModules takes the modules that ModulesConfig filters for this context. For each one that has
 * a fragment instance, it counts the rows with sync_status 1 in that module's table; the
 * status-check module instead gets the minutes since the last sync. getModelColumns returns null,
 * so the model declares no columns of its own.
 */
package com.renroza.bsafe.homepage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renroza.bsafe.base.SyncDB;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.Module;
import com.renroza.bsafe.config.ModulesConfig;
import com.renroza.bsafe.track.FMSUserTrackLogDB;
import com.renroza.bsafe.util.OEDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeDB extends OEDatabase
{
    public HomeDB(Context context)
    {
        super(context);
    }

    @Override
    public String getModelName()
    {
        return "Home";
    }

    @Override
    public List<OEColumn> getModelColumns() { return null; }

    public ArrayList<Module> getModules()
    {
        ModulesConfig config = new ModulesConfig();
        ArrayList<Module> MyAppList = new ArrayList<Module>();
        try
        {
            SQLiteDatabase db = sqlHelper.getReadableDatabase();

           ArrayList<Module> visibleModules = config.getFilteredModules(mContext);
            // Modules without a fragment instance are still added, just with no count set.
            for (Module module : visibleModules)
            {
                    String where = " sync_status = ?";
                    String[] whereArgs = {"1"};
                if (module.getModuleInstance() != null) {
                    String tableName = ((BaseFragment) module.getModuleInstance()).db().getTableName();

                    // The track module counts rows in the track log table instead of its
                    // fragment's own table.
                    if (module.getKeyId().equalsIgnoreCase("module_track")) {
                        tableName = new FMSUserTrackLogDB(mContext).getTableName();
                    }
                    // Counts rows with sync_status 1 in the chosen table; for example, 3 such rows
                    // give an update count of 3.
                    Cursor cr = db.query(tableName, new String[]{"count(*) as total"}, where, whereArgs, null, null, null);
                    if (cr.moveToFirst()) {
                        module.setUpdateCount(cr.getInt(0));
                    }
                    if (cr != null) {
                        cr.close();
                    }

                    // For the status-check module, the value set below replaces the row count just
                    // set.
                    if (module.getKeyId().equalsIgnoreCase("feature_statuscheck"))
                    {
                        SyncDB syncDB = new SyncDB(mContext);
                        String syncTime = syncDB.getMostRecentUpdatedTime();
                        String currenttime = OEDate.getDate();
                        // An empty time or the fixed placeholder time counts as no sync yet and is
                        // shown as 100.
                        if(syncTime.equalsIgnoreCase("") || syncTime.equalsIgnoreCase("1990-01-01 00:00:00"))
                        {
                            module.setUpdateCount(100);                        }
                        else
                        {
                            // minutes elapsed since the last sync
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // Integer division truncates to whole minutes: a sync 5 minutes 30
                            // seconds ago yields 5.
                            long Difference = (sdf.parse(currenttime).getTime() - sdf.parse(syncTime).getTime()) / (60 * 1000);
                            int countmins = (int) Difference;
                            module.setUpdateCount(countmins);
                        }

                    }
                }

                MyAppList.add(module);
            }
        }
        catch (Exception ex) {
            aLog.error(ex);

            if (MyAppList.size() > 0) {
            }
        }
        return MyAppList;
    }
}
