/*
 * Listens to the accelerometer at the fastest rate and calls every registered listener for each
 * sampled reading whose estimated speed exceeds sensitivityLimit, with no counting or cool-down
 * between calls. start and stop register and unregister the sensor listener, and maxSpeed keeps
 * the highest speed seen.
 */
package cn.beldavel.android.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class PowerShakeDetector implements SensorEventListener {
	private float x;
	private float y;
	private float z;
	private float last_x;
	private float last_y;
	private float last_z;
	private long lastUpdateTime;
	private SensorManager sensorManager = null;
	private Sensor acceSensor = null;
	public float sensitivityLimit = 300;
	public int sensitivityTimes = 4;
	public long sensitivityPeriod = 1500;
	public long protectPeriod = 1000;
	public long collectPeriod = 20;
	public float maxSpeed = 0;
	List<OnPowerShakeListener> mListeners;

	public PowerShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		acceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mListeners = new ArrayList<OnPowerShakeListener>();
	}

	public void start() {
		sensorManager.registerListener(this, acceSensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	public void stop() {
		sensorManager.unregisterListener(this, acceSensor);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float[] values = sensorEvent.values;
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentUpdateTime = System.currentTimeMillis();
			// Readings closer than collectPeriod milliseconds to the last used one are dropped. On
			// the first reading lastUpdateTime is zero, so the interval is the whole clock value
			// and the speed is near zero; that sample mostly seeds the last values.
			if (currentUpdateTime - lastUpdateTime > collectPeriod) {
				long timeInterval = currentUpdateTime - lastUpdateTime;
				lastUpdateTime = currentUpdateTime;
				x = values[0];
				y = values[1];
				z = values[2];
				// Speed is the change in the summed axes per millisecond, scaled by 10000: a sum
				// change of 1 over 25 ms gives 400, which is above the default of 300.
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / timeInterval * 10000;
				if (speed > sensitivityLimit) {
					if (speed > maxSpeed)
						maxSpeed = speed;
					notifyListeners();
				}
				last_x = x;
				last_y = y;
				last_z = z;
			}
		}
	}

	public int getMaxSpeed() {
		return (int) maxSpeed;
	}

	public void addListener(OnPowerShakeListener listener) {
		if (mListeners.contains(listener))
			return;
		mListeners.add(listener);
	}

	public void removeListener(OnPowerShakeListener listener) {
		mListeners.remove(listener);
	}

	private void notifyListeners() {
		for (OnPowerShakeListener listener : mListeners) {
			listener.onShake();
		}
	};

	public interface OnPowerShakeListener {
		public void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
