/*
 * Serves the error log through OEContentProvider under the authority com.renroza.bsafe.logging.
 */
package com.renroza.bsafe.logging;

import com.renroza.bsafe.contentprovider.OEContentProvider;

public class ErrorLogProvider extends OEContentProvider {
	public static String CONTENTURI = "com.renroza.bsafe.logging.ErrorLogProvider";
	public static String AUTHORITY = "com.renroza.bsafe.logging";
	
	@Override
	public String authority() {
		return AUTHORITY;
	}

	@Override
	public String contentUri() {
		return CONTENTURI;
	}

}
