/*
 * Detail fragment that takes its database object and title in the constructor and returns them
 * from the base class hooks databaseHelper and setFragmentTitle. Any model can therefore get a
 * detail screen without writing a subclass.
 */
package com.renroza.bsafe.base;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renroza.bsafe.base.orm.OEDatabase;

@SuppressLint("ValidFragment")
public class GenericDetailFragment extends BaseDetailFragment {

    private OEDatabase _dbObject = null;
    private String   _title     = null;

    /**
     *  Pass in input database object you want to edit/create
     *
     * @param title
     * @param dbObject
     */
    public GenericDetailFragment(String title, OEDatabase dbObject) {

        super();

        this._dbObject = dbObject;
        this._title = title;

    }

    @Override
    public Object databaseHelper(Context context) {
        return _dbObject;
    }

    @Override
    public String setFragmentTitle() {
        return _title;
    }
}
