package com.lorlenix.api.sdk.regex;

/**
 * The class to represent an optional statement allowing for the repetition 0
 * or 1 times.
 *
 */
public class OregOptional extends Oreg {

    private final Oreg pattern;

    OregOptional(final String name, final Oreg pattern) {
        super(name);
        this.pattern = pattern;
    }

    @Override
    String toRegEx() {
        // Grouping makes "?" apply to the whole entity: "ab" gives "(?:ab)?".
        return ensureGroup(pattern.toString()) + "?";
    }
} // OregOptional
