/*
 * Holds the relative API path used for version-update requests.
 */
package com.garsazo.lib.upgrade.config;

public class ApiPaths {

    public static class VersionPaths{
        public static final String UPDATE_PATH = "/version/update";
    }
}
