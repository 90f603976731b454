/*
 * Holds raw regex text that toRegEx returns unchanged; Oreg.toString adds a named group around it
 * when a name is set.
 */
package com.lorlenix.api.sdk.regex;

import java.util.Objects;

/**
 * The class representing a regular expression in OREG style.
 *
 */
public class OregPattern extends Oreg {

    private final String string;

    OregPattern(final String string) {
        super(null);
        // Null text throws NullPointerException.
        this.string = Objects.requireNonNull(string);
    }

    OregPattern(final String name, final String string) {
        super(name);
        this.string = Objects.requireNonNull(string);
    }

    @Override
    String toRegEx() {
        return string;
    }

} // OregPattern
