/*
 * Data holder for one named, numbered set of modem commands: separate TxOn and TxOff command lists
 * plus a run duration and a delay before the next set, both in milliseconds.
 */
package com.tools.runin.util;

import java.util.ArrayList;

public class CommandSet {
	private String CommandSetName;
	private int CommandSetId;
	private String Technology;
	private String Description;
	private ArrayList<String> TxOnCommandSet;
	private ArrayList<String> TxOffCommandSet;
	/**
	 * Defaults are 30000 ms run time and 20000 ms delay, kept unless the setters change them; no
	 * range check, so zero or negative values are stored as given.
	 */
	private int ThisModemCmdDurationMillis = 30*1000;
	private int ToNextModemCmdDelayMillis = 20*1000;

	
	/**
	 * Only name and id are set here; technology, description and both command lists stay null
	 * until their setters run.
	 */
	public CommandSet(String CommandSetName, int CommandSetId) {
		this.CommandSetName = CommandSetName;
		this.CommandSetId = CommandSetId;
	}

	public String getCommandSetName() {
		return CommandSetName;
	}

	public void setCommandSetName(String commandSetName) {
		CommandSetName = commandSetName;
	}

	public String getTechnology() {
		return Technology;
	}

	public void setTechnology(String technology) {
		Technology = technology;
	}

	/**
	 * Returns the stored list itself, so changes a caller makes to it show in this object.
	 */
	public ArrayList<String> getTxOnCommandSet() {
		return TxOnCommandSet;
	}

	public void setTxOnCommandSet(ArrayList<String> txOnCommandSet) {
		TxOnCommandSet = txOnCommandSet;
	}

	public ArrayList<String> getTxOffCommandSet() {
		return TxOffCommandSet;
	}

	public void setTxOffCommandSet(ArrayList<String> txOffCommandSet) {
		TxOffCommandSet = txOffCommandSet;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public int getCommandSetId() {
		return CommandSetId;
	}

	public void setCommandSetId(int commandSetId) {
		CommandSetId = commandSetId;
	}

	public int getThisModemCmdDurationMillis() {
		return ThisModemCmdDurationMillis;
	}

	public void setThisModemCmdDurationMillis(int thisModemCmdDurationMillis) {
		ThisModemCmdDurationMillis = thisModemCmdDurationMillis;
	}

	public int getToNextModemCmdDelayMillis() {
		return ToNextModemCmdDelayMillis;
	}

	public void setToNextModemCmdDelayMillis(int toNextModemCmdDelayMillis) {
		ToNextModemCmdDelayMillis = toNextModemCmdDelayMillis;
	}

}
