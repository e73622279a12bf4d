/*
 * Compares the squared length of each accelerometer reading, gravity included, with the squared
 * threshold, and limits reports by elapsed real time.
 */
package com.huawei.itv.view.bluetooth;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * 摇一摇检测：创建即开始监听加速度传感器，回调在创建它的UI线程上；一次摇动只回调一次。
 */
public class BluetoothShake implements SensorEventListener {
	/** 超过重力加速度的倍数算作摇动 **/
	private static final float SHAKE_THRESHOLD = 2.0f * SensorManager.GRAVITY_EARTH;
	/** 两次回调的最小间隔(毫秒) **/
	private static final long SHAKE_INTERVAL = 1000;

	public interface OnShakeListener {
		void onShake();
	}

	private SensorManager sensorManager;
	private OnShakeListener listener;
	private long lastShakeTime;

	public BluetoothShake(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// SENSOR_DELAY_GAME gives frequent readings so that a short jerk is not missed.
		sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * null表示忽略摇动
	 */
	public void setOnShakeListener(OnShakeListener listener) {
		this.listener = listener;
	}

	/**
	 * Has no matching resume, so a new instance is needed to listen again.
	 */
	public void pause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		long now = SystemClock.elapsedRealtime();
		// Squaring avoids a square root. A phone at rest reads about 9.8 squared, about 96, well
		// under the threshold 19.6 squared, about 384.7.
		if (x * x + y * y + z * z > SHAKE_THRESHOLD * SHAKE_THRESHOLD
				&& now - lastShakeTime > SHAKE_INTERVAL) {
			lastShakeTime = now;
			if (listener != null) {
				listener.onShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
