/*
 * Runs a timed GPS check by switching the GPS provider on through the secure settings and
 * listening for location, provider-status and satellite events until the LOOP end arrives.
 * beginTest schedules that end, init resets the per-run state and enables the provider, and turnOn
 * registers both listeners once for the object's lifetime. The listeners write mSuccessFlag as
 * events arrive. endTest then records the result, disables the provider and sends a TEST_RESULT
 * message carrying the flag. init and turnOn each post an UPDATE message after removing any
 * pending one.
 */
package com.tools.runin.model;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;

/**
 * The run passes when any location fix arrives, the provider reports AVAILABLE or
 * TEMPORARILY_UNAVAILABLE, or the status listener sees at least three satellites.
 */
public class GPS extends Components {
    private static final String TAG = "GPS Runin";
    /**
     * onLocationChanged stores the last fix here, narrowed from double to float.
     */
    private float longitude;
    private float latitude;
    /**
     * init clears this and endTest sets it.
     */
    private boolean testEnded;
    private boolean enabled;
    private int satelliteCount;
    private GpsStatus GpsStatusObject;
    /**
     * Any positive event clears this, and init never sets it back. After the first positive event
     * in the object's life, OUT_OF_SERVICE can no longer clear mSuccessFlag, even in a later run.
     */
    private boolean noPositiveEventYet = true;
    private boolean templocationvalue;
    /**
     * This makes the status listener skip its first callback. It is never reset, so only the very
     * first callback across all runs is skipped.
     */
    private boolean mbFirst = true;
    private LocationManager mLocationManager;
    /**
     * Each handled status callback copies the time to first fix into this field.
     */
    int iTTFF = 0;

