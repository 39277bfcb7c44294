/*
 * Supplies the authority and content URI strings that the OEContentProvider base asks for;
 * FMSFeedbackList passes the same AUTHORITY when requesting a sync.
 */
package com.renroza.bsafe.fms;

import com.renroza.bsafe.contentprovider.OEContentProvider;

/**
 * Defines the content provider authority for the application.
 */
public class FMSFeedbackProvider extends OEContentProvider {

    public static String CONTENTURI = "com.renroza.bsafe.fms.FMSFeedbackProvider";

    public static String AUTHORITY = "com.renroza.bsafe.fms";

    @Override
    public String authority() {
        return AUTHORITY;
    }

    @Override
    public String contentUri() {
        return CONTENTURI;
    }
}
