/*
 * Converts between byte arrays and hex text: encodeHex builds lower-case text through
 * StringUtils.byteToHex, toHexString upper-cases that result, and decodeHex turns text of either
 * case back into bytes.
 */
package com.gn.nazapad.utils;

/**
 * Hex text of bytes and back.
 */
public class HexUtils {

    /** Lower-case hex, two digits a byte. */
    public static String encodeHex(byte[] data) {
        StringBuilder out = new StringBuilder(data.length * 2);
        for (byte b : data) {
            out.append(StringUtils.byteToHex(b));
        }
        return out.toString();
    }

    /** Upper-case hex, as the pen's advertisement is matched. */
    public static String toHexString(byte[] data) {
        return encodeHex(data).toUpperCase();
    }

    /** Reads hex text of either case; an odd length or a non-hex digit throws IllegalArgumentException. */
    public static byte[] decodeHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit gives -1 for a character that is not a hex digit, and the check
            // below turns that into an exception.
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not a hex digit at " + 2 * i);
            }
            // The first digit fills the upper four bits: "a7" gives 10 << 4 | 7 = 167, which is
            // stored as byte -89.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
