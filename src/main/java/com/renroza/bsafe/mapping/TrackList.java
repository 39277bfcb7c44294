/*
 * Shows the user's recorded trips as a list backed by FMSUserTrackDB. When the view is created it
 * registers a refresh callback that syncs trips, trip point logs and honk data in turn and then
 * broadcasts com.renroza.bsafe.SYNC_FINISH. It also adds a Sync floating action that syncs trips
 * only. Each row is coloured by its error and sync state, given an icon and description by trip
 * type, and labelled with a duration worked out from its start and end dates. Tapping a honk trip
 * opens HonkMapView with the trip's details, and any other trip opens TrackmapView for that row
 * id.
 */
package com.renroza.bsafe.mapping;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renroza.bsafe.Honk.HonkMapView;
import com.renroza.bsafe.Honk.HornDB;
import com.renroza.bsafe.R;
import com.renroza.bsafe.base.BaseListFragment;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.orm.OEDatabase;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.track.FMSUserTrackDB;
import com.renroza.bsafe.track.FMSUserTrackLogDB;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

public class TrackList extends BaseListFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception while styling the action bar is swallowed, so view creation goes on even
		// if the hosting activity or its action bar is unavailable.
		try {
			scope.main().getSupportActionBar().show();
			scope.main().getSupportActionBar()
					.setBackgroundDrawable(new ColorDrawable(FetchColor()));
		} catch (Exception e) {
		}
		mRecordsList = null;
		// The refresh syncs in a fixed order: trips, then their logs, then honk data. An exception
		// in any step leaves call() early, so the finish broadcast is sent only when all three
		// succeed.
		HasCircelRefresh(new Callable<String>() {

			@Override
			public String call() throws Exception {
				FMSUserTrackDB trackdb = new FMSUserTrackDB(getActivity());
				trackdb.performSync(getActivity());
				FMSUserTrackLogDB trackdblogs = new FMSUserTrackLogDB(
						getActivity());
				trackdblogs.performSync(getActivity());
				new HornDB(getActivity()).performSync(getActivity());
				Intent sync_finish_intent = new Intent(
						"com.renroza.bsafe.SYNC_FINISH");
				sync_finish_intent.putExtra("status", "Sync Finished");
				getActivity().sendBroadcast(sync_finish_intent);
				return null;
			}
		});
		// The refresh callback is registered before the base class builds the view, and floating
		// actions are enabled only after it.
		View view = super.onCreateView(inflater, container, savedInstanceState);

		setHasFloatingActions(true);
		SetAditionalFloatingAction();

		return view;
	}

	private void SetAditionalFloatingAction() {
		AddFloatingAction("Sync", R.drawable.ic_action_sync,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The first callable does the work and the second sends the finish
						// broadcast. Unlike the pull-to-refresh path, this action syncs trips
						// only, not logs or honks.
						BaseFragment.PerformAsyncTask(getActivity(), "Syncing trips . . .",
								new Callable<String>() {

									@Override
									public String call() throws Exception {
										FMSUserTrackDB trackdb = new FMSUserTrackDB(
												getActivity());
										trackdb.performSync(getActivity());
										return null;
									}
								}, new Callable<String>() {

									@Override
									public String call() throws Exception {

										Intent sync_finish_intent = new Intent(
												"com.renroza.bsafe.SYNC_FINISH");
										sync_finish_intent.putExtra("status",
												"Trip sync finished");
										getActivity().sendBroadcast(
												sync_finish_intent);
										return null;
									}
								});

					}
				});
	}

	@SuppressWarnings("deprecation")
	@Override
	public LinearLayout CreateListItemView(Context context, OEDataRow row,
			View listview) {
		// Any failure here, such as a missing column or unparsable dates, is swallowed, and the
		// view is still returned with whatever fields were already set.
		try {
			// A null listview means there is no recycled row to reuse, so a fresh listitem layout
			// is inflated.
			if (listview == null) {
				LayoutInflater layoutInflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				listview = layoutInflater.inflate(R.layout.listitem, null);
			}
			LinearLayout container_view = (LinearLayout) listview
					.findViewById(R.id.listview_parent_container);
			// Colour priority: an error_status containing "error" gives dark orange whatever the
			// sync state. Otherwise an unsynced row with an id below zero is light green, an
			// unsynced row with a positive id is yellow, and a synced row is white.
			if (row.getString("error_status").contains("error"))
				container_view
						.setBackgroundColor(getResources().getColor(
								R.color.android_orange_dark));
			else {
				if (row.getInt("sync_status") == OEDatabase.SYNC_STATUS.UN_SYNCED.ordinal()) {
					if (row.getInt("id") < 0)
						container_view
								.setBackgroundColor(getResources().getColor(
										R.color.android_green_light));
					else
						container_view.setBackgroundColor(getResources()
								.getColor(R.color.android_yellow));
				} else
					container_view.setBackgroundColor(getResources().getColor(
							R.color.white));
			}

			ImageView imageview = (ImageView) listview
					.findViewById(R.id.listitem_imageview);
			// An empty or "false" trip_type falls back to honk_count. If that is also empty or
			// "false", the row shows as an estimate with its fare; otherwise it shows as a honk
			// trip.
			if (row.getString("trip_type").equalsIgnoreCase("")
					|| row.getString("trip_type").equalsIgnoreCase("false")) {
				if (row.getString("honk_count").equalsIgnoreCase("")
						|| row.getString("honk_count").equalsIgnoreCase(
								"false")) {
					imageview.setImageResource(R.drawable.icon_estimate_round);
					RenderDescriptionField(listview,
							"Fare : " + row.getString("trip_fare"));
				} else {
					imageview.setImageResource(R.drawable.icon_honking_round);
					RenderDescriptionField(listview,
							"Honks : " + row.getString("honk_count"));
				}
			} else {
				// These matches are case-sensitive, unlike the emptiness checks above, so a value
				// such as "Honk" ends up as "Type : Unknown" with the noimage icon.
				if (row.getString("trip_type").equals("honk")) {
					imageview.setImageResource(R.drawable.icon_honking_round);
					RenderDescriptionField(listview,
							"Honks : " + row.getString("honk_count"));
				} else if (row.getString("trip_type").equals("estimate")) {
					imageview.setImageResource(R.drawable.icon_estimate_round);
					RenderDescriptionField(listview,
							"Fare : " + row.getString("trip_fare"));
				} else {
					imageview.setImageResource(R.drawable.noimage);
					RenderDescriptionField(listview, "Type : Unknown");
				}
			}
			// Both dates must match "yyyy-MM-dd HH:mm:ss". A parse failure leaves a date null, so
			// the subtraction below throws and the outer catch skips the name and details fields.
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date start_Date = null, end_date = null;
			try {
				start_Date = format.parse(row.getString("start_date"));
				end_date = format.parse(row.getString("end_date"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long diff = end_date.getTime() - start_Date.getTime();
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
			// The millisecond difference is formatted as a clock time in GMT so that no zone
			// offset is added. For example, start 10:00:00 and end 11:30:15 give 5,415,000 ms,
			// shown as 01:30:15.
			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
			String formattedDate = formatter.format(diff);
			RenderNameField(listview, "Trip Duration   " + formattedDate);
			RenderDetailsField(listview, "Trip Date  :  "
					+ format.format(start_Date));

		} catch (Exception e) {
		}

		return (LinearLayout) listview;
	}

	@Override
	public void OnChildItemClickedEvent(OEDataRow row) {
		// Honk trips open a detail map, with the row's date, duration, distance, honk count,
		// vehicle and id passed in the bundle. Every other trip type opens TrackmapView as a child
		// list for the row id.
		if (row.getString("trip_type").equals("honk")) {
			try {
				Bundle args = new Bundle();
				args.putString("start_date", row.getString("start_date"));
				args.putInt("trip_duration", row.getInt("trip_duration"));
				args.putDouble("trip_distance", row.getDouble("trip_distance"));
				args.putString("honk_count", row.getString("honk_count"));
				args.putString("vehicle_no", row.getString("vehicle_no"));
				args.putInt("track_id", row.getInt("id"));
				HonkMapView frag = new HonkMapView();
				frag.isTripEnd = false;
				scope.main().startDetailFragment(frag, args);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			scope.main().startChildListFragment(new TrackmapView(),
					row.getInt("id"), true);
		}
	}

	@Override
	public List<DrawerItem> drawerMenus(Context context) {
		List<DrawerItem> menu = new ArrayList<DrawerItem>();
		// The drawer entry holds a new TrackList instance with the argument tracklist set to
		// "all", not this instance.
		TrackList tracklist = new TrackList();
		Bundle bundle = new Bundle();
		bundle.putString("tracklist", "all");
		tracklist.setArguments(bundle);
		menu.add(new DrawerItem("TRACKLIST", "My Trips", 0, R.drawable.mytrips,
				tracklist));
		return menu;
	}

	@Override
	public void onDestroyView() {
		// After the base teardown, quick search is turned off and the action bar is hidden,
		// undoing the show done in onCreateView. Failures are ignored.
		super.onDestroyView();
		try {
			scope.main().AllowQuickSearch(false, null);
			scope.main().getSupportActionBar().hide();
		} catch (Exception e) {
		}

	}

	@Override
	public Boolean isMainModule() {
		return true;
	}

	@Override
	public Object databaseHelper(Context context) {
		return new FMSUserTrackDB(context);
	}

	@Override
	public String setFragmentTitle() {
		return "My Trips";
	}

}
