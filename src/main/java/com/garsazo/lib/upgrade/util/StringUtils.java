/*
 * Tests a string for null or zero length; a string of spaces counts as text.
 */
package com.garsazo.lib.upgrade.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
