/*
 * Maps the integer status codes from the AR engine to readable text. Codes 0 to 23 are public
 * constants, split into ERROR_ and WARNING_ groups that are interleaved rather than in separate
 * ranges. getErrorMessage turns a code into one fixed string: an upper-case tag, a full stop, then
 * a short cause.
 */
package com.netease.insightar.ar;

public class InsightARError {
    /**
     * Zero is the only success code, and it is also the text given for any code no case matches.
     */
    public static final int SUCCESS = 0;
    public static final int ERROR_CAMERA_DEVICE = 1;
    public static final int ERROR_CAMERA_PERMISSION = 2;
    public static final int ERROR_CAMERA_TIMEOUT = 3;
    public static final int ERROR_CAMERA_DISABLE = 4;
    public static final int ERROR_CAMERA_UNKNOWN = 5;

    /**
     * Codes 6 to 9 each name one sensor that can't be reached. Code 20 further down is the error
     * form of a sensor problem.
     */
    public static final int WARNING_IMU_ACCESS = 6;
    public static final int WARNING_ACCE_ACCESS = 7;
    public static final int WARNING_GYRO_ACCESS = 8;
    public static final int WARNING_GRAV_ACCESS = 9;

    /**
     * Codes 10 to 13 cover missing sensor data, config files and key checks; 13 also points the
     * user at the network.
     */
    public static final int ERROR_NO_IMU_DATA = 10;
    public static final int ERROR_CONFIGFILE_NOT_FOUND = 11;
    public static final int ERROR_CONFIGFILE_ERROR = 12;
    public static final int ERROR_AppKey_SECRET_ERROR = 13;

    /**
     * Code 14 is a warning, not an error: a scene is already running.
     */
    public static final int WARNING_AR_RUNGING = 14;

    /**
     * Code 15 is a hard stop for the device. Codes 16 to 19 are tracking-quality warnings that can
     * come and go while a scene runs.
     */
    public static final int ERROR_DEVICE_UNSUPPORTED = 15;
    public static final int WARNING_INSUFFICIENT_FEATURES = 16;
    public static final int WARNING_TRACK_BAD = 17;
    public static final int WARNING_LOW_LIGHT = 18;
    public static final int WARNING_EXCESSIVE_MOTION = 19;

    public static final int ERROR_IMU_ACCESS = 20;
    /**
     * Codes 21 to 23 concern the API level and the start-up and resume of the underlying AR
     * runtime.
     */
    public static final int ERROR_API_LEVEL = 21;
    public static final int ERROR_ARCORE_INIT_FAIL = 22;
    public static final int ERROR_ARCORE_RESUME_FAIL = 23;

    public static String getErrorMessage(int error_code) {
        // Each case returns a string literal. For example, getErrorMessage(3) gives the text that
        // begins with ERROR_CAMERA_TIMEOUT, and getErrorMessage(18) gives the low-light text.
        switch (error_code) {
            case SUCCESS:
                return "SUCCESS";
            case ERROR_CAMERA_DEVICE:
                return "ERROR_CAMERA_DEVICE.Camera may be in use,or maybe permission is not granted";
            case ERROR_CAMERA_PERMISSION:
                return "ERROR_CAMERA_PERMISSION.Camera permission is not granted";
            case ERROR_CAMERA_TIMEOUT:
                return "ERROR_CAMERA_TIMEOUT.Opening camera is out of wait Time";
            case ERROR_CAMERA_DISABLE:
                return "ERROR_CAMERA_DISABLE.Camera is not available,or permission may be not granted";
            case ERROR_CAMERA_UNKNOWN:
                return "ERROR_CAMERA_UNKNOWN.Camera is not available with unknown reason";

            case WARNING_IMU_ACCESS:
                return "WARNING_IMU_ACCESS.This device's IMU sensor service is not available";
            case WARNING_ACCE_ACCESS:
                return "WARNING_ACCE_ACCESS.This device's accelerator sensor is not available";
            case WARNING_GYRO_ACCESS:
                return "WARNING_GYRO_ACCESS.This device's gyroscrope sensor is not available";
            case WARNING_GRAV_ACCESS:
                return "WARNING_GRAV_ACCESS.This device's gravity sensor is not available";

            case ERROR_NO_IMU_DATA:
                return "ERROR_NO_IMU_DATA.This type ARScene is running with IMU sensors which is not available";
            case ERROR_CONFIGFILE_NOT_FOUND:
                return "ERROR_CONFIGFILE_NOT_FOUND.InsightAR SDK config files is missing,please check the files configured in MR";
            case ERROR_CONFIGFILE_ERROR:
                return "ERROR_CONFIGFILE_ERROR.InsightAR SDK config files is Wrong,please check the files configured in MR";
            case ERROR_AppKey_SECRET_ERROR:
                return "ERROR_AppKey_SECRET_ERROR.Checking authentication work went wrong,plaese check the network, AppKey or AppSecret ";

            case WARNING_AR_RUNGING:
                return "WARNING_AR_RUNGING.Current ARScene is running";
            case ERROR_DEVICE_UNSUPPORTED:
                return "ERROR_DEVICE_UNSUPPORTED.Sorry this device is not support by InsightAR,maybe because OS version is too low,or performace is not satisfied";
            case WARNING_INSUFFICIENT_FEATURES:
                return "WARNING_INSUFFICIENT_FEATURES.This environment may be too simple and lack of features for AR-Tracking";
            case WARNING_TRACK_BAD:
                return "WARNING_TRACK_BAD.Sorry ,AR is working badly right now";
            case WARNING_LOW_LIGHT:
                return "WARNING_LOW_LIGHT.This environment may be too dark.Please move to somewhere brighter";
            case WARNING_EXCESSIVE_MOTION:
                // The tag in this text is WARNING_EXCESSIVEMOTION, with no underscore between
                // EXCESSIVE and MOTION, so it is not the same as the constant's name.
                return "WARNING_EXCESSIVEMOTION.Your movement was too fast";
            case ERROR_IMU_ACCESS:
                return "ERROR_IMU_ACCESS.Some problem occur when accessing sensors";

            case ERROR_API_LEVEL:
                return "ERROR_API_LEVEL.This device's API level may be not in supported list";

            case ERROR_ARCORE_INIT_FAIL:
                return "ERROR_ARCORE_INIT_FAIL.Failed to init ARCore";

            case ERROR_ARCORE_RESUME_FAIL:
                return "ERROR_ARCORE_RESUME_FAIL.Failed to resume ARCore";
        }
        // Reached for any code outside 0 to 23, such as -1 or 24. Those codes get the same text as
        // success, so the string alone can't tell them apart.
        return "SUCCESS";
    }
}
