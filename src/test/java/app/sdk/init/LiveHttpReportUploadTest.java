/*
 * Exercises the SDK's HTTP client, report sending, crash handler and log upload against a local
 * LiveHttpServer under Robolectric. Setup wires the SDK's static context, MMKV, debug HTTP host,
 * reporting switch and HTTP error listener. Each test then drives one feature and checks what the
 * server received, mostly through the /cgi_report info lines that reports filters by id.
 * Background work finishes through await, which idles the main looper between polls.
 */
package app.sdk.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.common.util.CrashHandler;
import app.common.util.ReportUtil;
import app.live.helper.LiveAppUtils;
import app.logupload.LogUploader;
import app.manager.AppContext;
import app.net.callback.HttpClient;
import app.record.sdk.config.StorageConfig;
import app.record.sdk.net.http.callback.JsonResponseCallback;
import app.record.sdk.net.http.request.RequestBuilder;
import lib.live.base.core.http.request.WordQueryTask;

import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.okhttp.utils.HttpException;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import server.http.LiveHttpServer;
import sdk.record.app.live.core.log.LogConfiger;
import sdk.record.app.live.core.log.LogConfigurer;

/** HTTP client, reports, crash handler and log upload against the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveHttpReportUploadTest {
    private LiveHttpServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Static SDK context, context provider and MMKV are set before any request, report or
        // storage call in the tests.
        CCRecordLiveSDKMgr.mContext = app;
        AppContext.sdkContextProvider = new SdkContextProvider(null);
        MMKV.initialize(app);
        server = new LiveHttpServer().start();
        AppConfig.setDebugHttpHost(app, server.baseUrl()); // the placeholder hosts go to the stand-in
        // Reporting starts switched on so /cgi_report requests are sent; one test checks that it
        // switches off.
        AppConfig.setOnlineLogReportState(true);
        // This listener is what turns a failed request into an http_failed report.
        SdkController.registerHttpErrorListener();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(Callable<Boolean> done) throws Exception {
        // At most 500 polls 20 ms apart, about 10 s, idling the main looper each time; the final
        // call asserts, so a timeout fails the test.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.call());
    }

    private List<String> reports(String id) {
        List<String> infos = new ArrayList<>();
        for (LiveHttpServer.Request r : server.received("/cgi_report")) {
            // Matching on id=<id>,, keeps ids that share a prefix apart.
            if (r.param("info").startsWith("id=" + id + ",,")) infos.add(r.param("info"));
        }
        return infos;
    }

    static class Recorder extends JsonResponseCallback {
        final List<Object> results = new ArrayList<>();
        /**
         * Stays true only if every callback ran on the main looper.
         */
        boolean onMain = true;

        @Override
        public void onResponse(Object response, int code) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(response);
        }

        @Override
        public void onError(Exception e, int code) {
            onMain &= Looper.myLooper() == Looper.getMainLooper();
            results.add(e);
        }
    }

    @Test
    public void requestAnswersOnTheMainThreadAndFailuresReachTheErrorListener() throws Exception {
        server.register("/echo", (r, s) -> LiveHttpServer.Reply.code(200, r.param("word"), null));
        Recorder ok = new Recorder();
        RequestBuilder builder = HttpClient.newRequest();
        builder.url = LiveAppUtils.buildApiUrl("/echo");
        // The same builder is reused: after the first build its url is switched to /none, which
        // the server does not serve.
        builder.addParam("word", "hello").build().execute(false, ok);
        Recorder missing = new Recorder();
        builder.url = LiveAppUtils.buildApiUrl("/none");
        builder.build().execute(false, missing);
        await(() -> ok.results.size() == 1 && missing.results.size() == 1 && reports("http_failed").size() == 1);

        assertTrue(ok.onMain && missing.onMain);
        // The server puts the word parameter into its code field, so hello must appear in the
        // body.
        assertTrue((String) ok.results.get(0), ((String) ok.results.get(0)).contains("\"code\":\"hello\""));
        assertEquals(404, ((HttpException) missing.results.get(0)).code);
        // HttpErrorListener reports the failure with the url the code asked for
        assertTrue(reports("http_failed").get(0).contains("url=http://api.example/none,,rc=404"));
    }

    @Test
    public void aTimedOutRequestIsRetriedWithinItsBudget() throws Exception {
        // Array so the lambda can count calls; the first call sleeps 1500 ms, past the 500 ms read
        // timeout.
        int[] calls = {0};
        server.register("/slow", (r, s) -> {
            if (calls[0]++ == 0) Thread.sleep(1500);
            return LiveHttpServer.Reply.code(200, "attempt" + calls[0], null);
        });
        RequestBuilder builder = HttpClient.newRequest();
        builder.url = LiveAppUtils.buildApiUrl("/slow");
        WordQueryTask once = builder.build();
        once.readTimeout = 500;
        Recorder failed = new Recorder();
        once.execute(false, failed);
        await(() -> failed.results.size() == 1);
        // Without retries, the single attempt fails with SocketTimeoutException.
        assertTrue(failed.results.get(0) instanceof java.net.SocketTimeoutException);

        calls[0] = 0;
        WordQueryTask retried = builder.build();
        retried.readTimeout = 500;
        // With one retry the second call answers at once; calls is then 2, so the body holds
        // attempt2.
        retried.retries = 1;
        Recorder answered = new Recorder();
        retried.execute(false, answered);
        await(() -> answered.results.size() == 1);
        assertTrue(answered.results.get(0).toString(), answered.results.get(0).toString().contains("attempt2"));
    }

    @Test
    public void aFailedReportPausesReportsForTenMinutes() throws Exception {
        ReportUtil.sendReport(app, "init_sdk", null);
        assertEquals(1, reports("init_sdk").size());

        // From here on, every report gets a 500.
        server.register("/cgi_report", (r, s) -> LiveHttpServer.Reply.code(500, "down", null));
        ReportUtil.sendReport(app, "init_sdk", null);
        // One failed send turns reporting off; the next send never reaches the server, so the
        // count stays the same.
        assertFalse(AppConfig.getOnlineLogReportState());
        int sent = server.received("/cgi_report").size();
        ReportUtil.sendReport(app, "init_sdk", null);
        assertEquals(sent, server.received("/cgi_report").size());

        // Advancing the main looper's clock by 10 minutes runs the posted task that turns
        // reporting back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertTrue(AppConfig.getOnlineLogReportState());
    }

    @Test
    public void aCrashIsRecordedReportedAndFlushedBeforeTheDefaultHandler() throws Exception {
        // flushed[0] is set by the log flush; flushed[1] copies it when the default handler runs,
        // which proves the flush came first.
        boolean[] flushed = {false, false};
        LogConfigurer.currentConfiger = new LogConfiger() {
            public void init(Application application) { }
            public void flush() { flushed[0] = true; }
            public void release() { }
            public String getName() { return "test"; }
        };
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> flushed[1] = flushed[0]);
        try {
            // Called directly so the test thread survives; the previous default handler is
            // restored in finally.
            new CrashHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            LogConfigurer.currentConfiger = null;
        }
        assertTrue("flushed before the default handler", flushed[1]);
        // The crash leaves the crash flag set, LAST_EXIT false in the APP_STATUS store, and a
        // client_crash_1 report carrying the saved crash time.
        assertTrue(AppConfig.getCrashLogFlag());
        assertFalse(MMKV.mmkvWithID("APP_STATUS").getBoolean("LAST_EXIT", true));
        await(() -> !reports("client_crash_1").isEmpty());
        assertTrue(reports("client_crash_1").get(0).contains("crash_time=" + AppConfig.getCrashTime()));
    }

    @Test
    public void logUploadZipsUnderTheCapUploadsNotifiesAndDeletesOldLogs() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        File logDir = new File(StorageConfig.logDir);
        // Today's log sits in a dated folder; the 20000101 folder is old enough to be removed.
        write(new File(logDir, today + "/" + today), "today's line".getBytes());
        write(new File(logDir, "20000101/20000101"), "old line".getBytes());
        // 11 MB of bytes from Random(1): over the 10 MB cap and the same on every run.
        byte[] noise = new byte[11 * 1024 * 1024];
        new Random(1).nextBytes(noise);
        write(new File(logDir, "big.log"), noise); // a plain file over the 10 MB cap
        // The crash flag makes the upload notify with type crash, and a finished upload clears it.
        AppConfig.setHasCrashLogFlag(true);

        new LogFileUploadTask(null).run();
        await(() -> !server.received("/log_upload/notify").isEmpty() && !reports("upload_debug_failed").isEmpty());

        // One zip reached the server, holding today's log but not big.log, which was reported as
        // sizeexceed.
        assertEquals(1, server.files.size());
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.files.values().iterator().next()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) entries.add(e.getName());
        }
        assertTrue(entries.toString(), entries.contains("log/" + today + "/" + today) && !entries.contains("log/big.log"));
        assertTrue(reports("upload_debug_failed").get(0).contains("rc=sizeexceed"));
        LiveHttpServer.Request notice = server.received("/log_upload/notify").get(0);
        assertEquals("crash", notice.param("type"));
        assertTrue(notice.param("url").startsWith(server.baseUrl() + "/files/"));
        // Old date folders are deleted after the upload while today's stays.
        assertFalse(new File(logDir, "20000101").exists());
        assertTrue(new File(logDir, today).exists());
        assertFalse(AppConfig.getHasCrashLogFlag());
    }

    @Test
    public void aRefusedUploadGoesToTheFailListener() throws Exception {
        // A 403 on every upload path makes the file upload fail.
        server.register("/upload/", (r, s) -> LiveHttpServer.Reply.code(403, "AccessDenied", null));
        AppConfig.setHasCrashLogFlag(true);
        new LogFileUploadTask(null).run();
        await(() -> !reports("upload_debug_failed").isEmpty());
        assertTrue(reports("upload_debug_failed").get(0).contains("rc=uploadfile"));
        // The failure clears the in-progress flag and sends no notify.
        assertFalse(LogUploader.uploadInProgress);
        assertTrue(server.received("/log_upload/notify").isEmpty());
    }

    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
