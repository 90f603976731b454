/*
 * Builds a bracket character class that matches any one of the given characters. Each character is
 * escaped by quoteRegex and held as an unnamed OregPattern, and toRegEx joins them inside "[" and
 * "]"; '.', 'a' and '-' give "[\.a\-]". Both constructors reject a null or empty array.
 */
package com.lorlenix.api.sdk.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to represent a character class allowing an occurrence of any one
 * of the given characters.
 *
 */
class OregOneOf extends Oreg {

    private final List<OregPattern> chars;

    OregOneOf(final String name, final char... chars)
            throws IllegalArgumentException {
        super(name);
        if (chars == null || chars.length == 0) {
            throw new IllegalArgumentException("No alternatives given");
        } else {
            this.chars = new ArrayList<>();
            for (final char c : chars) {
                this.chars.add(new OregPattern(quoteRegex(c)));
            }
        }
    }

    OregOneOf(final char... chars)
            throws IllegalArgumentException {
        super(null);
        if (chars == null || chars.length == 0) {
            throw new IllegalArgumentException("No alternatives given");
        } else {
            this.chars = new ArrayList<>();
            for (final char c : chars) {
                this.chars.add(new OregPattern(quoteRegex(c)));
            }
        }
    }

    /**
     * Escapes characters that could close the class, negate it, form a range or start an escape,
     * such as ']', '^', '-' and '\'. Others, '+' and '*' included, are copied as is and are
     * literal inside brackets.
     */
    private String quoteRegex(final char c) {
        switch (c) {
            case '.':
            case '(':
            case ')':
            case '[':
            case ']':
            case '?':
            case '\\':
            case '^':
            case '$':
            case '{':
            case '}':
            case '|':
            case '-':
            case '!':
            case '<':
            case '>':
                return "\\" + String.valueOf(c);
            default:
                return String.valueOf(c);
        }
    }

    @Override
    String toRegEx() {
        final StringBuilder builder = new StringBuilder();
        for (final OregPattern alt : chars) {
            // The toString of an unnamed pattern is just its text.
            builder.append(alt);
        }
        return "[" + builder + "]";
    }
} // OregOneOf
