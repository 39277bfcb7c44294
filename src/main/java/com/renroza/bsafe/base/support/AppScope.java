package com.renroza.bsafe.base.support;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renroza.bsafe.main.MainActivity;

/**
 * Gives a screen or task access to the hosting MainActivity, its context and the current user.
 */
public class AppScope {

    private Context mContext;
    private OEUser mUser = null;

    public AppScope(Context context) {
        mContext = context;
    }

    public AppScope(Fragment fragment) {
        this(fragment.getActivity());
    }

    /**
     * Null when the context is not a MainActivity (e.g. a service or application context).
     */
    public MainActivity main() {
        return (mContext instanceof MainActivity) ? (MainActivity) mContext : null;
    }

    public Context context() {
        return mContext;
    }

    /**
     * The user is read on the first call and kept, so it is still known after a logout removes it.
     */
    public OEUser User() {
        if (mUser == null) {
            mUser = OEUser.current(mContext);
        }
        return mUser;
    }
}
