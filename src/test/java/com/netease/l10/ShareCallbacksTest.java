/*
 * Starts each share or login callback activity with the intent the other app would send, then
 * checks both effects. The activity must finish at once, and the result must reach the game. Share
 * results arrive as a UnityPlayer message, and the XianLiao login result arrives as a broadcast.
 * UnityPlayer.messages is static and shared, so setup clears it and runs SdkMgr.init again before
 * every test.
 */
package com.netease.l10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.netease.godlikeshare.BaseResp;
import com.netease.l10.glapi.GLEntryActivity;
import com.netease.l10.wbapi.WBShareActivity;
import com.netease.mpay.auth.ShareAuthResult;
import com.netease.mpay.auth.XianLiaoHandlerActivity;
import com.netease.ntsharesdk.platform.WBShareResponse;
import com.netease.ntunisdk.base.SdkMgr;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.xianliao.im.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

/** Callback activities that other apps start with their share or login answer. */
@RunWith(RobolectricTestRunner.class)
public class ShareCallbacksTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void framework() {
        UnityPlayer.messages.clear();
        SdkMgr.init(app);
    }

    @Test
    public void godlikeShareResult() {
        // setup drives the activity through create, start and resume; error code 0 is reported as
        // shareFinished/true.
        GLEntryActivity entry = Robolectric.buildActivity(GLEntryActivity.class,
                new Intent().putExtra(BaseResp.KEY_ERROR_CODE, 0)).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/true"));
    }

    @Test
    public void weiboShareResult() {
        // The intent must carry WBShareResponse.ACTION; error code 1 is reported as
        // shareFinished/false.
        WBShareActivity entry = Robolectric.buildActivity(WBShareActivity.class,
                new Intent(WBShareResponse.ACTION).putExtra(WBShareResponse.KEY_ERR_CODE, 1)).setup().get();
        assertTrue(entry.isFinishing());
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/false"));
    }

    @Test
    public void xianLiaoLoginResultIsBroadcastThenTheActivityCloses() {
        final List<Intent> results = new ArrayList<Intent>();
        // Registered before any answer arrives so that none of the three broadcasts is missed;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.netease.mpay.auth.XianLiaoAuthBroadCast"), Context.RECEIVER_NOT_EXPORTED);

        // MPay asked XianLiao for a login with a state; XianLiao answers with the code.
        String state = new ShareAuthResult.StateVerifier(app).create();
        // The state comes from StateVerifier before the answer is built, the way a real request
        // would make it, so the activity can recognise it.
        assertTrue(login(0, "auth-code", state).isFinishing());
        // The user cancels in XianLiao.
        assertTrue(login(-2, null, new ShareAuthResult.StateVerifier(app).create()).isFinishing());
        // An answer to no request of ours is refused.
        assertTrue(login(0, "other-code", "forged").isFinishing());
        // The activities finish at once, but the broadcasts are delivered on the main looper, so
        // the looper is idled before counting.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, results.size());
        assertEquals(0, results.get(0).getIntExtra(ShareAuthResult.EXTRA_RESULT, -1));
        assertEquals("auth-code", results.get(0).getStringExtra(ShareAuthResult.EXTRA_DATA));
        // The cancel's error code -2 is reported as result 2, and the forged state as result 1
        // even though its error code is 0.
        assertEquals(2, results.get(1).getIntExtra(ShareAuthResult.EXTRA_RESULT, -1));
        assertEquals(1, results.get(2).getIntExtra(ShareAuthResult.EXTRA_RESULT, -1));
    }

    /**
     * Uses the XianLiao SDK's BaseResp keys, written with the full name because the imported
     * BaseResp is the godlikeshare one; a null code stands for the cancelled login.
     */
    private static XianLiaoHandlerActivity login(int errCode, String code, String state) {
        Intent answer = new Intent().putExtra(org.xianliao.im.sdk.modelbase.BaseResp.KEY_TYPE, SendAuth.TYPE_RESP)
                .putExtra(org.xianliao.im.sdk.modelbase.BaseResp.KEY_ERR_CODE, errCode)
                .putExtra(SendAuth.KEY_CODE, code).putExtra(SendAuth.KEY_STATE, state);
        return Robolectric.buildActivity(XianLiaoHandlerActivity.class, answer).setup().get();
    }
}
