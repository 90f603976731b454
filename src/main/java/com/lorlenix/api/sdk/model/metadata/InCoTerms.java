/*
 * Holds a duplicate-free, sorted set of InCoTerm values that Jackson and Spring Data can build,
 * and that callers can compare, iterate and print. Both constructors copy the input with
 * Set.copyOf, which drops duplicates and throws on null elements. sort then stores the copy in a
 * LinkedHashSet in ascending natural order, so iteration, toString and the tie-break in compareTo
 * all see the smallest term first. equals uses compareTo for another InCoTerms and a
 * size-and-containment check for any other Collection.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

import org.springframework.boot.jackson.JsonComponent;
import org.springframework.data.annotation.PersistenceConstructor;

@JsonComponent
public class InCoTerms implements Comparable<InCoTerms>, Iterable<InCoTerm> {

    @JsonProperty("inCoTerms")
    private final Set<InCoTerm> inCoTerms;

    @PersistenceConstructor
    @JsonCreator
    public InCoTerms(@JsonProperty("inCoTerms") Collection<InCoTerm> inCoTerms) {
        // Set.copyOf gives no fixed iteration order, so the copy is sorted to keep the stored
        // order stable. For example, input [x, y, x] with y smaller than x is stored as y, x.
        this.inCoTerms = sort(Set.copyOf(Objects.requireNonNull(inCoTerms, "inCoTerms parameter is null")));
    }

    public InCoTerms(@JsonProperty("inCoTerms") InCoTerm...inCoTerms) {
        // A null array fails on requireNonNull, and a call with no arguments yields an empty set.
        this.inCoTerms = sort(Set.copyOf(Arrays.asList(Objects.requireNonNull(inCoTerms, "inCoTerms parameter is null"))));
    }

    /**
     * Arrays.sort relies on the terms' natural ordering, and LinkedHashSet keeps the sorted
     * insertion order.
     */
    private static LinkedHashSet<InCoTerm> sort(Set<InCoTerm> set) {
        final var array = new InCoTerm[set.size()];

        int i = 0;
        for (var item : set) array[i++] = item;
        Arrays.sort(array);

        final var result = new LinkedHashSet<InCoTerm>();
        for (var item : array) result.add(item);

        return result;
    }

    @Override
    public int hashCode() {
        // Sets sharing one term are equal, so no hash of the terms would agree with equals:
        // all hash alike.
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof InCoTerms) {
            return compareTo((InCoTerms) object) == 0;
        } else if (object instanceof Collection<?>) {
            var col = (Collection<?>) object;
            // Against a plain collection, order is ignored: a List holding the same two terms in
            // reverse order counts as equal.
            return (col.size() == inCoTerms.size() && col.containsAll(inCoTerms));
        } else {
            return false;
        }
    }

    // Sets sharing at least one term compare as equal; otherwise the larger set is greater.
    @Override
    public int compareTo(InCoTerms o) {
        for (var t : this) if (o.inCoTerms.contains(t)) return 0;
        for (var t : o) if (inCoTerms.contains(t)) return 0;

        // Example: a set of 3 terms against a disjoint set of 2 gives Integer.compare(3, 2) = 1.
        if (inCoTerms.size() != o.inCoTerms.size()) return Integer.compare(inCoTerms.size(), o.inCoTerms.size());
        // Disjoint sets of one size are ordered by their first (smallest) term.
        return inCoTerms.isEmpty() ? 0 : inCoTerms.iterator().next().compareTo(o.inCoTerms.iterator().next());
    }

    public int compareTo(InCoTerm o) {
        // The term is wrapped in a one-element set, so the result is 0 whenever this set contains
        // it, and -1 when this set is empty.
        return compareTo(new InCoTerms(o));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (var entity : inCoTerms) {
            builder.append(entity + ", ");
        }
        // Cuts the trailing ", " left by the loop. Without the emptiness check, the delete would
        // get a negative start index.
        if (inCoTerms != null && !inCoTerms.isEmpty())
            builder.delete(builder.length() - 2, builder.length());
        return builder.toString();
    }

    @Override
    public Iterator<InCoTerm> iterator() {
        // The iterator comes straight from the stored LinkedHashSet, so it walks in sorted order
        // and its remove changes this object.
        return inCoTerms.iterator();
    }
}
