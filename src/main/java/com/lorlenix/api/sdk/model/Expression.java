/*
 * A plain enumeration of three constants with no fields or methods, so it carries only names and
 * ordinals.
 */
package com.lorlenix.api.sdk.model;

public enum Expression {
    EXCLUSION,
    REQUIRED,
    IRRELEVANT
}
