/*
 * Static string helpers with no shared state: random ids, emptiness checks, stream and charset
 * conversion, unicode escapes, input format checks, version comparison and display formatting.
 * Only isVersionLower calls other members here, isBlankValue and compareVersions, and
 * readFileToString wraps readStreamToString.
 */
package com.gn.nazapad.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * .@Description: 字符串操作相关类
 */
public class StringUtils {

    /*
     * 获取无短横线的32位uuid
     */
    public static String randomUuid() {
        // Produces 32 hex characters from a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replaceAll("-", "").toLowerCase();
    }

    /**
     * 判断是否不为空，不为空为true，否则false
     * */
    public static boolean isNotEmpty(String str) {
        // Whitespace counts as content here, unlike in isBlankValue, so " " gives true.
        if (str != null && !str.equals("")) {
            return true;
        } else {
            return false;
        }
    }

    public static String stripAtSuffix(String file) {
        if (file == null) {
            return null;
        }
        else {
            // Cuts at the last '@', so "a@b@c" gives "a@b". An '@' at index 0 is left in place, so
            // "@x" is returned unchanged.
            if (file.contains("@")) {
                int loc = file.lastIndexOf("@");
                if (loc > 0) {
                    file = file.substring(0, loc);
                }
            }
            return file;
        }
    }

    /**
     * 判断是否为空值（null、空串、"null"或"undefined"）
     */
    public static boolean isBlankValue(Object obj) {
        // Any object is judged by its trimmed toString(), so " NULL " and "Undefined" count as
        // blank too.
        if (obj == null || "".equals(obj.toString().trim()) || "null".equalsIgnoreCase(obj.toString().trim()) || "undefined".equalsIgnoreCase(obj.toString().trim())) {
            return true;
        }
        return false;
    }

    /**
     * 流转字符串
     * 按行读取 然后拼接起来 .并不会关闭流
     * */
    public static String readStreamToString(InputStream in) throws Exception {
        // Uses the platform default charset. Every line gets a '\n' appended, so "a\r\nb" becomes
        // "a\nb\n", and a final newline is added if the input lacks one.
        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        StringBuilder sb = new StringBuilder();
        String line = "";
        while ((line = br.readLine()) != null) {
            sb.append(line).append("\n");
        }
        return sb.toString();
    }

    public static String readFileToString(File file) throws Exception {
        // try-with-resources closes the file even when reading throws.
        try (FileInputStream in = new FileInputStream(file)) {
            return readStreamToString(in);
        }
    }

