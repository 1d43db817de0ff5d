/*
 * Keeps one lazily created shared instance that caches the default Sensor for five sensor types.
 * The first lookup of a type queries the given SensorManager, and later calls return the cached
 * object. getInstance-style access goes through newSensorInstanceFacory, since the constructor is
 * private.
 */
package com.tools.runin.util;

import android.hardware.Sensor;
import android.hardware.SensorManager;

public class SensorInstanceFacory {
	private Sensor mAccelerometerSensor;
	private Sensor mLightSensor;
	private Sensor mTemperatureSensor;
	private Sensor mCapSensor;
	private Sensor mGyroscopeSensor;
	private Sensor mECompassSensor;
	private static SensorInstanceFacory mSensorInstanceFacory;
	
	private SensorInstanceFacory(){
		
	}
	
	public static SensorInstanceFacory newSensorInstanceFacory(){
		if(null==mSensorInstanceFacory){
			mSensorInstanceFacory = new SensorInstanceFacory();
		}
		
		return mSensorInstanceFacory;
	}

	/**
	 * A type outside the five handled ones returns null. If getDefaultSensor returns null, nothing
	 * is cached, so the next call asks the manager again. Once a sensor is cached, the manager
	 * passed on later calls is not used for that type.
	 */
	public Sensor newSensorInstance(int typesSensor,SensorManager manager) {
		Sensor sensor = null;
		if (typesSensor == Sensor.TYPE_ACCELEROMETER) {
			if (null == mAccelerometerSensor) {
				mAccelerometerSensor = manager.getDefaultSensor(typesSensor);
			}
			sensor = mAccelerometerSensor;
		} else if (typesSensor == Sensor.TYPE_LIGHT) {
			if (null == mLightSensor) {
				mLightSensor = manager.getDefaultSensor(typesSensor);
			}
			sensor = mLightSensor;
		} else if (typesSensor == Sensor.TYPE_PROXIMITY) {
			if (null == mCapSensor) {
				mCapSensor = manager.getDefaultSensor(typesSensor);
			}
			sensor = mCapSensor;
		} else if (typesSensor == Sensor.TYPE_GYROSCOPE) {
			if (null == mGyroscopeSensor) {
				mGyroscopeSensor = manager.getDefaultSensor(typesSensor);
			}
			sensor = mGyroscopeSensor;
		} else if (typesSensor == Sensor.TYPE_MAGNETIC_FIELD) {
			if (null == mECompassSensor) {
				mECompassSensor = manager.getDefaultSensor(typesSensor);
			}
			sensor = mECompassSensor;
		}
		return sensor;
	}

	
}
