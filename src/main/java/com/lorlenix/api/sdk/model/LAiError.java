package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.UUID;

/**
 * A custom error model for detailed information of the error.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties({"cause", "backtrace", "detailMessage", "stackTrace", "depth", "suppressedExceptions"})
public class LAiError extends Exception {

    // Keep this value unchanged while previously serialized instances must stay readable.
    private static final long serialVersionUID = -4586647074110670998L;
    
    /**
     * The identifier of this error.
     */
    @JsonProperty("id")
    private final UUID id;
    
    /**
     * The name of the error.
     */
    @JsonProperty("name")
    private final String name;
    
    /**
     * The description of the error.
     */
    @JsonProperty("description")
    private final String description;
    
    /**
     * The (integer) error code of the error.
     */
    @JsonProperty("errorCode")
    private final int errorCode;
    
    /**
     * The stage where the error occurred.
     */
    @JsonProperty("source")
    private final LAiStage source;
    
    // Jackson creator. id may be null. A null name or description is logged and stored as "", and
    // a null source becomes UNKNOWN.
    @JsonCreator
    private LAiError(
            @JsonProperty("id") UUID id, //
            @JsonProperty("name") String name, //
            @JsonProperty("description") String description, //
            @JsonProperty("errorCode") int errorCode, //
            @JsonProperty("source") LAiStage source //
    ) {
        // The message is built from the raw arguments, so a null name appears as "null" here while
        // getName returns "".
        super(createExceptionMessage(id, name, description, errorCode, source));
        this.id = id;
        if(name == null) {
            LAiSdk.log("NAME IS NULL IN ApiError");
        }
        this.name = name == null ? "" : name;
        if(description == null) {
            LAiSdk.log("DESCRIPTION IS NULL IN ApiError");
        }
        this.description = description == null ? "" : description;
        this.errorCode = errorCode;
        this.source = source == null ? LAiStage.UNKNOWN : source;
    }
    
    public LAiError(String name, String description, int errorCode, LAiStage source) {
        // Errors created locally get a random id.
        this(UUID.randomUUID(), name, description, errorCode, source);
    }
    
    /**
     * Creates a formatted representation of an {@link LAiError} that can be used
     * by {@link #toString()}.
     * 
     * @return the formatted representation of the {@link LAiError}.
     */
    private static String createExceptionMessage(UUID id, String name, String description, int errorCode, LAiStage source) {
        // The error code is printed in hex: 255 gives "ff", and -1 gives "ffffffff".
        return "<" + LAiError.class.getSimpleName() + " id='" + id + //
                "' error_code='" + Integer.toHexString(errorCode) + //
                "' source='" + (source == null ? LAiStage.UNKNOWN : source) + "'>\n" + //
                "\t<name>" + name + "</name>\n" + //
                "\t<description>" + description + "</description>\n" + //
                "</" + LAiError.class.getSimpleName() + ">";
    }
    
    public UUID getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getDescription() {
        return description;
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    public LAiStage getSource() {
        return source;
    }
    
    /**
     * Creates a formatted representation of this {@link LAiError}.
     * 
     * @return the formatted representation of this {@link LAiError}.
     */
    @Override
    public String toString() {
        // Uses the normalized fields, so this can differ from getMessage when name or description
        // was null.
        return createExceptionMessage(id, name, description, errorCode, source);
    }
}
