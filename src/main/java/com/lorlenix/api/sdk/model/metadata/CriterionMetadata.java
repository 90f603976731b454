/*
 * Wraps a map from CriterionMetadataKey to LAiMetadata in a LinkedHashMap, so iteration follows
 * insertion order, and forwards every Map operation to it. Typed getters read one key and convert
 * its value with the matching as... method. They turn a NullPointerException, as when the key is
 * absent, into a client-side LAiError about missing metadata options, and an IllegalStateException
 * into an internal LAiError. The static deduplicate builds new objects whose values are
 * de-duplicated copies, keyed and ordered as in the input.
 */
package com.lorlenix.api.sdk.model.metadata;

import com.lorlenix.api.sdk.model.LAiError;
import com.lorlenix.api.sdk.model.LAiMetadata;
import com.lorlenix.api.sdk.model.LAiSdk;
import com.lorlenix.api.sdk.model.LAiStage;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class CriterionMetadata implements Map<CriterionMetadataKey, LAiMetadata<?>> {

    private final Map<CriterionMetadataKey, LAiMetadata<?>> map;


    public CriterionMetadata(Map<CriterionMetadataKey, LAiMetadata<?>> map) {
        // The entries are copied into a new map, so later changes to the caller's map do not
        // affect this object. The LAiMetadata values themselves are shared, not copied.
        this.map = new LinkedHashMap<>(Objects.requireNonNull(map, "map is null"));
    }

    public CriterionMetadata(CriterionMetadata copy) {
        this.map = new LinkedHashMap<>(Objects.requireNonNull(copy, "copy parameter is null").map);
    }

    public CriterionMetadata() {
        this.map = new LinkedHashMap<>();
    }


    public Collection<MetadataEntity<SparseDate>> getSparseDates() throws LAiError {
        try {
            // If DATES is absent, get returns null and the call throws NullPointerException. Any
            // NullPointerException from inside asSparseDates is caught the same way and reported
            // as a missing option.
            return this.map.get(CriterionMetadataKey.DATES).asSparseDates();
        } catch(NullPointerException e) {
            throw new LAiError("Missing ApiOption", "No dates where extracted by the AI. Did you forget to add metadata to your ApiOptions?", LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);
        } catch(IllegalStateException e) {
            // The conversion's own message is passed through, and the stage is set to LORLENIX_AI
            // rather than CLIENT_SIDE.
            throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);
        }
    }

    public Collection<MetadataEntity<AmountOfMoney>> getAmountsOfMoney() throws LAiError {
        try {
            // Same two-way error mapping as getSparseDates, here for the AMOUNTS_OF_MONEY key.
            return this.map.get(CriterionMetadataKey.AMOUNTS_OF_MONEY).asAmountsOfMoney();
        } catch(NullPointerException e) {
            throw new LAiError("Missing ApiOption", "No amounts of money where extracted by the AI. Did you forget to add metadata to your ApiOptions?", LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);
        } catch(IllegalStateException e) {
            throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);
        }
    }

    public Collection<MetadataEntity<LegalReference>> getLegalReferences() throws LAiError {
        try {
            return this.map.get(CriterionMetadataKey.LEGAL_REFERENCES).asLegalReferences();
        } catch(NullPointerException e) {
            throw new LAiError("Missing ApiOption", "No legal references where extracted by the AI. Did you forget to add metadata to your ApiOptions?", LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);
        } catch(IllegalStateException e) {
            throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);
        }
    }

    public Collection<MetadataEntity<PeriodOfTime>> getPeriodsOfTime() throws LAiError {
        try {
            return this.map.get(CriterionMetadataKey.PERIODS_OF_TIME).asPeriodsOfTime();
        } catch(NullPointerException e) {
            throw new LAiError("Missing ApiOption", "No periods of time where extracted by the AI. Did you forget to add metadata to your ApiOptions?", LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);
        } catch(IllegalStateException e) {
            throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);
        }
    }

    public Collection<MetadataEntity<NamedEntity>> getNamedEntities() throws LAiError {
        try {
            return this.map.get(CriterionMetadataKey.NAMED_ENTITIES).asNamedEntities();
        } catch(NullPointerException e) {
            throw new LAiError("Missing ApiOption", "No named entities where extracted by the AI. Did you forget to add metadata to your ApiOptions?", LAiSdk.ERROR_API_MISSING_METADATA_OPTION, LAiStage.CLIENT_SIDE);
        } catch(IllegalStateException e) {
            throw new LAiError("Internal SDK Error", e.getMessage(), LAiSdk.ERROR_AI_ILLEGAL_STATE, LAiStage.LORLENIX_AI);
        }
    }


    /**
     * For a CriterionMetadataKey argument, Java overload resolution picks this method over
     * get(Object). Both return the same value, and null when the key is absent.
     */
    public LAiMetadata<?> get(CriterionMetadataKey criterionMetadataKey) {
        return this.map.get(criterionMetadataKey);
    }


    public boolean containsDates() {
        // Tests for a non-null value rather than using containsKey, so a key mapped to null counts
        // as absent, matching the cases in which the typed getters throw.
        return this.map.get(CriterionMetadataKey.DATES) != null;
    }

    public boolean containsPeriodsOfTime() {
        return this.map.get(CriterionMetadataKey.PERIODS_OF_TIME) != null;
    }

    public boolean containsNamedEntities() {
        return this.map.get(CriterionMetadataKey.NAMED_ENTITIES) != null;
    }

    public boolean containsAmountsOfMoney() {
        return this.map.get(CriterionMetadataKey.AMOUNTS_OF_MONEY) != null;
    }

    public boolean containsLegalReferences() {
        return this.map.get(CriterionMetadataKey.LEGAL_REFERENCES) != null;
    }


    @Override
    public int size() {
        return this.map.size();
    }

    @Override
    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public boolean containsKey(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return this.map.containsValue(value);
    }

    @Override
    public LAiMetadata<?> get(Object key) {
        return this.map.get(key);
    }

    @Override
    public LAiMetadata<?> put(CriterionMetadataKey key, LAiMetadata<?> value) {
        // LinkedHashMap accepts a null value here; getNamedEntities and the other typed getters
        // then report that key as a missing option.
        return this.map.put(key, value);
    }

    @Override
    public LAiMetadata<?> remove(Object key) {
        return this.map.remove(key);
    }

    @Override
    public void putAll(Map<? extends CriterionMetadataKey, ? extends LAiMetadata<?>> m) {
        this.map.putAll(m);
    }

    @Override
    public void clear() {
        this.map.clear();
    }

    @Override
    public Set<CriterionMetadataKey> keySet() {
        // keySet, values and entrySet are live views of the inner map, so removing through them
        // changes this object.
        return this.map.keySet();
    }

    @Override
    public Collection<LAiMetadata<?>> values() {
        return this.map.values();
    }

    @Override
    public Set<Entry<CriterionMetadataKey, LAiMetadata<?>>> entrySet() {
        return this.map.entrySet();
    }

    @Override
    public boolean equals(Object object) {
        // Comparison is delegated to the inner map's Map equality, so an instance equals any Map,
        // including another CriterionMetadata, that holds the same entries.
        return this.map.equals(object);
    }

    @Override
    public int hashCode() {
        return this.map.hashCode();
    }


    // Static

    public static Map<UUID, CriterionMetadata> deduplicate(Map<UUID, CriterionMetadata> metadata) {
        // The input map is only read. The result keeps its key order, with each value replaced by
        // a de-duplicated CriterionMetadata.
        Map<UUID, CriterionMetadata> result = new LinkedHashMap<>();
        for(Entry<UUID, CriterionMetadata> entry: metadata.entrySet()) {
            result.put(entry.getKey(), CriterionMetadata.deduplicate(entry.getValue()));
        }
        return result;
    }

    private static CriterionMetadata deduplicate(CriterionMetadata metadata) {
        CriterionMetadata result = new CriterionMetadata();
        for(Map.Entry<CriterionMetadataKey, LAiMetadata<?>> entry: metadata.entrySet()) {
            // removeDuplicates runs on a new LAiMetadata built from the entry, not on the value
            // stored in the input object.
            LAiMetadata<?> copy = new LAiMetadata<>(entry.getValue());
            copy.removeDuplicates();
            result.put(entry.getKey(), copy);
        }
        return result;
    }

}
