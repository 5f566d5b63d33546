/*
 * Checks the feedback dialog opened from the drawer's improve item. Sent text reaches the backend
 * unchanged, a toast confirms it and the dialog closes. Blank text is not sent, and a failed
 * request leaves the dialog open with send enabled and stores nothing. send types the text and
 * presses the button, and waitForToast polls because the request answers asynchronously.
 */
package com.security.supervpn.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.security.supervpn.AppDriver;
import com.security.supervpn.R;
import com.security.supervpn.core.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import de.blinkt.openvpn.core.VPNApplication;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DialogFeedbackTest {
    @Rule
    public final AppDriver driver = new AppDriver();
    private Dialog dialog;

    @Before
    public void setUp() throws IOException {
        // idle lets the dialog appear before it is taken as the newest one.
        driver.launch(MainActivity.class, new Intent()).findViewById(R.id.drawer_improve).performClick();
        AppDriver.idle();
        dialog = ShadowDialog.getLatestDialog();
    }

    @Test
    public void sendsTheTextToTheFeedbackLinkAndSaysSo() {
        send("Fast & cheap");
        waitForToast(R.string.feedback_sent);
        // The backend keeps the text as typed, including the "&".
        assertEquals(Collections.singletonList("Fast & cheap"), feedback());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyTextIsNotSentAndAFailedRequestSaysSo() {
        // Whitespace-only text counts as empty. The toast comes at once, so no wait is needed.
        send("  ");
        assertEquals(driver.app.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.dialog_feedback_send).isEnabled());

        // With the backend stopped, the request fails.
        driver.backend.stop();
        send("Hello");
        waitForToast(R.string.feedback_failed);
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.dialog_feedback_send).isEnabled());
        assertTrue(feedback().isEmpty());
    }

    private void send(String text) {
        ((EditText) dialog.findViewById(R.id.dialog_feedback_text)).setText(text);
        dialog.findViewById(R.id.dialog_feedback_send).performClick();
    }

    private List<String> feedback() {
        return driver.backend.user(VPNApplication.getUUID()).feedback;
    }

    private void waitForToast(final int message) {
        AppDriver.waitFor("the toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return driver.app.getString(message).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
