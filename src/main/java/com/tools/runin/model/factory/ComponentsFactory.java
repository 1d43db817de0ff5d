/*
 * Maps layout view ids to component class names and creates components from those names by
 * reflection. One shared factory instance exists, but each newConponentsFactory call replaces the
 * static context that later getConponent calls hand to new components. getConponent builds a fresh
 * instance on every call rather than caching, so two calls with one name give two separate
 * components with their own handlers and counters.
 */
package com.tools.runin.model.factory;

import android.content.Context;

import com.tools.runin.R;
import com.tools.runin.model.Accelerometer;
import com.tools.runin.model.Audio;
import com.tools.runin.model.Battery;
import com.tools.runin.model.BluetoothEnhance;
import com.tools.runin.model.Brightness;
import com.tools.runin.model.Buzzer;
import com.tools.runin.model.CPU;
import com.tools.runin.model.CPUMath;
import com.tools.runin.model.Cameras;
import com.tools.runin.model.CapSensor;
import com.tools.runin.model.Charging;
import com.tools.runin.model.Compass;
import com.tools.runin.model.CurrentSensor;
import com.tools.runin.model.FM;
import com.tools.runin.model.GPS;
import com.tools.runin.model.GeneralCPU;
import com.tools.runin.model.Gyroscope;
import com.tools.runin.model.HandsetMicrophone;
import com.tools.runin.model.Keypad;
import com.tools.runin.model.LightSensor;
import com.tools.runin.model.Lte;
import com.tools.runin.model.MemoryDDR;
import com.tools.runin.model.MemoryEMMC;
import com.tools.runin.model.PixelTest;
import com.tools.runin.model.RF;
import com.tools.runin.model.RFA09;
import com.tools.runin.model.RFTPPowerMax;
import com.tools.runin.model.RTC;
import com.tools.runin.model.Reboot;
import com.tools.runin.model.SIMCard;
import com.tools.runin.model.Suspend;
import com.tools.runin.model.TP;
import com.tools.runin.model.TemperatureSensor;
import com.tools.runin.model.Vibrator;
import com.tools.runin.model.Video;
import com.tools.runin.model.Wifi;
import com.tools.runin.model.graphic3d;

import java.util.HashMap;
import java.util.Map;

public class ComponentsFactory {
	private static ComponentsFactory mComponentsFactory;
	private static Context mContext;
	/**
	 * Filled once by the static block when the class loads; keys are R.id values and values are
	 * fully qualified names for getConponent, e.g. R.id.front_camera maps to Cameras and
	 * R.id.graphic_3D to graphic3d.
	 */
	private static Map<Integer, String> componentNameMap = new HashMap<Integer, String>();
	static {
		componentNameMap.put(R.id.Buzzer, Buzzer.class.getName());
		componentNameMap.put(R.id.Brightness, Brightness.class.getName());
		componentNameMap.put(R.id.PixelTest, PixelTest.class.getName());
		componentNameMap.put(R.id.HandsetMicrophone, HandsetMicrophone.class.getName());
		componentNameMap.put(R.id.TP, com.tools.runin.model.TP.class.getName());
		componentNameMap.put(R.id.cpumath, com.tools.runin.model.CPUMath.class.getName());
		componentNameMap.put(R.id.RF, com.tools.runin.model.RF.class.getName());
		componentNameMap.put(R.id.RFA09, com.tools.runin.model.RFA09.class.getName());
		componentNameMap.put(R.id.front_camera, Cameras.class.getName());
		componentNameMap.put(R.id.RF_max_power, com.tools.runin.model.RFTPPowerMax.class.getName());
		componentNameMap.put(R.id.video, Video.class.getName());
		componentNameMap.put(R.id.charge, Charging.class.getName());
		componentNameMap.put(R.id.cap_sensor, CapSensor.class.getName());
		componentNameMap.put(R.id.battery, Battery.class.getName());
		componentNameMap.put(R.id.light_sensor, LightSensor.class.getName());
		componentNameMap.put(R.id.accelerometer, Accelerometer.class.getName());
		componentNameMap.put(R.id.audio, Audio.class.getName());
		componentNameMap.put(R.id.bluetooth, BluetoothEnhance.class.getName());
		componentNameMap.put(R.id.ecompass, Compass.class.getName());
		componentNameMap.put(R.id.cpu_load_test, CPU.class.getName());
		componentNameMap.put(R.id.gps, GPS.class.getName());
		componentNameMap.put(R.id.gyroscope, Gyroscope.class.getName());
		componentNameMap.put(R.id.keypad, Keypad.class.getName());
		componentNameMap.put(R.id.sim_card, SIMCard.class.getName());
		componentNameMap.put(R.id.memory_DDR, MemoryDDR.class.getName());
		componentNameMap.put(R.id.memory_eMMC, MemoryEMMC.class.getName());
		componentNameMap.put(R.id.rtc, RTC.class.getName());
		componentNameMap.put(R.id.temperature_sensor, TemperatureSensor.class.getName());
		componentNameMap.put(R.id.graphic_3D, graphic3d.class.getName());
		componentNameMap.put(R.id.wifi, Wifi.class.getName());
		componentNameMap.put(R.id.lte, Lte.class.getName());
		componentNameMap.put(R.id.current_sensor, CurrentSensor.class.getName());
		componentNameMap.put(R.id.general_cpu_info, GeneralCPU.class.getName());
		componentNameMap.put(R.id.reboot, Reboot.class.getName());
		componentNameMap.put(R.id.vibrator, Vibrator.class.getName());
		componentNameMap.put(R.id.suspend_resume, Suspend.class.getName());
		componentNameMap.put(R.id.FM, com.tools.runin.model.FM.class.getName());

	}

	/**
	 * Returns the shared static map itself, not a copy, so changes made through it are seen by
	 * every caller.
	 */
	public Map<Integer, String> getComponentNameMap() {
		return componentNameMap;
	}

	/**
	 * Private so instances come only from newConponentsFactory.
	 */
	private ComponentsFactory() {

	}

	/**
	 * The context is stored even when the instance already exists, so the last caller's context is
	 * the one new components receive.
	 */
	public static ComponentsFactory newConponentsFactory(Context context) {
		mContext = context;
		if (mComponentsFactory == null) {
			mComponentsFactory = new ComponentsFactory();
		}
		return mComponentsFactory;
	}

	/**
	 * Returns null on any failure, so callers must check the result: a missing class, a class
	 * without an accessible no-argument constructor, a class that is not a Components subclass, or
	 * an exception thrown while constructing, such as the Handler creation in Components on a
	 * thread without a Looper.
	 */
	public Components getConponent(String componentClassName) {
		Components components = null;
		try {
			// newInstance runs the no-argument constructor, which for graphic3d sets TestPeriod to
			// 20 and for every component records TimmerStart.
			components = (Components) Class.forName(componentClassName).newInstance();
			components.setContext(mContext);
		} catch (InstantiationException e) {


		} catch (IllegalAccessException e) {


		} catch (ClassNotFoundException e) {


		}catch (Exception e){
			
		}
		return components;
	}
}
