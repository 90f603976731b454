package com.lorlenix.api.sdk.regex;

import java.util.ArrayList;
import java.util.List;

/**
 * The class to represent a simple conjunction counting several operands.
 *
 */
public class OregConjunction extends Oreg {

    private final List<Oreg> entities;

    /**
     * Operands are kept in the given order. An empty array is accepted and renders as an empty
     * string.
     */
    OregConjunction(final String name, final Oreg... entities) {
        super(name);
        this.entities = new ArrayList<>();
        for (final Oreg entity : entities) {
            this.entities.add(entity);
        }
    }

    OregConjunction(final Oreg... entities) {
        super(null);
        this.entities = new ArrayList<>();
        for (final Oreg entity : entities) {
            this.entities.add(entity);
        }
    }

    @Override
    String toRegEx() {
        // Each operand is grouped, so that an alternation inside one doesn't take in the others;
        // a named operand brings its own named group.
        StringBuilder builder = new StringBuilder();
        for (final Oreg entity : entities) {
            builder.append(ensureGroup(entity.toString()));
        }
        return builder.toString();
    }
} // OregConjunction
