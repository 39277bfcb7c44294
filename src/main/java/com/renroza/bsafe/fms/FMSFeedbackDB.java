/*
 * Local table definition and upload step for feedback records. getModelColumns extends the
 * TrackEventDB base columns with vehicle, text, rating, type, state, comment, date and blob
 * fields. Two of these are selection fields backed by fixed key/label lists. performSync selects
 * the rows with a positive track_id and sends them through the helper from getOEInstance.
 */
package com.renroza.bsafe.fms;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.FLAGS;
import com.renroza.bsafe.base.SpinnerObject;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.tracking.TrackEventDB;
import com.renroza.bsafe.util.OEDate;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.json.JSONObject;

public class FMSFeedbackDB extends TrackEventDB {

    public static final String TAG = FMSFeedbackDB.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(TAG);

    public FMSFeedbackDB(Context context) {
        super(context);
    }

    @Override
    public String getModelName() {
        return "fms.feedback";
    }

    @Override
    public List<OEColumn> getModelColumns() {
        // The first string of each pair is the stored key; FMSFeedbackList matches 'type' and
        // 'state' against these keys (for example 'complement', 'action_taken'), so a renamed key
        // changes how rows are shown there.
        List<SpinnerObject> ftypes = new ArrayList<SpinnerObject>();
        ftypes.add(new SpinnerObject("complaint","Complaint"));
        ftypes.add(new SpinnerObject("complement","Complement"));
        ftypes.add(new SpinnerObject("threat","Threat"));

        List<SpinnerObject> fstates = new ArrayList<SpinnerObject>();
        fstates.add(new SpinnerObject("draft","Draft"));
        fstates.add(new SpinnerObject("in_progress","In progress"));
        fstates.add(new SpinnerObject("action_taken","Action Taken"));
        fstates.add(new SpinnerObject("cancel", "Cancelled"));
        // The base columns come first and the new ones are appended to that same list.
        List<OEColumn> columns = super.getModelColumns();
        columns.add(new OEColumn("partner_id","FMS User",BaseFields.integer(),FLAGS.NOT_VISIBLE));
        columns.add(new OEColumn("vehicle_no","Vehicle NO",BaseFields.varchar(15)));
        columns.add(new OEColumn("vehicle_type","Vehicle Type",BaseFields.varchar(15)));
        columns.add(new OEColumn("feedback", "Feedback", BaseFields.text()));
        columns.add(new OEColumn("rating", "Rating", BaseFields.integer()));
        columns.add(new OEColumn("type", "Feedback Type", BaseFields.Selection(ftypes)));
        columns.add(new OEColumn("state", "State", BaseFields.Selection(fstates)));
        columns.add(new OEColumn("comments", "Comments",BaseFields.text()));
        // Hidden and download only; FMSFeedbackList formats this value for the date line of each
        // row.
        columns.add(new OEColumn("write_date", "write_date",BaseFields.date(), FLAGS.NOT_VISIBLE | FLAGS.DOWNLOAD_ONLY));
        columns.add(new OEColumn("datas", "datas",BaseFields.blob()));
        return columns;
    }

    @Override
    public String DefaultGroupKey() {
        return "";
    }

    public void performSync(Context mContext){
        try{
            // The bound argument is the string '0', so only rows with track_id greater than zero
            // are picked.
            JSONObject data = SelectForUpload("track_id > ? ",new String[]{"0"});
            if (data != null) {
                getOEInstance().updateToServer(data);
                // The sync time advances only when there was data and the upload did not throw.
                // Exceptions are logged, and on failure the last time stays as it was.
                setLastUpdatedTime(OEDate.getDate());
            }
        }catch (Exception ex){
            // Errors are logged and swallowed; the caller gets no signal of failure.
            aLog.error(ex);
        }
    }
}
