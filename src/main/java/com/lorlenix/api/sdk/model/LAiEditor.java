/*
 * A plain enumeration of two constants with no fields or methods, so it carries only names and
 * ordinals.
 */
package com.lorlenix.api.sdk.model;

public enum LAiEditor {
    HTML,
    WORD
}
