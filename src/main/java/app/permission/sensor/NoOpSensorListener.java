/*
 * SensorEventListener with empty callbacks. Every sensor reading and accuracy change it receives
 * is ignored, and nothing is stored.
 */
package app.permission.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public final class NoOpSensorListener implements SensorEventListener {
    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
