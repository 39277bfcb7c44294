/*
 * Signs up and signs in through device accounts, with the app started and no user signed in. An
 * account of the wanted type on the device supplies the e-mail, and sign-up ends with the mobile
 * number verified by an SMS code. When no such account exists, each icon shows its message
 * instead.
 */
package com.renroza.bsafe.login;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.homepage.HomePage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J4: the Google and Facebook icons take the e-mail of such an account on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAccountEmailTest {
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

    @Test
    public void googleAccountSignsUp() throws Exception {
        // The account is added first so the icon finds it.
        app.deviceAccount("com.google", "meera@example.com");
        app.click("signup_googlelogin_img");
        app.type("editTextDialogUserInput", "Meera Nair");
        app.click("OK");
        app.waitForText("Enter your mobile number");
        app.type("edtphonenumber", "9988776655");
        app.click("btn_add_phone_number");
        // The test waits for the code the server sent to the number, then delivers it in an SMS
        // from another number, in the text format the verification step reads.
        AppDriver.waitFor(() -> app.sentCode("9988776655") != null, 20000);
        app.receiveSms("9000000000", "bSafe Verification Code : " + app.sentCode("9988776655"));
        app.click("btn_verifyCreate");
        AppDriver.waitFor(() -> app.fragment() instanceof HomePage, 20000);
        // The new user is the last res.users record on the server.
        JSONObject user = app.erp.records("res.users").get(app.erp.records("res.users").size() - 1);
        assertEquals("meera@example.com", user.getString("login"));
        assertEquals("Meera Nair", user.getString("name"));
    }

    @Test
    public void noAccountSaysSoAndFacebookAccountSignsIn() throws Exception {
        app.click("signup_facebook_img");
        app.waitForText("You Have Not Actively Logged In to FaceBook Account, Please Login And Try Again");
        app.click("OK");
        app.click("btn_navigate_signin");
        app.click("googlelogin_img");
        app.waitForText("No Google Account Exists, Please Install & Configure Google To SignIn...");
        app.click("OK");

        // With this user already on the server, the icon leads to the mobile number step in
        // sign-in mode, with the account's e-mail passed as an argument.
        app.registered("Ravi Kumar", "ravi@example.com", "9123456780");
        app.deviceAccount("com.facebook.auth.login", "ravi@example.com");
        app.click("facebook_img");
        app.waitForText("Enter your mobile number");
        assertEquals("ravi@example.com", app.fragment().getArguments().getString("email"));
        assertEquals("yes", app.fragment().getArguments().getString("signinMode"));
    }
}
