/*
 * Drives the main menu's Send feedback item twice through the openFromMenu helper. The first call
 * returns a chooser wrapping an e-mail send intent, and the test checks its type, recipients and
 * subject. The second call runs with Robolectric's activity check switched on, so no installed app
 * can take the intent. It then checks that nothing is started and that the no-client toast is the
 * latest one.
 */
package app.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pellatix.WingLoadCalculatorTest;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.logbook.MainMenuItem;

/** Menu tab -> Send feedback opens an e-mail chooser; without a mail app a message shows. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void sendFeedbackFromMenu() {
        Intent chooser = WingLoadCalculatorTest.openFromMenu(MainMenuItem.SendFeedback);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent itself is nested in the chooser as its EXTRA_INTENT extra, so its fields
        // are read from there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"first.contact@mail.example", "second.contact@mail.example"},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Skydiving Logbook feedback from user", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // No app can take the mail: nothing starts and the no-client message shows.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // The helper gives null here because no activity was started this time.
        assertNull(WingLoadCalculatorTest.openFromMenu(MainMenuItem.SendFeedback));
        assertEquals("There are no email clients installed. Unable to send feedback", ShadowToast.getTextOfLatestToast());
    }
}
