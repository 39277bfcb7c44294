// Stand-in for Google Play services' call result: anything carrying a Status.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
