/*
 * Carries the details of the newer firmware, as parsed from the answer of the version check; its
 * fields are filled by reflection and only read through the getters.
 */
package com.garsazo.lib.upgrade.bean;

/**
 * The newer firmware the version check offers: its downloadPath is relative to the firmware host.
 */
public class VersionBean {

    private Integer versionCode;

    private String downloadPath;

    private String content;

    /**
     * Kept as the server's text rather than a number, so it is shown as sent.
     */
    private String packageSize;

    public Integer getVersionCode() {
        return versionCode;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getContent() {
        return content;
    }

    public String getPackageSize() {
        return packageSize;
    }
}
