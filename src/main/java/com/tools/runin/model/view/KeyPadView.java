package com.tools.runin.model.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.util.RunInConfig;

/**
 * Vertical key list for the keypad test. Only keys enabled in RunInConfig are added, and each
 * starts with its "off" drawable.
 */
public class KeyPadView extends LinearLayout {
    private RunInConfig config;
    private ImageView backKeyImage;
    private ImageView cameraImage;
    private ImageView powerImage;
    private ImageView volumnIncreseImage;
    private ImageView volumnDecreseImage;
    private ImageView menuKeyImage;
    private ImageView searchkeyImage;
    private ImageView homeKeyImage;
    private ImageView headsetKeyImage;
    private TextView textView;

    /**
     * Each flag decides both whether its key is added to the layout and whether changeRes may
     * update it. All stay false until read from config.
     */
    private boolean cameraKeyDispalyFlag = false;
    private boolean backKeyDispalyFlag = false;
    private boolean powerKeyDispalyFlag = false;
    private boolean volumnIncreseKeyDispalyFlag = false;
    private boolean volumnDecreseKeyDispalyFlag = false;
    private boolean menuKeyDispalyFlag = false;
    private boolean searchkeyDispalyFlag = false;
    private boolean homeKeyDispalyFlag = false;
    private boolean headsetKeyDispalyFlag = false;

    public ImageView getPowerImage() {
        return powerImage;
    }

    /**
     * Replaces only the field. The image already added to the layout stays, and later changeRes
     * calls go to the new image.
     */
    public void setPowerImage(ImageView powerImage) {
        this.powerImage = powerImage;
    }

    public ImageView getVolumnIncreseImage() {
        return volumnIncreseImage;
    }

    public void setVolumnIncreseImage(ImageView volumnIncreseImage) {
        this.volumnIncreseImage = volumnIncreseImage;
    }

    public ImageView getVolumnDecreseImage() {
        return volumnDecreseImage;
    }
   
    public void setVolumnDecreseImage(ImageView volumnDecreseImage) {
        this.volumnDecreseImage = volumnDecreseImage;
    }

    public KeyPadView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        config = new RunInConfig(context);
        textView = new TextView(context);
        cameraImage = new ImageView(context);
        cameraImage.setImageResource(R.drawable.camera_off);

        powerImage = new ImageView(context);
        powerImage.setImageResource(R.drawable.power_off);

        volumnIncreseImage = new ImageView(context);
        volumnIncreseImage.setImageResource(R.drawable.sound_increse_off);

        volumnDecreseImage = new ImageView(context);
        volumnDecreseImage.setImageResource(R.drawable.sound_decrese_off);

        headsetKeyImage = new ImageView(context);
        headsetKeyImage.setImageResource(R.drawable.headset_off);

        menuKeyImage = new ImageView(context);
        menuKeyImage.setImageResource(R.drawable.menu_off);

        homeKeyImage = new ImageView(context);
        homeKeyImage.setImageResource(R.drawable.home_off);

        backKeyImage = new ImageView(context);
        backKeyImage.setImageResource(R.drawable.back_off);

        searchkeyImage = new ImageView(context);
        searchkeyImage.setImageResource(R.drawable.search_off);

        // Config is read once, here, so changes made after construction do not affect this view.
        cameraKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_CameraKey");
        powerKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_PowerKey");
        volumnIncreseKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_VolumeUpKey");
        volumnDecreseKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_VolumeDownKey");
        headsetKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_HeadsetKey");
        homeKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_HomeKey");
        menuKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_MenuKey");
        backKeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_BackKey");
        searchkeyDispalyFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_Searchkey");

        // With no key enabled, the title shows the not-configured message and no images are added
        // below it.
        if (!(cameraKeyDispalyFlag || powerKeyDispalyFlag
              || volumnIncreseKeyDispalyFlag || volumnDecreseKeyDispalyFlag
              || headsetKeyDispalyFlag || homeKeyDispalyFlag
              || menuKeyDispalyFlag || backKeyDispalyFlag || searchkeyDispalyFlag)) {
            textView.setText(context.getString(R.string.keypad_test_not_config));
        } else {
            textView.setText(context.getString(R.string.keypad_test));
        }
        // The text is added first so it sits above the keys. Images follow in this fixed order:
        // camera, power, volume up, volume down, headset, home, menu, back, search.
        addView(textView);
        if (cameraKeyDispalyFlag)
            addView(cameraImage);
        if (powerKeyDispalyFlag)
            addView(powerImage);
        if (volumnIncreseKeyDispalyFlag)
            addView(volumnIncreseImage);
        if (volumnDecreseKeyDispalyFlag)
            addView(volumnDecreseImage);
        if (headsetKeyDispalyFlag)
            addView(headsetKeyImage);
        if (homeKeyDispalyFlag)
            addView(homeKeyImage);
        if (menuKeyDispalyFlag)
            addView(menuKeyImage);
        if (backKeyDispalyFlag)
            addView(backKeyImage);
        if (searchkeyDispalyFlag)
            addView(searchkeyImage);
    }

    // Shows the given "on" image on the matching key, if that key is displayed.
    public void changeRes(int key) {
        // The argument is a drawable id, not a key code. Ids other than the nine "on" drawables
        // are ignored. The flag checks leave keys that were never added untouched, and nothing
        // here restores an "off" image.
        if (key == R.drawable.sound_increse_on) {
            if (volumnIncreseKeyDispalyFlag)
                volumnIncreseImage.setImageResource(key);
        } else if (key == R.drawable.sound_decrese_on) {
            if (volumnDecreseKeyDispalyFlag)
                volumnDecreseImage.setImageResource(key);
        } else if (key == R.drawable.power_on) {
            if (powerKeyDispalyFlag)
                powerImage.setImageResource(key);
        } else if (key == R.drawable.back_on) {
            if (backKeyDispalyFlag)
                backKeyImage.setImageResource(key);
        } else if (key == R.drawable.camera_on) {
            if (cameraKeyDispalyFlag)
                cameraImage.setImageResource(key);
        } else if (key == R.drawable.headset_on) {
            if (headsetKeyDispalyFlag)
                headsetKeyImage.setImageResource(key);
        } else if (key == R.drawable.home_on) {
            if (homeKeyDispalyFlag)
                homeKeyImage.setImageResource(key);
        } else if (key == R.drawable.menu_on) {
            if (menuKeyDispalyFlag)
                menuKeyImage.setImageResource(key);
        } else if (key == R.drawable.search_on) {
            if (searchkeyDispalyFlag)
                searchkeyImage.setImageResource(key);
        }
    }
}
