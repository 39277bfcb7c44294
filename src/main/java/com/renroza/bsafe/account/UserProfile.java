/*
 * Fills a profile screen from the logged-in user that OEUser.current returns: three text fields
 * and, when the user has one, an avatar decoded from Base64. The user is read once per view
 * creation, and the button opens the navigation drawer.
 */
package com.renroza.bsafe.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.base.support.OEUser;
import com.renroza.bsafe.util.Base64Helper;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.List;

/**
 * The logged-in user's name, e-mail, mobile number and picture.
 */
public class UserProfile extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scope.main().setOnBackPressed(null);
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        view.findViewById(R.id.navigation_drawer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scope.main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        // Assumes a user is logged in, since the getters below are called on the result without a
        // null check.
        OEUser user = OEUser.current(getActivity());
        ((TextView) view.findViewById(R.id.profile_name)).setText(user.getUsername());
        ((TextView) view.findViewById(R.id.profile_email)).setText(user.getUseremail());
        ((TextView) view.findViewById(R.id.profile_mobile)).setText(user.getPassword());
        // The avatar is the text "false" when the user has none; OEHelper.login uses the same
        // marker when the server sends no image. In that case the layout's image is kept.
        if (!user.getAvatar().equals("false")) {
            Bitmap picture = Base64Helper.getBitmapImage(getActivity(), user.getAvatar());
            // A decode that gives null also leaves the layout's default image in place.
            if (picture != null) ((ImageView) view.findViewById(R.id.profile_image)).setImageBitmap(picture);
        }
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
        return "Profile";
    }
}
