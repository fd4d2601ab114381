/*
 * Runs Robolectric tests over the SDK's basic pieces: the MMKV-backed config stores, the choice
 * between the new and old log setups, lenient JSON parsing, the network receiver and notch
 * strategy, and the effect dialog. setUp points the SDK manager and the context provider at the
 * test application and initializes MMKV before each test, so every store call has a context and
 * storage behind it. Each test writes through the public setters or events and then reads back or
 * asserts on the visible result. The events list is filled only through the EventBus subscription
 * that the network test registers and removes.
 */
package app.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import app.device.notch.DeviceNotch;
import app.device.notch.strategy.PieNotch;
import app.live.helper.LiveAppUtils;
import app.manager.AppContext;
import app.network.NetworkReceiverManager;
import app.network.NetworkStateEvent;
import app.sdk.ui.dialog.EffectDialog;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.OnlineAppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.FilePathGenerator;
import com.netease.cc.common.log.Log;
import com.netease.cc.kv.KVBaseConfig;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.tencent.mmkv.MMKV;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sdk.record.app.live.core.log.LogConfigurer;
import sdk.record.app.live.core.log.NewLogConfiger;
import sdk.record.app.live.core.log.OldLogConfiger;

/** Config stores, log model, JSON models, device and network, dialogs of the live SDK. */
@RunWith(RobolectricTestRunner.class)
public class LiveSdkBasicsTest {
    /**
     * Robolectric's application for this test, used as the context for the stores, the broadcasts
     * and the system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The static fields are assigned again before every test so each test works against this
        // test's application, and MMKV.initialize has to run before the first MMKV-backed read or
        // write.
        CCRecordLiveSDKMgr.mContext = app;
        AppContext.sdkContextProvider = new SdkContextProvider(null);
        MMKV.initialize(app);
    }

    @Test
    public void configStoresWriteAndReadBackEachType() {
        // Each store gets a different value type: a String uid, an int status, booleans, a long
        // beyond the int range, and a DB string that is later read back as an int.
        UserConfig.setUserUID("1234");
        RealNameConfig.setAuthStatus(2);
        RealNameConfig.setFaceDetectTooMuch(true); // written through LiveAppUtils, read through KVBaseConfig
        AppConfig.setCameraPermissionsApplySuccess(true);
        // 5,000,000,000 is above Integer.MAX_VALUE (2,147,483,647), so reading it back unchanged
        // shows the long is not narrowed on the way.
        KVBaseConfig.setLong(OnlineAppConfig.ID, "t", 5_000_000_000L);
        OnlineAppConfig.setDBValue("n", "7");
        assertEquals("1234", UserConfig.getUserUID());
        assertEquals(2, RealNameConfig.getAuthStatus());
        assertTrue(RealNameConfig.getFaceDetectTooMuch());
        // Reading the raw map of RealNameConfig's own store shows that the boolean landed in that
        // store and not in another one.
        assertTrue(LiveAppUtils.getMmkvPrefs(RealNameConfig.ID).getAll().containsValue(true));
        assertEquals(5_000_000_000L, KVBaseConfig.getLong(OnlineAppConfig.ID, "t", 0));
        assertEquals(7, OnlineAppConfig.getIntValue("n", 0));
        // "absent" was never written, so the default 3 is returned instead of a parse result.
        assertEquals(3, OnlineAppConfig.getIntValue("absent", 3));

        // Only RealNameConfig's store is emptied, so the face flag falls back to its default
        // false.
        RealNameConfig.clear();
        assertFalse(RealNameConfig.getFaceDetectTooMuch());
        assertEquals("1234", UserConfig.getUserUID()); // other stores are kept
    }

    @Test
    public void onlineConfigChoosesTheLogModelByTheUidsLastDigit() {
        // The uid's last digit is 5, and the range set below is "1,5", so the test expects 5 to
        // count as inside the range, with the bound included.
        UserConfig.setUserUID("1235");
        OnlineAppConfig.setDBValue("is_open_new_log", "1");
        OnlineAppConfig.setDBValue("new_log_totnal_range", "1,5");
        // configure reads the switch, the range and the uid written above, so all three must be
        // stored before it runs.
        LogConfigurer.configure(app);
        assertTrue(LogConfigurer.currentConfiger instanceof NewLogConfiger);
        assertTrue(Log.isNewCCLogModel);
        CLog.i("LiveSdkBasicsTest", "to the file %s", 1);
        // The line is flushed before the file check so that it has reached the disk. The path
        // comes from the dated path generator.
        LogConfigurer.flush();
        assertTrue(new File(new FilePathGenerator.DateFilePathGenerator("", "", "").getPath()).exists());

        // A last digit of 6 lies outside 1..5, so configuring again is expected to switch to the
        // old model.
        UserConfig.setUserUID("1236");
        LogConfigurer.configure(app);
        assertTrue(LogConfigurer.currentConfiger instanceof OldLogConfiger);

        // After release no logger is left, and the next CLog call must return quietly instead of
        // throwing.
        CLog.release();
        CLog.i("LiveSdkBasicsTest", "after release, dropped"); // no logger left: nothing is thrown
    }

    /**
     * Public fields and the implicit no-arg constructor let Gson fill this class by reflection.
     */
    public static class Model implements Serializable {
        public int count;
        public String name;
    }

