/*
 * Runs a modem network-search check by broadcasting a request to the ModemTestReceiver component
 * and waiting for a reply broadcast. beginTest calls init, which resets the display text and
 * queues an UPDATE, and then turnOn, which registers mModemTestReceiver before sending the
 * request. onReceive decides pass or fail from the returned list, and sendUpdateMessage queues
 * UPDATE, TEST_RESULT and a delayed LOOP. endTest calls testDataStatistics and unregisters the
 * receiver, so every turnOn should be matched by an endTest.
 */
package com.tools.runin.model;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.model.factory.Components;

import java.util.ArrayList;

public class Lte extends Components {

    private String mContent;
    private long startSearchTime;
    private long endSearchTime;

    public Lte() {
    	// Period in seconds, e.g. 20 gives a 20000 ms LOOP delay; applyRunTestPeriod runs just
    	// before each delay is computed.
    	TestPeriod = 20;
    }

    @Override
    public int getComponentsType() {
        return 0;
    }

    @Override
    public boolean beginTest() {
        init();
        turnOn();
        return false;
    }

    @Override
    public boolean endTest() {
        testDataStatistics(mContext.getString(R.string.modem_test_pass),
                mContext.getString(R.string.modem_test_fail));
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when endTest runs without a prior turnOn, so that case is
        // swallowed here.
        try{
            mContext.unregisterReceiver(mModemTestReceiver);
        }catch(Exception e){
        }

        return false;
    }

    private void init() {
        mContext = getContext();

        mTotalView = new TextView(mContext);
        mTitle = mContext.getString(R.string.modem_title);
        mContent = "";
        mTotalContent = mTitle + "\n" + mContent + "\n";

        // Drops any pending UPDATE message on this handler, whatever its arg1, so only the newest
        // refresh stays queued.
        mComponentsHanlder.removeMessages(UPDATE);
        // arg1 tags the UPDATE with this component's view id, R.id.lte.
        Message msg1 = new Message();
        msg1.arg1 = R.id.lte;
        msg1.what = UPDATE;
        mComponentsHanlder.sendMessage(msg1);
    }

    @Override
    public boolean turnOn() {
        // Registering before the request is sent means a fast reply cannot arrive before the
        // receiver is listening.
        registerBroadCast();

        Intent intent = new Intent();
        ComponentName componentName = new ComponentName("com.tools.fqc.modem", "com.tools.fqc.modem.ModemTestReceiver");
        intent.setComponent(componentName);
        intent.setAction("android.intent.action.REQUEST_MODEM_TEST");
        startSearchTime = System.currentTimeMillis();
        mContext.sendBroadcast(intent);
        return false;
    }


    final BroadcastReceiver mModemTestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives null, and null or an empty list both take the fail branch;
            // e.g. ["LTE", "WCDMA"] yields pass text followed by "LTE\nWCDMA\n".
            ArrayList<String> search_modem_mode_list = intent.getStringArrayListExtra("search_network_mode");

            if (search_modem_mode_list != null && search_modem_mode_list.size() > 0) {
                StringBuffer buffer = new StringBuffer("");
                for (int i = 0; i < search_modem_mode_list.size(); i++) {
                    buffer.append(search_modem_mode_list.get(i) + "\n");
                }

                if (buffer.toString() != null && !buffer.toString().equals("null")) {
                    mContent = mContext.getString(R.string.modem_test_pass) + "\n" + buffer.toString();
                    mSuccessFlag = true;

                    sendUpdateMessage();
                } else {
                    mContent = mContext.getString(R.string.modem_test_fail) + "\n";
                    mSuccessFlag = false;

                    sendUpdateMessage();
                }
            } else {
                mContent = mContext.getString(R.string.modem_test_fail);
                mSuccessFlag = false;

                sendUpdateMessage();
            }
        }
    };


    private void registerBroadCast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.MODEM_TEST_RETURN_RESULT");
        mContext.registerReceiver(mModemTestReceiver, filter);
    }

    private void sendUpdateMessage() {
        // The text is rebuilt before UPDATE is queued so the refresh shows this reply.
        mTotalContent = mTitle + "\n" + mContent + "\n";

        mComponentsHanlder.removeMessages(UPDATE);
        Message msg1 = new Message();
        msg1.arg1 = R.id.lte;
        msg1.what = UPDATE;
        mComponentsHanlder.sendMessage(msg1);

        // obj carries the boxed mSuccessFlag as this run's verdict.
        mComponentsHanlder.removeMessages(TEST_RESULT);
        Message msg3 = new Message();
        msg3.what = TEST_RESULT;
        msg3.arg1 = R.id.lte;
        msg3.obj = mSuccessFlag;
        mComponentsHanlder.sendMessage(msg3);

        // Removing any queued LOOP first keeps at most one pending, even if several replies arrive
        // within one period.
        mComponentsHanlder.removeMessages(LOOP);
        Message msg = new Message();
        msg.arg1 = R.id.lte;
        msg.what = LOOP;
        applyRunTestPeriod();
        mComponentsHanlder.sendMessageDelayed(msg, TestPeriod * 1000);
    }

    @Override
    public boolean turnOff() {
        return false;
    }

    @Override
    public View getSectionView() {
        return null;
    }
}
