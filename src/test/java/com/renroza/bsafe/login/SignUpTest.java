/*
 * Drives sign-up through the UI, starting with no registered user so the app opens on the sign-up
 * form. enterPhone fills name and e-mail, waits for the phone screen, enters the phone and returns
 * only once a code has been sent to it. Tests then type that code, a wrong one or none, or let an
 * incoming SMS fill it. Assertions look at the fake server's records, the current account and the
 * local master tables once the home page shows.
 */
package com.renroza.bsafe.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.faq.FaqDB;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.policestation.PoliceStationDB;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: sign up with name and e-mail, phone and the SMS code; its field errors and a wrong code. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    AppDriver app;

    @Before
    public void servers() throws Exception {
        app = new AppDriver();
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    void enterPhone(String name, String email, String phone) throws Exception {
        app.type("signup_Username", name);
        app.type("signup__Email", email);
        app.click("signup_create_account");
        app.waitForText("Enter your mobile number");
        app.type("edtphonenumber", phone);
        app.click("btn_add_phone_number");
        // Callers can read the code with sentCode right after this returns, because the wait only
        // ends once one exists for this phone.
        AppDriver.waitFor(() -> app.sentCode(phone) != null, 20000);
    }

    void waitForHome() throws Exception {
        AppDriver.waitFor(() -> app.fragment() instanceof HomePage, 20000);
    }

    @Test
    public void signUpCreatesUserAccountAndSyncsMasterData() throws Exception {
        enterPhone("Asha Rao", "asha@example.com", "9876543210");
        String code = app.sentCode("9876543210");
        app.type("veryfyL", code.substring(0, 2));
        app.type("veryfyR", code.substring(2));
        app.click("btn_verifyCreate");
        waitForHome();

        JSONObject user = null;
        // Every user record is scanned and the last one whose login matches is kept; if none
        // matches, user stays null and the next line throws.
        for (JSONObject u : app.erp.records("res.users")) if (u.optString("login").equals("asha@example.com")) user = u;
        // The server user ends up with the phone number as its password.
        assertEquals("9876543210", user.getString("password"));
        assertEquals("Asha Rao", user.getString("name"));
        // The newest partner record is taken as the one sign-up created, and the new user must
        // point at it through partner_id.
        JSONObject partner = app.erp.records("res.partner").get(app.erp.records("res.partner").size() - 1);
        assertEquals("asha@example.com", partner.getString("email"));
        assertEquals(partner.getInt("id"), user.getInt("partner_id"));
        // Device registration and master data arrive after the home page shows, so each is polled:
        // one tracking device, then 4 police stations and 3 FAQs locally.
        AppDriver.waitFor(() -> app.erp.records("tracking.device").size() == 1, 20000);
        assertEquals("asha@example.com", DERPAccountManager.currentUser(RuntimeEnvironment.getApplication()).getUseremail());
        AppDriver.waitFor(() -> new PoliceStationDB(app.activity).select().size() == 4
                && new FaqDB(app.activity).select().size() == 3, 20000);
    }

    @Test
    public void unknownLineNumberAndNoPhoneStillAskForTheCode() throws Exception {
        // With no line number from the telephony service and an empty phone field, the flow still
        // reaches the code screen and signs no one in.
        shadowOf((TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("");
        enterPhone("Asha Rao", "asha@example.com", ""); // the code is asked for, as for any number
        // The one-second idle gives any pending navigation time to happen before the fragment is
        // checked.
        AppDriver.idle(1000);
        assertTrue(app.fragment() instanceof LoginVerifyPhone);
        assertEquals(null, DERPAccountManager.currentUser(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void fieldErrorsTakenEmailWrongCodeThenIncomingSms() throws Exception {
        app.type("signup_Username", "Asha 2");
        app.type("signup__Email", "asha@example.com");
        app.click("signup_create_account");
        app.waitForText("!Kindly Enter Valid User Name With Only Alphabets");

        app.type("signup_Username", "Asha Rao");
        app.type("signup__Email", "asha.example.com");
        app.click("signup_create_account");
        app.waitForText("!Kindly enter valid Email!");

        // Registering the user only now, after start, makes this e-mail taken for the next submit.
        app.registered("Ravi Kumar", "ravi@example.com", "9123456780");
        app.type("signup__Email", "ravi@example.com");
        app.click("signup_create_account");
        app.waitForText("!User Already Exists! Please SignUp With Different User Name...");

        // The helper types the name and e-mail again, overwriting the values left from the error
        // cases above.
        enterPhone("Asha Rao", "asha@example.com", "9876543210");
        // "0000" is not the sent code, so verification fails and the screen stays on code entry.
        app.type("veryfyL", "00");
        app.type("veryfyR", "00");
        app.click("btn_verifyCreate");
        app.waitForText("Verification Failed, Please Try Again");
        assertTrue(app.fragment() instanceof LoginVerifyPhone);

        // Resend, offered again after the failure, sends a new code
        assertTrue(app.view("btn_resendverify").isEnabled());
        app.click("btn_resendverify");
        // Two messages in the outbox mean the resend produced a second code after the first.
        AppDriver.waitFor(() -> app.sms.outbox.size() == 2, 20000);
        app.type("veryfyL", "");
        app.type("veryfyR", "");
        app.click("btn_verifyCreate"); // no code typed yet: resend is offered again
        app.waitForText("Verification Failed, Please Try Again");
        assertTrue(app.view("btn_resendverify").isEnabled());
        String code = app.sentCode("9876543210");
        // An SMS whose body carries the code after the fixed prefix fills both code halves without
        // typing, as the next line checks.
        app.receiveSms("9000000000", "bSafe Verification Code : " + code);
        assertEquals(code, ((EditText) app.view("veryfyL")).getText() + "" + ((EditText) app.view("veryfyR")).getText());
        app.click("btn_verifyCreate");
        waitForHome();
    }
}
