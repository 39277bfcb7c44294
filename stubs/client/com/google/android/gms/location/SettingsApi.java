// Stand-in for Google Play services' location settings check: satisfied when the GPS provider is enabled.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {
	public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
		// Ignores the request and asks only whether GPS is on, whereas the real check weighs the
		// requested priorities.
		Status status = FusedLocationProviderApi.manager(client).isProviderEnabled(LocationManager.GPS_PROVIDER)
				? new Status(LocationSettingsStatusCodes.SUCCESS, null)
				: new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		return new PendingResult<LocationSettingsResult>(new LocationSettingsResult(status));
	}
}
