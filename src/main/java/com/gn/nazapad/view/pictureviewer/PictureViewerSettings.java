/*
 * Holds one static value shared across the viewer; it starts empty, and nothing here resets it.
 */
package com.gn.nazapad.view.pictureviewer;

/**
 * Viewer-wide setting, set by ImagePagerActivity.start().
 */
public final class PictureViewerSettings {

    /**
     * Name of the folder for pictures saved from the viewer; the viewer saves none, as every
     * caller turns saving off.
     */
    public static String dirName = "";

    private PictureViewerSettings() {
    }

}
