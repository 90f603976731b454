/*
 * Holds the result of analysing one criterion: its id, the clauses found and per-key metadata,
 * bound by Jackson from fields only and also built by Spring Data through the private constructor.
 * Both constructors require a criterion id and copy the clause list and metadata map into new
 * mutable containers, and treat null as empty. The private creator accepts metadata keys of any
 * type and passes them through secureParse, which keeps only keys it can turn into
 * CriterionMetadataKey values. The getters return unmodifiable copies, so the stored collections
 * cannot be changed from outside.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.metadata.CriterionMetadataKey;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.annotation.PersistenceConstructor;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public final class AnalysisResults {
    
    @JsonProperty("criterionId")
    private final UUID criterionId;
    
    @JsonProperty("clauses")
    private final List<SparseClause> clauses;
    
    @JsonProperty("metadata")
    private final Map<CriterionMetadataKey, LAiMetadata<?>> metadata;
    
    /**
     * Public constructor for callers that already have typed keys; its metadata map is copied as
     * is, with no key conversion.
     */
    public AnalysisResults(
            @JsonProperty("criterionId") UUID criterionId, //
            @JsonProperty("clauses") List<SparseClause> clauses, //
            @JsonProperty("metadata") Map<CriterionMetadataKey, LAiMetadata<?>> metadata //
    ) throws NullPointerException {
        this.criterionId = Objects.requireNonNull(criterionId, "criterionId is null");
        this.clauses = new ArrayList<>(clauses == null ? List.of() : clauses);
        this.metadata = new LinkedHashMap<>(metadata == null ? Map.of() : metadata);
    }
    
    /**
     * The parameters come in the order clauses, criterionId, metadata, not the public
     * constructor's order, because both metadata types erase to Map, and the same order would give
     * the two constructors the same erased signature.
     */
    @PersistenceConstructor
    @JsonCreator
    private AnalysisResults(
            @JsonProperty("clauses") List<SparseClause> clauses, //
            @JsonProperty("criterionId") UUID criterionId, //
            @JsonProperty("metadata") Map<?, LAiMetadata<?>> metadata //
    ) throws NullPointerException {
        this.criterionId = Objects.requireNonNull(criterionId, "criterionId is null");
        this.clauses = new ArrayList<>(clauses == null ? List.of() : clauses);
        this.metadata = new LinkedHashMap<>(metadata == null ? Map.of() : secureParse(metadata));
    }

    /**
     * Rebuilds the map in the input's iteration order. Keys that are already CriterionMetadataKey
     * are kept, and String keys are resolved by constant name. A string key "X" that names no
     * constant makes valueOf throw, so a warning is logged and the entry is left out. Keys of any
     * other type are logged and left out as well. Values are never inspected.
     */
    private Map<CriterionMetadataKey, LAiMetadata<?>> secureParse(Map<?, LAiMetadata<?>> metadata) {
        Map<CriterionMetadataKey, LAiMetadata<?>> result = new LinkedHashMap<>();
        for(Map.Entry<?, LAiMetadata<?>> entry : metadata.entrySet()) {
            if(entry.getKey() instanceof CriterionMetadataKey) {
                result.put((CriterionMetadataKey) entry.getKey(), entry.getValue());
            } else if(entry.getKey() instanceof String) {
                try {
                    result.put(CriterionMetadataKey.valueOf((String) entry.getKey()), entry.getValue());
                } catch(IllegalArgumentException e) {
                    LAiSdk.warning("Cannot parse '" + entry.getKey() + "' to " + CriterionMetadataKey.class.getSimpleName()
                            + ". This warning usually occurs, when using an outdated SDK version. Please make sure you are using the latest version.");
                }
            } else {
                LAiSdk.warning("Cannot parse Object of class '" + entry.getKey().getClass()
                        + "' to " + CriterionMetadataKey.class.getSimpleName()
                        + ". This warning usually occurs, when using an outdated SDK version. Please ensure you are using the latest version.");
            }
        }
        return result;
    }
    
    public UUID getCriterionId() {
        return criterionId;
    }
    
    public List<SparseClause> getClauses() {
        // Returns an unmodifiable copy, so changes the caller makes never reach this object.
        return clauses == null ? List.of() : List.copyOf(clauses);
    }
    
    public LAiMetadata<?> getMetadata(CriterionMetadataKey key) throws NullPointerException {
        return Objects.requireNonNull(metadata, "Metadata is not set. Did you enable ApiOption.METADATA in your ApiRequest?")//
                .get(Objects.requireNonNull(key, "key parameter is null"));
    }
    
    /**
     * A snapshot of the keys present; it is an empty set when no metadata was supplied, because
     * the constructors store an empty map for null.
     */
    public Set<CriterionMetadataKey> availableMetadataKeys() throws NullPointerException {
        return Set.copyOf(Objects.requireNonNull(metadata, "Metadata is not set. Did you enable ApiOption.METADATA in your ApiRequest?")//
                .keySet());
    }
    
    public Map<CriterionMetadataKey, LAiMetadata<?>> getMetadata() {
        return Map.copyOf(metadata);
    }
}
