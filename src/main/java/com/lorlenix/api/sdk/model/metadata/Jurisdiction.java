/*
 * Enumerates the jurisdictions this model supports; GERMANY is its only constant.
 */
package com.lorlenix.api.sdk.model.metadata;

public enum Jurisdiction implements Comparable<Jurisdiction> {

    GERMANY;
}
