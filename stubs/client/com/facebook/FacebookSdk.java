// Stand-in for the Facebook SDK's initialiser: there is no Facebook service here, so nothing is initialised.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
	}
}
