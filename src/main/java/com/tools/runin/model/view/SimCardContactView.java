/*
 * Vertical panel for the SIM card test showing a title line and, below it, a message for an
 * unknown, unavailable or available SIM state. Each state method builds the combined text into
 * mTotalContent and setTextViewStyle pushes it to the TextView, so whichever state method ran last
 * decides what is shown. A ListView sits below the text view.
 */
package com.tools.runin.model.view;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.util.RuningLog;

public class SimCardContactView extends LinearLayout {
    private static final String TAG = "SIMCard";
    /**
     * Last message built by a state method; setTextViewStyle is the only place it reaches the
     * screen.
     */
    private String mTotalContent;
    private TextView mTextView;
    private ListView mListView;
    private String mTitle;
    

    public SimCardContactView(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        // The title is fixed at construction and prefixed to every status message.
        mTitle = getContext().getString(R.string.simcard_test);
        mTextView = new TextView(context);
        this.addView(mTextView);
        mListView = new ListView(context);
        this.addView(mListView);
    }

    public void simCardUnKnow() {
        RuningLog.Logv(TAG, "simCardUnKnow()");
        // Produces two lines: the title, then the unknown-state message.
        mTotalContent = new StringBuilder(String.valueOf(mTitle)).append("\n")
                .append(getContext().getString(R.string.sim_info_unknow)).toString();
        setTextViewStyle();
    }

    public void simCardUnAva() {
        RuningLog.Logv(TAG, "simCardUnAva()");
        // Same layout as the other states except that a space follows the title before the
        // newline.
        mTotalContent = new StringBuilder(String.valueOf(mTitle)).append(" ")
                .append("\n").append(getContext().getString(R.string.sim_info_unavailable)).toString();
        setTextViewStyle();
    }

    public void simCardAva(Context context) {
        RuningLog.Logv(TAG, "simCardAva");

        mTotalContent = new StringBuilder(String.valueOf(mTitle)).append("\n")
                .append(getContext().getString(R.string.sim_info_available)).toString();
        
        mTextView.setText(R.string.sim_info_available);
        setTextViewStyle();
    }

    /**
     *This function is to query ADN contacts
     * @param handle
     * @return cursor
     */
    private Cursor querySimContactsFromAdn(ContentResolver handle) {
        Log.i(TAG, "-- Query SIM contacts from ADN");
        RuningLog.Logv(TAG, "Query SIM contacts from ADN");
        Cursor result = null;
        try {
            RuningLog.Logv(TAG, "The count of SIM card contacts is "
                    + result.getCount());
        } catch (Exception e) {
            RuningLog.Loge(TAG, "Query SIM contacts from ADN error " + e);
        }
        return result;
    }
    
    private void setTextViewStyle(){
        mTextView.setText(mTotalContent);
    }
}
