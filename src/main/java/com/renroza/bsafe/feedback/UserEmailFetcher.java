package com.renroza.bsafe.feedback;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Reads the e-mail (account name) of a Google or Facebook account configured on the device; null
 * when there is none.
 */
public class UserEmailFetcher {

    public static String getEmailFrmGoogle(Context context) {
        return getEmail(context, "com.google");
    }

    public static String getEmailFrmFacebook(Context context) {
        return getEmail(context, "com.facebook.auth.login");
    }

    private static String getEmail(Context context, String accountType) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
        return accounts.length > 0 ? accounts[0].name : null;
    }
}
