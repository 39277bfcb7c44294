/*
 * Hook that BaseGoogleMapView calls with the map once it is ready and the camera has been placed.
 */
package com.renroza.bsafe.base;

import com.google.android.gms.maps.GoogleMap;

public interface GoogleMapInterface {

 void onMapViewLoaded ( GoogleMap map ) ;

}
