package com.lorlenix.api.sdk.model;

/**
 * Available stages of the REST API.
 */
public enum LAiEndpoint {
    /**
     * The stable stage of the REST API.
     */
    STABLE,
    
    /**
     * The nightly stage of the REST API.
     */
    NIGHTLY
}
