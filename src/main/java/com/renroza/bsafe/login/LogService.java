/*
 * Holds no state: the constructor takes a FragmentActivity and does nothing with it.
 */
package com.renroza.bsafe.login;

import android.support.v4.app.FragmentActivity;

/**
 * @package com.renroza.bsafe.login
 * @file LogService.java
 */
public class LogService {

	public LogService(FragmentActivity activity) {
	}

}
