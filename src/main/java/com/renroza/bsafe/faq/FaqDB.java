/*
 * Describes the FAQ data model for the ORM base class. Records belong to model fms.faq, have the
 * text columns question and answer, and are flagged master through IsMaster. FaqHomepage reads
 * these rows to build its list.
 */
package com.renroza.bsafe.faq;

import android.content.Context;

import com.renroza.bsafe.base.BaseFields;
import com.renroza.bsafe.base.orm.OEColumn;
import com.renroza.bsafe.base.orm.OEDatabase;

import java.util.ArrayList;
import java.util.List;

public class FaqDB extends OEDatabase {

    public FaqDB(Context context) {
        super(context);
    }

    @Override
    public String getModelName() {
        return "fms.faq";
    }


    @Override
    public List<OEColumn> getModelColumns() {
        List<OEColumn> cols = new ArrayList<OEColumn>();

        cols.add(new OEColumn("question", "question", BaseFields.text()));
        cols.add(new OEColumn("answer", "answer", BaseFields.text()));

        return cols;
    }

    @Override
    public boolean IsMaster() {
        return true;
    }

}
