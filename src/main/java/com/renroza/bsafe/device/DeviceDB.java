/*
 * Local table for the server's "tracking.device" model, keyed by a per-device unique key stored in
 * the name column. The table also stores tracking settings such as offline days, GPS priority,
 * minimum duration and minimum distance. CreateNew looks that key up and inserts a row of defaults
 * plus package details only when none exists, returning the row id. GetDeviceID and GetDeviceInfo
 * repeat the same lookup and read the row back as an id or as a Device_Info holder. All three
 * depend on MainActivity.Get_Unique_Key giving the same value on each call.
 */
package com.renroza.bsafe.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.orm.OEValues;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.OEDate;

import java.util.ArrayList;
import java.util.List;

public class DeviceDB extends OEDatabase {

    /**
     * Set by the constructor; the methods below declare their own Context parameter of the same
     * name, which shadows this field.
     */
    protected Context mContext = null;

    String serial_no = null;
    String android_version = null;
    String model_name = null;

    public DeviceDB(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String getModelName() {
        return "tracking.device";
    }

    /**
     * Fixed local table name for this model.
     */
    @Override
    public String getTableName() {
        return "tracking_device";
    }

    @Override
    public boolean IsMaster(){
        return true;
    }

    @Override
    public List<OEColumn> getModelColumns() {
        // Builds a new list on every call and also stores it in the inherited mColumns field,
        // replacing any earlier list.
        mColumns = new ArrayList<OEColumn>();
        mColumns.add(new OEColumn("name", "Serial Number", BaseFields.varchar(50)));
        mColumns.add(new OEColumn("model_name", "Model Name", BaseFields.varchar(20)));
        mColumns.add(new OEColumn("version", "Android Version", BaseFields.varchar(20)));
        mColumns.add(new OEColumn("app_version", "DERP Version", BaseFields.varchar(20)));
        mColumns.add(new OEColumn("authentication", "Authentication", BaseFields.bool(true)));
        mColumns.add(new OEColumn("enable_error_log", "Enable Error Log", BaseFields.bool(false)));
        mColumns.add(new OEColumn("enable_track_log", "Enable Tracking", BaseFields.bool(true)));
        mColumns.add(new OEColumn("installed_date", "Installed Date", BaseFields.date()));
        mColumns.add(new OEColumn("max_offline_days", "Offline Days", BaseFields.integer(), 64));
        mColumns.add(new OEColumn("gps_priority", "GPS Priority", BaseFields.varchar(64), 64));
        mColumns.add(new OEColumn("min_duration", "Min Duration", BaseFields.integer(), 64));
        mColumns.add(new OEColumn("min_distance", "Min Distance", BaseFields.integer(), 64));
        mColumns.add(new OEColumn("developer_device","Developer device", BaseFields.bool(false), 64));
        return mColumns;
    }

    /**
     * Get-or-create: if a row already has this device's key its id is returned and nothing is
     * written; otherwise a new row is inserted.
     */
    public int CreateNew(Context mContext){
        int newid = 0;
        String unique_key = MainActivity.Get_Unique_Key();
        String where = " name = ? ";
        // Parameterised lookup by unique key; if several rows share the key, the first one wins.
        List<OEDataRow> list = select(where, new String[]{unique_key});
        if(list.size()>0){
            newid = list.get(0).getInt("id");
        }else{
            // The returned id comes from getNewId, taken before create runs; the result of create
            // is not used.
            newid = getNewId();
            OEValues vals = new OEValues();
            vals.put("name", unique_key);
            vals.put("model_name", Build.MANUFACTURER+" - "+Build.MODEL);
            vals.put("version", android.os.Build.VERSION.RELEASE);
            // Defaults for a new device: authentication and track logging on, error logging off,
            // not a developer device.
            vals.put("authentication", true);
            vals.put("enable_error_log", false);
            vals.put("enable_track_log", true);
            vals.put("max_offline_days",2);
            // Settings defaults: two offline days, low-power GPS priority, a minimum duration of
            // 10000 and a minimum distance of 20.
            vals.put("gps_priority","PRIORITY_LOW_POWER");
            vals.put("min_duration",10000);
            vals.put("min_distance", 20);
            vals.put("developer_device",false);
            PackageInfo pinfo;
            // If the package lookup fails, app_version and installed_date are left out but the row
            // is still created below.
            try {
                pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                vals.put("app_version", pinfo.versionCode);
                // firstInstallTime is milliseconds since the epoch; OEDate.getDateFromMilis turns
                // it into the value stored in the date column.
                vals.put("installed_date", OEDate.getDateFromMilis(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).firstInstallTime));
            } catch (PackageManager.NameNotFoundException e) {
                aLog.error("DeviceDB.CreateNew"+e.getMessage());
            }
            create(vals);
        }
        return newid;
    }

