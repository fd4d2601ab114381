/*
 * Java side of a native AR engine. The native library loads when the class is first used. Static
 * checks report device support as AREnginesAvailability values. A session runs iarInit, then the
 * per-frame update calls, then iarStop. The private on* methods store the latest frame, face,
 * gesture and product results in fields that the getters read back. They also pass frames, errors
 * and anchors to the listeners in listARStatusListeners, which iarInit adds to and iarStop
 * empties.
 */
package com.netease.insightar.ar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import com.netease.insightar.callback.OnInsightARCallback;
import com.netease.insightar.utils.InsightLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class InsightARSession {
    private String mGestureResultJsonStr;
    private String mRecognizedResult;
    private String mFaceARJsonStr;
    private InsightARResult mInsightResult = new InsightARResult();

    private static final String TAG = InsightARSession.class.getSimpleName();

    static {
        // Runs once, at class initialisation. Every native method here needs it, and a missing
        // library makes class initialisation fail.
        System.loadLibrary("AREngine");
    }

    /**
     * Adding a callback checks for duplicates, and removal matches by equals. Callbacks are
     * notified in the order they were added.
     */
    private ArrayList<OnInsightARCallback> listARStatusListeners = new ArrayList<>();

    private static native int iarCheckAvailabilityNative(Context context, int arengine_type);

    public static int iarCheckAvailability(Context context, int arengine_type) {
        return iarCheckAvailabilityNative(context, arengine_type);
    }


    private static native int iarSupportNative(Context context);

    public static int iarSupport(Context context) {
        return iarSupportNative(context);
    }

    private static native float iarCheckPerformanceNative();

    private static native int iarGetVersionNative();

    public static int iarGetVersion() {
        return iarGetVersionNative();
    }

    private native void iarRegisterNative(String appKey, String appSecret);

    public void iarRegister(String appKey, String appSecret) {
        iarRegisterNative(appKey, appSecret);
    }

    private native void iarInitNative(Context context, String param, boolean auto_rotating);

    /**
     * The state is reset to 0 and the callback added before native init starts, so the callback is
     * in the list before this init call runs. A null callback, or one already in the list, is not
     * added. Auto-rotation is always passed as false.
     */
    public void iarInit(Context context, String configPath, OnInsightARCallback callback) {
        InsightLog.i(TAG, "-ar- iarInit configPath:" + configPath);
        mInsightResult.state = 0;
        if (callback != null && !listARStatusListeners.contains(callback)) {
            listARStatusListeners.add(callback);
        }
        iarInitNative(context, configPath, false);
    }

    private native void iarResetNative(String param);

    public void iarReset(String configPath) {
        InsightLog.i(TAG, "-ar- iarReset:" + configPath);
        iarResetNative(configPath);
    }

    private native void iarStopNative();

    public void iarStop() {
        InsightLog.i(TAG, "-ar- iarStop");
        iarStopNative();
        // Clears every listener, including those added through registerInsightARListener.
        // Listeners must be registered again after a later iarInit.
        if (listARStatusListeners != null) {
            listARStatusListeners.clear();
        }
    }

    private native void iarUpdateOnGLThreadNative();

    public void iarUpdateOnGLThread() {
        iarUpdateOnGLThreadNative();
    }

    private native int iarUpdateVideotextureNative();

    public int iarUpdateBackgroundTexture() {
        return iarUpdateVideotextureNative();
    }

    /**
     * Returns the buffer of the most recent frame given to onARUpdate. Because copyTo shares the
     * buffer, this is the same object that frame held.
     */
    public InsightARCameraBuffer iarGetVideoTextureHandles() {
        if (mInsightResult == null) {
            return null;
        }
        return mInsightResult.videoBuffer;
    }

    private native InsightARAnchorData iarGetLastHitTestNative(float x, float y);

    public InsightARAnchorData iarGetLastHitTest(float pointX, float pointY) {
        return iarGetLastHitTestNative(pointX, pointY);
    }

    private native int iarGetCurrentAREngineNative();

    public int iarGetCurrentAREngineType() {
        return iarGetCurrentAREngineNative();
    }

    /**
     * The three getters return the last stored string, or null if none has arrived yet. A null
     * face or gesture result keeps the earlier value, but a product result is stored even when it
     * is null.
     */
    public String getGestureResult() {
        return mGestureResultJsonStr;
    }

    public String getFaceResult() {
        return mFaceARJsonStr;
    }

    public String getRecognizedResult() {
        return mRecognizedResult;
    }


    private native InsightARLightEstimate getLightEstimateNative();

    @Deprecated
    public void unregiseterInsightARListener(OnInsightARCallback callback) {
        // A callback that isn't in the list, or a null one, leaves the list unchanged.
        if (listARStatusListeners != null && listARStatusListeners.contains(callback)) {
            listARStatusListeners.remove(callback);
        }
    }

    @Deprecated
    public void registerInsightARListener(OnInsightARCallback callback) {
        if (callback != null && !listARStatusListeners.contains(callback)) {
            listARStatusListeners.add(callback);
        }
    }

    /**
     * Checks the API level, then the sensors, then the ABI, and returns the first failing value;
     * if all pass it returns Available, which is 0. For example, an API 24 device with all three
     * sensors and an arm64-v8a ABI returns 0, while the same device without a gyroscope returns 3.
     */
    public static int checkInsightAvty(Context context) {
        // < check the Android-SDK (API) >
        if (Build.VERSION.SDK_INT < 21) {
            return AREnginesAvailability.Device_OS_NotSupport.getValue();
        }

        // < check the sensor >
        final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            InsightLog.e(TAG, "Could not get SensorManager");
            return AREnginesAvailability.Device_NO_IMU.getValue();
        } else {
            Sensor acceleration = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
            Sensor gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            Sensor gravity = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);

            String sensoerr = "";
            // Because of the else-if chain, only the first missing sensor is named in the log. Any
            // missing sensor leads to Device_NO_IMU.
            if (acceleration == null) {
                sensoerr += "Acceleration";
            } else if (gyroscope == null) {
                sensoerr += "Gyroscope";
            } else if (gravity == null) {
                sensoerr += "Gravity";
            }

            if (!sensoerr.isEmpty()) { // There is something wrong with the sensor
                InsightLog.e(TAG, "Could not get " + sensoerr);
                return AREnginesAvailability.Device_NO_IMU.getValue();
            }
        }

        // < check the CPU-Architecture >
        String archInfo = Build.CPU_ABI + " " + Build.CPU_ABI2;
        // Both ABI strings are joined, so the device passes if either one contains one of the two
        // ARM ABIs.
        if (!archInfo.contains("armeabi-v7a") && !archInfo.contains("arm64-v8a")) {
            InsightLog.e(TAG, "The architecture of this device: " + Build.CPU_ABI + " do not support InsightAR");
            return AREnginesAvailability.Device_Arch_NotSupport.getValue();
        }

        return AREnginesAvailability.Available.getValue();
    }

    /**
     * Needs API 26. The availability check is reached by reflection through a class found by name,
     * so this class loads and runs without that library. The returned enum's ordinal is converted
     * to this file's values.
     */
    private static int checkHWARAvty(Context ctx) {
        // < check the Android-SDK (API) >
        if (Build.VERSION.SDK_INT < 26) {
            return AREnginesAvailability.Device_OS_NotSupport.getValue();
        }

        AREnginesAvailability HWAREnginesAvailability;

        try {
            Class cls_HWAREnginesApk = Class.forName("com.huawei.hiar.AREnginesApk");

            Method mtd_checkAvailability = cls_HWAREnginesApk.getMethod("checkAvailability", Context.class);

            Object obj_HWAREnginesAvailability = mtd_checkAvailability.invoke(null, ctx);

            Method mtd_ori = obj_HWAREnginesAvailability.getClass().getMethod("ordinal");

            int val_AREnginesAvailability = (int) mtd_ori.invoke(obj_HWAREnginesAvailability);

            // map the ordinal of Huawei's availability enum onto our own values
            if (val_AREnginesAvailability == 0) {
                HWAREnginesAvailability = AREnginesAvailability.Unknown_Error;
            } else if (val_AREnginesAvailability == 2) {
                HWAREnginesAvailability = AREnginesAvailability.Check_Timeout;
            } else if (val_AREnginesAvailability == 3 || val_AREnginesAvailability == 4) {
                HWAREnginesAvailability = AREnginesAvailability.Device_OS_NotSupport;
            } else if (val_AREnginesAvailability == 5) {
                HWAREnginesAvailability = AREnginesAvailability.AREngine_NotInstalled;
            } else if (val_AREnginesAvailability == 6) {
                HWAREnginesAvailability = AREnginesAvailability.AREngine_Too_Old;
            } else if (val_AREnginesAvailability == 7) {
                HWAREnginesAvailability = AREnginesAvailability.Available;
            } else {
                HWAREnginesAvailability = AREnginesAvailability.Unknown_Error;
            }

        } catch (Exception e) {
            // A missing class, a missing method, or an exception thrown by the invoked method all
            // give JVM_Error, whose value is 2.
            HWAREnginesAvailability = AREnginesAvailability.JVM_Error;
        } catch (Error e) {
            // Catching Error as well covers linkage failures while that class is loaded.
            HWAREnginesAvailability = AREnginesAvailability.JVM_Error;
        }

        return HWAREnginesAvailability.getValue();
    }


    /**
     * Copies res into the session's single result object, so every listener gets that same
     * instance, which the next call overwrites; a listener that keeps it must copy it. A null res
     * is dropped.
     */
    private void onARUpdate(InsightARResult res) {
        if (res != null) {
            res.copyTo(mInsightResult);
            // A listener that adds or removes listeners from inside this loop makes the ArrayList
            // iterator throw ConcurrentModificationException.
            for (OnInsightARCallback callback : listARStatusListeners) {
                callback.onTracking(mInsightResult);
            }
        }
    }

    private void onARFaceDetected(String jsonStr) {
        if (jsonStr != null) {
            // The characters are copied into a new string before storing.
            mFaceARJsonStr = String.copyValueOf(jsonStr.toCharArray());
        }
    }

    private void onARGestureDetected(String jsonStr) {
        if (jsonStr != null) {
            mGestureResultJsonStr = String.copyValueOf(jsonStr.toCharArray());
        }
    }

    private void onARObjectClassified(String jsonStr) {

    }

    private void onARBodyDetected(String body_str) {}

    private void onARError(int error_code) {
        // Each listener gets the code with its text. For example, code 18 arrives with the
        // low-light message, and an unmatched code arrives with the SUCCESS text.
        for (OnInsightARCallback callback : listARStatusListeners) {
            callback.onARError(error_code, InsightARError.getErrorMessage(error_code));
        }
    }

    private void onARAnchorAdded(InsightARAnchorData anchor) {
        // A null anchor is dropped; otherwise the same anchor object goes to each listener. The
        // updated and removed callbacks below follow the same rule.
        if (anchor != null) {
            for (OnInsightARCallback cb : listARStatusListeners) {
                cb.onAnchorAdded(anchor);
            }
        }
    }

    private void onARAnchorUpdated(InsightARAnchorData anchor) {
        if (anchor != null) {
            for (OnInsightARCallback cb : listARStatusListeners) {
                cb.onAnchorUpdated(anchor);
            }
        }
    }

    private void onARAnchorRemoved(InsightARAnchorData anchor) {
        if (anchor != null) {
            for (OnInsightARCallback cb : listARStatusListeners) {
                cb.onAnchorRemoved(anchor);
            }
        }
    }

    private void onProductRecognized(String productPid) {
        // Unlike the face and gesture callbacks, this stores the value as given, even when it is
        // null.
        mRecognizedResult = productPid;
    }

}
