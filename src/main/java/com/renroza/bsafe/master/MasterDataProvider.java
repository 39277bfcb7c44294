package com.renroza.bsafe.master;

import com.renroza.bsafe.contentprovider.OEContentProvider;

/**
 * Content provider for the master data models, registered under the com.renroza.bsafe.master
 * authority.
 */
public class MasterDataProvider extends OEContentProvider {

	public static String CONTENTURI = "com.renroza.bsafe.master.MasterDataProvider", AUTHORITY ="com.renroza.bsafe.master";
	@Override
	public String authority() {
		return AUTHORITY;
	}

	@Override
	public String contentUri() {
		return CONTENTURI;
	}

}
