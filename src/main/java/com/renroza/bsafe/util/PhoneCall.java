/*
 * Static helpers that start an immediate call through an ACTION_CALL intent on a "tel:" URI. One
 * dials a caller-supplied number and two dial fixed numbers. Placing the call needs the CALL_PHONE
 * permission. If starting the activity throws, each helper prints the stack trace and shows a
 * "Unable to place the call" toast instead.
 */
package com.renroza.bsafe.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class PhoneCall {

    public static void performPhoneCall(Context context ,String mumber) {

        try {
            // The number is appended as given, without encoding, so it must already be a valid
            // tel: value.
            String uri = "tel:" + mumber;
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to place the call", Toast.LENGTH_LONG).show();
        }
    }

    public static void performbSafeCall(Context context ) {

        try {
            // The int is concatenated into the string, giving "tel:1905".
            String uri = "tel:" + 1905;
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to place the call", Toast.LENGTH_LONG).show();
        }
    }

    public static void performPoliceCall(Context context ) {

        try {
            String uri = "tel:" + 100;
            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
            context.startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to place the call", Toast.LENGTH_LONG).show();
        }
    }
}