    public GPS() {
        super();
        TestPeriod = 120;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        Log.i("GPS Runin", "beginTest()");
        // Dropping an earlier LOOP message leaves a single pending end. applyRunTestPeriod runs
        // before TestPeriod is read, and 120 s becomes 120000 ms.
        mComponentsHanlder.removeMessages(LOOP);
        Message msg1 = new Message();
        msg1.arg1 = R.id.gps;
        msg1.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg1, TestPeriod * 1000);
        init();
        turnOn();
        return false;
    }

    @Override
    public boolean endTest() {
        testEnded = true;
        // getGpsStatus fills the passed object, or creates a new one when it is null, as it is
        // when no status callback has run yet.
        GpsStatusObject = mLocationManager.getGpsStatus(GpsStatusObject);
        GpsStatusObject.getMaxSatellites();
        testDataStatistics(mContext.getString(R.string.gps_test_str_pass),
                mContext.getString(R.string.gps_test_str_fail));
        if (mSuccessFlag) {
            Log.i(TAG, "GPS SUCCESS");
        } else {
            Log.i(TAG, "GPS FAIL");
        }
        Log.i(TAG, "endTest()");
        turnOff();
        Message msg = new Message();
        msg.what = TEST_RESULT;
        msg.arg1 = R.id.gps;
        // The flag is boxed as it stands now, so a listener changing mSuccessFlag afterwards does
        // not alter the sent result.
        msg.obj = mSuccessFlag;
        mComponentsHanlder.sendMessage(msg);
        return false;
    }

    /**
     * enable the gps provider and, on the first call, request location
     * updates and add the status listener
     */
    @Override
    public boolean turnOn() {
        Log.i(TAG, "turnOn()_begin");
        Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER);
        Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER, true);
        // Listeners are added only on the first call. turnOff disables the provider but removes
        // neither listener, so both keep delivering events in later runs.
        if (first) {
            try {
                // A minimum time and distance of zero ask for every fix the provider produces.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener);
            } catch (Exception e) {
                Log.i(TAG, "requestLocationUpdates Exception" + e.getMessage());
            }
            try {
                mLocationManager.addGpsStatusListener(mStatusListener);
            } catch (Exception e) {
                Log.i(TAG, "addGpsStatusListener Exception" + e.getMessage());
            }
            first = false;
        }
        // This replaces the UPDATE that init has just posted, if the handler has not run it yet.
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg2 = new Message();
        msg2.arg1 = R.id.gps;
        msg2.what = UPDATE;
        mComponentsHanlder.sendMessage(msg2);
        Log.i(TAG, "turnOn()_end");

        return false;
    }

    /**
     * stop gps
     */
    @Override
    public boolean turnOff() {
        Log.i(TAG, "turnoff()_begin");
        // The state is read before disabling, so the retry inside the if runs only when GPS was on
        // at the start of turnOff.
        boolean isGPSEnable = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER, false);
        if (isGPSEnable) {
            try {
                Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                        LocationManager.GPS_PROVIDER, false);
            } catch (Exception e) {
                Log.i(TAG, "mLocationManager.removeUpdates Exception" + e.getMessage());
            }
        }
        Log.i(TAG, "turnoff()_end");

        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }

    /**
     * begin test, init param and check current status
     */
    private void init() {
        Log.i(TAG, "init()_begin");
        // mContext is taken from getContext here, and turnOn and endTest read it.
        mContext = getContext();
        mSuccessFlag = false;
        testEnded = false;
        // The LocationManager is fetched once and reused, and the listeners registered on it in
        // the first run stay attached.
        if (mLocationManager == null) {
            mLocationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // enable locationprivider
        enabled = true;
        Settings.Secure.setLocationProviderEnabled(mContext.getContentResolver(),
                LocationManager.GPS_PROVIDER, enabled);
        mComponentsHanlder.removeMessages(UPDATE);
        Message msg2 = new Message();
        msg2.arg1 = R.id.gps;
        msg2.what = UPDATE;
        mComponentsHanlder.sendMessage(msg2);
        Log.i(TAG, "init()_end");
    }

    /**
     * locationListener to monitor location change
     */
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.i(TAG, "onLocationChanged()");
            // Any fix passes the run at once and also stops later OUT_OF_SERVICE reports from
            // clearing the flag.
            noPositiveEventYet = false;
            latitude = (float)location.getLatitude();
            longitude = (float)location.getLongitude();
            mSuccessFlag = true;
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.i(TAG, "onProviderDisabled()");
            // A disable during the run is ignored. Only once endTest has set testEnded does it clear
            // the flag.
            if (testEnded) {
                mSuccessFlag = false;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.i(TAG, "onProviderEnabled()");
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.i(TAG, "onStatusChanged()");
            // Example: AVAILABLE followed by OUT_OF_SERVICE leaves the run passing, because
            // AVAILABLE already cleared noPositiveEventYet. OUT_OF_SERVICE with no earlier
            // positive event fails the run.
            if (status == LocationProvider.OUT_OF_SERVICE) {
                if (noPositiveEventYet == true) {
                    mSuccessFlag = false;
                }
            } else if (status == LocationProvider.AVAILABLE) {
                noPositiveEventYet = false;
                mSuccessFlag = true;
            } else if (status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
                noPositiveEventYet = false;
                mSuccessFlag = true;
            }
        }
    };

    /**
     * StatusListener to monitor gps location status change
     */
    private GpsStatus.Listener mStatusListener = new GpsStatus.Listener() {
        @Override
        public synchronized void onGpsStatusChanged(int event) {
            if (mbFirst) {
                mbFirst = false;
                return;
            }
            // The same GpsStatusObject is refilled on each callback, and endTest reads that same
            // instance.
            GpsStatusObject = mLocationManager.getGpsStatus(GpsStatusObject);
            GpsStatusObject.getMaxSatellites();
            iTTFF = 0;
            iTTFF = GpsStatusObject.getTimeToFirstFix();
            Iterable<GpsSatellite> IterGpsSatellite = GpsStatusObject.getSatellites();
            int i = 0;
            // satelliteCount ends as the number of satellites. For example, 5 satellites pass 3 and set
            // success, while 2 leave the flag unchanged.
            for (GpsSatellite readableSatellite : IterGpsSatellite) {
                Log.i(TAG, "i = " + i);
                i++;
                satelliteCount = i;
                if (satelliteCount == 3) {
                    noPositiveEventYet = false;
                    mSuccessFlag = true;
                }
            }
        }
    };

    /**
     * This guards the one-time listener registration in turnOn, and nothing sets it back to true.
     */
    private boolean first = true;
}
