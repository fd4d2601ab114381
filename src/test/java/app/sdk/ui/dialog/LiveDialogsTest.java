/*
 * Checks the SDK's dialogs and popups on a real Robolectric activity: the effect dialog's entry
 * animation, cancel rules and logout dismissal, the progress dialog's spinner and back handling,
 * the tip popup's timed dismiss and measure-spec helper, and the toast helper. Time moves only
 * when the main looper is idled, so every animation, debounce and delayed dismiss runs
 * deterministically.
 */
package app.sdk.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.lib.record.auth.zhima.AgreementTipPopupWindow;
import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.sdk.init.LoginCallback;
import app.sdk.init.SdkContextProvider;

import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.tencent.mmkv.MMKV;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The live SDK's effect and progress dialogs, tip popup and toasts. */
@RunWith(RobolectricTestRunner.class)
public class LiveDialogsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @Before
    public void setUp() {
        CCRecordLiveSDKMgr.mContext = app;
        AppContext.sdkContextProvider = new SdkContextProvider(null);
        MMKV.initialize(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Advances the main looper's clock by ms and runs everything due by then; animations and
     * postDelayed callbacks only progress through this.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void effectDialogSlidesInClosesAndLeavesOnLogout() {
        // Not cancelable: neither an outside tap nor back may close it, only the close button.
        EffectDialog dialog = new EffectDialog(activity).setMessage("m").setCancelable2(false);
        dialog.show();
        idle(1000); // also past the close button's 600 ms tap debounce
        assertEquals(0f, dialog.dialogLayout.getTranslationY(), 0.01f); // the entry animation has ended
        assertEquals(1f, dialog.dialogLayout.getAlpha(), 0.01f);

        dialog.dialogLayout.performClick(); // outside tap: not cancelable
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.closeButton.performClick(); // the close button dismisses anyway
        assertFalse(dialog.isShowing());

        EffectDialog kept = new EffectDialog(activity).setMessage("kept");
        EffectDialog closing = new EffectDialog(activity).setMessage("closing");
        // Only dialogs marked this way are dismissed by the logout callback; the kept dialog shows
        // that staying open is the default.
        closing.dismissOnLogout = true;
        kept.show();
        closing.show();
        new LoginCallback(null).onLogout(activity);
        assertTrue(kept.isShowing());
        assertFalse(closing.isShowing());
        // Shown, closed and shown again, it still leaves on logout.
        closing.show();
        idle(100);
        closing.dismiss();
        closing.show();
        new LoginCallback(null).onLogout(activity);
        assertFalse(closing.isShowing());
    }

    @Test
    public void progressDialogSpinsWhileShownAndKeepsBack() {
        ProgressDialog dialog = new ProgressDialog(activity);
        // The third argument decides whether back closes the dialog: false keeps it open, and
        // true, further down, lets back dismiss it.
        LiveAppUtils.showMessageDialog(dialog, "loading", false);
        assertEquals("loading", dialog.messageView.getText().toString());
        idle(150);
        // After 150 ms of looper time the spinner has advanced, so its sweep angle is above zero.
        assertTrue(dialog.progressBar.sweepAngle > 0);
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        // Dismissing stops the spinner, which drops its handler.
        assertNull(dialog.progressBar.spinHandler);

        LiveAppUtils.showMessageDialog(dialog, "", true);
        // An empty message hides the message view instead of showing blank text.
        assertEquals(View.GONE, dialog.messageView.getVisibility());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tipPopupDismissesOnceAndToastsShow() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        TipPopupWindow popup = new AgreementTipPopupWindow(anchor);
        assertTrue(popup.isAnchorAlive());
        // WRAP_CONTENT becomes an UNSPECIFIED spec, while a pixel size such as 40 becomes an
        // EXACTLY spec of that size.
        assertEquals(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.getMode(popup.toMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT)));
        assertEquals(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), popup.toMeasureSpec(40));
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
        // The handler and the delayed DismissRunnable are set up here by hand, with the builder's
        // duration as the delay.
        popup.handler = new Handler(Looper.getMainLooper());
        popup.handler.postDelayed(new DismissRunnable(popup), TipPopupWindow.Builder.getDuration(popup.builder));
        assertTrue(popup.isShowing());
        // 3000 ms covers the builder's duration, so the runnable has dismissed the popup and
        // cleared its handler.
        idle(3000);
        assertFalse(popup.isShowing());
        assertNull(popup.handler);
        popup.dismiss(); // a second dismiss only logs

        LiveAppUtils.showToast(activity, "hello", Toast.LENGTH_SHORT);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // A null context shows no toast, so the count stays at the one shown above.
        LiveAppUtils.showToast(null, "nobody", Toast.LENGTH_SHORT);
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
