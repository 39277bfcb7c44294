/*
 * Shows the stored FAQ entries as an expandable list, with each question as a group and its answer
 * as the single child. onCreateView inflates the layout and wires the drawer button. It then reads
 * every row through the FaqDB helper and builds a header list and a question-to-answer map. It
 * also installs a back handler that returns to HomePage, and finally hands both collections to
 * FaqAdapter.
 */
package com.renroza.bsafe.faq;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.orm.OEDataRow;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.util.OnBackButtonPressedListener;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqHomepage extends BaseFragment {
    Context mContext;
    ExpandableListView expListView;
    View mView;
    List<String> listDataHeader;
    HashMap<String, List<String>> listDataChild;
    FaqAdapter listAdapter;

    @Override
    public Object databaseHelper(Context context) {
        return new FaqDB(context);
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "FAQ";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        mView = inflater.inflate(R.layout.faq_main, null);

        Button navigation_drawer = (Button) mView.findViewById(R.id.navigation_drawer);
        navigation_drawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AppScope(getActivity()).main().mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });

        expListView = (ExpandableListView) mView.findViewById(R.id.lvExp);

        // preparing list data
        List<OEDataRow> data = db().select();

        listDataHeader = new ArrayList<String>();
        // The map is keyed by question text, so two rows with the same question leave one entry
        // holding the later answer while the header list keeps both. An empty table gives two
        // empty collections and an empty list.
        listDataChild = new HashMap<String, List<String>>();

        // each question is a header, its answer the only child
        for (OEDataRow r : data) {
            listDataHeader.add(r.getString("question"));
            List<String> values = new ArrayList<String>();
            values.add(r.getString("answer"));
            listDataChild.put(r.getString("question"), values);
        }
        // This handler is registered each time the view is created. Pressing back replaces the
        // main fragment with a fresh HomePage, and the handler returns false.
        scope.main().setOnBackPressed(new OnBackButtonPressedListener() {
            @Override
            public boolean onBackPressed() {
                new AppScope(mContext).main().startMainFragment(new HomePage(), false);
                return false;
            }
        });

        // Both collections are filled before the adapter receives them here, and the list view
        // gets the adapter right after.
        listAdapter = new FaqAdapter(mContext, listDataHeader, listDataChild);
        // setting list adapter
        expListView.setAdapter(listAdapter);
        return mView;
    }


}
