/*
 * List fragment that shows feedback records from FMSFeedbackDB and starts their sync. Opening the
 * view shows and recolours the action bar. Both the pull-to-refresh gesture and a floating 'Sync'
 * button call requestSync, which asks the main activity to sync the FMSFeedbackProvider authority;
 * raiseSyncFinish then stops the refresh indicator. CreateListItemView fills one row: background
 * by sync and error status, vehicle name and icon, formatted date, action text by state, and icon
 * and rating by type. Closing the view turns quick search off and hides the action bar again.
 */
package com.renroza.bsafe.fms;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseListFragment;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.util.OEDate;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

public class FMSFeedbackList extends BaseListFragment {
	public static final Logger aLog = Logger.getLogger(FMSFeedbackList.class.getSimpleName());
	public static final String TAG = FMSFeedbackList.class.getSimpleName();
	/**
	 * Passed as the counter of the drawer entry built in drawerMenus.
	 */
	public static int UpdatedRecords = 0;


	@SuppressLint("ResourceAsColor")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Failures here, such as a missing action bar, are ignored so the list still appears.
		try {
            scope.main().getSupportActionBar().show();
            scope.main().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(FetchColor()));
        }catch (Exception ex){
            //ignore
        }
		mRecordsList = null;

        // The refresh indicator started by this gesture is stopped in raiseSyncFinish.
        HasCircelRefresh(new Callable<String>() {
            @Override
            public String call() throws Exception {
                requestSync();
                return null;
            }
        });

		View view = super.onCreateView(inflater, container, savedInstanceState);
		SetAditionalFloatingAction();

		view.setBackgroundColor(Color.WHITE);
		
		return view;
	}

	@Override
	public int FetchColor(){
        // The same green is used for the 'taken' and 'cancelled' action text in each row.
        return Color.parseColor("#96CC70");
    }

	@Override
    public void requestSync(){
        scope.main().requestSync(FMSFeedbackProvider.AUTHORITY);
    }

    @Override
    public void raiseSyncFinish(Context context,Intent data){
        super.raiseSyncFinish(context,data);
        // The null check covers the case where no refresh layout was set up.
        if(refreshlayout != null){
            refreshlayout.finishRefreshing();
        }
    }

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        try{
            // Reverses what onCreateView turned on; errors are ignored as there.
            scope.main().AllowQuickSearch(false,null);
            scope.main().getSupportActionBar().hide();
        }catch (Exception ex){
            //ignore
        }
	}
	
	 
	public void SetAditionalFloatingAction() {
		AddFloatingAction("Sync", R.drawable.ic_action_sync,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestSync();

					}
				});
	}
	 
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
	}


	@Override
	public Object databaseHelper(Context context) {
		return new FMSFeedbackDB(context);

	}
 

	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		List<DrawerItem> menu = new ArrayList<DrawerItem>();

		// Each call builds a new fragment instance for the drawer entry.
		FMSFeedbackList fms = new FMSFeedbackList();
		menu.add(new DrawerItem(TAG, "My Feedbacks",
				UpdatedRecords, R.drawable.feedback2,
				fms));

		return menu;
	}
 
	@Override
	public void OnChildItemClickedEvent(OEDataRow row) { 
	}
	
	@Override
	public LinearLayout CreateListItemView(Context context, OEDataRow row,
			View layout) {

		try {

			// A recycled row view is reused as is; only a null one is inflated, with no parent.
			if (layout == null) {
				LayoutInflater linflator = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layout = linflator.inflate(R.layout.feedback_listitem, null);
			}
			
			LinearLayout container_view = (LinearLayout) layout
					.findViewById(R.id.feedback_parent_container);
			
			// Colour precedence: an error_status containing 'error' wins, then unsynced rows split
			// by the sign of their id, then white. For example an unsynced row with id -3 is light
			// green, one with id 12 is yellow, and an unsynced row whose error_status is 'sync
			// error' is orange.
			if (row.getString("error_status").contains("error")) {
				container_view.setBackgroundColor(getResources().getColor(
						R.color.android_orange_dark));
			} else if (row.getInt("sync_status") == OEDatabase.SYNC_STATUS.UN_SYNCED
					.ordinal()) {
				if (row.getInt("id") < 0) {
					container_view.setBackgroundColor(getResources().getColor(
							R.color.android_green_light));
				} else {
					container_view.setBackgroundColor(getResources().getColor(
							R.color.android_yellow));
				}
			}else{
				container_view.setBackgroundColor(getResources().getColor(
						R.color.white));
			}

			TextView feedback_name = (TextView) layout.findViewById(R.id.feedback_name);
			TextView feedback_date = (TextView) layout.findViewById(R.id.feedback_date);
			TextView feedback_category = (TextView) layout.findViewById(R.id.feedback_category);
			TextView feedback_description = (TextView) layout.findViewById(R.id.feedback_description);
			TextView feedback_action = (TextView) layout.findViewById(R.id.feedback_action);
			LinearLayout feedback_ratings_layout = (LinearLayout) layout.findViewById(R.id.feedback_ratings_layout);
			ImageView feedback_imageview = (ImageView) layout.findViewById(R.id.feedback_imageview);
			ImageView feedback_type_image = (ImageView) layout.findViewById(R.id.feedback_type_image);
			ImageView feedback_action_image = (ImageView) layout.findViewById(R.id.feedback_action_image);
			RatingBar feedback_star_rating = (RatingBar) layout.findViewById(R.id.feedback_star_rating);

			String vehicleNo = row.getString("vehicle_no");
			// An empty value or the string 'false' (any case) shows 'Unspecified'; a threat row
			// later overrides this name with 'PANIC'.
			if (vehicleNo.equalsIgnoreCase("") || vehicleNo.equalsIgnoreCase("false"))
				feedback_name.setText("Unspecified");
			else
				feedback_name.setText(row.getString("vehicle_no"));

			try{
				// The pattern gives the full weekday, day number, full month name and year, then
				// the quoted '. Time: ' and a 12-hour time with AM/PM; if conversion or formatting
				// throws, the raw write_date string is shown.
				SimpleDateFormat dateformat = new SimpleDateFormat("EEEE d MMMM yyyy'. Time: ' h:mm aaa");
				Date dateR = OEDate.convertToDate(row.getString("write_date"));
				feedback_date.setText(dateformat.format(dateR));
			}catch (Exception ex){
				feedback_date.setText(row.getString("write_date"));
			}

			feedback_category.setText(row.getString("feedback") + ":");
			feedback_description.setText(row.getString("comments"));

			String vehicleType = row.getString("vehicle_type");
			// Fallback icon for any vehicle type other than rickshaw, cab or bus, compared without
			// case.
			int icnres = R.drawable.icon_panic_round;

			if(vehicleType.equalsIgnoreCase("rickshaw")){
				icnres = R.drawable.rickshaw_round_img;
			}else if(vehicleType.equalsIgnoreCase("cab")){
				icnres = R.drawable.car_round_img;
			}else if(vehicleType.equalsIgnoreCase("bus")){
				icnres = R.drawable.bus_round_img;
			}
			feedback_imageview.setImageResource(icnres);

			String aname;
			int fcolor;

			//First Set Default Values For State pending.
			aname = "ACTION: Pending!";
			fcolor = Color.parseColor("#E1615D");
			feedback_action_image.setImageResource(R.drawable.icon_action_pending);

			// 'action_taken' and 'cancel' both get green text and the taken icon; 'in_progress'
			// repeats the pending look, and any other state, 'draft' included, keeps the defaults.
			if(row.getString("state").equalsIgnoreCase("action_taken")){
				aname = "ACTION: Taken!";
				fcolor = Color.parseColor("#96CC70");
				feedback_action_image.setImageResource(R.drawable.icon_action_taken);
			}else if(row.getString("state").equalsIgnoreCase("cancel")){
				aname = "ACTION: Cancelled!";
				fcolor = Color.parseColor("#96CC70");
				feedback_action_image.setImageResource(R.drawable.icon_action_taken);
			}else if(row.getString("state").equalsIgnoreCase("in_progress")){
				aname = "ACTION: In Progress!";
				fcolor = Color.parseColor("#E1615D");
				feedback_action_image.setImageResource(R.drawable.icon_action_pending);
			}

			feedback_action.setText(aname);
			feedback_action.setTextColor(fcolor);

			// Only a 'complement' shows the rating bar, filled from the rating column; 'complaint'
			// and 'threat' hide it.
			if(row.getString("type").equalsIgnoreCase("complaint")){
				feedback_type_image.setImageResource(R.drawable.icon_complaint);
				feedback_ratings_layout.setVisibility(View.GONE);
			}else if(row.getString("type").equalsIgnoreCase("complement")){
				feedback_type_image.setImageResource(R.drawable.icon_rating);
				feedback_ratings_layout.setVisibility(View.VISIBLE);
				feedback_star_rating.setRating(row.getFloat("rating"));
			}else if(row.getString("type").equalsIgnoreCase("threat")){
				feedback_name.setText("PANIC");
				feedback_type_image.setImageResource(R.drawable.icon_panic);
				feedback_ratings_layout.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			aLog.error(ex);
		}
		return (LinearLayout) layout;
	}
 

	@Override
	public String setFragmentTitle() {
		return "Feedbacks";
	}

	@Override 
	public Boolean isMainModule(){
		return true;
	}
}
