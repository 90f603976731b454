/*
 * Defines an enum with no constants, so only null can hold its type.
 */
package com.lorlenix.api.sdk.model;

public enum ApiMetadataKey {

}