    /**
     * 字符串转流
     * @param str
     */
    public static InputStream stringToStream(String str) {
        // Encodes with the platform default charset.
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes());
        return bais;
    }

    /**
     * 使用指定字符集编码字符串为输入流
     *
     * @param str
     * @param encoding
     * @return
     */
    public static InputStream encodeToStream(String str, String encoding) throws Exception {
        // A null encoding falls back to ISO-8859-1. An unknown charset name throws
        // UnsupportedEncodingException.
        if ("" == encoding || null == encoding) {
            encoding = "ISO-8859-1";
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes(encoding));
        return bais;
    }

    /**
     * 转换编码为latin1(ISO-8859-1)
     *
     * @param str
     */
    public static InputStream stringToLatin1Stream(String str) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(str.getBytes("ISO-8859-1"));
        return bais;
    }

    /**
     * 字符串转换unicode
     * */
    public static String toUnicodeEscapes(String string) {
        // Hex digits are not zero-padded: 'A' becomes a backslash, 'u' and "41". Characters
        // outside the basic plane come out as their two surrogate halves.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < string.length(); i++) {
            //取出每一个字符
            char c = string.charAt(i);
            //转换为unicode
            sb.append("\\u" + Integer.toHexString(c));
        }

        return sb.toString();
    }

    /**
     * unicode转字符串
     * */
    public static String fromUnicodeEscapes(String hex) {

        StringBuffer sb = new StringBuffer();
        // Text before the first escape is dropped with index 0. Each remaining piece is parsed
        // whole as hex, so any text after an escape's digits throws NumberFormatException. The
        // piece "41" comes back as 'A'.
        String[] hexs = hex.split("\\\\u");
        for (int i = 1; i < hexs.length; i++) {

            //unicode转字符
            char data = (char) Integer.parseInt(hexs[i], 16);

            sb.append(data);
        }

        return sb.toString();
    }

    public static String reencodeString(String chog_str, String encode) throws UnsupportedEncodingException {
        if ("" == encode || null == encode) {
            encode = "ISO-8859-1";
        }
        String str = null;
        if (chog_str != null) {
            // The bytes come from the platform default charset and are decoded as encode, with
            // null meaning ISO-8859-1. A null input gives null.
            byte[] b = chog_str.getBytes();
            str = new String(b, encode);
        }
        return str;
    }

    /**
     * 判断手机号是否合法
     * @param phonenum 号码
     * @return 正确（true）错误（false）
     */
    public static boolean isPhoneNumber(String phonenum) {
        if (TextUtils.isEmpty(phonenum)) {
            return false;
        }
        // matches requires the whole string to fit: 11 digits, the first a 1 and the second one of
        // 3, 4, 5, 7 or 8.
        return phonenum.matches("[1][34578]\\d{9}");
    }

    /**
     * 判断密码格式
     * @param password 密码
     * @return 校验通过返回true，否则返回false
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Accepts 6 to 18 characters of any kind except whitespace.
        return password.matches("^[^\\s]{6,18}$");
    }

    /**
     * 校验4~8位短信验证码
     * @param pincode 待校验密码
     * @return true or false
     */
    public static boolean isValidPinCode(String pincode) {
        if (TextUtils.isEmpty(pincode)) {
            return false;
        }
        // Accepts 4 to 8 non-whitespace characters, so letters pass as well as digits.
        return pincode.matches("^[^\\s]{4,8}$");
    }

    /**
     * 判断是否低版本
     */
    public static boolean isVersionLower(String version, String toversion) {
        boolean ret = false;
        // The dotted parts are compared as integers, left to right: "1.9" is lower than "1.10".
        // Versions that do not parse give false.
        if (isBlankValue(toversion)) {
            return ret;
        }
        try {
            if (compareVersions(version, toversion) < 0) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Compares dotted versions part by part as integers, a missing part counting as 0 ("1.0"
     * equals "1.0.0"); throws NumberFormatException when any part is not a number.
     */
    static int compareVersions(String version, String toversion) {
        String[] v1 = version.split("\\."), v2 = toversion.split("\\.");
        int ret = 0;
        // The first differing part decides, and later parts cannot change it. For "2.0.1" against
        // "2.1", the second part gives compare(0, 1) = -1, and the third part does not matter.
        for (int i = 0; i < Math.max(v1.length, v2.length); i++) {
            int part = Integer.compare(i < v1.length ? Integer.valueOf(v1[i]) : 0, i < v2.length ? Integer.valueOf(v2[i]) : 0);
            if (ret == 0) {
                ret = part;
            }
        }
        return ret;
    }


    /**
     * longToCharTriple 将Long转换／分割成3位Char
     *
     * @param s
     * @return
     */
    public static char[] longToCharTriple(String s) {
        char[] res = new char[3];
        long n = Long.valueOf(s);

        // Splits n in base 255: n/65025 (255*255), then (n/255)%255, then n%255. For 65536 this
        // gives 1, then 257%255 = 2, then 65536-65535 = 1, so the chars are 1, 2, 1. The top char
        // is cast to 16 bits, so its high bits are lost when n/65025 exceeds 65535. A non-numeric
        // s throws NumberFormatException.
        res[0] = (char) (n / 65025);
        res[1] = (char) ((n / 255) % 255);
        res[2] = (char) (n % 255);

        return res;
    }

    public static String byteToHex(byte b) {
        // Masking with 0xFF turns negative bytes positive, so -1 gives "ff", and 10 gives "0a"
        // after padding.
        String hstr = Integer.toHexString(b & 0xFF);
        if (hstr.length() <= 1) {
            hstr = "0" + hstr;
        }
        return hstr;
    }

    /**
     * 将带"_"的时间戳字符串按指定格式格式化
     *
     * @param timestamp 时间戳，取"_"前的部分
     * @param Format    如 "MM-dd HH:mm"
     * @return 返回格式化的时间
     */
    public static String formatTimestamp(String timestamp, String Format) {
        String src = null;
        if (timestamp != null && timestamp.contains("_")) {
            // Only the text before the first '_' is used, read as epoch milliseconds and formatted
            // in the default time zone. Without '_' the result is null, and a non-numeric prefix
            // throws NumberFormatException.
            String[] parts = timestamp.split("_");
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Format);
            src = simpleDateFormat.format(new Date(Long.parseLong(parts[0])));
        }
        return src;
    }

    /**
     * 将格式为 37_%910的 字符转出为%910的格式
     * @param str
     * @return
     */
    public static String getPartAfterUnderscore(String str){
        String re=null;
        if (str!=null && str.contains("_")){
            // Returns only the piece between the first and second '_', so "37_%910_x" gives
            // "%910". Limit -1 makes "37_" give an empty string.
            re=str.split("_", -1)[1];

        }
      return re;
    };


    // 格式转换如：1.35MB
    public static String formatFileSize(long size) {
        // The steps are powers of 1024. "#.00" always prints two decimals and drops a leading
        // zero, so 1536 gives "1.50KB", 512 gives "512.00B", and 0 gives ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        if (size < 1024) {
            fileSizeString = df.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = df.format((double) size / 1024) + "KB";
        } else if (size < 1073741824) {
            fileSizeString = df.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = df.format((double) size / 1073741824) + "G";
        }
        return fileSizeString;
    }
}
