package com.renroza.bsafe.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fills the two verification boxes of LoginVerifyPhone from an incoming
 * "bSafe Verification Code : NNNN" SMS: the first two digits left, the last two right.
 */
public class SmsReciever extends BroadcastReceiver {
    private static final Pattern CODE = Pattern.compile("bSafe Verification Code : (\\d{2})(\\d{2})");
    private EditText txtLeft;
    private EditText txtRight;

    public void setTextView(EditText left, EditText right) {
        txtLeft = left;
        txtRight = right;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        for (Object pdu : (Object[]) intent.getSerializableExtra("pdus")) {
            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu, intent.getStringExtra("format"));
            Matcher m = CODE.matcher(sms.getMessageBody());
            if (m.find()) {
                txtLeft.setText(m.group(1));
                txtRight.setText(m.group(2));
            }
        }
    }
}
