package com.renroza.bsafe.base;

/**
 * One spinner entry: an id (Integer row id, or String key) and the text shown.
 */
public class SpinnerObject {

	private Object mId;
	private String mName;

	public SpinnerObject(Object id, String name) {
		mId = id;
		mName = name;
	}

	public Object getId() {
		return mId;
	}

	@Override
	public String toString() {
		return mName;
	}
}