    /**
     * Returns 0 when no row matches the key, so 0 means the device has not been registered
     * locally.
     */
    public int GetDeviceID(Context mContext){
        int DeviceID = 0;
        String unique_key = MainActivity.Get_Unique_Key();
        String where = " name = ? ";
        List<OEDataRow> list = select(where, new String[]{unique_key});
        if(list.size()>0)DeviceID = list.get(0).getInt("id");
        return DeviceID;
    }

    /**
     * Returns null when the device has no row; callers must check before reading fields.
     */
    public Device_Info GetDeviceInfo(Context mContext){
        Device_Info device = null;
        String unique_key = MainActivity.Get_Unique_Key();
        String where = " name = ? ";
        List<OEDataRow> list = select(where, new String[]{unique_key});
        if(list.size()>0) {
            device = new Device_Info();
            device.setDevice_id(list.get(0).getInt("id"));
            device.setName(list.get(0).getString("name"));
            device.setModel_name(list.get(0).getString("model_name"));
            device.setVersion(list.get(0).getString("version"));
            // Read as a string, although CreateNew writes the integer versionCode into this
            // column.
            device.setApp_version(list.get(0).getString("app_version"));
            // Only identity and flag columns are copied; the tracking settings such as
            // max_offline_days and gps_priority are not carried into the holder.
            device.setAuthentication(list.get(0).getBoolean("authentication"));
            device.setEnable_error_log(list.get(0).getBoolean("enable_error_log"));
            device.setEnable_track_log(list.get(0).getBoolean("enable_track_log"));
            device.setDeveloper_device(list.get(0).getBoolean("developer_device"));
        }
        return device;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing DeviceDB, as GetDeviceInfo
     * provides; a plain holder with one getter and setter per field.
     */
    public class Device_Info{
        private int device_id;
        private String name;
        private String model_name;
        private String version;
        private String app_version;
        private boolean authentication;
        private boolean enable_error_log;
        private boolean enable_track_log;
        private boolean developer_device;

        public int getDevice_id() {
            return device_id;
        }

        public void setDevice_id(int device_id) {
            this.device_id = device_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getModel_name() {
            return model_name;
        }

        public void setModel_name(String model_name) {
            this.model_name = model_name;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getApp_version() {
            return app_version;
        }

        public void setApp_version(String app_version) {
            this.app_version = app_version;
        }

        public boolean isAuthentication() {
            return authentication;
        }

        public void setAuthentication(boolean authentication) {
            this.authentication = authentication;
        }

        public boolean isEnable_error_log() {
            return enable_error_log;
        }

        public void setEnable_error_log(boolean enable_error_log) {
            this.enable_error_log = enable_error_log;
        }

        public boolean isDeveloper_device() {
            return developer_device;
        }

        public void setDeveloper_device(boolean developer_device) {
            this.developer_device = developer_device;
        }

        public boolean isEnable_track_log() {
            return enable_track_log;
        }

        public void setEnable_track_log(boolean enable_track_log) {
            this.enable_track_log = enable_track_log;
        }

    }
}
