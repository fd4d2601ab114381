/*
 * Runs the real-name verification screens end to end against local TCP and HTTP servers, with the
 * test acting for the payment app that performs the face check. Each test starts logged in: the
 * TCP server gets one account, the SDK is initialised with a token and debug host, IP and port,
 * and setup waits until login and the SDK's init task have finished. Steps are fragments in one
 * container, so helpers find the current step by container id, wait for a given fragment with a
 * view, and work its views by id. Stored RealNameConfig, UserConfig and AppConfig values choose
 * which step opens, and server answers move the flow on; all waiting polls wall time while idling
 * the main looper, because replies arrive on other threads.
 */
package com.netease.ccrlsdk.auth.zhimaauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.TCPClient;
import com.netease.cc.common.tcp.helper.TcpResponseHandler;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.netease.ccrlsdk.LiveSDKInitConfig;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthBindPhoneFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthFillInfoFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFaceDetectTooMuch;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultFailedFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultSuccessfulFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthResultVerifyingFragment;
import com.netease.ccrlsdk.auth.zhimaauth.fragment.AuthSignAgreementFragment;
import com.netease.ccrlsdk.live.activity.LiveSettingActivity;
import com.netease.ntunisdk.CcBroadcastCallbackActivity;

import app.live.helper.LiveAppUtils;
import lib.live.base.service.network.NetworkEventHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.login.session.LoginManager;
import server.http.LiveHttpServer;
import server.http.RealNameEndpoints;
import server.tcp.LiveTcpServer;
import server.tcp.LoginHandlers;
import server.tcp.RealNameHandlers;

