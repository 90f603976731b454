package com.lorlenix.api.sdk.regex;

import java.util.regex.Pattern;

/**
 * The class to represent an Oreg entity.
 *
 */
public abstract class Oreg {

    /**
     * Group name, or null for an unnamed entity. When it is set, toString wraps the regex in a
     * named capturing group.
     */
    private final String name;

    /**
     * Constructs a sub entity with an optional name that's used to mark it as
     * a group.
     *
     * @param name An optional name
     * @throws IllegalArgumentException
     */
    Oreg(final String name) throws IllegalArgumentException {
        // Null is allowed and means no group. Any other name is placed verbatim between "(?<" and
        // ">" by toString, so only ASCII letters and digits pass, a letter first, as Java group
        // names need. An empty string fails the check.
        if (name != null && !name.matches("[a-zA-Z][a-zA-Z0-9]*")) {
            throw new IllegalArgumentException(
                    "Name has to start with a - z or A - Z and consist of character a - z, A - Z or 0 - 9");
        }
        this.name = name;
    }

    /**
     * Returns the name of the group, or {@code null} if no such group exists.
     *
     * @return The name of the group
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a sub entity representing an unnamed conjunction (or
     * concatenation) of two operands, connecting the left one with the right
     * one.
     *
     * @param entity The right operand
     * @return A conjunction between left and right operand
     */
    public Oreg followedBy(final Oreg entity) {
        // The operands are not copied. The conjunction renders them side by side through their
        // own toString, each grouped as one unit.
        return new OregConjunction(this, entity);
    }

    /**
     * Returns a subset representing a named conjunction (or concatenation) of
     * two operands, connecting the left one with the right one. The sub entity
     * is marked as a group.
     *
     * @param name The name for this entity
     * @param entity The right operand
     * @return A named conjunction between left and right operand
     */
    public Oreg followedBy(final String name, final Oreg entity) {
        return new OregConjunction(name, this, entity);
    }

    /**
     * Returns a sub entity representing an unnamed concatenation of this entity
     * and a pattern.
     *
     * @param entity The pattern to concatenate with this entity
     * @return A concatenation between the pattern and this entity
     */
    public Oreg followedBy(final String entity) {
        // The string is taken as regex syntax, not as literal text. Use quote for literals.
        return new OregConjunction(this, new OregPattern(entity));
    }

    /**
     * Returns a sub entity representing a named concatenation of this entity
     * and a pattern.
     *
     * @param name The name of the concatenation
     * @param entity The pattern to concatenate with this entity
     * @return A named concatenation between the pattern and this entity
     */
    public Oreg followedBy(final String name, final String entity) {
        return new OregConjunction(name, this, new OregPattern(entity));
    }

    /**
     * Returns a sub entity representing an unnamed logical disjunction (or
     * union), connecting the left and right one.
     *
     * @param entity The right operand
     * @return A disjunction between left and right operand
     */
    public Oreg or(final Oreg entity) {
        return new OregDisjunction(this, entity);
    }

    /**
     * Returns a sub entity representing a named logical disjunction (or
     * union), connecting the left and right one.
     *
     * @param name The name of the disjunction
     * @param entity The right operand
     * @return A named disjunction between left and right operand
     */
    public Oreg or(final String name, final Oreg entity) {
        return new OregDisjunction(name, this, entity);
    }

    /**
     * Returns a sub entity representing an unnamed logical disjunction (or
     * union) between this entity and a pattern, the pattern being the right
     * operand.
     *
     * @param entity The pattern to connect with this entity
     * @return A disjunction between this entity and a pattern
     */
    public Oreg or(final String entity) {
        return new OregDisjunction(this, Oreg.of(entity));
    }

    /**
     * Returns a sub entity representing a named logical disjunction (or union)
     * between this entity and a pattern, the pattern being the right operand.
     *
     * @param name The name of the disjunction
     * @param entity The pattern to connect with this entity
     * @return A disjunction between this entity and a pattern
     */
    public Oreg or(final String name, final String entity) {
        return new OregDisjunction(name, this, Oreg.of(entity));
    }

    /**
     * Returns a sub entity representing a named repetition quantifying this
     * entity a number of times.
     *
     * @param name The name of the repetition
     * @param nTimes The quantifying parameter for the repetition
     * @return A named repetition quantifying this entity n times
     */
    public Oreg repeatExactly(final String name, final int nTimes) {
        return OregRepeat.nTimes(name, this, nTimes);
    }

