/*
 * Shows the account preference screen loaded from account_preferences. The action bar's Up/Home
 * button closes the activity, and every other menu item goes to the framework handler, whose
 * return value is passed back.
 */
package com.renroza.bsafe.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.renroza.bsafe.R;

public class AppSettingsActivity extends PreferenceActivity
{
    public static final String ACTION_ACCOUNT_CONFIG = "com.renroza.bsafe.ACTION_ACCOUNT_CONFIG";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.account_preferences);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = false;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
