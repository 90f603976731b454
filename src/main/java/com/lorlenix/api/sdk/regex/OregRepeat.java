/*
 * Wraps one operand with a quantifier suffix chosen once by the static factories; the constructor
 * is private, so the factories are the only way in. Factories without a name pass null. Each
 * counted factory rejects counts below one, while any takes no count. toRegEx groups the operand
 * and then appends the suffix, so "ab" three times renders as "(?:ab){3}", while "[a-z]" stays
 * ungrouped as "[a-z]{3}".
 */
package com.lorlenix.api.sdk.regex;

/**
 * The class to represent repetition in OREG.
 *
 */
public class OregRepeat extends Oreg {

    private final Oreg pattern;
    /**
     * The quantifier text appended after the grouped operand, such as "{3}", "{0,3}", "+" or "*".
     */
    private final String repetition;

    private OregRepeat(final String name, final Oreg pattern, final String repetition) {
        super(name);
        this.pattern = pattern;
        this.repetition = repetition;
    }

    public static OregRepeat nTimes(final Oreg pattern, final int nTimes) {
        return nTimes(null, pattern, nTimes);
    }

    public static OregRepeat nTimes(final String name, final Oreg pattern, final int nTimes) {
        if (nTimes <= 0) {
            throw new IllegalArgumentException("parameter must be greater than zero");
        }
        return new OregRepeat(name, pattern, "{" + nTimes + "}");
    }

    public static OregRepeat upTo(final Oreg pattern, final int nTimes) {
        return upTo(null, pattern, nTimes);
    }

    public static OregRepeat upTo(final String name, final Oreg pattern, final int nTimes) {
        if (nTimes <= 0) {
            throw new IllegalArgumentException("parameter must be greater than zero");
        }
        // The lower bound is zero, so nTimes = 3 gives "{0,3}", which also matches no occurrence.
        return new OregRepeat(name, pattern, "{0," + nTimes + "}");
    }

    public static OregRepeat moreThan(final Oreg pattern, final int nTimes) {
        return moreThan(null, pattern, nTimes);
    }

    public static OregRepeat moreThan(final String name, final Oreg pattern, final int nTimes) {
        if (nTimes <= 0) {
            throw new IllegalArgumentException("parameter must be greater than zero");
        }
        // Means at least nTimes, the count itself included: 1 yields "+", and 4 yields "{4,}".
        return new OregRepeat(
                name, pattern, nTimes == 1 ? "+" : "{" + nTimes + ",}");
    }

    public static OregRepeat any(final String name, final Oreg pattern) {
        return new OregRepeat(name, pattern, "*");
    }

    public static OregRepeat any(final Oreg pattern) {
        return any(null, pattern);
    }

    public static OregRepeat between(final String name, final Oreg pattern, final int minTimes, final int maxTimes) {
        if (minTimes <= 0) {
            throw new IllegalArgumentException("minimum parameter must be greater than zero");
        }
        if (maxTimes <= 0) {
            throw new IllegalArgumentException("maximum parameter must be greater than zero");
        }
        if (minTimes > maxTimes) {
            throw new IllegalArgumentException("minimum parameter must be less than (or equal to) maximum parameter");
        }
        // Equal bounds collapse to an exact count: (2, 2) gives "{2}" and (2, 5) gives "{2,5}". A
        // minimum of zero is rejected here; upTo is the factory whose range starts at zero.
        return new OregRepeat(name, pattern, minTimes == maxTimes ? "{" + minTimes + "}" : "{" + minTimes + "," + maxTimes + "}");
    }

    public static OregRepeat between(final Oreg pattern, final int minTimes, final int maxTimes) {
        return between(null, pattern, minTimes, maxTimes);
    }

    @Override
    String toRegEx() {
        return ensureGroup(pattern.toString()) + repetition;
    }

} // OregRepeat
