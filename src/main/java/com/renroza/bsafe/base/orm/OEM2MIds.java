package com.renroza.bsafe.base.orm;

import org.json.JSONArray;

import java.util.List;

/**
 * Ids given for a many-to-many field.
 */
public class OEM2MIds {

	private List<Integer> mIds;

	public OEM2MIds(List<Integer> ids) {
		mIds = ids;
	}

	public JSONArray getJSONIds() {
		return new JSONArray(mIds);
	}
}