    /**
     * Returns a sub entity representing a named repetition quantifying this
     * entity a minimum number of times.
     *
     * @param name The name of the repetition
     * @param nTimes The quantifying parameter for the repetition
     * @return A named repetition quantifying this entity a minimum of n times
     */
    public Oreg repeatMoreThan(final String name, final int nTimes) {
        return OregRepeat.moreThan(name, this, nTimes);
    }

    /**
     * Returns a sub entity representing a named repetition quantifying this
     * entity a maximum number of times.
     *
     * @param name The name of the repetition
     * @param nTimes The quantifying parameter for the repetition
     * @return A named repetition quantifying this entity a maximum of n times
     */
    public Oreg repeatUpTo(final String name, final int nTimes) {
        return OregRepeat.upTo(name, this, nTimes);
    }

    /**
     * Returns a sub entity representing a named repetition quantifying this
     * entity a number of times within a particular range.
     *
     * @param name The name of the repetition
     * @param minTimes The minimum number of times to repeat
     * @param maxTimes The maximum number of times to repeat
     * @return A sub entity representing a named repetition quantifying this
     * entity a particular number of times within a range
     */
    public Oreg repeatBetween(final String name, final int minTimes,
            final int maxTimes) {
        return OregRepeat.between(name, this, minTimes, maxTimes);
    }

    /**
     * Returns a sub entity representing a named statement allowing an
     * occurrence of this entity to appear 0 or 1 times.
     *
     * @param name The name of the generated optional
     * @return A named optional that allows for an occurrence this entity,
     * without the need of its presence
     */
    public Oreg optional(final String name) {
        return new OregOptional(name, this);
    }

    /**
     * Returns a sub entity representing an unnamed statement allowing an
     * occurrence of this entity to appear 0 or 1 times.
     *
     * @return An unnamed optional that allows for an occurrence this entity,
     * without the need of its presence
     */
    public Oreg optional() {
        return new OregOptional(null, this);
    }

    /**
     * Returns a sub entity that represents a disjunction (or union) of several
     * alternative patterns.
     *
     * @param name The name of the disjunction
     * @param alternatives The alternative patterns of the disjunction
     * @return A disjunction of the given alternatives
     */
    public static Oreg disjunction(final String name, final String... alternatives) {
        return new OregDisjunction(name, alternatives);
    }

    /**
     * Returns a sub entity that represents a disjunction (or union) of several
     * alternative patterns.
     *
     * @param alternatives The alternative patterns of the disjunction
     * @return A disjunction of the given alternatives
     */
    public static Oreg alternatives(final String... alternatives) {
        return new OregDisjunction(alternatives);
    }

    /**
     * Returns a sub entity that represents a disjunction (or union) of several
     * alternative patterns.
     *
     * @param name The name of the disjunction
     * @param alternatives The alternative patterns of the disjunction
     * @return A disjunction of the given alternatives
     */
    public static Oreg alternatives(final String name, final Oreg... alternatives) {
        return new OregDisjunction(name, alternatives);
    }

    /**
     * Returns a sub entity that represents a disjunction (or union) of several
     * alternative patterns.
     *
     * @param alternatives The alternative patterns of the disjunction
     * @return A disjunction of the given alternatives
     */
    public static Oreg alternatives(final Oreg... alternatives) {
        return alternatives(null, alternatives);
    }

    /**
     * Returns a sub entity (or OREG pattern) representing a particular regular
     * expression ({@code regex}).
     *
     * @param regex The actual regular expression
     * @return An unnamed pattern representing the given regular expression
     */
    public static Oreg of(final String regex) {
        return new OregPattern(regex);
    }

    /**
     * Returns a sub entity (or OREG pattern) representing a particular regular
     * expression ({@code regex}) and assigns it an optional name.
     *
     * @param name The name of the generated pattern
     * @param regex The actual regular expression
     * @return A named pattern representing the given regular expression
     */
    public static Oreg of(final String name, final String regex) {
        return new OregPattern(name, regex);
    }

    /**
     * Returns a sub entity representing a particular regular expression in its
     * quoted form, i.e. without any escape sequences.
     *
     * @param regex The actual regular expression
     * @return A named pattern representing the given regular expression in its
     * quoted form
     */
    public static Oreg quote(final String regex) {
        return new OregPattern(quoteString(regex));
    }

    /**
     * Returns an unnamed pattern representing a white space character.
     *
     * @return An unnamed pattern representing a white space character
     */
    public static Oreg space() {
        return space(null);
    }

    /**
     * Returns a named pattern representing a white space character.
     *
     * @param name The name of the generated pattern
     * @return A named pattern representing a white space character
     */
    public static Oreg space(final String name) {
        return new OregPattern(name, "\\s");
    }

