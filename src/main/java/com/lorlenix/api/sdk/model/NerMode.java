package com.lorlenix.api.sdk.model;

/**
 * The named-entity recognition mode of a request. Jackson reads and writes the constants by name.
 */
public enum NerMode
{
    STANDARD, PERFORMANCE;
}
