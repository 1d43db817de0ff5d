/*
 * Holds device identity strings as a mutable serializable bean: board id, Wi-Fi and Bluetooth MAC
 * addresses, serial number, touch version and software version. There is one plain getter and
 * setter per field with no checks, so any field stays null until it is set.
 */
package com.tools.runin.util;

import java.io.Serializable;

// 设备信息
public final class DeviceInfo implements Serializable{

	/**
	 * Java serialization compares this value when reading; a mismatch with the stored form makes
	 * deserialization fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String boardId;// 板号
	private String wifiMacAddress;// wifi机器码
	private String btMacAddress; // 蓝牙机器码
	private String deviceSn;
	private String touchVersion;

	private String swVerson;// 软件版本信息

	public String getSwVerson() {
		return swVerson;
	}

	public void setSwVerson(String swVerson) {
		this.swVerson = swVerson;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	
	public String getWifiMacAddress() {
		return wifiMacAddress;
	}

	public void setWifiMacAddress(String wifiMacAddress) {
		this.wifiMacAddress = wifiMacAddress;
	}

	public String getBtMacAddress() {
		return btMacAddress;
	}

	public void setBtMacAddress(String btMacAddress) {
		this.btMacAddress = btMacAddress;
	}

	public String getTouchVersion() {
		return touchVersion;
	}

	public void setTouchVersion(String touchVersion) {
		this.touchVersion = touchVersion;
	}

	public String getDeviceSn() {
		return deviceSn;
	}

	public void setDeviceSn(String deviceSn) {
		this.deviceSn = deviceSn;
	}
}
