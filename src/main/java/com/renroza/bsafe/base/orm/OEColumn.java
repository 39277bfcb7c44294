/*
 * Describes one model column for OEDatabase and OEHelper, which read its SQL type, field kind and
 * default from the BaseFields value and pick columns by flag.
 */
package com.renroza.bsafe.base.orm;

import com.renroza.bsafe.base.BaseFields;

/**
 * One column of a model: name, title, BaseFields type and FLAGS bits.
 */
public class OEColumn {

	private String mName;
	private String mTitle;
	private BaseFields mType;
	private int mFlags;

	public OEColumn(String name, String title, BaseFields type) {
		this(name, title, type, 0);
	}

	public OEColumn(String name, String title, BaseFields type, int flags) {
		mName = name;
		mTitle = title;
		mType = type;
		mFlags = flags;
	}

	public String getName() {
		return mName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getHelp() {
		return mTitle;
	}

	public Object getType() {
		return mType.getmType();
	}

	public Object getFieldType() {
		return mType.getmFieldType();
	}

	public Object getFieldDefaultValue() {
		return mType.getDefaultValue();
	}

	/**
	 * True when any bit of flag is set, so a mask of two flags matches a column that has either
	 * one; the sync code relies on this.
	 */
	boolean hasFlag(int flag) {
		return (mFlags & flag) != 0;
	}
}
