/*
 * A two-valued label in which POSITIVE and NEGATIVE are aliases, so isPositive is true only for
 * RELEVANT and isNegative only for IRRELEVANT.
 */
package com.lorlenix.api.sdk.model;

public enum Classification {
    RELEVANT, IRRELEVANT;
    
    public static Classification POSITIVE = RELEVANT;
    public static Classification NEGATIVE = IRRELEVANT;
    
    public boolean isPositive() {
        return this == POSITIVE;
    }
    
    public boolean isNegative() {
        return this == NEGATIVE;
    }
}
