/*
 * Vertical panel for Wi-Fi scan output: a fixed title, a hidden text area that
 * wifiDeviceList(String) reveals with a raw result string, and a list that wifiDeviceList(Context,
 * Set) fills with one row per scan result.
 */
package com.tools.runin.model.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tools.runin.R;
import com.tools.runin.util.RuningLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WifiStatusView extends LinearLayout {
	private TextView mEnableTextView;
	private TextView mTitleTextView;
	private TextView mAllDeviceTextView;
	private ListView  mListView;
	
	public WifiStatusView(Context context){
		super(context);
		setOrientation(VERTICAL);
		setWeightSum(1.0f);
		bringToFront();
		bringChildToFront(mListView);
		mTitleTextView = new TextView(context);
		mTitleTextView.setText(R.string.wifi_name);
		this.addView(mTitleTextView);
		
		mAllDeviceTextView = new TextView(context);
		// GONE keeps it from taking space until the String overload first makes it visible;
		// nothing here hides it again.
		mAllDeviceTextView.setVisibility(View.GONE);
		this.addView(mAllDeviceTextView);
		
		mListView = new ListView(context);
		this.addView(mListView);
		
		
	}
	public void wifiDeviceList(String scanResult){
		mAllDeviceTextView.setVisibility(View.VISIBLE);
		mAllDeviceTextView.setText(scanResult);
	}
	
	/**
	 * Rows follow the set's iteration order; an empty set skips setAdapter, so the list keeps
	 * whatever adapter it had before.
	 */
	public void wifiDeviceList(Context context, Set<String> scanResults) {
		List<String> scanResultList = new ArrayList<String>();
		for (String scanResult : scanResults) { 
			scanResultList.add(scanResult);
		}
		if (scanResultList.size() != 0) {
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, scanResultList);
			mListView.setAdapter(adapter);
			bringChildToFront(mListView);
			
		}
		RuningLog.Logv("height" + mListView.getHeight());

	}
}
