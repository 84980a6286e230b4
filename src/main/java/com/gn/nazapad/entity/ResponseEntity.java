/*
 * Has only getters, so both values come from the parsed answer and are null when the answer lacks
 * them.
 */
package com.gn.nazapad.entity;

/**
 * The server's latest app version, as VersionService answers it in resultData: its version name
 * ("version") and the download path of its apk on the server ("url").
 */
public class ResponseEntity {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
