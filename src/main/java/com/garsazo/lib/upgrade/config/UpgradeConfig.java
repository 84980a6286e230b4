/*
 * Holds static settings for the upgrade code: server base URLs, a download folder under the
 * storage root, update mode codes, broadcast action names and intent extra keys.
 */
package com.garsazo.lib.upgrade.config;

public class UpgradeConfig {

    public static final String HOST_URL = "http://upgrade-host.example:16904/";

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /**
     * HOST_URL already ends with a slash, so appending "api/v100" gives exactly one separator.
     */
    public static String getBaseUrlWithPort() {
        return BASE_URL_WITH_PORT;
    }

    public static final String BASE_URL = "http://upgrade-host.example/api/v100";
    public static final String BASE_URL_WITH_PORT = HOST_URL + "api/v100";


    public static final String MCU_UPGRADE_TYPE = "upgrademcu";


    /**
     * This is not final, so a new value takes effect at UpgradeDialog's next onCreate. It must
     * start and end with "/" because it is joined directly to the storage root path.
     */
    public static String DOWNLOAD_DIR = "/.paper/download/mcu/";

    /**
     * Integer codes for the two update targets.
     */
    public static class UpdateMode {

        public static final int MODE_APP = 1;

        public static final int MODE_BOOTLOADER = 2;


    }

    public static class BroadcastAction {
        public static final String ACTION_CONNECT_STATE = "CONNECT_STATE";

        public static final String ACTION_UPGRADE_DATA = "UPGRADE_DATA";

        public static final String ACTION_GET_DEVICE_BATTERY = "GET_DEVICE_BATTERY";
    }

    public static class IntentExtra {

        public static final String EXTRA_FIRST = "INTENT_DATA_FIR";
        public static final String EXTRA_SECOND = "INTENT_DATA_SEC";
        public static final String EXTRA_THIRD = "INTENT_DATA_THI";
        public static final String EXTRA_FOURTH = "INTENT_DATA_FOR";

        public static final String EXTRA_FIFTH = "INTENT_DATA_FIV";
        public static final String EXTRA_SIXTH = "INTENT_DATA_SIX";

    }
}
