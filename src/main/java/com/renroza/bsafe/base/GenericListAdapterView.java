/*
 * Builds a list row in code. It is a horizontal layout with an image view on the left and a
 * vertical panel holding the row's name in bold, with a fixed "Address" label below.
 */
package com.renroza.bsafe.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroza.bsafe.base.orm.OEDataRow;

public class GenericListAdapterView extends LinearLayout
{

    public GenericListAdapterView(Context context, OEDataRow row)
    {
        super(context);

        // The view id comes from the row's id column, so a row view can be matched back to its
        // record.
        this.setId(row.getInt("id"));
        this.setOrientation(HORIZONTAL);
        // Padding and margins are raw pixel values, not dp.
        this.setPadding(0, 6, 0, 6);

        LayoutParams Params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        Params.setMargins(6, 0, 6, 0);

        //Add Logo
        ImageView ivLogo = new ImageView(context);

        this.addView(ivLogo, Params);

        //Add Name Data
        Params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout PanelV = new LinearLayout(context);
        PanelV.setOrientation(LinearLayout.VERTICAL);
        PanelV.setGravity(Gravity.BOTTOM);

        //Name
        TextView textName = new TextView(context);
        textName.setTextSize(16);
        textName.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        // Takes the text from the row's name column.
        textName.setText(row.getString("name"));
        PanelV.addView(textName);

        //Address Name
        TextView textAddress = new TextView(context);
        textAddress.setTextSize(16);
        textAddress.setText("Address");
        PanelV.addView(textAddress);

        this.addView(PanelV, Params);
    }

}
