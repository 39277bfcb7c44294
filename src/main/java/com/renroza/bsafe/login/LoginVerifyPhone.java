/*
 * Runs the phone verification step that comes before signing in or registering. On view creation
 * it works out the server URL and hands the two code fields to an SMS receiver. If the entered
 * number matches the device's own line number, it skips the SMS and starts the sign-in or
 * registration task straight away. Otherwise it sends a random four-digit code through the SMS
 * gateway. The code typed into the two fields is checked against currentverifycode, and a match
 * starts the task chosen by the bundle's signinMode. The resend button stays disabled for the
 * first minute.
 */
package com.renroza.bsafe.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renroza.bsafe.R;
import com.renroza.bsafe.base.support.AppScope;
import com.renroza.bsafe.base.support.BaseFragment;
import com.renroza.bsafe.homepage.HomeDB;
import com.renroza.bsafe.main.MainActivity;
import com.renroza.bsafe.util.drawer.DrawerItem;

import java.net.HttpURLConnection;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

public class LoginVerifyPhone extends BaseFragment {
    public static final String TAG = LoginVerifyPhone.class.getSimpleName();
    public static final Logger aLog = Logger.getLogger(LoginVerifyPhone.class);
    /**
     * Broadcast action used by the IntentFilter for both receiver registrations in this class.
     */
    public static String SMSAction = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Code last generated by RequestVerificationSMS, in the range 1000..9999; it stays 0 until
     * that method runs, and verifyClick treats 0 as meaning no code has been sent.
     */
    int currentverifycode;
    private View mView;
    EditText txtverifyL;
    EditText txtverifyR;
    Button resend;
    SmsReciever reciever;
    /**
     * Fragment arguments: "phone" and "signinMode" are read here, and the whole bundle is passed
     * on to SigninUserTask or RegisterUserTask.
     */
    private Bundle finalbundle;
    String DERPServerURL="";
    @Override
    public int FetchColor() {
        return getResources().getColor(R.color.android_blue);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scope = new AppScope(getActivity());
        scope.main().setOnBackPressed(null);
        mView = inflater.inflate(R.layout.login_verify_phone, container, false);
        scope.main().getSupportActionBar().hide();
        scope.main().AllowQuickSearch(false, null);
        // The bundle must hold "phone" and "signinMode"; a null value from either is dereferenced
        // below and ends in the catch that shows the alert.
        finalbundle=getArguments();

        txtverifyL=(EditText)mView.findViewById(R.id.veryfyL);
        txtverifyR=(EditText)mView.findViewById(R.id.veryfyR);
        // The hosted server URL is a format template filled with the database name
        if (MainActivity.renrozaServerURL.contains("server.example")) {
            DERPServerURL =String.format(MainActivity.renrozaServerURL,MainActivity.appslabdatabase);
        }
        else
        {
            DERPServerURL =MainActivity.renrozaServerURL;
        }

        // The receiver is registered here and again in RequestVerificationSMS; verifyClick and
        // onDestroyView unregister it.
        reciever=new SmsReciever();
        reciever.setTextView(txtverifyL,txtverifyR);
        getActivity().registerReceiver(reciever, new IntentFilter(SMSAction));
        try
        {
            // Skip SMS verification when the entered number is this device's own (known) number
            if(!TextUtils.isEmpty(getMy10DigitPhoneNumber()) && finalbundle.getString("phone").equalsIgnoreCase(getMy10DigitPhoneNumber()))
            {
                // A "signinMode" of "yes", in any letter case, means sign in; any other value
                // registers a new user.
                if(finalbundle.getString("signinMode").toString().equalsIgnoreCase("yes"))
                {
                    new SigninUserTask(getActivity(),finalbundle).execute();
                }
                else {
                    new RegisterUserTask(getActivity(),finalbundle).execute();
                }
            }
            else
            {
                // The SMS request runs through PerformAsyncTask; the callable reports "success"
                // only when the gateway answered HTTP 200.
                PerformAsyncTask(getActivity(), "Requesting SMS", new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return (RequestVerificationSMS(getActivity(),finalbundle.getString("phone"))) ? "success" : "fail";
                    }
                });
            }
        }
        catch (Exception ex)
        {
            // Any exception while choosing or starting a path, such as a missing bundle value,
            // shows this alert instead.
            ShowAlertDialog(getActivity(),"Verification Error","Failed to request verification code from server");
        }

        txtverifyL.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the left field reaches two characters, focus moves to the right field, so
                // the code is typed as two halves.
                if(txtverifyL.getText().length()==2)
                {
                    txtverifyR.requestFocus();
                }
            }
        });

        txtverifyR.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // && binds tighter than ||, so this fires on an Enter key event or on the IME Done
                // action, even when keyEvent is null; returning false lets the default editor
                // handling run as well.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    verifyClick();
                }
                return false;
            }
        });

        Button verify=(Button)mView.findViewById(R.id.btn_verifyCreate);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyClick();
            }
        });


        // Resend starts dimmed and disabled; the thread below turns it back on after 60 000 ms.
        resend=(Button)mView.findViewById(R.id.btn_resendverify);
        resend.setAlpha(0.5f);
        resend.setClickable(false);
        resend.setEnabled(false);
        // This thread is not tied to the fragment's lifecycle, so it checks getActivity for null
        // before touching any views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Enable the resend button after 60 seconds
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        resend.setAlpha(1.0f);
                        resend.setClickable(true);
                        resend.setEnabled(true);
                    }
                });

            }
        }).start();
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Alpha 0 hides the button fully while a new code is requested; the 60-second
                // thread, if still waiting, or a failed verifyClick shows it again.
                resend.setAlpha(0.0f);
                resend.setClickable(false);
                resend.setEnabled(false);
                PerformAsyncTask(getActivity(), "Requesting SMS", new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return (RequestVerificationSMS(getActivity(),finalbundle.getString("phone"))) ? "success" : "fail";
                    }
                });
            }
        });




        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(reciever);
        } catch (IllegalArgumentException ex) {
            // Already unregistered by verifyClick on a right code
        }
    }

    @Override
    public void requestSync() {
    }


    /**
     * Makes a new code, registers the receiver again, then posts to the gateway URL with the
     * number and message added as query parameters. Returns true only on HTTP 200; any other
     * status or any exception gives false.
     */
    private boolean  RequestVerificationSMS(Context context,String number)
    {
        boolean sms=false;
        int min=1000;
        try
        {
            SecureRandom r = new SecureRandom();
            // nextInt(9000) yields 0..8999, so the code is 1000..9999 and always has four digits;
            // for example, a draw of 4321 gives 5321.
            int randomnumb=r.nextInt(9000) + min;
            // The code is stored before the request is sent, so a failed send still replaces the
            // previous code.
            currentverifycode=randomnumb;

            context.registerReceiver(reciever, new IntentFilter(SMSAction));

            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(MainActivity.smsGatewayURL+"&to="+number+"&message=bSafe%20Verification%20Code%20:%20"+currentverifycode);
            httppost.addHeader("Referer", MainActivity.smsGatewayURL);
            HttpResponse httpresponse = httpclient.execute(httppost);
            int status = httpresponse.getStatusLine().getStatusCode();
            if (status == HttpURLConnection.HTTP_OK) {
                sms=true;
            }
        }
        catch(Exception ex)
        {
        }
       return sms;
    }

    /**
     * Joins the two fields, parses the result and compares it with currentverifycode. A mismatch,
     * a zero code or input that can't be parsed (for example an empty field, caught below) shows a
     * toast and re-enables resend. A match starts the task picked by signinMode and unregisters
     * the receiver.
     */
    private void verifyClick()
    {
        try
        {
            // For example, "53" and "21" join to "5321", which parses to 5321.
            String userverifycode=txtverifyL.getText().toString()+txtverifyR.getText().toString();
            if(currentverifycode==0 || currentverifycode!=Integer.parseInt(userverifycode))
            {
                Toast.makeText(getActivity(), "Verification Failed, Please Try Again", Toast.LENGTH_LONG).show();
                resend.setAlpha(1.0f);
                resend.setClickable(true);
                resend.setEnabled(true);
            }
            else
            {
                if(finalbundle.getString("signinMode").toString().equalsIgnoreCase("yes"))
                {
                    new SigninUserTask(getActivity(),finalbundle).execute();
                }
                else {
                    new RegisterUserTask(getActivity(),finalbundle).execute();
                }
                // Once the receiver is unregistered here, the later call in onDestroyView throws
                // IllegalArgumentException, which that method ignores.
                getActivity().unregisterReceiver(reciever);
            }
        }
        catch (Exception ex)
        {
            Toast.makeText(getActivity(), "Verification Failed, Please Try Again", Toast.LENGTH_LONG).show();
            resend.setAlpha(1.0f);
            resend.setClickable(true);
            resend.setEnabled(true);
        }

    }

    private String getMyPhoneNumber(){
        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
                getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        // getLine1Number may return null or an empty string when the SIM doesn't report its
        // number.
        return mTelephonyMgr.getLine1Number();
    }

    /**
     * Keeps only the last ten characters of longer numbers, so a 13-character number with a
     * country prefix becomes its final ten digits; shorter numbers and null are returned
     * unchanged.
     */
    private String getMy10DigitPhoneNumber(){
        String number = getMyPhoneNumber();
        if (number != null && number.length() > 10) {
            number = number.substring(number.length() - 10, number.length());
        }
        return number;
    }
    @Override
    public Object databaseHelper(Context context) {
        // Returns a new HomeDB on every call.
        return new HomeDB(getActivity());
    }

    @Override
    public List<DrawerItem> drawerMenus(Context context) {
        // This screen has no drawer menu items.
        return null;
    }

    @Override
    public String setFragmentTitle() {
        return "Verify";
    }
    @Override
    public void raiseSyncFinish(Context context, Intent intent) {
        super.raiseSyncFinish(context, intent);
    }
}
