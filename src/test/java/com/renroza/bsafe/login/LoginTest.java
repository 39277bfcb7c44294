/*
 * Drives sign-in through the UI under Robolectric. Each test gets a fresh AppDriver that already
 * knows one registered user, starts the app and opens the sign-in screen. The signIn helper walks
 * through e-mail, phone and SMS code in the order the screens ask for them. Tests then check
 * either the home page with the signed-in account or the error texts with no account set.
 */
package com.renroza.bsafe.login;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.base.auth.DERPAccountManager;
import com.renroza.bsafe.homepage.HomePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** J3: sign in with e-mail, phone and the SMS code; an unknown e-mail and a wrong phone. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    AppDriver app;

    @Before
    public void servers() throws Exception {
        // A new driver per test keeps server records and accounts from carrying over between
        // tests; stop in the @After ends it.
        app = new AppDriver();
        app.registered("Ravi Kumar", "ravi@example.com", "9123456780");
        app.start();
        app.click("btn_navigate_signin");
    }

    @After
    public void stop() {
        app.stop();
    }

    void signIn(String email, String phone) throws Exception {
        app.type("edt_Email", email);
        app.click("btn_create_login");
        app.waitForText("Enter your mobile number");
        app.type("edtphonenumber", phone);
        app.click("btn_add_phone_number");
        // The code is read only once the driver has recorded one sent to this phone, waiting up to
        // 20 seconds; read earlier, it is null and the substring calls throw.
        AppDriver.waitFor(() -> app.sentCode(phone) != null, 20000);
        String code = app.sentCode(phone);
        // The code is split over two fields, the first two characters on the left and the rest on
        // the right; "1234" becomes "12" and "34".
        app.type("veryfyL", code.substring(0, 2));
        app.type("veryfyR", code.substring(2));
        app.click("btn_verifyCreate");
    }

    @Test
    public void signInOpensHomePage() throws Exception {
        signIn("ravi@example.com", "9123456780");
        AppDriver.waitFor(() -> app.fragment() instanceof HomePage, 20000);
        assertEquals("Ravi Kumar", DERPAccountManager.currentUser(RuntimeEnvironment.getApplication()).getUsername());
    }

    @Test
    public void unknownEmailAndWrongPhone() throws Exception {
        app.type("edt_Email", "nobody@example.com");
        app.click("btn_create_login");
        app.waitForText("!User Does Not Exists! Please SignUp...");

        // After the unknown-email error the same form is reused, so the registered e-mail goes in
        // with a phone that does not match it.
        signIn("ravi@example.com", "9000000001");
        app.waitForText("User Email and Phone Mismatch!");
        assertEquals(null, DERPAccountManager.currentUser(RuntimeEnvironment.getApplication()));
    }
}
