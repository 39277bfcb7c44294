/*
 * Local store for honking events under the "fms.honking" model, built on the generic track-event
 * table. performSync uploads any pending rows and, only after a successful send, records the sync
 * time; errors are swallowed, so that time is left unchanged.
 */
package com.renroza.bsafe.Honk;

import android.content.Context;

import com.renroza.bsafe.base.tracking.TrackEventDB;
import com.renroza.bsafe.util.OEDate;

import org.json.JSONObject;

public class HornDB extends TrackEventDB {

    public HornDB(Context mContext) {
        super(mContext);

    }

    @Override
    public String getModelName() {
        return "fms.honking";
    }

    public void performSync(Context mContext){
        try{
            JSONObject dataToSend = SelectForUpload();
            // When nothing is pending, no request is made and the last-updated time is not
            // advanced.
            if (dataToSend != null) {
                this.getOEInstance().updateToServer(dataToSend);
                this.setLastUpdatedTime(OEDate.getDate());
            }
        }catch(Exception e){

        }
    }
}
