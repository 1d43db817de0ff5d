/*
 * Builds a vertical keypad test panel: the constructor reads one enable flag per hardware key from
 * RunInConfig, adds a heading and then an off-state image for each enabled key, and changeRes
 * later swaps a key's image to its on drawable when that key's on resource id is passed in. The
 * flags are fixed at construction and gate both which images are in the layout and which ones
 * changeRes may update, so a disabled key never changes on screen. Nothing in this class switches
 * an image back to its off drawable.
 */
package com.tools.runin.model.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.util.RunInConfig;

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
     * Each flag is false until the constructor overwrites it from config; it decides both whether
     * the matching image is added and whether changeRes touches it.
     */
    private boolean cameraKeyDisplayFlag = false;
    private boolean backKeyDisplayFlag = false;
    private boolean powerKeyDisplayFlag = false;
    private boolean volumnIncreseKeyDisplayFlag = false;
    private boolean volumnDecreseKeyDisplayFlag = false;
    private boolean menuKeyDisplayFlag = false;
    private boolean searchkeyDisplayFlag = false;
    private boolean homeKeyDisplayFlag = false;
    private boolean headsetKeyDisplayFlag = false;

    /**
     * Getters and setters for three of the images; a setter only replaces the field, so changeRes
     * then updates the new ImageView while the one added in the constructor stays in the layout.
     */
    public ImageView getPowerImage() {
        return powerImage;
    }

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
        // Config is read only inside this constructor, so an existing view keeps the flags it saw
        // at creation.
        config = new RunInConfig(context);
        textView = new TextView(context);
        // Every image is created with its off drawable even when its key is disabled, so changeRes
        // and the getters never meet a null image unless a setter passes one in.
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

        // One lookup per key, nine in all; each result is kept in the matching display flag.
        cameraKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_CameraKey");
        powerKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_PowerKey");
        volumnIncreseKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_VolumeUpKey");
        volumnDecreseKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_VolumeDownKey");
        headsetKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_HeadsetKey");
        homeKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_HomeKey");
        menuKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_MenuKey");
        backKeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_BackKey");
        searchkeyDisplayFlag = config
                .getConfigFunctionEnable("runinsetting_KeypadTest_Searchkey");

        // If all nine flags are false the heading says the keypad test is not configured and no
        // key images follow; otherwise the normal heading is shown. Example: only PowerKey enabled
        // gives the normal heading plus the power image alone.
        if (!(cameraKeyDisplayFlag || powerKeyDisplayFlag
              || volumnIncreseKeyDisplayFlag || volumnDecreseKeyDisplayFlag
              || headsetKeyDisplayFlag || homeKeyDisplayFlag
              || menuKeyDisplayFlag || backKeyDisplayFlag || searchkeyDisplayFlag)) {
            textView.setText(context.getString(R.string.keypad_test_not_config));
        } else {
            textView.setText(context.getString(R.string.keypad_test));
        }
        // The heading goes first, then the enabled images in a fixed order: camera, power, volume
        // up, volume down, headset, home, menu, back, search.
        addView(textView);
        if (cameraKeyDisplayFlag)
            addView(cameraImage);
        if (powerKeyDisplayFlag)
            addView(powerImage);
        if (volumnIncreseKeyDisplayFlag)
            addView(volumnIncreseImage);
        if (volumnDecreseKeyDisplayFlag)
            addView(volumnDecreseImage);
        if (headsetKeyDisplayFlag)
            addView(headsetKeyImage);
        if (homeKeyDisplayFlag)
            addView(homeKeyImage);
        if (menuKeyDisplayFlag)
            addView(menuKeyImage);
        if (backKeyDisplayFlag)
            addView(backKeyImage);
        if (searchkeyDisplayFlag)
            addView(searchkeyImage);
    }

    // Shows the given "on" image on the matching key, if that key is displayed.
    public void changeRes(int drawableId) {
        // Compares the id against each on drawable in turn; an id matching none, such as an off
        // drawable, falls through and nothing changes. Example: passing R.drawable.home_on while
        // homeKeyDisplayFlag is false also leaves the view untouched.
        if (drawableId == R.drawable.sound_increse_on) {
            if (volumnIncreseKeyDisplayFlag)
                volumnIncreseImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.sound_decrese_on) {
            if (volumnDecreseKeyDisplayFlag)
                volumnDecreseImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.power_on) {
            if (powerKeyDisplayFlag)
                powerImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.back_on) {
            if (backKeyDisplayFlag)
                backKeyImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.camera_on) {
            if (cameraKeyDisplayFlag)
                cameraImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.headset_on) {
            if (headsetKeyDisplayFlag)
                headsetKeyImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.home_on) {
            if (homeKeyDisplayFlag)
                homeKeyImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.menu_on) {
            if (menuKeyDisplayFlag)
                menuKeyImage.setImageResource(drawableId);
        } else if (drawableId == R.drawable.search_on) {
            if (searchkeyDisplayFlag)
                searchkeyImage.setImageResource(drawableId);
        }
    }
}
