/*
 * Registers the app's four feature modules with the helper as soon as the config is constructed,
 * and answers whether a given module name appears on the stored application record. IsInsalled
 * reads the local application table, requires exactly one row, then walks that row's many-to-many
 * "modules" relation looking for a matching name. Any problem along the way is logged and reported
 * as not installed rather than thrown. getFilteredModules hands back the helper's modules() list.
 */
package com.renroza.bsafe.config;

import android.content.Context;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEM2MRecord;
import com.renroza.bsafe.base.support.Module;
import com.renroza.bsafe.base.support.ModulesConfigHelper;
import com.renroza.bsafe.device.ApplicationDB;
import com.renroza.bsafe.faq.FaqHomepage;
import com.renroza.bsafe.fms.FMSFeedbackList;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.mapping.TrackList;
import com.renroza.bsafe.policestation.PoliceStationList;

import java.util.ArrayList;
import java.util.List;

public class ModulesConfig extends ModulesConfigHelper {

    /**
     * Order of the add calls is the order the modules are registered in.
     */
    public ModulesConfig(){

        add(new Module("module_track", "Track",new TrackList(), R.drawable.ic_launcher));
        add(new Module("module_fms", "FMS",new FMSFeedbackList(), R.drawable.ic_launcher));
        add(new Module("module_police_station", "Police",new PoliceStationList(), R.drawable.ic_launcher));
        add(new Module("module_faq", "FAQ",new FaqHomepage(), R.drawable.ic_launcher));
    }
    public static boolean IsInsalled(String name,Context context){
        boolean flag = false;
        try{
            ApplicationDB db = new ApplicationDB(context);
            List<OEDataRow> list = db.select();
            // Both the too-many and the no-row cases throw, so the catch below logs them and the
            // method returns false.
            if(list.size()>1){
                throw new Exception("Invalid Condition: More then one Application Record Found");
            }
            if(list.size()<1){
                throw new Exception("Invalid Condition: No Application Record Found");
            }

            OEM2MRecord modules = list.get(0).getM2MRecord("modules");
            if(modules==null){
                throw new Exception("Invalid Condition: Application Modules Not Found");
            }
            if(modules!=null){
                for(OEDataRow mRow : modules.browseEach()){
                    // Exact, case-sensitive match on the name field; the first hit ends the loop.
                    if(mRow.getString("name").equals(name)){
                        flag = true;
                        break;
                    }
                }
            }
        }catch(Exception ex){
            // Every failure, including the explicit checks above, ends here, so callers only ever
            // see false.
            MainActivity.aLog.error(ex);
        }
        return flag;
    }
    /**
     * The context argument is not consulted; the full registered list is returned.
     */
    public ArrayList<Module> getFilteredModules(Context context) throws Exception {
        return modules();
    }
}
