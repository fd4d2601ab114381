/*
 * Starts the entry activity the way the share app would, with an intent carrying a response type,
 * an error code and an optional auth code, and checks what reaches Unity through the recorded
 * UnityPlayer messages. A share response becomes a shareFinished message, which is true only for
 * error code 0, and the activity starts the game's main activity and finishes. An authorization
 * response becomes an extendFuncCall JSON message on channel douyinshare, whose authCode is
 * present only on success.
 */
package com.netease.l10.douyinapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unisdk4UnityPlugin.FakeMainActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Douyin's callback: the Douyin app starts it with its share or authorization response. */
@RunWith(RobolectricTestRunner.class)
public class DouYinEntryActivityTest {
    @Before
    public void framework() {
        // Messages are collected in a static list, so each test clears it first to avoid reading
        // an earlier test's calls; SdkMgr is inited on the test Application before any activity is
        // built.
        UnityPlayer.messages.clear();
        SdkMgr.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void shareResponseReportsAndBringsTheGameBack() {
        DouYinEntryActivity entry = start(Share.TYPE_RESPONSE, 0, null);
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/true"));
        assertEquals(FakeMainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
        assertTrue(entry.isFinishing());

        // -2 is a non-zero error code, so the same response type now reports false.
        start(Share.TYPE_RESPONSE, -2, null);
        assertTrue(UnityPlayer.messages.contains("SdkU3dCallback/shareFinished/false"));
    }

    @Test
    public void authorizeResponseGivesTheCodeOnlyOnSuccess() throws Exception {
        assertTrue(start(Authorization.TYPE_RESPONSE, 0, "code-1").isFinishing());
        JSONObject ok = lastCall();
        assertEquals("authorize", ok.getString("methodId"));
        assertEquals("code-1", ok.getString("authCode"));
        assertEquals("douyinshare", ok.getString("channel"));

        // The failing authorization still carries code-2 in its intent, but the message must leave
        // authCode out and pass -2 as errorCode.
        start(Authorization.TYPE_RESPONSE, -2, "code-2");
        JSONObject cancelled = lastCall();
        assertEquals(-2, cancelled.getInt("errorCode"));
        assertFalse(cancelled.has("authCode"));
    }

    /**
     * Builds the entry activity through its full lifecycle with the given extras; a null authCode
     * is put as a null string extra.
     */
    private static DouYinEntryActivity start(int type, int errorCode, String authCode) {
        Intent response = new Intent().setClassName(RuntimeEnvironment.getApplication(), DouYinEntryActivity.class.getName())
                .putExtra(BaseResp.KEY_TYPE, type).putExtra(BaseResp.KEY_ERROR_CODE, errorCode)
                .putExtra(Authorization.KEY_AUTH_CODE, authCode);
        return Robolectric.buildActivity(DouYinEntryActivity.class, response).setup().get();
    }

    private static JSONObject lastCall() throws Exception {
        // Reads the newest message, checks its prefix, printing the message when the check fails,
        // and parses the rest as JSON.
        String last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        assertTrue(last, last.startsWith("SdkU3dCallback/extendFuncCall/"));
        return new JSONObject(last.substring("SdkU3dCallback/extendFuncCall/".length()));
    }
}
