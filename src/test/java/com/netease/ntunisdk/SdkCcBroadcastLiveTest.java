package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkU3d;
import com.netease.ntunisdk.unisdk4UnityPlugin.AndroidPlugin;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Unity's ntExtendFunc calls for channel cc_broadcast_live, through the SDK framework, into the live SDK. */
@RunWith(RobolectricTestRunner.class)
public class SdkCcBroadcastLiveTest {
    private static final String INIT = "{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\",\"ticket\":\"t-1\"}";
    private SdkBase framework;

    @Before
    public void startGame() throws Exception {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        Robolectric.buildActivity(AndroidPlugin.class).setup();
        AndroidPlugin.init();
        shadowOf(Looper.getMainLooper()).idle();
        framework = (SdkBase) SdkU3d.getInst();
        UnityPlayer.messages.clear();
    }

    private String call(String json) {
        framework.ntExtendFunc(json);
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void initThenStartOpensTheSettingsAndStopDestroysTheSdk() {
        framework.setPropStr("AUTH_TYPE", "6"); // the game's login
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}").contains("cc_live is not init yet."));

        String reply = call(INIT);
        assertTrue(reply, reply.startsWith("SdkU3dCallback/extendFuncCall/") && reply.contains("initLive") && !reply.contains("result"));

        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        assertTrue(CCRecordLiveSDKMgr.hasInitSDK());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LiveSettingActivity.class.getName(), started.getComponent().getClassName());

        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"stopLive\"}");
        assertFalse(CCRecordLiveSDKMgr.hasInitSDK());
    }

    @Test
    public void initDataErrorsAnswerUnityOrToast() {
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"ticket\":\"t-1\"}").contains("gameType is not exist"));
        assertTrue(call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"initLive\",\"gameType\":\"l10\"}").contains("ticket is not exist"));

        call(INIT); // the game has no login of a type the live SDK takes
        call("{\"channel\":\"cc_broadcast_live\",\"methodId\":\"startLive\"}");
        assertFalse(CCRecordLiveSDKMgr.hasInitSDK());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ccrlsdk_tip_un_support_login_type), ShadowToast.getTextOfLatestToast());
    }
}
