/*
 * Detects a whip gesture from the accelerometer and calls the listener's onWhip at most once per
 * half second. resume registers the listener and pause unregisters it, so callers pair them with
 * their own lifecycle.
 */
package com.cysavan.salivasaver;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class WhipSensor implements SensorEventListener {
	private float[] accel;
	private long lastShake = 0;
	private float SHAKE_TRESHOLD = 200f; 
	private long SHAKE_INTERVAL = 500000000;
	private SensorManager sensorManager; 
	private Sensor sensor;
	
	private WhipEventListener listener;
	

	public WhipSensor(Context context, WhipEventListener whipFunction) {
		this.listener = whipFunction;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE); 
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	
	public void resume() {
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
	}
	
	public void pause() {
        sensorManager.unregisterListener(this);
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int acc) {}

	@Override
	public void onSensorChanged(SensorEvent e) {
		long now = e.timestamp;
        accel = e.values;
        // Only x and y count. 200 is a squared magnitude, about 14.1 m/s², so gravity alone (about
        // 9.8, squared about 96) stays below it.
        float accelN = accel[0] * accel[0] + accel[1] * accel[1];
        
        // Timestamps are in nanoseconds, so the interval is 0.5 s; because lastShake starts at 0,
        // the first strong event fires.
        if (accelN > SHAKE_TRESHOLD && now - lastShake > SHAKE_INTERVAL) {
        	listener.onWhip();
        	lastShake = now;
        }
	}

	public interface WhipEventListener {
		public void onWhip();
	}
}
