/*
 * Drives the FAQ screen from the drawer: before the master sync its expandable list is empty, and
 * after it the server's questions show and tapping one reveals its answer.
 */
package com.renroza.bsafe.faq;

import android.widget.ExpandableListView;

import com.renroza.bsafe.AppDriver;
import com.renroza.bsafe.main.DrawerJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** J17: the FAQ lists the server's questions (after the master sync) and expands an answer. */
@RunWith(RobolectricTestRunner.class)
public class FaqHomepageTest {
    @Test
    public void questionsExpandToAnswers() throws Exception {
        AppDriver app = new AppDriver();
        app.signedIn("Asha Rao", "asha@example.com", "9876543210");
        app.start();
        app.drawer("FAQ");
        assertEquals(0, ((ExpandableListView) app.view("lvExp")).getCount());
        // masterSync pulls the FAQ records, and the drawer is opened again so the page reloads its
        // list.
        DrawerJobsTest.masterSync(app);
        app.drawer("FAQ");
        app.waitForText("Why does the app need my location?");
        app.click("How do I ask for help in an emergency?");
        app.waitForText("Open SOS Button and confirm with Yes. Your location is sent to the control room with a panic request.");
        app.stop();
    }
}
