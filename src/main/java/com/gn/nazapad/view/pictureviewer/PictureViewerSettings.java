package com.gn.nazapad.view.pictureviewer;

/**
 * Viewer-wide setting, set by ImagePagerActivity.start().
 */
public final class PictureViewerSettings {

    /**
     * Name of the folder, inside the app's external pictures folder, that pictures saved from the
     * viewer go to.
     */
    public static String viewerSetting = "";

    private PictureViewerSettings() {
    }

}
