/*
 * Drives UniAlertDialog through three alerts on a live activity and checks each one through the
 * views of its own layout. It checks the message and button texts, that a tap on the positive
 * button closes the dialog, and that a null cancel text hides both the negative button and its
 * separator. It also checks that the back key closes an alert that has a cancel text. One listener
 * records every button code it receives, so the final list shows the answers in order across all
 * the alerts.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.l10.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The alert in its own layout: message, buttons, back key. */
@RunWith(RobolectricTestRunner.class)
public class UniAlertDialogTest {
    @Test
    public void alertShowsItsButtonsAndAnswers() {
        // setup() takes the activity through create, start and resume, so each dialog has a window
        // to attach to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicks = new ArrayList<Integer>();
        // The same listener serves both buttons, so only the which argument tells a positive
        // answer from a negative one.
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);

        new UniAlertDialog(activity).alert("Update ready", "OK", "Later", listener, listener, false);
        // Showing is posted to the main looper, so the looper is idled before getLatestDialog can
        // return this alert.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Update ready", ((TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_message)).getText().toString());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_negative)).getText().toString());
        dialog.findViewById(R.id.ntunisdk_scanner_alert_btn_positive).performClick();
        assertFalse(dialog.isShowing());

        // Without a cancel text only OK shows; with one, the back key cancels.
        new UniAlertDialog(activity).alert("Saved", "OK", null, false);
        ShadowLooper.idleMainLooper();
        AlertDialog single = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, single.findViewById(R.id.ntunisdk_scanner_alert_btn_negative).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.ntunisdk_scanner_alert_sep).getVisibility());
        // This alert is dismissed directly rather than answered, so it adds nothing to clicks.
        single.dismiss();

        new UniAlertDialog(activity).alert("Leave?", "Yes", "No", listener, listener, true);
        ShadowLooper.idleMainLooper();
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        // Back is expected to count as the negative answer, so clicks gains BUTTON_NEGATIVE after
        // the earlier BUTTON_POSITIVE.
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(back.isShowing());
        // BUTTON_POSITIVE is -1 and BUTTON_NEGATIVE is -2, so the expected text is "[-1, -2]": one
        // entry from the OK tap and one from the back key.
        assertEquals("[" + DialogInterface.BUTTON_POSITIVE + ", " + DialogInterface.BUTTON_NEGATIVE + "]", clicks.toString());
    }
}
