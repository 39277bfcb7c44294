/*
 * Lists every account DERPAccountManager keeps on the device, one row per user with the name above
 * the e-mail, and opens the navigation drawer from its button. The list is read once, when the
 * view is created, and is not refreshed afterwards.
 */
package com.renroza.bsafe.account;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's accounts on this device: each user's name and e-mail.
 */
public class AccountsDetail extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scope.main().setOnBackPressed(null);
        View view = inflater.inflate(R.layout.fragment_accounts_detail, container, false);
        view.findViewById(R.id.navigation_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scope.main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // The list is filled in account order. fetchAllAccounts gives null rather than an empty
        // list when there are no accounts, so the null check below leaves this list empty and the
        // screen shows no rows.
        List<String> accounts = new ArrayList<String>();
        List<OEUser> users = DERPAccountManager.fetchAllAccounts(getActivity());
        if (users != null) {
            // Name and e-mail become one string with a newline between them, so the single-text
            // item layout shows each user on two lines.
            for (OEUser user : users) accounts.add(user.getUsername() + "\n" + user.getUseremail());
        }
        ((ListView) view.findViewById(R.id.accounts_list)).setAdapter(
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, accounts));
        return view;
    }

    @Override
    public Object databaseHelper(Context context) {
        return null;
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "Accounts";
    }
}