/** Real-name verification screens against the TCP server stand-in; the payment app's part is played here. */
@RunWith(RobolectricTestRunner.class)
public class ZhimaAuthActivityTest {
    private static final int UID = 10001; // the stand-in server's first account
    private static final String ID_NUMBER = "11010519491231002X"; // valid check digit
    private Application app;
    private LiveTcpServer server;
    private LiveHttpServer http;
    private RealNameHandlers realName;
    /**
     * Every controller a test opened, so tearDown can destroy them before the SDK is destroyed.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void loggedIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Lets native code load from the JVM's library path.
        app.getApplicationInfo().nativeLibraryDir = System.getProperty("java.library.path");
        server = new LiveTcpServer();
        // Port 0 takes any free port; the chosen one is handed to AppConfig below.
        int port = server.start(0);
        // The HTTP server looks up user tokens through the TCP server's login handlers, so both
        // servers agree on who is logged in.
        http = new LiveHttpServer().start().userTokens(LoginHandlers.of(server)::userToken);
        AppConfig.setDebugHttpHost(app, http.baseUrl());
        realName = RealNameHandlers.of(server);
        // The first account added must receive UID 10001, which the tests use for status and phone
        // lookups.
        assertEquals(String.valueOf(UID), LoginHandlers.of(server).addAccount("t-1", "anchor", 0));
        CCRecordLiveSDKMgr.init(new LiveSDKInitConfig.Builder().gameName("l10").gameType("l10").intentSchemePrefix("neteasel10").build());
        // Uses the same "t-1" given to the account above, so the login started by initInner can
        // match it.
        CCRecordLiveSDKMgr.setUniSdkToken(7, "t-1");
        AppConfig.setDebugTcpConnectIp(app, "127.0.0.1");
        AppConfig.setDebugTcpConnectPort(app, port);
        NetworkEventHelper.instance = null; // its receiver belongs to an earlier test's application
        CCRecordLiveSDKMgr.initInner(app); // connects and logs in with the ticket
        waitFor(() -> LoginManager.getInstance().loggedIn && NetworkEventHelper.instance != null); // the SDK's init task ran
        // Also waits for the login's agreement check to store the unsigned state, so every test
        // starts from a known agreement flag.
        waitFor(() -> !AppConfig.getCanLiveForSignAgreement(true)); // the login's agreement check: not signed yet
    }

    @After
    public void tearDown() throws Exception {
        // Activities are destroyed before the SDK and servers shut down, so they release their
        // listeners first.
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        CCRecordLiveSDKMgr.destroy();
        server.stop();
        http.stop();
        // Clears toasts so the next test's toast checks see only its own.
        ShadowToast.reset();
    }

    /** Polls for up to 15 s of wall time (the machine may be loaded), idling the main looper. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls at most every 20 ms; after the loop the looper is idled once more and the
        // condition read again, so a change posted at the deadline still counts, and a failure
        // lists what the server received and the last toast.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not in time; sent " + server.received + ", toast " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    private <T extends android.app.Activity> ActivityController<T> open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup();
    }

    /**
     * The current step is whatever fragment occupies the content container; it is null before the
     * first step is added.
     */
    private static Fragment step(ZhimaAuthActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_auth_content);
    }

    private void waitForStep(ZhimaAuthActivity activity, Class<?> type) throws InterruptedException {
        // A step counts as shown only when the fragment has that type and its view exists, since
        // views are looked up inside it.
        waitFor(() -> type.isInstance(step(activity)) && step(activity).getView() != null);
    }

    private static View view(ZhimaAuthActivity activity, int id) {
        return step(activity).getView().findViewById(id);
    }

    /** The 3/40 phone-bind requests the server has received so far (the login sends one too). */
    private long phoneInfoRequests() {
        return server.received.stream().filter(r -> r.startsWith("3/40")).count();
    }

    /** Waits for a toast shown after the call (toasts are reset before the action). */
    private void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Requests a code, waits until the server has put one in the phone's inbox and the code button
     * is disabled for its countdown, then types that code and moves on.
     */
    private void bindPhone(ZhimaAuthActivity activity, String phone) throws Exception {
        ((EditText) view(activity, R.id.et_phone_number)).setText(phone);
        view(activity, R.id.tv_get_validate_code).performClick();
        waitFor(() -> realName.inbox(phone) != null && !view(activity, R.id.tv_get_validate_code).isEnabled()); // counting down
        ((EditText) view(activity, R.id.et_verify_code)).setText(realName.inbox(phone));
        view(activity, R.id.tv_auth_next_step).performClick();
    }

    private void fillIdentity(ZhimaAuthActivity activity, String name, String number) {
        ((EditText) view(activity, R.id.et_real_name)).setText(name);
        ((EditText) view(activity, R.id.et_identity_info)).setText(number);
        view(activity, R.id.tv_auth_next_step).performClick();
    }

    /** The payment app is installed: it answers alipays:// links. */
    private void installPaymentApp() {
        // An activity with an ACTION_VIEW filter for that scheme makes the links resolvable, so
        // the screen takes the app path instead of offering a download.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("alipays");
        ComponentName component = new ComponentName("com.eg.android.AlipayGphone", "com.alipay.Scheme");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Waits for the payment app's intent and returns the provider page it was asked to open. */
    private Uri waitForPaymentApp() throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            // Each poll takes the next started activity and keeps the first whose data uses the
            // payment scheme, skipping any others started before it.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getData() != null && "alipays".equals(next.getData().getScheme())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // The link carries the provider page as its url parameter, which in turn holds biz_no and
        // return_url for the return trip.
        return Uri.parse(started[0].getData().getQueryParameter("url"));
    }

    /** The payment app reports its face check to the provider and returns through the deep link. */
    private void returnFromPaymentApp(ActivityController<ZhimaAuthActivity> auth, Uri page, boolean passed) throws Exception {
        // The server records the face result for that business number first, then the return URL
        // is opened as a deep link through the broadcast callback activity.
        realName.faceCheck(page.getQueryParameter("biz_no"), passed);
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("return_url")));
        Robolectric.buildActivity(CcBroadcastCallbackActivity.class, back).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The callback activity must forward to ZhimaAuthActivity; that intent goes to the
        // existing screen as a new intent, not a second instance.
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhimaAuthActivity.class.getName(), result.getComponent().getClassName());
        auth.newIntent(result);
    }

    @Test
    public void unverifiedUserGoesFromStartLiveThroughEveryStepToVerified() throws Exception {
        installPaymentApp();
        Intent settings = new Intent(app, LiveSettingActivity.class).putExtra(LiveSettingActivity.gameTypeExtra, "l10").putExtra(LiveSettingActivity.gameNameExtra, "l10");
        LiveSettingActivity setting = open(Robolectric.buildActivity(LiveSettingActivity.class, settings)).get();
        // Starting live while unverified opens the verification screen instead of going live.
        setting.findViewById(R.id.btn_start_live).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ZhimaAuthActivity.class.getName(), started.getComponent().getClassName());

        AtomicInteger phoneAnswers = new AtomicInteger(); // the screen's 3/40 answer shows the phone step anew
        // A broadcast listener counts 3/40 answers, so the test knows when the screen's own phone
        // query has been answered.
        TcpHelper.getInstance().recvBroadcast("TEST_PHONE", (short) 3, (short) 40, false, new TcpResponseHandler() {
            @Override
            public void onResponse(String tag, short sid, short cid, JsonData data) {
                phoneAnswers.incrementAndGet();
            }
        });
        ActivityController<ZhimaAuthActivity> auth = open(Robolectric.buildActivity(ZhimaAuthActivity.class, started));
        ZhimaAuthActivity activity = auth.get();
        waitFor(() -> phoneAnswers.get() > 0);
        Thread.sleep(50); // the screen's handler is posted right after this one
        waitForStep(activity, AuthBindPhoneFragment.class);

        bindPhone(activity, "13800138000");
        waitForStep(activity, AuthSignAgreementFragment.class);
        // Binding stores the phone in UserConfig before the agreement step appears.
        assertEquals("13800138000", UserConfig.getBindPhone());

        AuthSignAgreementFragment agreement = (AuthSignAgreementFragment) step(activity);
        assertEquals("http://api.example/realname/agreement", shadowOf(agreement.webView).getLastLoadedUrl());
        // Reports the agreement page as loaded, as the WebView would.
        shadowOf(agreement.webView).getWebViewClient().onPageFinished(agreement.webView, "");
        view(activity, R.id.tv_auth_next_step).performClick(); // unticked: a tip, and nothing is signed
        assertNotNull(agreement.popup);
        view(activity, R.id.img_zhima_sign_agreement_check).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the next button's 600 ms debounce
        // Ticking the box alone signs nothing; the sign request goes out only with the next click,
        // after which the server lists this UID as signed.
        assertTrue(http.received("/realname/agreement/sign").isEmpty());
        view(activity, R.id.tv_auth_next_step).performClick();
        waitForStep(activity, AuthFillInfoFragment.class);
        assertTrue(RealNameEndpoints.signedOf(http).contains(String.valueOf(UID)));

        fillIdentity(activity, "张三", ID_NUMBER);
        waitForStep(activity, AuthResultVerifyingFragment.class);
        Uri page = waitForPaymentApp();
        // Once the identity is submitted the server holds status 1, verifying, until the face
        // check returns.
        assertEquals(1, realName.status(UID));

        returnFromPaymentApp(auth, page, true);
        waitForStep(activity, AuthResultSuccessfulFragment.class);
        // A passed check raises both the stored and the server status to 2.
        assertEquals(2, RealNameConfig.getAuthStatus());
        assertEquals(2, realName.status(UID));

        view(activity, R.id.tv_start_open_live).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(setting.realNameSuccessPending); // the settings page goes on to start live
    }

    private ActivityController<ZhimaAuthActivity> openAuth() throws InterruptedException {
        // Counts earlier 3/40 requests first, so the wait ends on this screen's request even when
        // the login already sent one.
        long sent = phoneInfoRequests();
        ActivityController<ZhimaAuthActivity> auth = open(Robolectric.buildActivity(ZhimaAuthActivity.class));
        waitFor(() -> phoneInfoRequests() > sent); // this screen's own request, not the login's
        return auth;
    }

    private String text(int res) {
        return app.getString(res);
    }

    @Test
    public void stepFollowsTheStoredStatus() throws Exception {
        // Status 2 finishes the screen at once with the already-verified toast; status 1 opens the
        // verifying step, and status 0 with the face-detect lock opens the lockout step.
        RealNameConfig.setAuthStatus(2);
        assertTrue(open(Robolectric.buildActivity(ZhimaAuthActivity.class)).get().isFinishing());
        assertEquals(text(R.string.ccrlsdk_text_account_has_auth), ShadowToast.getTextOfLatestToast());

        RealNameConfig.setAuthStatus(1);
        ZhimaAuthActivity verifying = open(Robolectric.buildActivity(ZhimaAuthActivity.class)).get();
        waitForStep(verifying, AuthResultVerifyingFragment.class);
        view(verifying, R.id.tv_auth_return_home).performClick();
        assertTrue(verifying.isFinishing());

        RealNameConfig.setAuthStatus(0);
        RealNameConfig.setFaceDetectTooMuch(true);
        waitForStep(open(Robolectric.buildActivity(ZhimaAuthActivity.class)).get(), AuthResultFaceDetectTooMuch.class);

        // phone bound and agreement signed on the server: the (3,40) answer moves on to the identity step
        RealNameConfig.setFaceDetectTooMuch(false);
        realName.bindPhone(UID, "13900139000");
        AppConfig.setSignedForSignAgreement(true);
        AppConfig.setUpgradeForSignAgreement(false);
        waitForStep(openAuth().get(), AuthFillInfoFragment.class);
        // The number bound on the server is copied into UserConfig.
        assertEquals("13900139000", UserConfig.getBindPhone());
    }

    @Test
    public void bindPhoneErrorsShowTheirMessages() throws Exception {
        ZhimaAuthActivity activity = openAuth().get();
        waitForStep(activity, AuthBindPhoneFragment.class);
        ((EditText) view(activity, R.id.et_phone_number)).setText("1380013800");
        view(activity, R.id.tv_get_validate_code).performClick();
        assertEquals(text(R.string.ccrlsdk_login_sms_error_phone_number_is_invalid), ShadowToast.getTextOfLatestToast());
        // Ten digits fail the local check, so no 3/26 code request is sent.
        assertFalse(server.received.stream().anyMatch(r -> r.startsWith("3/26")));

        // A number bound to account 2002 gets an error from the server, shown as the second
        // verify-code error text.
        realName.bindPhone(2002, "13700137000"); // another account's number
        ((EditText) view(activity, R.id.et_phone_number)).setText("13700137000");
        ShadowToast.reset();
        view(activity, R.id.tv_get_validate_code).performClick();
        waitForToast(text(R.string.ccrlsdk_get_verify_code_error_2));

        ((EditText) view(activity, R.id.et_phone_number)).setText("13800138000");
        view(activity, R.id.tv_get_validate_code).performClick();
        waitFor(() -> realName.inbox("13800138000") != null);
        ((EditText) view(activity, R.id.et_verify_code)).setText("x" + realName.inbox("13800138000"));
        ShadowToast.reset();
        view(activity, R.id.tv_auth_next_step).performClick();
        waitForToast(text(R.string.ccrlsdk_bind_phone_error_1));
        assertTrue(step(activity) instanceof AuthBindPhoneFragment);

        // a virtual-operator number gets no code: the user is asked to send one by SMS
        ((EditText) view(activity, R.id.et_phone_number)).setText("17012345678");
        view(activity, R.id.tv_get_validate_code).performClick();
        AuthBindPhoneFragment phone = (AuthBindPhoneFragment) step(activity);
        waitFor(() -> phone.needShowMessage && phone.messageDialog.isShowing());
        assertEquals(RealNameHandlers.SERVICE_NUMBER, phone.sendNumText.getText().toString());
        // Waits until the code button's text shows the countdown containing "01:0".
        waitFor(() -> phone.getCodeButton.getText().toString().contains("01:0"));
        realName.countDown = 0;
    }

    @Test
    public void identityIsCheckedAndTheWalletDataCanBeUsed() throws Exception {
        realName.bindPhone(UID, "13900139000");
        AppConfig.setSignedForSignAgreement(true);
        realName.setWallet(UID, "李四", "110105194912310021", true); // wrong check digit
        ZhimaAuthActivity activity = openAuth().get();
        waitForStep(activity, AuthFillInfoFragment.class);
        // The wallet data arrives asynchronously and is saved with its usable flag; only after
        // that does re-showing the step pick the wallet view.
        waitFor(() -> RealNameConfig.getAuthWalletData().contains("usable"));
        activity.showStep(2, -1); // the saved wallet data now picks the wallet view
        waitForStep(activity, AuthFillInfoFragment.class);
        // Only the last character of the wallet name is shown; the rest is masked with *.
        assertEquals("*四", ((TextView) view(activity, R.id.tv_wallet_real_name)).getText().toString());
        ShadowToast.reset();
        view(activity, R.id.tv_use_wallet_info).performClick();
        // The wallet's number has a wrong check digit, so using it ends in the sync error toast.
        waitForToast(text(R.string.ccrlsdk_text_sync_wallet_real_name_error));

        view(activity, R.id.tv_not_use_wallet_info).performClick();
        assertEquals(View.VISIBLE, view(activity, R.id.layout_fill_real_name).getVisibility());
        // Seventeen digits fail at once with the local toast.
        fillIdentity(activity, "张三", "11010519491231002");
        assertEquals(text(R.string.ccrlsdk_rna_id_card_not_validate_toast), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // The eighteen-digit number is sent on, and its rejection text comes with the reply, so it
        // is awaited rather than read at once.
        fillIdentity(activity, "张三", "110105194912310021");
        waitForToast("invalid id number");

        // With a valid number the wallet path reaches the success step and server status 2 without
        // a face check.
        realName.setWallet(UID, "李四", ID_NUMBER, true);
        activity.showStep(2, -1);
        waitForStep(activity, AuthFillInfoFragment.class);
        view(activity, R.id.tv_use_wallet_info).performClick();
        waitForStep(activity, AuthResultSuccessfulFragment.class);
        assertEquals(2, realName.status(UID));

        realName.setWallet(UID, "李四", ID_NUMBER, false); // unusable wallet data: the manual form
        // The stored wallet data is overwritten as well, because the screen decides from it;
        // usable false shows the manual form.
        RealNameConfig.setAuthWalletData("{\"name\":\"李四\",\"num\":\"" + ID_NUMBER + "\",\"usable\":false}");
        activity.showStep(2, -1);
        waitForStep(activity, AuthFillInfoFragment.class);
        assertEquals(View.VISIBLE, view(activity, R.id.layout_fill_real_name).getVisibility());
    }

    @Test
    public void faceCheckFailuresAndMissingPaymentApp() throws Exception {
        realName.bindPhone(UID, "13900139000");
        AppConfig.setSignedForSignAgreement(true);
        ActivityController<ZhimaAuthActivity> auth = openAuth();
        ZhimaAuthActivity activity = auth.get();
        waitForStep(activity, AuthFillInfoFragment.class);
        fillIdentity(activity, "张三", ID_NUMBER);
        // Without the payment app, submitting the identity opens a confirm dialog whose positive
        // button opens the download page.
        waitFor(() -> activity.confirmDialog != null && activity.confirmDialog.isShowing()); // no payment app: download it?
        activity.confirmDialog.findViewById(R.id.btn_dialog_positive).performClick();
        assertEquals("https://d.alipay.com", shadowOf(app).getNextStartedActivity().getDataString());

        installPaymentApp();
        auth = openAuth();
        ZhimaAuthActivity again = auth.get();
        waitForStep(again, AuthFillInfoFragment.class);
        fillIdentity(again, "张三", ID_NUMBER);
        returnFromPaymentApp(auth, waitForPaymentApp(), false);
        waitForStep(again, AuthResultFailedFragment.class);
        Fragment failed = step(again);
        view(again, R.id.tv_start_face_detect).performClick(); // the same identity, a new face check
        returnFromPaymentApp(auth, waitForPaymentApp(), false);
        waitFor(() -> step(again) != failed); // the second result, not the first one's screen
        waitForStep(again, AuthResultFailedFragment.class);
        view(again, R.id.tv_refill_in).performClick();
        waitForStep(again, AuthFillInfoFragment.class);
        fillIdentity(again, "张三", ID_NUMBER);
        returnFromPaymentApp(auth, waitForPaymentApp(), false);
        waitForStep(again, AuthResultFailedFragment.class);
        // After three failed checks the lock flag is set, and the retry button then leads to the
        // lockout step instead of a new face check.
        assertTrue(RealNameConfig.getFaceDetectTooMuch()); // locked out: the next face check is not started
        view(again, R.id.tv_start_face_detect).performClick();
        waitForStep(again, AuthResultFaceDetectTooMuch.class);
        view(again, R.id.tv_auth_return_home).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void loginChecksStoreTheRealNameAndPhoneState() throws Exception {
        realName.bindPhone(UID, "13900139000");
        realName.setWallet(UID, "李四", ID_NUMBER, true);
        // Run outside any screen, the two login-time checks store the bound phone, a real-bind
        // flag and the wallet data, while the stored auth status stays 0.
        LiveAppUtils.checkRealNameInfo();
        LiveAppUtils.fetchPhoneBindInfo(false);
        waitFor(() -> "13900139000".equals(UserConfig.getBindPhone()) && RealNameConfig.getAuthWalletData().contains(ID_NUMBER));
        assertTrue(UserConfig.getRealBindPhone());
        assertEquals(0, RealNameConfig.getAuthStatus());
    }
}