    @Test
    public void jsonModelsRetryLenientlyInReleaseOnly() {
        // Unquoted keys, a single-quoted number and trailing "--" text: strict parsing rejects the
        // trailing part.
        String trailing = "{count:'7', name:'a'} --";
        // With the debug switch on, the parse error is expected to reach the caller.
        JsonModel.sDebugSwitch = true;
        try {
            JsonModel.parseObject(trailing, Model.class);
            fail();
        } catch (com.google.gson.JsonSyntaxException expected) {
        }
        // With the switch off, parseObject is expected to retry leniently, and the quoted '7' is
        // converted into the int field 7.
        JsonModel.sDebugSwitch = false;
        Model model = JsonModel.parseObject(trailing, Model.class);
        assertEquals(7, model.count);
        assertEquals("a", model.name);
        // Index 1 is the second element of the array, whose count is 2.
        assertEquals(2, JsonModel.parseArray("[{\"count\":1},{\"count\":2}]", Model.class).get(1).count);
    }

    /**
     * Collects each NetworkStateEvent delivered to onEvent while the network test is subscribed.
     */
    final List<NetworkStateEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(NetworkStateEvent event) {
        events.add(event);
    }

    @Test
    public void aLostNetworkIsPostedByTheRegisteredReceiver() {
        NetworkReceiverManager manager = NetworkReceiverManager.getInstance();
        // The receiver is registered for CONNECTIVITY_ACTION before the broadcast, or the
        // broadcast would reach nobody.
        NetworkReceiverManager.registerReceiver2(manager.phoneNetworkReceiver, new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        EventBus.getDefault().register(this);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        // The shadow reports a disconnected Wi-Fi network before the broadcast is sent, so the
        // receiver reads the lost state when it handles the intent.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it has to be idled before the
        // subscriber is removed. Exactly one event is expected afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering both the subscriber and the receivers keeps them from catching broadcasts
        // in later tests.
        EventBus.getDefault().unregister(this);
        manager.unregisterReceivers();
        assertEquals(1, events.size());

        DeviceNotch.selectStrategy();
        assertTrue(DeviceNotch.strategy instanceof PieNotch); // API 35
    }

    @Test
    public void effectDialogButtonsAndBack() {
        // setup() runs create, start and resume, so the activity has a window that the dialog can
        // show in.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] clicked = {false, false};
        // No negative button is set, which is why that button is expected to be GONE.
        EffectDialog dialog = new EffectDialog(activity).setDialogTitle("title").setMessage("message")
                .setPositiveButton("ok").setPositiveClickListener(v -> clicked[0] = true)
                .setBackListener(() -> clicked[1] = true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("message", dialog.messageView.getText().toString());
        assertEquals(View.GONE, dialog.negativeButton.getVisibility());
        // A click on the positive button and then back should call both listeners and leave the
        // dialog dismissed.
        dialog.positiveButton.performClick();
        dialog.onBackPressed();
        assertTrue(clicked[0] && clicked[1]);
        assertFalse(dialog.isShowing());
    }
}
