/*
 * Rewrites the origin of a server URL from a system property, and returns the URL as written when
 * the property is unset or empty.
 */
package com.gn.nazapad.utils;

/**
 * Where the app reaches its server. The hosts written in the code are the defaults; the system
 * property "nazapad.server" (e.g. "http://127.0.0.1:8080"), when set, takes the place of the
 * scheme, host and port of every server URL.
 */
public class ServerHost {
    public static final String PROPERTY = "nazapad.server";

    public static String of(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        return url.replaceFirst("^https?://[^/]+", server.replaceAll("/+$", ""));
    }
}