    /**
     * These are the characters quoteString gives a backslash. OregOneOf.quoteRegex escapes the
     * same set, so a change here has to be made there too.
     */
    private static boolean requiresEscaping(final char c) {
        switch (c) {
            case '.':
            case '(':
            case ')':
            case '[':
            case ']':
            case '?':
            case '+':
            case '*':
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
                return true;
        }
        return false;
    }

    /**
     * Escapes each special character with a backslash, unless more than four need it; then the
     * whole string is quoted as Pattern.quote does it, in one \Q...\E block unless the text holds
     * "\E" itself. For example "a.b" becomes "a\.b", while "(a|b).(c)" has six special characters
     * and becomes "\Q(a|b).(c)\E".
     */
    private static final String quoteString(final String q) {
        int toQuote = 0;
        for (int i = 0; i < q.length(); i++) {
            final char c = q.charAt(i);
            if (requiresEscaping(c)) // note: a newline is never escaped
            {
                ++toQuote;
            }
        }
        // The count from the first pass picks the form. At four or fewer, the per-character form
        // is used.
        if (toQuote > 4) {
            return Pattern.quote(q);
        }
        // The capacity is exact: one extra backslash per counted character.
        final StringBuilder builder = new StringBuilder(q.length() + toQuote);
        for (int i = 0; i < q.length(); i++) {
            final char c = q.charAt(i);
            if (requiresEscaping(c)) {
                builder.append('\\');
            }
            builder.append(c);
        }
        return builder.toString();
    }

    /**
     * Generates a regular expression representing this entity.
     *
     * @return A regular expression representing this entity
     */
    abstract String toRegEx();

    @Override
    public String toString() {
        // toRegEx gives the bare expression. Only a named entity gets the group wrapper, so an
        // unnamed one adds no parentheses of its own.
        return name == null ? toRegEx() : "(?<" + name + ">" + toRegEx() + ")";
    }

    /**
     * Wraps a pattern in a non-capturing group unless it already forms one unit: a single bracket
     * class, a single parenthesised group, or one \Q...\E block. Callers append a quantifier or
     * "|" afterwards, and that must apply to the whole pattern. "ab" becomes "(?:ab)" and "(a)(b)"
     * becomes "(?:(a)(b))", while "(ab)" and "[ab]" stay as they are.
     */
    static String ensureGroup(String pattern) {
        if (!isEnclosed(pattern, '[', ']') && !isEnclosed(pattern, '(', ')')
                && !isQuoted(pattern)) {
            pattern = "(?:" + pattern + ")";
        }
        return pattern;
    }

    /**
     * True only when the opener at the first position is closed by the last character. Brackets
     * inside \Q...\E are not counted.
     */
    private static boolean isEnclosed(final String pattern, final char open,
            final char close) {
        if (pattern.startsWith(String.valueOf(open))
                && pattern.endsWith(String.valueOf(close))) {
            int opened = 0;
            boolean escaped = false, quoted = false;
            // The last character is left out of the scan. If the depth reaches zero before it, the
            // first opener closed early and the pair does not span the whole pattern.
            for (int i = 0; i < pattern.length() - 1; i++) {
                final char c = pattern.charAt(i);
                if (c == '\\') {
                    if (quoted) {
                        escaped = true;
                    } else {
                        escaped = !escaped;
                    }
                } else if (escaped) {
                    if (c == 'Q') {
                        quoted = true;
                    } else if (c == 'E') {
                        quoted = false;
                    }
                    escaped = false;
                } else if (!quoted) {
                    if (c == open) {
                        opened++;
                    } else if (c == close) {
                        if (--opened == 0) {
                            return false;
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when the whole pattern is one \Q...\E block, with no \E ending the quoting before
     * the final one.
     */
    private static boolean isQuoted(final String pattern) {
        if (pattern.startsWith("\\Q") && pattern.endsWith("\\E")) {
            boolean escaped = false;
            // The scan covers only the text between the markers, so charAt(i + 1) stays inside the
            // string.
            for (int i = 2; i < pattern.length() - 2; i++) {
                final char c = pattern.charAt(i);
                if (c == '\\') {
                    // A backslash followed by E ends the quoted block early unless that backslash
                    // is itself escaped; the pattern is then more than one unit.
                    if (escaped || pattern.charAt(i + 1) != 'E') {
                        escaped = !escaped;
                    } else {
                        return false;
                    }
                } else {
                    escaped = false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

} // Oreg
