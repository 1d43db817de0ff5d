/*
 * Keeps process-wide static caches: system service handles fetched once from the first Context
 * passed, the screen size read from an Activity's display, the auto-rotate setting, and bitmaps
 * stretched to full screen. readBitMap decodes a raw resource, stretches it with fitScreen to the
 * cached screen size and stores it by resource id for getDisplayBitMap. getTouchBitMap keeps one
 * blank screen-sized bitmap, and cleanBitMap recycles that bitmap and empties the id map. The lazy
 * null and zero checks are unsynchronized.
 */
package com.tools.runin.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ObjectPoolFactory {
  private static TelephonyManager mTelephonyManager;
  /**
   * 0 means not yet read; the size is cached only once it is positive.
   */
  private  static int mHeight= 0;
  private  static int mWidth= 0;
  private static AudioManager mAudioManager;
  private static BluetoothAdapter mBluetoothAdapter;
  private static SensorManager mSensorManager;
  private static WifiManager mWifiManager;
  private static LocationManager mLocationManager;
  /**
   * Cached auto-rotate setting; 0 counts as unread, so when rotation is off (0) the setting is
   * read again on every call.
   */
  private static int tempRotationValue;
  /**
   * Maps a resource id to its screen-sized bitmap; filled by readBitMap.
   */
  private static Map<Integer, Bitmap> map = new HashMap<Integer, Bitmap>();
  private static Bitmap mBitmap;

  /**
   * Later calls return the first instance and ignore their context.
   */
  public static AudioManager newAudioManagerInstance(Context context) {
    if (mAudioManager == null) {
      mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
    return mAudioManager;
  }

  /**
   * The context is unused; the default adapter is null on hardware without Bluetooth, and in that
   * case the lookup is repeated on the next call.
   */
  public static BluetoothAdapter newBluetoothAdapterInstance(Context context) {
    if (mBluetoothAdapter == null) {
      mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }
    return mBluetoothAdapter;
  }

  public static SensorManager newSensorManagerInstance(Context context) {
    if (mSensorManager == null) {
      mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }
    return mSensorManager;
  }

  public static WifiManager newWifiManagerInstance(Context context) {
    if (mWifiManager == null) {
      mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }
    return mWifiManager;
  }

  public static TelephonyManager newTelephonyManagerInstance(Context context) {
    if (mTelephonyManager == null) {
      mTelephonyManager =  (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    return mTelephonyManager;
  } 
  /**
   * The context must be an Activity, or the cast throws ClassCastException. Once a positive height
   * is stored, later contexts are ignored.
   */
  public static int getScreenHeight(Context context) {
    if (mHeight <=0) {
      DisplayMetrics dm = new DisplayMetrics();
      try {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
      }
      mHeight = dm.heightPixels;
    }
    return mHeight;
  }

  public static int getScreenWidth(Context context) {
    if (mWidth <=0) {
      DisplayMetrics dm = new DisplayMetrics();
      try {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
      }
      mWidth = dm.widthPixels;
    }
    return mWidth;
  }

  public static LocationManager newLocationManagerInstance(Context context) {
    if (mLocationManager == null) {
      mLocationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
    return mLocationManager;
  }

  /**
   * If the setting is missing, the exception is ignored and the previous value is returned (0 at
   * first).
   */
  public static int getTempRotationValue(Context context) {
    if (tempRotationValue <=0) {
      try {
        tempRotationValue = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
      } catch (Settings.SettingNotFoundException e) {
      }
    }
    return tempRotationValue;
  }

  public static Bitmap getDisplayBitMap(int resId) {
    return map.get(resId);
  }

  public static void setDisplayBitmap(int resId, Bitmap bitmap) {
    map.put(resId, bitmap);
  }

  /**
   * Built once from the cached screen size in ARGB_4444 at 2 bytes per pixel, so 1080x1920 takes
   * about 4 MB. After cleanBitMap, the next call builds a new one.
   */
  public static Bitmap getTouchBitMap(Context context) {
    if (mBitmap == null) {
      mBitmap = Bitmap.createBitmap(getScreenWidth(context), getScreenHeight(context),Bitmap.Config.ARGB_4444);
    }
    return mBitmap;
  }

  /**
   * Only the touch bitmap is recycled; bitmaps in the id map are just dropped from it.
   */
  public static void cleanBitMap() {
    if (mBitmap != null) {
      mBitmap.recycle();
      mBitmap = null;
    }
    if (map.size() > 0) {
      map.clear();
    }
  }

  /**
   * The decoded bitmap, stretched to the screen, is stored under resId, replacing any earlier
   * entry, and that same object is returned.
   */
  public static Bitmap readBitMap(Context context, int resId) {
    BitmapFactory.Options opt = new BitmapFactory.Options();
    // ARGB_4444 stores 2 bytes per pixel, half of ARGB_8888.
    opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
    opt.inPurgeable = true;
    opt.inInputShareable = true;
    InputStream is = context.getResources().openRawResource(resId);
    Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
    try {
      is.close();
    } catch (IOException e) {
    }
    // If the resource cannot be decoded, decodeStream returns null and fitScreen throws
    // NullPointerException. The unscaled bitmap is not kept.
    bitmap = fitScreen(bitmap, getScreenWidth(context), getScreenHeight((context)));
    ObjectPoolFactory.setDisplayBitmap(resId, bitmap);
    return bitmap;
  }
  /**
   * Stretches bitmap to exactly w by h without keeping its aspect ratio, and copies the source
   * density onto the result.
   */
  private static Bitmap fitScreen(Bitmap bitmap, int w, int h) {
    Bitmap result = null;
    result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
    result.setDensity(bitmap.getDensity());
    Canvas canvas = new Canvas(result);
    BitmapDrawable bd = new BitmapDrawable(bitmap);
    bd.setBounds(0, 0, w, h);
    bd.draw(canvas);
    return result;
  }
}
