package com.lorlenix.api.sdk.model.metadata;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.lorlenix.api.sdk.model.TextSpan;
import com.lorlenix.api.sdk.model.ocr.geom.BoundingBox;
import com.lorlenix.api.sdk.model.ocr.geom.GData;
import com.lorlenix.api.sdk.model.ocr.geom.PageSpan;

import java.io.IOException;
import java.util.Objects;

import org.springframework.boot.jackson.JsonComponent;
import org.springframework.data.annotation.PersistenceConstructor;

/**
 * <b>JAVA API Model Class</b> - MetadataEntity with Type, Span, Optional GeomData, Data (any), and optional Offset
 * To deserialize to this class an own deserializer is used to ensure type correctness.
 *
 * @param <T> type of data value field
 */
@JsonComponent
@JsonDeserialize(using = MetadataEntity.MetadataEntityDeserializer.class)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetadataEntity<T> {

    /**
     * Data of any type field
     * MetadataEntity is type generic, because T it can be any concrete class
     */
    @JsonProperty("data")
    private final T data;

    /**
     * Type of metadata-data type
     */
    @JsonProperty("type")
    private final Type type;

    /**
     * Relative text span field
     */
    @JsonProperty("span")
    private final TextSpan span;

    /**
     * Geom field with bounding box
     */
    @JsonProperty("geom")
    private final GData geom;


    /**
     * Absolute text span offset
     */
    @JsonProperty("offset")
    private final int offset;

    /**
     * <b>Constructor</b> - Builds MetadataEntity with Type, Span, optional Geomdata, and Data (any)
     *
     * @param type {@link MetadataEntity.Type} of MetadataEntity
     * @param span {@link TextSpan} with begin and end of entity
     * @param data {@link T} field with any value of Entity
     * @param geom may be null {@link GData} with optional page and position of TextSpan
     * @param offset may be null (treated as zero), offset added to the relative span; must not be negative
     */
    @JsonCreator
    @PersistenceConstructor
    public MetadataEntity(
            @JsonProperty("data") Object data,
            @JsonProperty("type") Type type,
            @JsonProperty("span") TextSpan span,
            @JsonProperty("geom") GData geom,
            @JsonProperty("offset") Integer offset) throws NullPointerException, IllegalArgumentException {
        super();
        this.type = Objects.requireNonNull(type, "type parameter is null");
        this.span = Objects.requireNonNull(span, "span parameter is null");
        this.geom = geom;

        // A null offset becomes 0, so an omitted offset leaves the span unshifted; zero is allowed
        // and only negative values are rejected.
        this.offset = offset == null ? 0 : offset.intValue();
        if (this.offset < 0) {
            throw new IllegalArgumentException("Offset has to be greater than or equal to zero.");
        }
        // Null data is rejected here, so ensureType, equals, hashCode and toString never see a
        // null data field.
        Objects.requireNonNull(data,
                "data parameter is null");
        this.data = ensureType(data);
    }

    /**
     * <b>Method</b> - Ensures that type of data parameter fits to type field
     *
     * @param data type any
     * @return casted type
     * @throws IllegalArgumentException if data cannot be converted to the type class
     */
    @SuppressWarnings("unchecked")
    private T ensureType(Object data) {

        // Data that already is an instance of the type's class is returned as is, without going
        // through a mapper.
        if (!this.type.typeClass.isInstance(data)) {
            // A String is first read as JSON text for the target class. If that fails, the
            // original string stays in data and gets a second chance as a plain value in
            // convertValue below.
            if (data instanceof String) {
                try {
                    ObjectMapper mapper = new ObjectMapper();

                    data = mapper.readValue((String) data, this.type.typeClass);
                } catch (Throwable ignored) {
                        //ignore exception for conversion, will be thrown later
                    }
            }

            // This runs on whatever data holds now, either the parsed object or the original
            // value.
            try {
                ObjectMapper mapper = new ObjectMapper();
                data = mapper.convertValue(data, this.type.typeClass);
            } catch (Throwable t) {
                // Any failure, including an Error, becomes an IllegalArgumentException that names
                // the expected and actual simple class names; the cause is not attached.
                throw new IllegalArgumentException(
                        "Passed data argument has to be type of '" + this.type.typeClass.getSimpleName() + "' but is '"
                                + data.getClass().getSimpleName() + "'");
            }
        }
        return (T) data;
    }

    /**
     * <b>Method</b> - Getter method for {@link #type} field
     *
     * @return {@link #type} field {@link MetadataEntity.Type}
     */
    public Type getType() {
        return type;
    }

    /**
     * <b>Method</b> - Getter method for {@link #span} field
     * and applies relative offset
     * @return {@link #span} field {@link TextSpan} shifted by {@link #offset}
     */
    public TextSpan getTextSpan() {
        // The offset is applied on every call; the stored span stays relative, and
        // getRelativeTextSpan returns it unshifted.
        return span.offset(offset);
    }

    /**
     * <b>Method</b> - Getter method for {@link #geom} field
     *
     * @return {@link #geom} field {@link BoundingBox}
     */
    public BoundingBox getBoundingBox() {
        return this.geom == null ? null : this.geom.getBoundingBox();
    }

    /**
     * <b>Method</b> - Tells if this Entity has a bounding box
     *
     * @return true if bounding box is stored within this entity
     */
    public boolean hasBoundingBox() {
        // This and hasPageInfo test only geom for null, so both always give the same answer.
        return this.geom != null;
    }

    /**
     * <b>Method</b> - Getter method for {@link #geom} field
     *
     * @return {@link #geom} field {@link PageSpan}
     */
    public PageSpan getPages() {
        return this.geom == null ? null : this.geom.getPages();
    }

    /**
     * <b>Method</b> - Tells if this Entity has a full span
     *
     * @return true if page {@link PageSpan} is stored within this entity
     */
    public boolean hasPageInfo() {
        return this.geom != null;
    }

    /**
     * <b>Method</b> - Getter method for {@link #span} field without offset applied
     *
     * @return relative {@link TextSpan}
     */
    public TextSpan getRelativeTextSpan() {
        return span;
    }

    /**
     * <b>Method</b> - Getter method for {@link #data} field
     *
     * @return {@link #data} field {@link T}
     */
    public T getData() {
        return data;
    }

    @Override
    public int hashCode() {
        // Equality and hash use only data; type, span, geom and offset are ignored. Two entities
        // at different positions with equal data are therefore equal and hash alike.
        return this.data.hashCode();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object object) {
        if (object instanceof MetadataEntity<?>) {
            MetadataEntity<T> other = (MetadataEntity<T>) object;
            return Objects.equals(this.data, other.data);
        }
        return Objects.equals(this.data, object);
    }

    @Override
    public String toString() {
        // This relies on the constructor's non-null check for data.
        return this.data.toString();
    }

    /**
     * Type enum
     * <p>
     * Maps each metadata type to the model class of its data field
     *
     */
    @JsonDeserialize(using = TypeDeserializer.class)
    public enum Type {
        /**
         * Each constant's class drives conversion in ensureType and in MetadataEntityDeserializer.
         * TypeDeserializer keeps one plural alias per constant, which must be kept in step when a
         * constant is added or renamed.
         */
        AMOUNT_OF_MONEY(AmountOfMoney.class),
        CONTRACT_TYPE(ContractType.class),
        DATE(SparseDate.class),
        EMAIL(Email.class),
        LEGAL_REFERENCE(LegalReference.class),
        PERIOD_OF_TIME(PeriodOfTime.class),
        PHONE_NUMBER(PhoneNumber.class),
        NAMED_ENTITY(NamedEntity.class),
        WEB_LINK(WebLink.class),
        INCOTERM(InCoTerm.class),

        JURISDICTION(Jurisdiction.class);

        /**
         * <b>Constructor</b> - Build enum class entry to its type class
         * @param typeClass matching class to type enum
         */
        private Type(Class<?> typeClass) {
            this.typeClass = typeClass;
        }

        /**
         * <b>Method</b> - Returns the class object of this enum element
         *
         * @return class of enumentry element
         */
        public Class<?> getTypeClass() {
            return this.typeClass;
        }

        /**
         * private field with type class
         * is a definition type that is used to parse the data field of the metadata object
         *
         */
        private final Class<?> typeClass;
    }

    @JsonComponent
    public static class TypeDeserializer extends StdDeserializer<MetadataEntity.Type> {

        private static final long serialVersionUID = 5754433783000439455L;


        protected TypeDeserializer() {
            super(Type.class);
        }

        protected TypeDeserializer(Class<?> vc) {
            super(vc);
        }

        protected TypeDeserializer(JavaType valueType) {
            super(valueType);
        }

        protected TypeDeserializer(StdDeserializer<?> src) {
            super(src);
        }

        /**
         * Method that can be called to ask implementation to deserialize
         * JSON content into the value type this serializer handles.
         * Returned instance is to be constructed by method itself.
         * <p>
         * Pre-condition for this method is that the parser points to the
         * first event that is part of value to deserializer (and which
         * is never JSON 'null' literal, more on this below): for simple
         * types it may be the only value; and for structured types the
         * Object start marker or a FIELD_NAME.
         *
         * @param p    Parser used for reading JSON content
         * @param ctxt Context that can be used to access information about
         *             this deserialization activity.
         * @return Deserialized value
         */
        @Override
        public MetadataEntity.Type deserialize(JsonParser p, DeserializationContext ctxt)
                throws IOException, JsonProcessingException {
            // The first pass compares constant names ignoring case, so "date" and "Date" both give
            // DATE.
            String name = p.getValueAsString();

            // Try to match enum value name
            for (Type e : Type.values()) {
                if (e.name().equalsIgnoreCase(name)) {
                    return e;
                }
            }

            // Reached only when no constant name matched. Plural spellings, ignoring case, map to
            // their singular constant, and anything else throws IllegalArgumentException.
            switch (name.toUpperCase()) {
                // Map plural enum names to their singular enum values
                case "AMOUNTS_OF_MONEY":
                    return Type.AMOUNT_OF_MONEY;
                case "CONTRACT_TYPES":
                    return Type.CONTRACT_TYPE;
                case "DATES":
                    return Type.DATE;
                case "EMAILS":
                    return Type.EMAIL;
                case "LEGAL_REFERENCES":
                    return Type.LEGAL_REFERENCE;
                case "PERIODS_OF_TIME":
                    return Type.PERIOD_OF_TIME;
                case "PHONE_NUMBERS":
                    return Type.PHONE_NUMBER;
                case "NAMED_ENTITIES":
                    return Type.NAMED_ENTITY;
                case "WEB_LINKS":
                    return Type.WEB_LINK;
                case "INCOTERMS":
                    return Type.INCOTERM;
                case "JURISDICTIONS":
                    return Type.JURISDICTION;
                default:
                    throw new IllegalArgumentException("No enum value for '" + name + "' found");
            }
        }


    }

    /**
     * Class {@link MetadataEntityDeserializer}
     *
     */
    @JsonComponent
    public static class MetadataEntityDeserializer extends StdDeserializer<MetadataEntity<?>> {

        private static final long serialVersionUID = 4667362884814091707L;

        /**
         * Constructor of class {@link MetadataEntityDeserializer}.
         */
        public MetadataEntityDeserializer() {
            // A raw class literal is passed because a parameterized class literal cannot be
            // written in Java.
            super(MetadataEntity.class);
        }

        @SuppressWarnings("serial")
        @Override
        public MetadataEntity<?> deserialize(JsonParser p,
                DeserializationContext ctxt)
                throws IOException, JsonProcessingException {

            // Extract JacksonNode which is serialized JSON-Java object
            JsonNode node = p.getCodec().readTree(p);

            // Define lenient object mapper with enabled indent output for easy readability
            ObjectMapper mapper = new ObjectMapper()
                    .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                    .configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false)
                    .configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, false)
                    .configure(DeserializationFeature.FAIL_ON_NULL_CREATOR_PROPERTIES, false)
                    .configure(DeserializationFeature.FAIL_ON_MISSING_EXTERNAL_TYPE_ID_PROPERTY, false)
                    .configure(DeserializationFeature.FAIL_ON_INVALID_SUBTYPE, false)
                    .configure(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES, false)
                    .configure(DeserializationFeature.FAIL_ON_NUMBERS_FOR_ENUMS, false)
                    .configure(DeserializationFeature.FAIL_ON_READING_DUP_TREE_KEY, false)
                    .configure(DeserializationFeature.FAIL_ON_TRAILING_TOKENS, false)
                    .configure(DeserializationFeature.FAIL_ON_UNRESOLVED_OBJECT_IDS, false)
                    .configure(SerializationFeature.INDENT_OUTPUT, true)
                    .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
                    .configure(SerializationFeature.FAIL_ON_UNWRAPPED_TYPE_IDENTIFIERS, false)
                    .configure(SerializationFeature.FAIL_ON_SELF_REFERENCES, false);

            // type, span and data must be present, while offset and geom may be absent. A key
            // present with a JSON null value still passes these checks.
            if (!node.has("type")) {
                throw new IOException("Missing argument 'type'");
            }
            if (!node.has("span")) {
                throw new IOException("Missing argument 'span'");
            }
            if (!node.has("data")) {
                throw new IOException("Missing argument 'data'");
            }

            // Read values from JsonNode
            Type type = mapper.treeToValue(node.get("type"), Type.class);

            // The type above is resolved by TypeDeserializer, so case-insensitive and plural
            // forms are accepted. span and geom are written back to text and read again through
            // the lenient mapper.
            TextSpan span = mapper.readValue(String.valueOf(node.get("span")), TextSpan.class);

            // A missing geom gives String.valueOf(null), which is "null", and the mapper reads
            // that as null, so geom stays optional; an explicit JSON null behaves the same way.
            GData geom = mapper.readValue(String.valueOf(node.get("geom")), GData.class);

            // Use enum type class to deserialize data field
            Object data = mapper.readValue(node.get("data").toString(), type.getTypeClass());

            //get offset or set it to zero, if not found
            int offset = node.has("offset") ? node.get("offset").asInt() : 0;

            // Construct object
            return new MetadataEntity<Object>(data, type, span, geom, offset);
        }
    }
}
