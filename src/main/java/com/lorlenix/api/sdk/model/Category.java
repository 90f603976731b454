/*
 * Defines a closed set of three categories, each a constant with a fixed UUID and a display name,
 * and lets callers list them or look one up by id. equals and hashCode are not overridden, so
 * equality is object identity. A Category that Jackson builds from JSON is therefore a separate
 * object from the constant with the same id, and tryFindById maps an id back to the constant.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class Category {
    
    public static final Category SECURITY = new Category(UUID.fromString("0b6296fd-7f55-4e51-a52e-c765186206eb"), "Sicherheitsvorkehrungen");
    public static final Category FRAME = new Category(UUID.fromString("021e3c55-1361-4855-8b5f-9030b04e14f9"), "Vertragsrahmen");
    public static final Category CANCELLATION_AND_LIABILITY = new Category(UUID.fromString("2d551e80-435e-46e2-8265-e0e7a7b85f0d"), "Vertragsaufl\u00f6sung");

    @JsonProperty("id")
    private final UUID id;
    
    @JsonProperty("name")
    private final String name;
    
    @JsonCreator
    private Category(
            @JsonProperty("id") UUID id, //
            @JsonProperty("name") String name //
    ) {
        this.id = Objects.requireNonNull(id, "id field is null");
        this.name = Objects.requireNonNull(name, "name field is null");
    }
    
    /**
     * Builds a new array on each call, so a caller that changes it does not affect later calls or
     * lookups.
     */
    public static Category[] values() {
        return new Category[] {SECURITY,
                FRAME,
                CANCELLATION_AND_LIABILITY};
    }
    
    public static Set<Category> set() {
        return new HashSet<>(Arrays.asList(values()));
    }

    /**
     * Scans the three constants in order and compares UUIDs with equals; a null id matches none
     * and ends in NoSuchElementException.
     */
    public static Category tryFindById(UUID id) throws NoSuchElementException {
        for(Category category : values()) {
            if(category.getId().equals(id)) {
                return category;
            }
        }
        throw new NoSuchElementException("No category with id '" + id + "' found.");
    }
    
    public UUID getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }

}
