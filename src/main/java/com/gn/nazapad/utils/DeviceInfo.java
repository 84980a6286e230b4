/*
 * Collects device identity and environment values from Linux and Android sources: a MAC read from
 * /sys, a serial from system properties, ANDROID_ID with Build fields, the locale, the model and
 * the telephony ID. Most methods are independent static lookups. getDeviceSerial builds on
 * getWifiMacAddress, which falls back on readFileText and readAllChars, and getDeviceId hashes its
 * input through md5Hex. getWifiMacAddress and getDeviceSerial print and swallow failures, so their
 * callers get an empty string or null instead of an exception. The instance camera field is shared
 * only by the two flash methods, which must run in the order on, then off.
 */
package com.gn.nazapad.utils;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * .@Description: 设备信息
 */
public class DeviceInfo {

    /**
     * Opened by turnOnFlash, then released and set back to null by turnOffFlash.
     */
    private Camera camera;

    /**
     * Opens the default camera and switches its flash mode to torch. Any exception, such as the
     * camera being held elsewhere, is printed and swallowed.
     */
    private void turnOnFlash() {
        try {
            camera = Camera.open();
            camera.startPreview();
            Camera.Parameters mParameters = camera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(mParameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must follow turnOnFlash: with camera still null the first call throws, and the exception is
     * caught and printed. Releasing the camera and clearing the field lets a later turnOnFlash
     * open it again.
     */
    private void turnOffFlash() {
        try {
            Camera.Parameters mParameters = camera.getParameters();
            mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(mParameters);
            camera.release();
            camera = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getWifiMacAddress() {
        // 从 /sys/class/net/wlan0/address 节点读取mac地址
        String wifiMac = "";
        String line = "";
        try {
            // Only the first line of the command's output is kept, trimmed. The loop stops at that
            // line or at the end of output, and wifiMac stays empty if there is no line.
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            for (; null != line; ) {
                line = input.readLine();
                if (line != null) {
                    wifiMac = line.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception e) {
			e.printStackTrace();
        }
        if (wifiMac == null || "".equals(wifiMac)) {
            // 读取失败时改用 /sys/class/net/eth0/address 中的地址
            try {
                // This fallback is uppercased and cut to 17 characters, the length of a
                // colon-separated MAC. A shorter file makes substring throw, the exception is
                // caught, and the empty string is returned. The wlan0 value is returned as read,
                // without uppercasing.
                wifiMac = readFileText("/sys/class/net/eth0/address").toUpperCase().substring(0, 17);
            } catch (Exception e) {
				e.printStackTrace();
            }
        }
        return wifiMac;
    }


    /**
     * 获取设备序列号
     */
    public static String getDeviceSerial(Context context) {
        String serial = null;
        try {
            // The MAC is preferred, and ro.serialno is read by reflection only when isBlankValue
            // finds the MAC blank. invoke passes the class as the receiver, which is ignored for a
            // static method.
            serial = getWifiMacAddress();
            if (StringUtils.isBlankValue(serial)) {
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method get = clazz.getMethod("get", String.class);
                serial = (String) get.invoke(clazz, "ro.serialno");
            }
        } catch (Exception ex) {
			ex.printStackTrace();
        }
        return serial;
    }


    /**
     * Reads the whole file with the platform default charset through readAllChars, and exceptions
     * reach the caller.
     */
    public static String readFileText(String fileName) throws Exception {
        FileReader reader = new FileReader(fileName);
        String text = readAllChars(reader);
        reader.close();
        return text;
    }

    /**
     * Appends chunks of 4096 chars until read returns -1, so the result holds every remaining
     * character. An empty reader gives an empty string. This method does not close the reader.
     */
    public static String readAllChars(Reader reader) throws Exception {
        StringBuilder content = new StringBuilder();
        char[] part = new char[0x1000]; //4K

        int read = reader.read(part);
        while (read >= 0) {
            content.append(part, 0, read);
            read = reader.read(part);
        }

        return content.toString();
    }

    /**
     * 获取系统语言
     */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static Locale[] getAvailableLocales() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备品牌
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Returns null when the telephony service is unavailable. Otherwise it returns whatever
     * getDeviceId yields.
     */
    public static String getImei(Context context) {
        String imei = null;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            imei = tm.getDeviceId();

        }
        return imei;
    }

    /**
     * isUnsupportedModel matches these exactly and case-sensitively against Build.MODEL.
     */
    public static String[] UNSUPPORTED_MODELS = {"TA-1000", "OPPO R11 Plusk"};

    public static boolean isUnsupportedModel() {
        boolean found = false;
        for (int i = 0; i < UNSUPPORTED_MODELS.length; i++) {
            if (UNSUPPORTED_MODELS[i].equals(getModel())) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static String getDeviceId(Context context) {
        // String concatenation turns a null ANDROID_ID into the text "null", so md5Hex never
        // receives null. The result is 32 lowercase hex characters, or this raw string if MD5 is
        // unavailable.
        String serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + Build.SERIAL;

        try {
            return md5Hex(serial);
        } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        }
        return serial;
    }

    /**
     * 计算并返回一个字符串的MD5摘要
     *
     * @param str
     * @return
     */
    private static String md5Hex(String str) throws NoSuchAlgorithmException {
        // getBytes uses the platform default charset. Each of the 16 digest bytes becomes two hex
        // digits. Masking with 0xFF keeps the value positive, and a single digit gets a leading 0,
        // so 0x0a gives "0a" and -1 gives "ff".
        MessageDigest digest = MessageDigest.getInstance("MD5");
        byte[] bytes = digest.digest(str.getBytes());
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex);
        }
        return sb.toString();
    }
}
