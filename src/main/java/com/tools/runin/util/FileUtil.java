/*
 * Appends text lines to log files under the app's data directory, stores per-test readings as
 * appended properties blocks, reads sysfs values, checks free space and counts files in a folder
 * tree. wirteLogFile resolves the main log path once through getAvailableLogSavePath and caches it
 * in logPath, which changeFilePermisson and deleteLogFile also use. deleteLogFile also depends on
 * logroot, which that same resolution sets. saveDetailTestInfo maps a flag to a file name through
 * findPathByFlag, and cleanLogInfo deletes the files for flags 1 through Const.LOG_DETAIL_SUM.
 * Every field is static, so all callers share one state.
 */
package com.tools.runin.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.tools.runin.MainActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public class FileUtil {
    public static String fileName = "";
    public static String logPath  = "";
    public static Integer savePathFlag;
    /**
     * Set once the main log path is resolved; after that, wirteLogFile reuses logPath without
     * checking the directory again.
     */
    public static boolean isCreate = false;
    /**
     * Latches the detail log path after the first call, so later calls to wirteDetialLogFile
     * ignore their strFilename.
     */
    public static boolean isCreateLog = false;
    public static Context mContext;
    /**
     * Serializes saveDetailTestInfo, so concurrent calls do not interleave their appended
     * properties blocks.
     */
    private static Object lock = new Object();
    private static String mStrLogpath = "";
    private static String mStrPath = "";
    /**
     * Directory of the main log, filled by getAvailableLogSavePath and read by deleteLogFile.
     */
    private static String logroot = "";

    public static void wirteLogFile(String loginfo, Context context) {
        mContext = context;
        // Only the first call resolves the path; later calls keep it even if the public fileName
        // is changed afterwards.
        if (!isCreate) {
            logPath = getAvailableLogSavePath(context);
            Log.i("Fly", "log path" + logPath);
            isCreate = true;
        }
        writeFile(logPath, loginfo);
    }

    public static void wirteDetialLogFile(String loginfo, Context context, String strFilename) {
        mContext = context;
        Log.i("Fly", "wirteDetialLogFile()*********");
        if (!isCreateLog) {
            mStrLogpath = "/data/data/com.tools.runin/";

            // If the directory neither exists nor can be created, mStrPath keeps its earlier
            // value, and isCreateLog is still set below.
            if ((null != mStrLogpath) && (!mStrLogpath.trim().equals(""))) {
                File dirfile = new File(mStrLogpath);
                if (dirfile.exists()) {
                    mStrPath = mStrLogpath + strFilename;
                } else if (dirfile.mkdirs()) {
                    mStrPath = mStrLogpath + strFilename;
                }
            }
            isCreateLog = true;
        }
        Log.i("Fly", "path=" + mStrPath);
        writeFile(mStrPath, loginfo);
        Log.i("Fly", "wirteDetialLogFile()````````````");
    }

    public static void changeFilePermisson(Context context) {
        mContext = context;
        logPath = getAvailableLogSavePath(mContext);
        Log.i("XL", "logpath = " + logPath);
        try {
            Log.i("XL", "changeFilePermisson S");
            // Runs chmod as a separate process; its exit status is not checked, and any exception
            // from starting it is ignored.
            Runtime.getRuntime().exec("chmod 644 " + logPath);
            Log.i("XL", "changeFilePermisson E");
        } catch (Exception localException) {
        }
    }

    public static void writeFile(String path, String loginfo) {
        File desFile = new File(path);
        FileWriter fw = null;
        BufferedWriter out = null;
        try {
            // Append mode adds each call's text at the end of the file and creates the file if it
            // is absent.
            fw = new FileWriter(desFile, true);
            out = new BufferedWriter(fw);

            // Drop the ">>:" marker from the line, keeping the text around it
            if (loginfo.indexOf(">>:") == -1) {
                out.write(loginfo);
                out.newLine();
            } else {
                // For "a>>:b" this writes "a" and then "b", giving "ab"; only the first marker is
                // removed, and later ones stay in the text.
                out.write(loginfo.substring(0, loginfo.indexOf(">>:")));
                out.write(loginfo.substring(loginfo.indexOf(">>:") + ">>:".length(),
                        loginfo.length()));
                out.newLine();
            }
            out.flush();
        } catch (IOException e) {
            RuningLog.Loge("Log save happen exception");
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                RuningLog.Loge("Close Stream Exception");
            }
        }
    }

    /**
     * Each subdirectory adds its own count and then subtracts itself, so only non-directory
     * entries are counted; with 2 files and one subfolder holding 3 files, size starts at 3,
     * becomes 3 + 3 - 1 = 5.
     */
    public static int getTestTimes(File f) {
        File[] flist = f.listFiles();
        int size = flist.length;
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getTestTimes(flist[i]);
                size--;
            }
        }
        return size;
    }

    /**
     * Creates the directory if needed and returns it joined with fileName, which defaults to
     * system_tools.log when empty; the log subfolder path is returned only when the directory can
     * neither be found nor created.
     */
    private static String getAvailableLogSavePath(Context context) {
        if (fileName.equals("")) {
            fileName = "system_tools.log";
        }
        logroot = "/data/data/com.tools.runin/";
        if ((null != logroot) && (!logroot.trim().equals(""))) {
            File dirfile = new File(logroot);
            if (dirfile.exists())
                return logroot + fileName;
            if (dirfile.mkdirs()) {
                return logroot + fileName;
            }
        }
        return "/data/data/com.tools.runin/log/" + fileName;
    }

    /**
     * Joins all lines without separators, so a multi-line file comes back as one string; on a read
     * failure it returns whatever was read so far, possibly an empty string.
     */
    public static String readDeviceInfo(String path) {
        File file = new File(path);
        StringBuilder result = new StringBuilder("");
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            String line = br.readLine();
            while (line != null) {
                result.append(line);
                line = br.readLine();
            }

        } catch (Exception e) {
            Log.i("Fly", "read file ==" + path + "exception" + e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e2) {
                    Log.i("Fly", "IO close ==" + path + "exception" + e2.getMessage());
                }
            }
        }
        return result.toString();
    }

    /**
     * Reports the data partition as full when its free space is below 2.5 MiB, that is, 2,621,440
     * bytes; the comparison is done as a double.
     */
    public static boolean isMemFull() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long memSize = availableBlocks * blockSize;
        if (memSize < 1024 * 1024 * 2.5) {
            return true;
        }
        return false;
    }

    /**
     * Applies the same 2.5 MiB threshold as isMemFull to external storage.
     */
    public static boolean isSDCardMemFull() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        long memSize = availableBlocks * blockSize;
        if (memSize < 1024 * 1024 * 2.5) {
            return true;
        }
        return false;
    }

    /**
     * Builds a fresh Properties on each call and appends it with fileName as its header, so the
     * file grows by one block per call; when the file is read back with Properties.load, the last
     * occurrence of a repeated key wins.
     */
    public static void saveDetailTestInfo(int flag, String key, String values) {
        synchronized (lock) {
            String fileDirectory = "/data/data/com.tools.runin/";
            OutputStream out = null;
            Properties props = null;
            // This local fileName shadows the static field, so saving here never changes the main
            // log name.
            String fileName = "";
            props = new Properties();
            fileName = findPathByFlag(flag);
            File fileDir = new File(fileDirectory);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(fileDirectory + fileName);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    RuningLog.Loge("create file fail");
                }
            }
            try {
                out = new FileOutputStream(fileDirectory + fileName, true);
            } catch (FileNotFoundException e) {
                RuningLog.Loge("file fail to found");
            }
            // CPU files also record the current frequency of cpu0 and cpu1 along with the caller's
            // key and value.
            if (fileName.equals("cpu_detail_info.prop")) {
                props.setProperty("CPU0_Frequency_Value",
                        readDeviceInfo("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
                props.setProperty("CPU1_Frequency_Value",
                        readDeviceInfo("/sys/devices/system/cpu/cpu1/cpufreq/scaling_cur_freq"));
                props.setProperty(key, values);
            } else if (fileName.equals("battery_detail_info.prop")) {
                // values is a colon-separated list: for "3800:25:80:3000" the four keys get 3800,
                // 25, 80 and 3000, and key is not used in this branch.
                props.setProperty("Battery_Voltage_Value", subStringSet(values)[0]);
                props.setProperty("Battery_Temperature_Value", subStringSet(values)[1]);
                props.setProperty("Battery_Level_Value", subStringSet(values)[2]);
                props.setProperty("Battery_Charge Capacity_Value", subStringSet(values)[3]);

            } else if (fileName.equals("temp_detail_info.prop")) {
                // Temperature files take three colon-separated fields in order; for "45:50:30" the
                // first key gets 45, the second 50 and the third 30.
                props.setProperty("CPU_Temp", subStringSet(values)[0]);
                props.setProperty("CPU_hotspot_Temp", subStringSet(values)[1]);
                props.setProperty("Battery_Temp", subStringSet(values)[2]);
            } else {
                props.setProperty(key, values);
            }

            try {
                if (out != null) {
                    // If the stream could not be opened, nothing is written and no exception
                    // reaches the caller.
                    props.store(out, fileName);
                }

            } catch (IOException e) {
                RuningLog.Loge("store file fail");
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        RuningLog.Loge("close out stream exception");
                    }
                }
            }
        }
    }

    public static void cleanLogInfo() {
        String fileDirectory = "/data/data/com.tools.runin/";
        File fileDir = new File(fileDirectory);
        if (fileDir.exists()) {
            // Walks flags 1 through Const.LOG_DETAIL_SUM; since findPathByFlag sends unmatched
            // flags to the wifi file and two flags share the temp file, the same file can be
            // checked more than once.
            for (int i = 1; i <= Const.LOG_DETAIL_SUM; i++) {
                String fileName = findPathByFlag(i);
                File file = new File(fileDirectory + fileName);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Maps a save flag to its file name; the THERMAL and TEMP flags share one file, and any flag
     * not matched here falls back to the wifi file.
     */
    public static String findPathByFlag(int flag) {
        String fileName = "";
        if (flag == Const.WIFI_INFO_SAVE_FLAG) {
            fileName = "wifi_detail_info.prop";
        } else if (flag == Const.BT_INFO_SAVE_FLAG) {
            fileName = "bt_detail_info.prop";
        } else if (flag == Const.CPU_INFO_SAVE_FLAG) {
            fileName = "cpu_detail_info.prop";
        } else if (flag == Const.LTE_INFO_SAVE_FLAG) {
            fileName = "lte_detail_info.prop";
        } else if (flag == Const.BATTERY_INFO_SAVE_FLAG) {
            fileName = "battery_detail_info.prop";
        } else if (flag == Const.THERMAL_INFO_SAVE_FLAG) {
            fileName = "temp_detail_info.prop";
        } else if (flag == Const.TEMP_INFO_SAVE_FLAG) {
            fileName = "temp_detail_info.prop";
        } else if (flag == Const.ALS_INFO_SAVE_FLAG) {
            fileName = "als_detail_info.prop";
        } else if (flag == Const.GENERAL_CPU_INFO_SAVE_FLAG) {
            fileName = "general_cpu_info.prop";
        } else if (flag == Const.GENERAL_CPU_INFO_SAVE_FLAG) {
            fileName = "general_cpu_info.prop";
        } else {
            fileName = "wifi_detail_info.prop";
        }
        return fileName;
    }

    /**
     * Splits on every colon; callers read up to index 3, so values must hold enough fields for the
     * branch that uses it.
     */
    private static String[] subStringSet(String values) {
        return values.split(":");
    }

    /**
     * Renaming the log lets the next write start a fresh system_tools.log. The old file becomes
     * e.g. system_tools3.log when TestingTimes is 3. logroot is set by getAvailableLogSavePath.
     */
    public static void deleteLogFile() {
        RuningLog.Logv("Fly", "delete log path=====&&&&&&&&&" + logPath);
        File file = new File(logPath);
        if (file.exists()) {
            File root = new File(logroot);
            // The renamed file stays beside the log in logroot, so getAvailableLogSavePath must
            // have run in this process first, and MainActivity.getInstance() must return an
            // instance.
            file.renameTo(new File(root, "system_tools" + MainActivity.getInstance().TestingTimes + ".log"));
        }

    }

}
