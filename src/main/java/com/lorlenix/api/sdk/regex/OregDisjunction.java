/*
 * Builds a regex union from two or more operands, each either an Oreg or a raw string wrapped as
 * an unnamed OregPattern. Every constructor rejects a null or empty array, so the list holds at
 * least one entry when toRegEx runs. Rendering puts each operand in its own group and joins them
 * with '|'. The union itself is not grouped, so a caller such as a conjunction wraps the whole of
 * it through ensureGroup, giving for example "(?:(?:a)|(?:b))".
 */
package com.lorlenix.api.sdk.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to represent a simple logical disjunction (or union) between two or
 * more operands.
 *
 */
public class OregDisjunction extends Oreg {

    private final List<Oreg> alternatives;

    OregDisjunction(final String name, final Oreg... alternatives)
            throws IllegalArgumentException {
        super(name);
        if (alternatives == null || alternatives.length == 0) {
            throw new IllegalArgumentException("No alternatives given");
        } else {
            this.alternatives = new ArrayList<>();
            for (final Oreg entity : alternatives) {
                this.alternatives.add(entity);
            }
        }
    }

    OregDisjunction(final Oreg... alternatives)
            throws IllegalArgumentException {
        super(null);
        if (alternatives == null || alternatives.length == 0) {
            throw new IllegalArgumentException("No alternatives given");
        } else {
            this.alternatives = new ArrayList<>();
            for (final Oreg entity : alternatives) {
                this.alternatives.add(entity);
            }
        }
    }

    OregDisjunction(final String name, final String... alternatives)
            throws IllegalArgumentException {
        super(name);
        if (alternatives == null || alternatives.length == 0) {
            throw new IllegalArgumentException("No alternatives given");
        } else {
            this.alternatives = new ArrayList<>();
            for (final String entity : alternatives) {
                this.alternatives.add(new OregPattern(entity));
            }
        }
    }

    OregDisjunction(final String... alternatives)
            throws IllegalArgumentException {
        super(null);
        if (alternatives == null || alternatives.length == 0) {
            throw new IllegalArgumentException("No alternatives given");
        } else {
            this.alternatives = new ArrayList<>();
            for (final String entity : alternatives) {
                this.alternatives.add(new OregPattern(entity));
            }
        }
    }

    @Override
    String toRegEx() {
        final StringBuilder builder = new StringBuilder();
        for (final Oreg entity : alternatives) {
            // ensureGroup wraps plain text, so "a" and "b" become "(?:a)|(?:b)|". Bracket classes,
            // fully grouped text and \Q...\E blocks stay as they are.
            builder.append(ensureGroup(entity.toString()) + "|");
        }
        // Drops the '|' added after the last operand; the constructors guarantee that at least one
        // is present.
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

} // OregDisjunction
