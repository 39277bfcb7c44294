/*
 * Wraps AccountManager so that each app user is one Android account whose user data holds the
 * user's fields as text, with ids kept as decimal strings and read back with Integer.parseInt.
 * Accounts are addressed by name alone through getAccount, with no lookup. createAccount stores a
 * user who is already logged in, and loginUser and logoutUser only flip the isactive flag that
 * currentUser searches for.
 */
package com.renroza.bsafe.base.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import com.renroza.bsafe.base.support.OEUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's users as Android accounts of ACCOUNT_TYPE, the user's fields as account user
 * data. The logged-in user is the account whose "isactive" is "true".
 */
public class DERPAccountManager {

	public static final String ACCOUNT_TYPE = "com.renroza.bsafe.auth";

	private static Account[] accounts(Context context) {
		return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
	}

	/**
	 * Rebuilds a user from the account's user data. user_id and partner_id must be present as
	 * numbers, as createAccount writes them, or parseInt throws.
	 */
	private static OEUser user(AccountManager manager, Account account) {
		OEUser user = new OEUser(account.name, manager.getUserData(account, "name"),
				manager.getUserData(account, "email"), manager.getUserData(account, "password"),
				manager.getUserData(account, "avatar"), manager.getUserData(account, "database"),
				manager.getUserData(account, "host"), Integer.parseInt(manager.getUserData(account, "user_id")));
		user.setPartner_id(Integer.parseInt(manager.getUserData(account, "partner_id")));
		return user;
	}

	public static boolean hasAccounts(Context context) {
		return accounts(context).length > 0;
	}

	/**
	 * Every account's user, or null when there is none.
	 */
	public static List<OEUser> fetchAllAccounts(Context context) {
		List<OEUser> users = new ArrayList<OEUser>();
		for (Account account : accounts(context)) {
			users.add(user(AccountManager.get(context), account));
		}
		// Gives null instead of an empty list, so callers must check for null.
		return users.isEmpty() ? null : users;
	}

	public static OEUser currentUser(Context context) {
		AccountManager manager = AccountManager.get(context);
		// Returns the first account, in AccountManager's order, whose isactive is "true".
		// loginUser does not clear the flag on other accounts, so several accounts can be active
		// at once.
		for (Account account : accounts(context)) {
			if ("true".equals(manager.getUserData(account, "isactive"))) {
				return user(manager, account);
			}
		}
		return null;
	}

	public static boolean isAnyUser(Context context) {
		return currentUser(context) != null;
	}

	/**
	 * Adds the user's account, logged in. False when it could not be added (e.g. it exists).
	 */
	public static boolean createAccount(Context context, OEUser user) {
		Bundle data = new Bundle();
		data.putString("name", user.getUsername());
		data.putString("email", user.getUseremail());
		data.putString("password", user.getPassword());
		data.putString("avatar", user.getAvatar());
		data.putString("database", user.getDatabase());
		data.putString("host", user.getHost());
		data.putString("user_id", user.getUser_id() + "");
		data.putString("partner_id", user.getPartner_id() + "");
		data.putString("isactive", "true");
		// The account is added with no password of its own; the password is carried in the user
		// data bundle instead.
		return AccountManager.get(context).addAccountExplicitly(getAccount(context, user.getAndroidName()), null, data);
	}

	public static void removeAccount(Context context, String androidName) {
		AccountManager.get(context).removeAccountExplicitly(getAccount(context, androidName));
	}

	/**
	 * The context is not used. An Account equals another with the same name and type, so this
	 * names an existing account without fetching it.
	 */
	public static Account getAccount(Context context, String androidName) {
		return new Account(androidName, ACCOUNT_TYPE);
	}

	public static void loginUser(Context context, String androidName) {
		AccountManager.get(context).setUserData(getAccount(context, androidName), "isactive", "true");
	}

	public static void logoutUser(Context context, String androidName) {
		AccountManager.get(context).setUserData(getAccount(context, androidName), "isactive", "false");
	}
}
