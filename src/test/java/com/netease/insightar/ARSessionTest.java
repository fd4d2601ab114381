/*
 * Drives the AR session's public calls under Robolectric: availability checks, registration, init
 * with a present and a missing config directory, the Camera1 path from preview frame to tracking
 * result, and Camera2 lens choice and exposure reading. It also covers picture saving, IMU start,
 * the repeating ARLooper, asset copying and log switching. One shared listener records error codes
 * and tracking results in order and fails the test on any anchor callback. CameraInterface is a
 * singleton kept in a static field, so setUp and tearDown null it to give each test a fresh one.
 * Tests that force SDK_INT to 21 restore 35 in a finally block.
 */
package com.netease.insightar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureResult;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARCameraBuffer;
import com.netease.insightar.ar.InsightARLightEstimate;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.ar.InsightARSession;
import com.netease.insightar.callback.OnInsightARCallback;
import com.netease.insightar.input.CameraInterface;
import com.netease.insightar.input.IMUInterface;
import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.FileUtil;
import com.netease.insightar.utils.InsightLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The AR session as Unity drives it, with the stand-in engine whose registration always refuses. */
@RunWith(RobolectricTestRunner.class)
public class ARSessionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final InsightARSession session = new InsightARSession();
    /**
     * The error codes passed to onARError, in arrival order; tests compare the whole list, so both
     * extra and missing reports fail.
     */
    private final List<Integer> errors = new ArrayList<>();
    private final List<InsightARResult> results = new ArrayList<>();
    private final OnInsightARCallback listener = new OnInsightARCallback() {
        @Override public void onTracking(InsightARResult result) { results.add(result); }
        @Override public void onARError(int errorCode, String message) { errors.add(errorCode); }
        @Override public void onAnchorAdded(InsightARAnchorData anchor) { throw new AssertionError(); }
        @Override public void onAnchorUpdated(InsightARAnchorData anchor) { throw new AssertionError(); }
        @Override public void onAnchorRemoved(InsightARAnchorData anchor) { throw new AssertionError(); }
    };
    private String configPath;

    @Before
    public void setUp() {
        // Clears the cached instance so getInstance() picks its camera class again under this
        // test's SDK_INT.
        ReflectionHelpers.setStaticField(CameraInterface.class, "mInstance", null);
        // Camera permission is granted by default; cameraPermissionDeniedIsReported revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The files directory exists, so init with this path passes the config check, while
        // configPath + "/missing" is reported as 11.
        configPath = app.getFilesDir().getAbsolutePath();
    }

    @After
    public void tearDown() {
        // Stopping here releases a test's camera, sensors and looper even when an assertion failed
        // midway.
        session.iarStop();
        ReflectionHelpers.setStaticField(CameraInterface.class, "mInstance", null);
    }

    /**
     * Registers the three sensor types the IMU needs; without them availability in mode 0 answers
     * 3.
     */
    private void addImuSensors() {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        for (int type : new int[]{Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY}) {
            shadowOf(sm).addSensor(ShadowSensor.newInstance(type));
        }
    }

    @Test
    public void availabilityAndSupportChecks() {
        assertEquals(3, InsightARSession.iarCheckAvailability(app, 0)); // Device_NO_IMU
        assertEquals(0, InsightARSession.iarSupport(app));
        assertEquals(2, InsightARSession.iarCheckAvailability(app, 1)); // no Huawei engine: JVM_Error
        addImuSensors();
        // With the IMU sensors present, the mode-0 check agrees with checkInsightAvty.
        assertEquals(InsightARSession.checkInsightAvty(app), InsightARSession.iarCheckAvailability(app, 0));
        assertTrue(InsightARSession.iarGetVersion() > 0);
    }

    @Test
    public void registrationIsRefused() {
        session.registerInsightARListener(listener);
        session.iarRegister("appKey", "appSecret");
        // Refused registration is reported as a single 13 and leaves the device unauthorised.
        assertEquals(List.of(13), errors);
        assertFalse(DeviceUtil.isAuthorized);
        session.unregiseterInsightARListener(listener);
        // After the listener is unregistered, a second refusal adds no error.
        session.iarRegister("appKey", "appSecret");
        assertEquals(1, errors.size());
    }

    @Test
    public void initStopsAtTheClosedGate() {
        addImuSensors();
        session.iarInit(app, configPath, listener);
        // Camera2 and the IMU both answer 13 and the engine hands both on.
        assertEquals(List.of(13, 13), errors);
        // Neither the camera nor any sensor listener is started past the gate.
        assertEquals(CameraInterface.CAMERA_NOT_OPEND, CameraInterface.getInstance().isCameraWorking());
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        // Engine type is 0 while initialised and −1 after iarStop. Frame calls in between produce
        // no result, answer −1 for the texture and return no hit.
        assertEquals(0, session.iarGetCurrentAREngineType());
        session.iarUpdateOnGLThread();
        assertTrue(results.isEmpty());
        assertEquals(-1, session.iarUpdateBackgroundTexture());
        assertNull(session.iarGetLastHitTest(0.5f, 0.5f));

        session.iarStop();
        assertEquals(-1, session.iarGetCurrentAREngineType());
        session.iarRegister("appKey", "appSecret");
        // No third error arrives, so after iarStop registration failures no longer reach the
        // listener.
        assertEquals(2, errors.size());
    }

    @Test
    public void initWithoutConfigReportsIt() {
        // A missing config reports 11 and leaves no engine running, so the type stays −1.
        session.iarInit(app, configPath + "/missing", listener);
        assertEquals(List.of(11), errors);
        assertEquals(-1, session.iarGetCurrentAREngineType());
        session.iarInit(app, configPath, listener);
        // Even after a successful init, resetting to a missing path reports 11 again.
        session.iarReset(configPath + "/missing");
        assertEquals(11, (int) errors.get(errors.size() - 1));
    }

    @Test
    public void camera1FramesReachTrackingResults() {
        // the device's back camera (id 0) and its view angles
        Camera device = Camera.open(0);
        Camera.Parameters parameters = device.getParameters();
        // These view-angle parameters are set on the device's back camera before the test's own
        // camera code opens it.
        parameters.set("horizontal-view-angle", "60");
        parameters.set("vertical-view-angle", "47");
        device.setParameters(parameters);
        device.release();
        // At SDK 21 getInstance() returns the Camera1 implementation; the finally block puts 35
        // back.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            CameraInterface camera = CameraInterface.getInstance();
            assertEquals("Camera1Interface", camera.getClass().getSimpleName());
            session.iarInit(app, configPath, listener);
            assertEquals(List.of(13), errors); // the IMU only; Camera1 has no gate
            HandlerThread cameraThread = ReflectionHelpers.getField(camera, "mCameraHandlerThread");
            // The camera opens on its own handler thread, so that looper must be idled before the
            // state reads CAMERA_OPENNED.
            shadowOf(cameraThread.getLooper()).idle();
            assertEquals(CameraInterface.CAMERA_OPENNED, camera.isCameraWorking());

            session.iarUpdateOnGLThread();
            // Before any frame, the tracking result has state 0 and timestamp 0.
            assertEquals(0, results.get(0).state);
            assertEquals(0, results.get(0).timestamp, 0);

            Camera hw = ReflectionHelpers.getField(camera, "mCamera");
            // NV21 holds a full luma plane plus half as much chroma; at 640×480 that is 307200 +
            // 153600 = 460800 bytes.
            byte[] nv21 = new byte[camera.getWidth() * camera.getHeight() * 3 / 2];
            Arrays.fill(nv21, (byte) 102); // luma 102 of 255
            shadowOf(hw).invokePreviewCallback(nv21);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); // one ARLooper tick
            session.iarUpdateOnGLThread();
            InsightARResult result = results.get(1);
            // After one frame and one tick, the result has state 1, a positive timestamp and the
            // camera's width. Orientation is 3.
            assertEquals(1, result.state);
            assertTrue(result.timestamp > 0);
            assertEquals(camera.getWidth(), result.param.width);
            assertEquals(3, result.param.orientation);
            // Element 0 is 1/tan(fov/2); for a fov of 60° that is 1/tan(30°) ≈ 1.732. The −1 at
            // index 11 is the w = −z term of a column-major OpenGL perspective matrix.
            assertEquals(1 / Math.tan(Math.toRadians(result.param.fov[0] / 2)), result.param.projectionMatrix[0], 1e-3);
            assertEquals(-1, result.param.projectionMatrix[11], 0);

            // Once a frame exists, the texture update succeeds, and the buffer's height and
            // timestamp match the camera and the frame's result.
            assertEquals(0, session.iarUpdateBackgroundTexture());
            InsightARCameraBuffer buffer = session.iarGetVideoTextureHandles();
            assertEquals(camera.getHeight(), buffer.height);
            assertEquals(result.timestamp, buffer.timestamp, 0);
            // Unity reaches the light estimate by its name, as the engine's own method
            InsightARLightEstimate light = ReflectionHelpers.callInstanceMethod(session, "getLightEstimateNative");
            // A uniform luma of 102 gives 102 / 255 = 0.4 as the ambient intensity.
            assertEquals(0.4f, light.ambientIntensity, 1e-4);

            session.iarStop();
            // The release happens on the camera thread, so that looper is idled before checking.
            shadowOf(cameraThread.getLooper()).idle();
            assertTrue(shadowOf(hw).isReleased());
            assertEquals(CameraInterface.CAMERA_CLOSED, camera.isCameraWorking());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void cameraPermissionDeniedIsReported() {
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            session.iarInit(app, configPath, listener);
            // The denied permission is reported as 2, followed by the IMU's 13, and the camera
            // stays closed.
            assertEquals(List.of(2, 13), errors);
            assertEquals(CameraInterface.CAMERA_CLOSED, CameraInterface.getInstance().isCameraWorking());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    /**
     * Builds a camera description from a facing, a sensor orientation, a 4 mm focal length, a 4.8
     * × 3.6 mm sensor and two YUV output sizes, 1280×720 and 640×480.
     */
    private static CameraCharacteristics lens(int facing, int orientation) {
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(c);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4f});
        shadow.set(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(4.8f, 3.6f));
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720))
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).build());
        return c;
    }

    @Test
    public void camera2PicksTheRequestedLensAndReadsExposureInSeconds() throws Exception {
        CameraManager manager = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", lens(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", lens(CameraCharacteristics.LENS_FACING_FRONT, 270));
        CameraInterface camera = CameraInterface.getInstance();
        // The gate answers 13 after the request is recorded; the lens choice behind it:
        assertEquals(13, camera.startCamera(app, 1280, 720, false));
        // Calling setUpCameraOutputs directly runs the lens choice that the gate stops before.
        // With front=false it picks back lens "0", takes the height 720 from the 1280×720 request
        // and maps the sensor's 90 to orientation 3.
        assertEquals(0, (int) ReflectionHelpers.callInstanceMethod(camera, "setUpCameraOutputs", ClassParameter.from(Context.class, app)));
        assertEquals("0", ReflectionHelpers.getField(camera, "mCameraID"));
        assertEquals(720, camera.getHeight());
        assertEquals(3, camera.getCameraOrientation());
        assertEquals(13, camera.startCamera(app, 1280, 720, true));
        // With front=true the same step picks lens "1", and its 270 maps to orientation 4.
        ReflectionHelpers.callInstanceMethod(camera, "setUpCameraOutputs", ClassParameter.from(Context.class, app));
        assertEquals("1", ReflectionHelpers.getField(camera, "mCameraID"));
        assertEquals(4, camera.getCameraOrientation());

        // exposure and ISO come from the last completed capture
        CameraDevice[] device = new CameraDevice[1];
        manager.openCamera("0", new CameraDevice.StateCallback() {
            @Override public void onOpened(CameraDevice d) { device[0] = d; }
            @Override public void onDisconnected(CameraDevice d) {}
            @Override public void onError(CameraDevice d, int error) {}
        }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        // The opened device is used only to build a request for the camera's previewRequest field,
        // which is in place while the capture callback runs.
        ReflectionHelpers.setField(camera, "previewRequest", device[0].createCaptureRequest(CameraDevice.TEMPLATE_RECORD).build());
        CameraCaptureSession.CaptureCallback captures = ReflectionHelpers.getField(camera, "mSessionCaptureCallback");
        captures.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.SENSOR_EXPOSURE_TIME, 10_000_000L).set(CaptureResult.SENSOR_SENSITIVITY, 400).build());
        // SENSOR_EXPOSURE_TIME is in nanoseconds, so 10,000,000 ns is reported as 0.01 s, while
        // the sensitivity of 400 comes back unchanged as the ISO.
        assertEquals(0.01f, camera.getExposureDuration(), 1e-6);
        assertEquals(400, camera.getISO(), 0);
    }

    @Test
    public void takePictureWritesAJpeg() throws Exception {
        File shot = new File(app.getCacheDir(), "shot.jpg");
        // An 8×6 image at 4 bytes per pixel is 192 bytes. The JPEG is written asynchronously, so
        // the loop waits up to 100 × 20 ms = 2 s for the file to fill.
        CameraInterface.getInstance().takePicture(shot.getPath(), new byte[8 * 6 * 4], 8, 6);
        for (int i = 0; i < 100 && shot.length() == 0; i++) Thread.sleep(20);
        assertEquals(8, BitmapFactory.decodeFile(shot.getPath()).getWidth());
    }

    @Test
    public void imuStartIsRefusedWhileUnauthorised() {
        addImuSensors();
        session.registerInsightARListener(listener);
        session.iarRegister("appKey", "appSecret");
        // While unauthorised, start returns 13 and reports it, adding to the registration's 13,
        // and registers no sensor listener.
        assertEquals(13, IMUInterface.getInstance().start(app));
        assertEquals(List.of(13, 13), errors);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sm).getListeners().isEmpty());
        IMUInterface.getInstance().stop();
    }

    @Test
    public void looperTicksAgainAfterARestart() {
        // The shared library must load before an ARLooper is built.
        assertTrue(DeviceUtil.LoadSharedLibrary());
        ARLooper looper = new ARLooper();
        Handler handler = ReflectionHelpers.getField(looper, "taskHadler");
        looper.startRepeating();
        // After 100 ms a tick message is pending; stopping removes it, and a restart must queue
        // ticks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(handler.hasMessages(0));
        looper.stopRepeating();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        assertFalse(handler.hasMessages(0));
        looper.startRepeating();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(handler.hasMessages(0));
        looper.stopRepeating();
        // The final stop and idle leave no repeating messages on the main looper for later tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
    }

    @Test
    public void assetsAreCopiedAndLogsFollowTheSwitch() {
        // Copies the asset directory into the app's external files directory; splash.png must
        // arrive non-empty.
        assertTrue(FileUtil.copyAssetsToApplicationDir(app, "bin/Data"));
        assertTrue(new File(app.getExternalFilesDir(null), "bin/Data/splash.png").length() > 0);

        // With logging switched off, the info line is dropped but the error is still logged,
        // giving exactly one ERROR item under the tag. Logging is switched back on before the
        // check so later tests log normally.
        InsightLog.enableLog(false);
        InsightLog.i("ar", "info");
        InsightLog.e("ar", "error");
        InsightLog.enableLog(true);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ar");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
    }
}
