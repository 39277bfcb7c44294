package com.renroza.bsafe.base.support;

import android.content.Context;

import com.renroza.bsafe.base.auth.DERPAccountManager;

/**
 * A user of the server, kept on the device as an account named getAndroidName(). The password
 * is the mobile number the user signed in with.
 */
public class OEUser {

	private String mAndroidName;
	private String mUsername;
	private String mUseremail;
	private String mPassword;
	private String mAvatar;
	private String mDatabase;
	private String mHost;
	private int mUserId;
	private int mPartnerId = 0;

	public OEUser(String androidName, String username, String useremail, String password, String avatar,
			String database, String host, int userId) {
		mAndroidName = androidName;
		mUsername = username;
		mUseremail = useremail;
		mPassword = password;
		mAvatar = avatar;
		mDatabase = database;
		mHost = host;
		mUserId = userId;
	}

	/**
	 * The logged-in user, or null.
	 */
	public static OEUser current(Context context) {
		return DERPAccountManager.currentUser(context);
	}

	public String getAndroidName() {
		return mAndroidName;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getUseremail() {
		return mUseremail;
	}

	public String getPassword() {
		return mPassword;
	}

	/**
	 * A base64 image, or "false".
	 */
	public String getAvatar() {
		return mAvatar;
	}

	public String getDatabase() {
		return mDatabase;
	}

	public String getHost() {
		return mHost;
	}

	public int getUser_id() {
		return mUserId;
	}

	public int getPartner_id() {
		return mPartnerId;
	}

	public void setPartner_id(int partnerId) {
		mPartnerId = partnerId;
	}
}
