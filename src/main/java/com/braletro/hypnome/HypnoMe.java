/*
 * Hosts the hypnosis screen: it inflates the layout, hands the display size to the touch surface,
 * and passes pause, resume and stop on to it. While resumed, accelerometer and orientation
 * readings are turned into colour components. These are written straight into the renderer's r, g
 * and b fields. Both sensor types write the same three fields, so whichever event arrived last
 * sets the colour.
 */
package com.braletro.hypnome;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

public class HypnoMe extends Activity implements SensorEventListener {
    private TouchSurface mGLSurfaceView;
    private SensorManager sensorManager=null;
    private AdView adView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
        
        setContentView(R.layout.main);
        
        DisplayMetrics newdm = new DisplayMetrics();
    	getWindowManager().getDefaultDisplay().getMetrics(newdm);
        // The surface only exists after setContentView, and it needs the metrics before any touch
        // arrives, because its touch handler divides by the screen's pixel width and height.
        mGLSurfaceView = findViewById(R.id.touchsurface);
        mGLSurfaceView.setDisplayMetrics(newdm);
        
        mGLSurfaceView.requestFocus();
	    mGLSurfaceView.setFocusableInTouchMode(true);
	    
	    adView = findViewById(R.id.ad);
	    adView.requestFreshAd();
	    AdManager.setTestDevices(new String[] {"emulator"});// testing
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        mGLSurfaceView.onResume();
        sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		sensorManager.registerListener(this,sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        // Passing only the listener removes it from both sensors registered in onResume, so no
        // colour updates arrive while paused.
        sensorManager.unregisterListener(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        mGLSurfaceView.stopAllSounds();
    }
    
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	public void onSensorChanged(SensorEvent sensorEvent) {
		synchronized (this) {
			float x=0, y=0, z=0;
			if (sensorEvent.sensor.getType()==Sensor.TYPE_ACCELEROMETER ||
				sensorEvent.sensor.getType()==Sensor.TYPE_ORIENTATION) {

				x = sensorEvent.values[0];
				y = sensorEvent.values[1];
				z = sensorEvent.values[2];
				x = x * 0.1f;
				y = y * 0.1f;
				z = z * 0.1f;
				
				// Each axis becomes 1 - value*0.05, clamped to 0..1; a reading of 4 gives 0.8, 20
				// gives 0 and -5 gives 1. In the spiral state the renderer tints with 1 minus
				// these values.
				x = 1.0f-(x * 0.5f);
				if (x < 0.0f) x = 0.0f;
				if (x > 1.0f) x = 1.0f;
				y = 1.0f-(y * 0.5f);
				if (y < 0.0f) y = 0.0f;
				if (y > 1.0f) y = 1.0f;
				z = 1.0f-(z * 0.5f);
				if (z < 0.0f) z = 0.0f;
				if (z > 1.0f) z = 1.0f;

				mGLSurfaceView.mRenderer.r = x;
				mGLSurfaceView.mRenderer.g = y;
				mGLSurfaceView.mRenderer.b = z;
			}
		}
	}
}
