/*
 * Chooses a run-in XML config, parses it with a SAX content handler, and exposes the handler's
 * item lists through simple getters. parseData must run first, because the getters read the
 * handler it creates. The config path is derived from the first characters of /proc/board_id. When
 * that file does not exist, the bundled asset tools_config.xml is parsed instead. Separately,
 * getDeviceInfo gathers build and hardware values from system and proc files, and
 * getConfigFunctionEnable reads flags from default shared preferences.
 */
package com.tools.runin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class RunInConfig {

	 private Context mContext;
	 private RunInXmlParseHandler mRuninXmlConfigHandler;
	 private static final String RUNIN_CDA_TAG ="runin_config_file"; 
	 /**
	  * This is both the fallback path and the template that a board-specific name is built from,
	  * by inserting "_" and three characters before the first dot.
	  */
	 private String runin_config_path = "/system/etc/tools_config.xml";
	 /**
	  * Set only when /proc/board_id yields more than three characters; otherwise it keeps its
	  * previous value.
	  */
	 private String board_id;
	 
    SharedPreferences mPrefs;	  
    SharedPreferences.Editor mPrefsEdit;
    TelephonyManager tm;

    public RunInConfig(Context context) {
         mContext = context;
         mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
         mPrefsEdit = mPrefs.edit();
    }

	 public String getConfigDataPath(){
	  	return null;
	 }

	 /**
	  * A new handler is created on every call, so lists from an earlier parse are dropped. Whether
	  * the asset or the file is parsed depends only on whether the derived path exists.
	  */
	 public void parseData() {
		 mRuninXmlConfigHandler = new RunInXmlParseHandler(mContext);
		 String filePath = getConfigFileNoCDA();
		 RuningLog.Logv("ShowTestItemMenu filePath="+filePath);
		 File file = null;
		 file = new File(filePath);
		if(file!=null && file.exists()){
			parseXMLData(filePath,false);
		} else {
		 parseXMLData(filePath,true);
		 }
	}

		    /**
		     * Each missing or unreadable source is skipped quietly. The proc-backed fields then
		     * hold empty strings, and the software version falls back to its default.
		     */
		    public DeviceInfo getDeviceInfo() {
		    	DeviceInfo deviceInfo = new DeviceInfo();
		    	Properties props = new Properties();
		    	InputStream is = null;
		    	try {
		    		is = new FileInputStream("/system/build.prop");
		    	} catch (FileNotFoundException e) {

		    	}
		    	if (is != null) {
		    		try {
		    			props.load(is);
		    		} catch (IOException e) {
		    		} finally {
		    			if (is != null) {
		    				try {
		    					is.close();
		    				} catch (IOException e) {
		    				}
		    			}
		    		}
		    	}
		    	// The default applies both when the property is absent and when build.prop could
		    	// not be opened or loaded.
		    	String swVersion = props.getProperty("ro.build.version.incremental", "8.1.0_eng");
		    	deviceInfo.setSwVerson(swVersion);
		    	String boardId = readDeviceInfo("/proc/board_id");
		    	deviceInfo.setBoardId(boardId);
		    	String deviceSN = readDeviceInfo("/proc/serial");
		    	deviceInfo.setDeviceSn(deviceSN);

		    	String btmac = readDeviceInfo("/proc/bt_mac_addr");
		    	deviceInfo.setBtMacAddress(btmac);
		    	String version = readDeviceInfo("/sys/class/i2c-adapter/i2c-2/2-0067/ic_ver_raw");
		    	deviceInfo.setTouchVersion(version);
		    	String wifimac = readDeviceInfo("/proc/mac_addr");
		    	deviceInfo.setWifiMacAddress(wifimac);

		    	return  deviceInfo;
		    }

	 // Derives the config file name from the first three characters of /proc/board_id,
	 // falling back to runin_config_path when they cannot be read.
	 private String getConfigFileNoCDA() {
		  BufferedReader br = null;
		  File file = null;
		  String path = runin_config_path;
		 try {
		     file = new File("/proc/board_id");
		     if (file != null ) {
			        br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
		        	 Log.i(RUNIN_CDA_TAG, "br " + br.toString());
				 StringBuilder sb = new StringBuilder("");
			        	  String temp = null;
			        	  // Lines are joined without any separator, so the board id is taken from
			        	  // the concatenated text.
			        	  while ((temp = br.readLine()) != null) {
		                       sb.append(temp);		   	 
			        	  }
			        if (sb.toString().equals("")) {
			             Log.e(RUNIN_CDA_TAG, "Read String is empty");
			             path = runin_config_path;
			        } else {
			        	 // Exactly three characters or fewer fall back to the default path. For
			        	 // example, "P12X" gives board_id "P12" and the path
			        	 // "/system/etc/tools_config_P12.xml".
			        	 if (sb.toString().length() > 3) {
			        		 board_id = sb.toString().substring(0, 3);
			        		 path = runin_config_path.substring(0, runin_config_path.indexOf("."))+ "_" + board_id +runin_config_path.substring(runin_config_path.indexOf("."), runin_config_path.length());		        	
					          Log.i(RUNIN_CDA_TAG, "file path" + " ======" + path);
					     } else {
					          Log.e(RUNIN_CDA_TAG, "read file string length < 3");
					          path = runin_config_path;
					     }
			        }
		     
		     }
	 } catch (Exception e) {
		 // Any failure, such as a missing /proc/board_id, leaves path at the default value set
		 // before the try.
		 if (e.getMessage().contains("No such file or directory")) {
	         Log.e(RUNIN_CDA_TAG, "No such file or directory");
	       } else {
	    	   Log.e(RUNIN_CDA_TAG, "br " + br);
	    		     }
		      } finally {
		    	  if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
			   	 Log.e(RUNIN_CDA_TAG, e.getMessage());
		 	   e.printStackTrace();	    				
			  }
		    	  }

		     
		      }
		      RuningLog.Logv("FQC_NoCDA:path=" + path);
				     return path;
	}

	/**
	 * When isRead is true, the runinConfigPath argument is ignored and the packaged asset is read.
	 * Open and parse errors are only logged, so the handler keeps whatever it collected before the
	 * error.
	 */
	private void parseXMLData(String runinConfigPath,boolean isRead){
		RuningLog.Logv("Runin--reading");
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser sp = null;
		try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e) {
			RuningLog.Logv("ParserConfigurationException" + e.getMessage());
		} catch (SAXException e) {
			RuningLog.Logv("SAXException" + e.getMessage());
		}
		
		XMLReader xr = null;
		try {
			xr = sp.getXMLReader();
		} catch (SAXException e) {
			RuningLog.Logv("SAXException" + e.getMessage());
		}
		
		xr.setContentHandler(mRuninXmlConfigHandler);
		
		InputStream ips = null;
		 try {
			 if(isRead){
				 RuningLog.Logv("show asset file config");
				 ips = mContext.getAssets().open("tools_config.xml");
			 } else {
				 RuningLog.Logv("show /system/ect file config");
				 File file = new File(runinConfigPath);
				 ips = new FileInputStream(file);
			 }
		} catch (IOException e) {
			RuningLog.Logv(""+e.getMessage());
		}
		
		// With neither the file nor the asset open, nothing is parsed and the item lists stay empty.
		try {
			if (ips != null) {
				// The handler is passed again here, and this call registers it as the content
				// handler for this parse.
				sp.parse(ips, mRuninXmlConfigHandler);
			}
		} catch (SAXException e) {
			RuningLog.Logv("SAXException" + e.getMessage());
		} catch (IOException e) {
			RuningLog.Logv("IOException" + e.getMessage());
		} finally {
			try {
				if (ips != null) ips.close();
			} catch (IOException e) {
			}
		}
	}
	
	public List<String> getItemsPeriod(){
		Log.e("Period", "Catch Period "+mRuninXmlConfigHandler.getPeriodList());
		return mRuninXmlConfigHandler.getPeriodList();
	}
	
	
	/**
	 * This returns the same list as getEnableItems.
	 */
	public List<String> getItems() {
		return mRuninXmlConfigHandler.getEnableItems();
	}
	
	public List<String> getEnableItems() {
		return mRuninXmlConfigHandler.getEnableItems();
	}
	
	public List<String> getDisableItems() {
		return mRuninXmlConfigHandler.getDisableItems();
	}
	
	public List<String> getDisSupportItems() {
		return mRuninXmlConfigHandler.getDisSupportItems();
	}
	
	public int getAvaliableSavaPathType(){
		return mRuninXmlConfigHandler.getAvaliableSavaPathType();
	}

    /**
     * Reads a boolean flag from default shared preferences, with false when the key was never
     * stored.
     */
    public boolean getConfigFunctionEnable(String tag) {
        return mPrefs.getBoolean(tag, false);
    }

    /**
     * Returns the file's lines joined without separators, or an empty string when the file cannot
     * be opened. The result is assigned in finally, so text read before a failure is still
     * returned.
     */
    private String readDeviceInfo(String path) {
  		String result = "";
  		File file = new File(path);
  		BufferedReader br = null;
  		StringBuilder sb = new StringBuilder("");
  		try {
  			br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
  			String temp = null;
  			while ((temp = br.readLine()) != null) {
  				sb.append(temp);
  			}
  		} catch (Exception e) {
  			RuningLog.Loge(e.getMessage());
  		} finally {
  			if (br != null) {
  				try {
  					br.close();
  				} catch (IOException e) {
  					Log.e(RUNIN_CDA_TAG, e.getMessage());
  					e.printStackTrace();
  				}
  			}
  			result = sb.toString();
  		}
  		return result;
  	}

 
}
