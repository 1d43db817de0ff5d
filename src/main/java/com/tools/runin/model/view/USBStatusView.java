/*
 * Vertical panel reporting USB connection state as a text line above a status icon; USBConntect
 * and USBDisconnect each set both together, and until one is called both stay empty.
 */
package com.tools.runin.model.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tools.runin.R;

public class USBStatusView extends LinearLayout {

    private TextView txtView = null;
    private ImageView imgView = null;

    public USBStatusView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        txtView = new TextView(context);
        // The size is in scaled pixels, the unit TextView.setTextSize(float) uses.
        txtView.setTextSize(26);
        this.addView(txtView);
        imgView = new ImageView(context);
        imgView.setScaleType(ImageView.ScaleType.FIT_END);
        this.addView(imgView);
    }
    public void USBConntect() {
        txtView.setText(R.string.usb_connect);
        imgView.setImageResource(R.drawable.stat_sys_data_usb_on);
    }
    
    public void USBDisconnect() {
        txtView.setText(R.string.usb_disconnect);
        imgView.setImageResource(R.drawable.stat_sys_data_usb_off);
    }
}
