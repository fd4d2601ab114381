/*
 * Holds one constant tag string for log calls.
 */
package app.record.sdk.config;

public class LogConstants {
    public static final String TAG = "CCRecordLiveSDK";
}
