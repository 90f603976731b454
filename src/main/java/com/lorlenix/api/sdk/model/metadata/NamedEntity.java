package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.TextSpan;

import java.util.Objects;

/**
 * <b>JAVA API Model Class</b> - NamedEntity with type, entity, and text span
 *
 */
public class NamedEntity {

    /**
     * Entity type field
     */
    @JsonProperty("type")
    private final NamedEntity.Type type;

    /**
     * Entity content field
     */
    @JsonProperty("entity")
    private String entity;

    /**
     * Entity text span field - Location of entity in plain text
     */
    @JsonProperty("textSpan")
    private TextSpan textSpan;

    /**
     * <b>Constructor</b> - Type and entity cannot be null.
     *
     * @param type {@link NamedEntity.Type} which can be one of the {@link NamedEntity.Type} values
     * @param entity {@link String} entity content
     * @param textSpan {@link TextSpan} span of entity
     * @throws NullPointerException if type or entity is null
     */
    public NamedEntity(
            @JsonProperty("type") final NamedEntity.Type type,
            @JsonProperty("entity") String entity,
            @JsonProperty("textSpan") final TextSpan textSpan)
            throws NullPointerException {
        super();
        this.type = Objects.requireNonNull(type, "type is null");
        this.entity = Objects.requireNonNull(entity, "entity is null");
        // textSpan may be null here, but trim then fails with a NullPointerException.
        this.textSpan = textSpan;
    }

    /**
     * <b>Method</b> - Getter method for {@link #type} field, which can be one of the {@link NamedEntity.Type} values.
     *
     * @return {@link #type} field
     */
    public NamedEntity.Type getType() {
        return type;
    }

    /**
     * <b>Method</b> - Getter method for {@link #entity} field
     *
     * @return {@link #entity} field content as {@link String}
     */
    public String getEntity() {
        return entity;
    }

    /**
     * <b>Method</b> - Getter method for {@link #textSpan} field
     *
     * @return {@link #textSpan} field
     */
    public TextSpan getTextSpan() {
        return textSpan;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hash and equality use type and entity only; textSpan is ignored. trim changes entity,
        // and with it the hash of an entity that is already stored in a hash-based collection.
        return Objects.hash(this.type, this.entity);
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof NamedEntity) {
            NamedEntity other = (NamedEntity) object;
            return this.type == other.type
                    && Objects.equals(this.entity, other.entity);
        }
        return false;
    }

    /**
     * <b>Method</b> - Generates String representation of this object
     *
     * @return {@link String} representation with type and entity
     */
    @Override
    public String toString() {
        return "NamedEntity[Type: '" + this.type + "', Value: '"
                + this.entity + "']";
    }

    /**
     * Type enum for entities
     *
     */
    public enum Type {
        LOCATION,
        ORGANIZATION,
        PERSON,
        MISC;

        /**
         * <b>Method</b> - Resolve {@link #name()} of {@link NamedEntity.Type} enum to object
         *
         * @param name of type
         * @return type object or null if not found
         */
        public static Type resolve(String name) {
            // The match ignores case. Null or unknown names return null rather than throwing as
            // valueOf does.
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * <b>Method</b> - Cuts the entity down to the given relative range and shifts the text span accordingly
     *
     * @param beginIndex begin index relative to the entity
     * @param endIndex end index relative to the entity
     */
    public void trim(int beginIndex, int endIndex) {

        // Indices are relative to the entity, and endIndex is exclusive as in substring. For
        // example, span 40–52 with trim(3, 8) gives span 43–48 and entity characters 3 to 7. The
        // new span is built from the old begin index first, and textSpan is replaced last, so a
        // substring index error leaves both fields unchanged.
        TextSpan newSpan = new TextSpan(this.textSpan.getBeginIndex() + beginIndex, this.textSpan.getBeginIndex() + endIndex);

        this.entity = this.entity.substring(beginIndex, endIndex);

        this.textSpan = newSpan;
    }

}
