/*
 * Wraps a sorted, duplicate-free set of Jurisdiction constants for JSON binding, persistence,
 * comparison and printing. Either constructor passes its input through Set.copyOf, which removes
 * repeats and throws on null elements. sort then rebuilds the set as a LinkedHashSet in enum
 * declaration order. That fixed order drives iteration, the comma-joined toString and the
 * first-element tie-break in compareTo. equals delegates to compareTo for another Jurisdictions
 * and otherwise compares size and containment with a Collection.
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
public class Jurisdictions implements Comparable<Jurisdictions>, Iterable<Jurisdiction> {

    @JsonProperty("jurisdictions")
    private final Set<Jurisdiction> jurisdictions;

    @PersistenceConstructor
    @JsonCreator
    public Jurisdictions(@JsonProperty("jurisdictions") Collection<Jurisdiction> jurisdictions) {
        // Sorting after Set.copyOf is needed because that copy has no defined iteration order.
        this.jurisdictions = sort(Set.copyOf(Objects.requireNonNull(jurisdictions, "jurisdictions parameter is null")));
    }

    public Jurisdictions(@JsonProperty("jurisdictions") Jurisdiction...jurisdictions) {
        // An empty argument list gives an empty set; a null array throws NullPointerException with
        // the given message.
        this.jurisdictions = sort(Set.copyOf(Arrays.asList(Objects.requireNonNull(jurisdictions, "jurisdictions parameter is null"))));
    }

    /**
     * Enum constants compare by declaration order, so Arrays.sort puts them in the order the enum
     * lists them.
     */
    private static LinkedHashSet<Jurisdiction> sort(Set<Jurisdiction> set) {
        final var array = new Jurisdiction[set.size()];

        int i = 0;
        for (var item : set) array[i++] = item;
        Arrays.sort(array);

        final var result = new LinkedHashSet<Jurisdiction>();
        for (var item : array) result.add(item);

        return result;
    }

    @Override
    public int hashCode() {
        // Sets sharing one jurisdiction are equal, so no hash of the jurisdictions would agree
        // with equals: all hash alike.
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Jurisdictions) {
            return compareTo((Jurisdictions) object) == 0;
        } else if (object instanceof Collection<?>) {
            var col = (Collection<?>) object;
            // Compares by size and membership only, so a List of the same constants in any order
            // is equal.
            return (col.size() == jurisdictions.size() && col.containsAll(jurisdictions));
        } else {
            return false;
        }
    }

    // Sets sharing at least one jurisdiction compare as equal; otherwise the larger set is greater.
    @Override
    public int compareTo(Jurisdictions o) {
        for (var t : this) if (o.jurisdictions.contains(t)) return 0;
        for (var t : o) if (jurisdictions.contains(t)) return 0;

        // Since GERMANY is the only constant, any two non-empty sets share it and return 0 above.
        // This size comparison therefore only separates an empty set from a non-empty one, for
        // example 0 against 1 gives -1.
        if (jurisdictions.size() != o.jurisdictions.size()) return Integer.compare(jurisdictions.size(), o.jurisdictions.size());
        // Disjoint sets of one size are ordered by their first (smallest) jurisdiction.
        return jurisdictions.isEmpty() ? 0 : jurisdictions.iterator().next().compareTo(o.jurisdictions.iterator().next());
    }

    public int compareTo(Jurisdiction o) {
        // Builds a one-element set, so the result is 0 when this set contains the given constant.
        return compareTo(new Jurisdictions(o));
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        for (var entity : jurisdictions) {
            builder.append(entity + ", ");
        }
        // Drops the final ", " separator; the check skips the delete when the loop appended
        // nothing.
        if (jurisdictions != null && !jurisdictions.isEmpty())
            builder.delete(builder.length() - 2, builder.length());
        return builder.toString();
    }

    @Override
    public Iterator<Jurisdiction> iterator() {
        // The iterator is backed by the stored set, so it follows the sorted order and its remove
        // alters this object.
        return jurisdictions.iterator();
    }
}
