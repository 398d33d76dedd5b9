/*
 * Reads device readings on demand through static calls with no shared state. Battery level,
 * temperature and power source come from the sticky battery broadcast that registerReceiver
 * returns for a null receiver. CPU idle is parsed from one run of top, total memory from
 * /proc/meminfo, free memory from ActivityManager and external storage from StatFs, and SIM and
 * network codes are mapped to enums. Failures come back as distinct negative numbers or UNKNOWN
 * values instead of exceptions, so callers must check for them.
 */
package com.duapps.ad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 读取电池、CPU、内存、存储、SIM 卡和网络等设备信息的工具类
 */
public class SystemInfo {
    /**
     * 获得当前电源的状态
     * @return 返回电源状态的枚举值
     */
    public static PowerSource getPowerSource(Context context) {
        // A missing EXTRA_PLUGGED falls back to -1, which fromCode maps to UNKNOWN.
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != batteryStatus) {
            int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            return PowerSource.fromCode(chargePlug);
        }
        return PowerSource.UNKNOWN;
    }

    /**
     * The result is the EXTRA_LEVEL value over EXTRA_SCALE as a truncated percent: 45 of 100 gives
     * 45, and 7 of 15 gives 46 from 46.67. It returns -1 with no battery intent, -2 without the
     * level extra and -3 without the scale extra.
     */
    public static int getBatteryLevel(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != batteryStatus) {
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if (-1 == temperature) return -2;
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (-1 == level) return -3;
            return (int)((float)temperature / (float)level * 100);
        }
        return -1;
    }

    private static final String TAG = "HardwareInfoHelper";



    /**
     * Reads top output until a line passes isUserLine or the stream ends, then closes the reader
     * and destroys the process. Returns null when no line matched or the command failed.
     */
    private static String getCpuLine() {
        Process process = null;
        BufferedReader reader = null;
        String line = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            do {
                line = reader.readLine();
            } while (null != line && !isUserLine(line));
        } catch (IOException e) {
            if (LogConfig.logEnabled) {
                Logger.log(TAG, "error in getting CPU line of top", e);
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException ignored) {
            }
        }
        if (null != line && isUserLine(line)) {
            return line;
        } else {
            return null;
        }
    }

    /**
     * A line must start with User and contain = but no %, which leaves the count form that the
     * idle and total patterns expect.
     */
    private static boolean isUserLine(String line) {
        return line.startsWith("User") && line.contains("=") && !line.contains("%");
    }

    /**
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius, and integer division drops the fraction,
     * so 312 gives 31. A missing or non-positive value gives -4, and no battery intent gives -1.
     */
    public static int getBatteryTemperature(Context context) {
        Intent batteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (null != batteryStatus) {
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
            return (temperature <= 0) ? -4 : temperature / 10;
        }
        return -1;
    }

    /**
     * 获取设备运行时间，从启动到现在（不含深度睡眠）
     *
     * @return 设备启动到现在的秒数
     */
    public static int getUptimeSeconds(Context context) {
        // 3,725,400 ms of uptime gives 3725; the context is not used.
        return (int)(SystemClock.uptimeMillis() / 1000L);
    }

    private static final String CPU_IDLE_PATTERN = "\\+ Idle (\\d+) \\+";
    private static final String CPU_TOTAL_PATTERN = "= (\\d+)$";
    /**
     * For a line such as "User 10 + Nice 0 + Sys 5 + Idle 85 + IOW 0 = 100", the idle pattern
     * takes 85 and the total pattern takes 100 at the end, giving 85.0. Returns -1 when no line
     * was found, and -2 when either number is missing or unparsable.
     */
    public static float getCpuIdlePercent(Context context) {
        String cpuLine = getCpuLine();
        if (null == cpuLine) {
            return -1;
        } else {
            Matcher matcher = Pattern.compile(CPU_IDLE_PATTERN).matcher(cpuLine);
            if (matcher.find()) {
                String idleString = matcher.group(1);
                float idleCnt;
                try {
                    idleCnt = Float.parseFloat(idleString);
                } catch (NumberFormatException e) {
                    return -2;
                }
                matcher = Pattern.compile(CPU_TOTAL_PATTERN).matcher(cpuLine);
                if (matcher.find()) {
                    String totalString = matcher.group(1);
                    float totalCnt;
                    try {
                        totalCnt = Float.parseFloat(totalString);
                    } catch (NumberFormatException e) {
                        return -2;
                    }
                    return idleCnt / totalCnt * 100;
                }
            }
        }
        return -2;
    }

    /**
     * 获得系统总内存
     */
    public static long getTotalMemory(Context context) {
        return readTotalMemory();
    }

    private static final String MEM_INFO_PATTERN = "(\\d+)";
    /**
     * Takes the first digit run of the first /proc/meminfo line and converts kB to bytes, so
     * 2048000 becomes 2,097,152,000. Stays -1 when reading fails or no digits are found.
     */
    private static long readTotalMemory() {
        long totalMem = -1;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String load = reader.readLine();
            Matcher matcher = Pattern.compile(MEM_INFO_PATTERN).matcher(load);
            reader.close();
            if (matcher.find()) {
                String charging = matcher.group(1);
                totalMem = Long.parseLong(charging);
                totalMem *= 1024;
            }
        } catch (IOException e) {
            if (LogConfig.logEnabled) {
                Logger.log(TAG, "read file error", e);
            }
        }
        return totalMem;
    }

    /**
     * 获得系统可用内存
     */
    public static long getAvailableMemory(Context context) {
        // Returns availMem in bytes as reported by ActivityManager.MemoryInfo.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Block size times block count, for example 4096 x 1,000,000 = 4,096,000,000. Returns -1 when
     * external storage is not mounted or any call throws.
     */
    public static long getExternalTotalStorage(Context context) {
        long totalSize = -1;
        try {
            String sdcard = Environment.getExternalStorageState();
            if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(path.getPath());
                long blockSize = sf.getBlockSize();
                long totalBlocks = sf.getBlockCount();
                totalSize = blockSize * totalBlocks;
            }
        } catch (Exception e) {
            return -1;
        }
        return totalSize;
    }

    /**
     * Same as the total but with available blocks: -1 when unmounted or on any exception.
     */
    public static long getExternalAvailableStorage(Context context) {
        long availableSize = -1;
        try {
            String sdcard = Environment.getExternalStorageState();
            if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(path.getPath());
                long blockSize = sf.getBlockSize();
                long availableBlocks = sf.getAvailableBlocks();
                availableSize = availableBlocks * blockSize;
            }
        } catch (Exception e) {
            return -1;
        }
        return availableSize;
    }

    /**
     * 获取 SIM 卡状态
     */
    public static SimState getSimState(Context context) {
        // Any state other than the five matched in SimState.fromCode becomes SIM_STATE_UNKNOWN.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int code = tm.getSimState();
        return SimState.fromCode(code);
    }

    public static NetworkType getNetworkType(Context context) {
        int code = NetworkHelper.getNetworkType(context);
        return NetworkType.fromCode(code);
    }

    public static enum PowerSource {
        UNKNOWN("UNKNOWN"), AC("AC"),USB("USB"),WIRELESS("WIRELESS"),ON_BATTERY("ON_BATTERY");

        /**
         * Matches EXTRA_PLUGGED exactly: 0 (not plugged in) gives ON_BATTERY, while -1, combined
         * plug flags or any other value give UNKNOWN.
         */
        public static PowerSource fromCode(int code) {
            switch(code) {
                case BatteryManager.BATTERY_PLUGGED_AC:
                    return AC;
                case BatteryManager.BATTERY_PLUGGED_USB:
                    return USB;
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                    return WIRELESS;
                case 0:
                    return ON_BATTERY;
                default:
                    return UNKNOWN;
            }

        }

        private final String label;

        private PowerSource(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }
    }
    public static enum SimState {
        SIM_STATE_UNKNOWN, SIM_STATE_ABSENT, SIM_STATE_PIN_REQUIRED, SIM_STATE_PUK_REQUIRED, SIM_STATE_NETWORK_LOCKED, SIM_STATE_READY;

        public static SimState fromCode(int code) {
            switch (code) {
                case TelephonyManager.SIM_STATE_ABSENT:
                    return SIM_STATE_ABSENT;
                case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                    return SIM_STATE_PIN_REQUIRED;
                case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                    return SIM_STATE_PUK_REQUIRED;
                case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                    return SIM_STATE_NETWORK_LOCKED;
                case TelephonyManager.SIM_STATE_READY:
                    return SIM_STATE_READY;
                default:
                    return SIM_STATE_UNKNOWN;
            }
        }
    }

    public static enum NetworkType {
        _2G("2g"), _3G("3g"), _4G("4g"), WIFI("wifi"), NONE("none"), UNKNOWN("unknown");

        private final String value;

        private NetworkType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Maps codes from NetworkHelper.getNetworkType; any code not listed, such as 0 or 4, gives
         * UNKNOWN.
         */
        public static NetworkType fromCode(int code) {
            switch (code) {
                case -1:
                    return NONE;
                case 1:
                    return WIFI;
                case 2:
                    return _2G;
                case 3:
                    return _3G;
                case 5:
                    return _4G;
                default:
                    return UNKNOWN;
            }
        }
    }

}
