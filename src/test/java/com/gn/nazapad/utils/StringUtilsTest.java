/*
 * Checks StringUtils' input checks and text conversions, each with accepted and refused examples.
 * It also runs the version check against AppInfo.isVersionOlder on the same pairs. The timestamp
 * test sets the default time zone to UTC and restores it in finally, because formatTimestamp's
 * output depends on that zone.
 */
package com.gn.nazapad.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** StringUtils' checks (accept and refuse; the version check beside AppInfo's) and its text conversions. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void emptinessAndBlankValues() {
        // A single space counts as not empty; only null and "" are empty.
        assertTrue(StringUtils.isNotEmpty(" "));
        assertFalse(StringUtils.isNotEmpty(""));
        assertFalse(StringUtils.isNotEmpty(null));

        // Blank values ignore surrounding spaces and the case of "null", also include "undefined",
        // and are judged on any object through its text, as the StringBuilder shows.
        for (Object blank : new Object[]{null, "  ", " NULL ", "undefined", new StringBuilder("null")}) {
            assertTrue(String.valueOf(blank), StringUtils.isBlankValue(blank));
        }
        // The whole value must match: "nullable" is not blank, and neither is 0.
        assertFalse(StringUtils.isBlankValue("nullable"));
        assertFalse(StringUtils.isBlankValue(0));
    }

    @Test
    public void phoneNumbers() {
        // Eleven digits starting with 1. A second digit of 3, 4 or 7 passes here, while 2 and 6
        // are refused.
        for (String ok : new String[]{"13812345678", "14000000000", "17012345678"}) {
            assertTrue(ok, StringUtils.isPhoneNumber(ok));
        }
        // Ten or twelve digits, a letter, or a first digit other than 1 also fail.
        for (String bad : new String[]{null, "12812345678", "16812345678", "1381234567", "138123456789", "1381234567a", "23812345678"}) {
            assertFalse(bad, StringUtils.isPhoneNumber(bad));
        }
    }

    @Test
    public void passwordsTakeSixToEighteenAndCodesFourToEightNonBlankCharacters() {
        // Six to eighteen characters with no blank. "abc12" is one short, and the nineteen-letter
        // string is one too long.
        assertTrue(StringUtils.isValidPassword("abc12!"));
        assertTrue(StringUtils.isValidPassword("abcdefghijklmnopqr"));
        assertFalse(StringUtils.isValidPassword("abc12"));
        assertFalse(StringUtils.isValidPassword("abcdefghijklmnopqrs"));
        assertFalse(StringUtils.isValidPassword("abc 123"));
        assertFalse(StringUtils.isValidPassword(null));

        // Pin codes take four to eight characters with no blank; the empty string fails.
        assertTrue(StringUtils.isValidPinCode("1234"));
        assertTrue(StringUtils.isValidPinCode("12345678"));
        assertFalse(StringUtils.isValidPinCode("123"));
        assertFalse(StringUtils.isValidPinCode("123456789"));
        assertFalse(StringUtils.isValidPinCode("12 34"));
        assertFalse(StringUtils.isValidPinCode(""));
    }

    @Test
    public void versionChecksOfStringUtilsAndAppInfoCompareTheDottedPartsAsNumbers() {
        // Parts compare as numbers, so 1.9 is lower than 1.10. A version is lower than a longer
        // one that extends it, as with 1.0 and 1.0.1.
        String[][] lower = {{"1.0.1", "1.0.2"}, {"1.2.3", "1.3.0"}, {"1.9", "1.10"}, {"1.0", "1.0.1"}};
        // The following all count as not lower: equal versions; "1.0" against "1.0.0"; and any
        // side that is not purely dotted numbers, including null, "undefined", "1.0-beta" and
        // "v1.1".
        String[][] notLower = {{"1.0.2", "1.0.2"}, {"2.0", "1.9"}, {"1.10", "1.9"}, {"1.2", "1.1.9"}, {"1.0", "1.0.0"},
                {"1.0", null}, {"1.0", "undefined"}, {"1.0-beta", "2.0"}, {"1.0", "v1.1"}};
        for (String[] c : lower) {
            // Both methods must agree on every pair.
            assertTrue(c[0] + " < " + c[1], StringUtils.isVersionLower(c[0], c[1]) && AppInfo.isVersionOlder(c[0], c[1]));
        }
        for (String[] c : notLower) {
            assertFalse(c[0] + " < " + c[1], StringUtils.isVersionLower(c[0], c[1]) || AppInfo.isVersionOlder(c[0], c[1]));
        }
    }

    @Test
    public void textConversions() throws Exception {
        // Cuts from the last '@' onward, so "a@b@c" becomes "a@b". When the only '@' is at the
        // start, the text is kept whole.
        assertEquals("a@b", StringUtils.stripAtSuffix("a@b@c"));
        assertEquals("@abc", StringUtils.stripAtSuffix("@abc"));
        assertNull(StringUtils.stripAtSuffix(null));

        assertEquals("\\u61\\u4e2d", StringUtils.toUnicodeEscapes("a中"));
        assertEquals("a中", StringUtils.fromUnicodeEscapes(StringUtils.toUnicodeEscapes("a中")));

        // Always two lowercase hex digits, with a leading zero for 10.
        assertEquals("ff", StringUtils.byteToHex((byte) -1));
        assertEquals("0a", StringUtils.byteToHex((byte) 10));

        // Takes the text after the underscore, or null when there is none.
        assertEquals("%910", StringUtils.getPartAfterUnderscore("37_%910"));
        assertNull(StringUtils.getPartAfterUnderscore("37"));

        // Reading appends a newline to every line, including the last.
        assertEquals("a\nb\n", StringUtils.readStreamToString(StringUtils.stringToStream("a\nb")));
    }

    @Test
    public void longSplitsIntoThreeBase255Digits() {
        // 65536 = 1 * 255 * 255 + 2 * 255 + 1
        assertArrayEquals(new char[]{1, 2, 1}, StringUtils.longToCharTriple("65536"));
        // 254 fits in the last digit, the largest a base-255 digit can be.
        assertArrayEquals(new char[]{0, 0, 254}, StringUtils.longToCharTriple("254"));
    }

    @Test
    public void sizesAndTimestamps() {
        // Units step by 1024, so 1536 is "1.50KB". Larger units print as "M" and "G".
        assertEquals("512.00B", StringUtils.formatFileSize(512));
        assertEquals("1.50KB", StringUtils.formatFileSize(1536));
        assertEquals("2.00M", StringUtils.formatFileSize(2 * 1048576L));
        assertEquals("3.00G", StringUtils.formatFileSize(3 * 1073741824L));

        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        try {
            // The time is read from before the underscore: one day, three hours and four minutes
            // after the epoch, which is 01-02 03:04 in UTC.
            assertEquals("01-02 03:04", StringUtils.formatTimestamp((86400000L + 3 * 3600000L + 4 * 60000L) + "_note", "MM-dd HH:mm"));
            // Without an underscore the result is null.
            assertNull(StringUtils.formatTimestamp("86400000", "MM-dd HH:mm"));
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }
}
