/*
 * Lets a screen offer the key to its current part first and fall back to its own back handling
 * when false is returned.
 */
package com.gn.nazapad.helper;

/**
 * A screen part that takes the back key before its screen does: handleBackPress() is true while
 * it keeps the user on it.
 */
public interface BackPressHandler {

    boolean handleBackPress();
}
