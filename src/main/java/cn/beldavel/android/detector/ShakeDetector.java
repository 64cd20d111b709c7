/*
 * Reports a shake to every registered listener only after several strong accelerometer readings
 * fall within a short window, then ignores readings for a cool-down. Readings arrive at the normal
 * sensor rate and are thinned to one per collectPeriod. Each kept reading is scored by how fast
 * the summed axes change and then fed to a small counting state machine.
 */
package cn.beldavel.android.detector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class ShakeDetector implements SensorEventListener {
	private float x;
	private float y;
	private float z;
	private float last_x;
	private float last_y;
	private float last_z;
	private long lastUpdateTime;
	private SensorManager sensorManager = null;
	private Sensor acceSensor = null;
	public float sensitivityLimit = 240;
	public int sensitivityTimes = 4;
	public long sensitivityPeriod = 1500;
	public long protectPeriod = 1000;
	public long collectPeriod = 100;
	private long firstShakeTime = 0;
	private long shakeTimes = 0;
	private long lastSuccessShakeTime = 0;
	public float maxSpeed = 0;
	List<OnShakeListener> mListeners;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		acceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mListeners = new ArrayList<OnShakeListener>();
	}

	public void start() {
		sensorManager.registerListener(this, acceSensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	public void stop() {
		sensorManager.unregisterListener(this, acceSensor);
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		float[] values = sensorEvent.values;
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			long currentUpdateTime = System.currentTimeMillis();
			if (currentUpdateTime - lastUpdateTime > collectPeriod) {
				long timeInterval = currentUpdateTime - lastUpdateTime;
				lastUpdateTime = currentUpdateTime;
				x = values[0];
				y = values[1];
				z = values[2];
				// A sum change of 3 over 100 ms gives 3 / 100 * 10000 = 300, above the default
				// limit of 240.
				float speed = Math.abs(x + y + z - last_x - last_y - last_z) / timeInterval * 10000;
				if (speed > sensitivityLimit) {
					// A lastSuccessShakeTime of zero means no shake has been reported yet; after a
					// report, strong readings are ignored until protectPeriod has passed.
					if ((lastSuccessShakeTime == 0 || currentUpdateTime - lastSuccessShakeTime
							> protectPeriod)) {
						// Strong readings at t, t+200, t+400 and t+600 ms open a window, count to
						// 4 within sensitivityPeriod and report at t+600; a strong reading after
						// the window has expired starts a new count of 1 instead.
						if (firstShakeTime != 0
								&& currentUpdateTime - firstShakeTime <= sensitivityPeriod) {
							shakeTimes++;
							if (shakeTimes >= sensitivityTimes) {
								lastSuccessShakeTime = currentUpdateTime;
								// maxSpeed records only the speeds of readings that complete a
								// shake.
								if (speed > maxSpeed)
									maxSpeed = speed;
								notifyListeners();
								firstShakeTime = 0;
								shakeTimes = 0;
							}
						} else {
							firstShakeTime = currentUpdateTime;
							shakeTimes = 1;
						}
					}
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

	public void addListener(OnShakeListener listener) {
		if (mListeners.contains(listener))
			return;
		mListeners.add(listener);
	}

	public void removeListener(OnShakeListener listener) {
		mListeners.remove(listener);
	}

	private void notifyListeners() {
		for (OnShakeListener listener : mListeners) {
			listener.onShake();
		}
	};

	public interface OnShakeListener {
		public void onShake();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
