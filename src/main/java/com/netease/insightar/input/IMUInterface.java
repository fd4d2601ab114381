/*
 * Streams linear acceleration, gyroscope and gravity readings from the Android sensor service into
 * native code, each tagged with a wall-clock-based time in seconds. The singleton is created
 * through getInstance, which loads the native library if needed; start checks authorization and
 * sensor availability, then registers one shared listener on a dedicated "IMU" handler thread. The
 * listener anchors each sensor's timestamps to the wall clock and forwards every reading after the
 * first through onIMUDataNative. stop quits that thread and unregisters the sensors. start and
 * stop both check mState, so repeated calls to either return without doing anything.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.utils.DeviceUtil;
import com.netease.insightar.utils.InsightLog;

public class IMUInterface {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static IMUInterface mImuInterface = null;
    private static final String TAG = IMUInterface.class.getSimpleName();

    private static final int STATE_STARTED = 1;

    private static final int STATE_STOPPED = 0;

    private SensorManager mSm = null;

    private Sensor acceSensor;

    private Sensor gyroSensor;

    private Sensor gravSensor;

    private static final int TYPE_ACCE = 0;

    private static final int TYPE_GYRO = 1;

    private static final int TYPE_GRAV = 2;

    /**
     * Per-sensor anchoring progress: slot 0 is acceleration, 1 is gyroscope, 3 is gravity. Each
     * value moves from 0 to 1 to 2 and then stays at 2.
     */
    private int[] countSensorData = new int[4];

    /**
     * Sensor-event timestamp, in seconds, of each sensor's second event.
     */
    private double[] firstSensorTime = new double[4];

    /**
     * Wall-clock time, in seconds, taken at each sensor's first event.
     */
    private double[] firstSensorSysTime = new double[4];

    /**
     * Reused buffer that is overwritten on every event and passed to onIMUDataNative.
     */
    private double[] tempacce = new double[3];

    private double[] tempgyro = new double[3];

    private double[] temprota = new double[4];

    private double[] tempgrav = new double[3];

    private int mState = STATE_STOPPED;

    /**
     * Handler on the "IMU" thread; sensor callbacks are delivered there rather than on the
     * caller's thread.
     */
    private Handler mPreviewHandler;

    private HandlerThread mHandlerThread;

    //传感器监听器
    private SensorEventListener mSensorEventListner = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            // Drops events that are still queued after stop has run.
            if (mState == STATE_STOPPED)
                return;

            // Sensor timestamps are in nanoseconds, so dividing by 1e9 gives seconds.
            double tempTime = sensorEvent.timestamp / 1e9;

            if (sensorEvent.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION)//当前传感器的数据类型为加速度
            {
                tempacce[0] = sensorEvent.values[0];
                tempacce[1] = sensorEvent.values[1];
                tempacce[2] = sensorEvent.values[2];

                // The first event only records the wall clock, and the second records the sensor
                // clock. Forwarded times are wallStart + (t - sensorStart). For example, a first
                // event at wall time 1000.0, a second at sensor time 50.0 and a third at 50.01 are
                // sent as 1000.0 and 1000.01.
                if(countSensorData[TYPE_ACCE] == 0){
                    firstSensorSysTime[TYPE_ACCE] = System.currentTimeMillis() / 1e3;
                    countSensorData[TYPE_ACCE] = countSensorData[TYPE_ACCE] + 1;
                } else if(countSensorData[TYPE_ACCE] == 1){
                    firstSensorTime[TYPE_ACCE] = sensorEvent.timestamp / 1e9;
                    countSensorData[TYPE_ACCE] = countSensorData[TYPE_ACCE] + 1;
                }

                // Because the counter reaches 2 on the second event, only the very first event of
                // each sensor is never forwarded.
                if( countSensorData[TYPE_ACCE] > 1){
                    onIMUDataNative(TYPE_ACCE, tempacce, firstSensorSysTime[TYPE_ACCE] + tempTime - firstSensorTime[TYPE_ACCE]);
                }
            }
            else if (sensorEvent.sensor.getType() == Sensor.TYPE_GYROSCOPE)//当前传感器的数据类型为陀螺仪
            {
                tempgyro[0] = sensorEvent.values[0];
                tempgyro[1] = sensorEvent.values[1];
                tempgyro[2] = sensorEvent.values[2];

                if(countSensorData[TYPE_GYRO] == 0){
                    firstSensorSysTime[TYPE_GYRO] = System.currentTimeMillis() / 1e3;
                    countSensorData[TYPE_GYRO] = countSensorData[TYPE_GYRO] + 1;
                } else if(countSensorData[TYPE_GYRO] == 1){
                    firstSensorTime[TYPE_GYRO] = sensorEvent.timestamp / 1e9;
                    countSensorData[TYPE_GYRO] = countSensorData[TYPE_GYRO] + 1;
                }

                if( countSensorData[TYPE_GYRO] > 1){
                    onIMUDataNative(TYPE_GYRO, tempgyro, firstSensorSysTime[TYPE_GYRO] + tempTime - firstSensorTime[TYPE_GYRO]);
                }
            }
            else if (sensorEvent.sensor.getType() == Sensor.TYPE_GRAVITY) {
                tempgrav[0] = sensorEvent.values[0];
                tempgrav[1] = sensorEvent.values[1];
                tempgrav[2] = sensorEvent.values[2];
                // gravity bookkeeping lives in slot 3 of the counter/time arrays
                if(countSensorData[3] == 0){
                    firstSensorSysTime[3] = System.currentTimeMillis() / 1e3;
                    countSensorData[3] = countSensorData[3] + 1;
                } else if(countSensorData[3] == 1){
                    firstSensorTime[3] = sensorEvent.timestamp / 1e9;
                    countSensorData[3] = countSensorData[3] + 1;
                }
                if( countSensorData[3] > 1){

                    onIMUDataNative(TYPE_GRAV, tempgrav, firstSensorSysTime[3] + tempTime - firstSensorTime[3]);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    private IMUInterface(){
        // Loads the native library that backs the native methods below, unless it has already been
        // loaded.
        if (!DeviceUtil.isLibraryLoaded)
            DeviceUtil.LoadSharedLibrary();
        mState = STATE_STOPPED;
    }
    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized IMUInterface getInstance() {
        if (mImuInterface == null) {
            mImuInterface = new IMUInterface();
        }
        return mImuInterface;
    }

    public int start(Context context) {
        int ret = 0;
        // Authorization is checked before the started state, so an unauthorized call reports 13
        // even while sensors are running.
        if (!DeviceUtil.isAuthorized) {
            ret = 13;
            onSensorErrorNative(ret);
            return ret;
        }
        Log.i(TAG, "-ar- start imu");
        if(mState == STATE_STARTED)
            return ret;

        //注册传感器监听器
        mSm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (mSm == null) {
            InsightLog.e(TAG, "Cannot access SensorManager");
            mState = STATE_STOPPED;
            ret = 6;
            onSensorErrorNative(ret);
            return ret;
        }
        acceSensor = mSm.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gyroSensor = mSm.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        gravSensor = mSm.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // The handler thread is created before the sensor checks, so the listener registrations
        // below have a handler to use.
        initLooper();

        if(acceSensor == null) {
            InsightLog.e(TAG, "No acce Sensor");
            ret = 7;
            onSensorErrorNative(ret);
            return ret;
        }
        if(gyroSensor == null) {
            InsightLog.e(TAG, "No gyro Sensor");
            ret = 8;
            onSensorErrorNative(ret);
            return ret;
        }

        if(gravSensor == null) {
            InsightLog.e(TAG, "No grav Sensor");
            ret = 9;
            onSensorErrorNative(ret);
            return ret;
        }

        // Clearing the anchors makes every new session re-anchor its times on its own first two
        // events.
        countSensorData[TYPE_ACCE] = 0;
        countSensorData[TYPE_GYRO] = 0;
        countSensorData[TYPE_GRAV] = 0;
        countSensorData[3] = 0;
        firstSensorTime[TYPE_ACCE] = 0;
        firstSensorTime[TYPE_GYRO] = 0;
        firstSensorTime[TYPE_GRAV] = 0;
        firstSensorTime[3] = 0;
        firstSensorSysTime[TYPE_ACCE] = 0;
        firstSensorSysTime[TYPE_GYRO] = 0;
        firstSensorSysTime[TYPE_GRAV] = 0;
        firstSensorSysTime[3] = 0;
        //注册加速度传感器
        if (acceSensor != null)
            mSm.registerListener(mSensorEventListner , acceSensor, SensorManager.SENSOR_DELAY_FASTEST, mPreviewHandler);
        //注册陀螺仪传感器
        if (gyroSensor != null)
            mSm.registerListener(mSensorEventListner, gyroSensor, SensorManager.SENSOR_DELAY_FASTEST, mPreviewHandler);

        if (gravSensor != null)
            mSm.registerListener(mSensorEventListner, gravSensor, SensorManager.SENSOR_DELAY_FASTEST, mPreviewHandler);

        // Native code is told the sensors have started before mState becomes STATE_STARTED.
        onSensorStartedNative();
        mState = STATE_STARTED;

        return ret;
    }

    public void stop(){
        if(mState == STATE_STOPPED)
            return;
        // The IMU thread is quit before the listeners are unregistered.
        destroyLooper();
        if (acceSensor != null)
            mSm.unregisterListener(mSensorEventListner, acceSensor);
        if (gyroSensor != null)
            mSm.unregisterListener(mSensorEventListner, gyroSensor);
        if (gravSensor != null)
            mSm.unregisterListener(mSensorEventListner, gravSensor);
        mState = STATE_STOPPED;
    }

    private void initLooper(){
        // Replaces any existing thread so that only one IMU thread is held at a time.
        if (mHandlerThread != null)
            destroyLooper();
        mHandlerThread = new HandlerThread("IMU");
        mHandlerThread.start();
        mPreviewHandler = new Handler(mHandlerThread.getLooper());
    }

    private void destroyLooper(){
        // quit discards any callbacks still pending on the looper.
        mHandlerThread.quit();
        mPreviewHandler = null;
        mHandlerThread = null;
    }

    private native void onIMUDataNative(int type, double[] data, double timestamp);

    private native void onSensorStartedNative();

    private native void onSensorErrorNative(int err);

}
