/*
 * Carries the picture viewer's settings from a caller to ImagePagerActivity through static fields,
 * not through the object it returns. A caller chains Builder setters, which change only the
 * builder's own fields, and must then call build(), the single step that publishes them. The
 * PictureConfig instance that build() returns holds no state. Because the fields are shared, the
 * latest build() wins for every later reader.
 */
package com.gn.nazapad.view.pictureviewer;

import java.util.ArrayList;
import java.util.List;

/**
 * What ImagePagerActivity shows, made with the Builder. build() writes every setting to the static
 * fields, which ImagePagerActivity.start() reads, so nothing carries over from an earlier config.
 */
public class PictureConfig {

    /**
     * Local file paths or http(s) URLs of the pictures.
     */
    public static ArrayList<String> imageUrls;
    /**
     * Zero-based index of the picture shown first.
     */
    public static int position;
    /**
     * Drawable shown while a picture loads and kept when it cannot be loaded; 0 for none.
     */
    public static int errorImage;
    /**
     * Whether a page offers saving its picture; no caller turns it on, so the viewer has none.
     */
    public static boolean enableDownload;
    /**
     * Whether the page indicator is shown.
     */
    public static boolean showIndicator;
    /**
     * Folder name that saved pictures go to, see PictureViewerSettings.
     */
    public static String dirName;

    /**
     * Only build() creates instances.
     */
    private PictureConfig() {
    }

    /**
     * Two callers name the same settings differently, so several setters come in pairs.
     */
    public static class Builder {

        /**
         * Starts empty, so build() without setImageUrls publishes an empty list, never null.
         */
        private ArrayList<String> imageUrls = new ArrayList<>();
        /**
         * Not checked against the list: build() publishes it as given, even if it is negative or
         * past the end.
         */
        private int startIndex;
        private int errorImage;
        private boolean enableDownload;
        /**
         * The indicator is on unless a caller turns it off.
         */
        private boolean showIndicator = true;
        private String dirName = "";

        public Builder setImageUrls(List<String> urls) {
            // A copy, so later changes to the caller's list do not reach the viewer; a null list
            // throws NullPointerException here.
            imageUrls = new ArrayList<>(urls);
            return this;
        }

        public Builder setStartIndex(int index) {
            startIndex = index;
            return this;
        }

        /**
         * Folder name that saved pictures go to.
         */
        public Builder setDirName(String name) {
            dirName = name;
            return this;
        }

        public Builder setShowIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        /**
         * Whether a page offers saving its picture; no caller turns it on, so the viewer has none.
         */
        public Builder setEnableDownload(boolean enable) {
            enableDownload = enable;
            return this;
        }

        /**
         * The viewer's one optional action on a picture is saving it: turning its actions off
         * turns saving off.
         */
        public Builder setShowDelete(boolean show) {
            // true turns saving on and false turns it off; it shares the field with
            // setEnableDownload, so whichever is called last wins.
            return setEnableDownload(show);
        }

        /**
         * Drawable shown while a picture loads and kept when it cannot be loaded.
         */
        public Builder setErrorImage(int resId) {
            errorImage = resId;
            return this;
        }

        public PictureConfig build() {
            // The builder's own list is published; a later setImageUrls only replaces the
            // builder's reference and leaves the published list untouched.
            PictureConfig.imageUrls = imageUrls;
            PictureConfig.position = startIndex;
            PictureConfig.errorImage = errorImage;
            PictureConfig.enableDownload = enableDownload;
            PictureConfig.showIndicator = showIndicator;
            PictureConfig.dirName = dirName;
            return new PictureConfig();
        }
    }

}
