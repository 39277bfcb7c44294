/*
 * Checks what MainActivity shows at start: the sign-up form with no account, and the home page,
 * panic button and drawer entries with one. It also checks that an exception thrown on another
 * thread still reaches the default handler that was in place before start. Each test creates its
 * AppDriver without starting it, so it can sign in or swap the handler first.
 */
package com.renroza.bsafe.main;

import android.widget.ListView;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.R;
import com.renroza.bsafe.homepage.HomePage;
import com.renroza.bsafe.login.SignUp;
import com.renroza.bsafe.util.drawer.DrawerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J1: the start with no account and with one. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AppDriver app;

    @Before
    public void servers() throws Exception {
        app = new AppDriver();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void noAccountShowsSignUp() throws Exception {
        app.start();
        // The message carries the fragment and the visible texts, to show what was on screen when
        // this fails.
        assertTrue(app.fragment() + " " + app.texts(), app.fragment() instanceof SignUp);
        app.waitForText("Sign up");
    }

    @Test
    public void uncaughtExceptionGoesOnToTheSystemHandler() throws Exception {
        final Throwable[] ended = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Set before start, so the app starts with this handler as the default; the test passes
        // only if the worker's exception ends up here.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> ended[0] = e); // Android's, which ends the process
        try {
            app.start();
            Thread worker = new Thread(() -> { throw new IllegalStateException("worker failed"); });
            worker.start();
            worker.join();
            assertEquals("worker failed", ended[0].getMessage());
        } finally {
            // The earlier handler is put back even on failure, so later tests run with it.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void accountShowsHomePageAndDrawer() throws Exception {
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        assertTrue(app.fragment() + " " + app.texts(), app.fragment() instanceof HomePage);
        assertTrue(app.activity.findViewById(R.id.img_panic).isShown());
        ListView drawer = (ListView) app.activity.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Only DrawerItem entries are counted; other adapter items are skipped.
            if (item instanceof DrawerItem) titles.add(((DrawerItem) item).getTitle());
        }
        // Each title only has to be present; neither order nor the number of entries is checked.
        for (String title : new String[]{"Home", "My Trips", "My Feedbacks", "Police Stations", "Master Sync", "About Us", "Exit"})
            assertTrue(title + " in " + titles, titles.contains(title));
    }
}
