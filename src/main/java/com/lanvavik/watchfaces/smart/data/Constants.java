package com.lanvavik.watchfaces.smart.data;

/**
 * Constants class.
 */

public class Constants {

    // DataLayer API related constants
    public static final String DATA_LAYER_WATCHFACES_REQUEST = "/watchfaces_request";
    /**
     * Paths match only as exact strings, so both devices need identical values.
     */
    public static final String DATA_LAYER_WATCHFACES_RESPONSE = "/watchfaces_response";

}
