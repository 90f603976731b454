package com.lorlenix.api.sdk.apigateway.websocket;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.LAiSdk;

import java.util.Objects;

/**
 * Update message received over the websocket.
 *
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LAiUpdateMessage<T> {

    /**
     * Jackson reads and writes fields directly because getters are hidden. JSON names therefore
     * follow the field names, so it is messageType even though the getter is getType.
     */
    private final LAiUpdateMessageType messageType;

    private final String description;

    private final T messageObject;

    /**
     * Constructor.
     *
     * @param messageType the type of this
     * @param description the description of this message.
     * @param messageObject an object attached to this message.
     * @throws NullPointerException if messageType is null
     */
    @JsonCreator
    public LAiUpdateMessage(@JsonProperty("messageType") LAiUpdateMessageType messageType,
                            @JsonProperty("description") String description,
                            @JsonProperty("messageObject") T messageObject) throws NullPointerException {
        this.messageType = Objects.requireNonNull(messageType, "messageType is null");

        this.description = description;

        this.messageObject = messageObject;

        // A null message object is accepted but logged as a warning, so callers of
        // getMessageObject must handle null.
        if (messageObject == null) {
            LAiSdk.warning("Message Object is null");
        }
    }

    /**
     * Constructor.
     *
     * This constructor uses the default description corresponding to the messageType attribute.
     *
     * @param messageType the name of this
     * @param messageObject an object attached to this message.
     * @throws NullPointerException if messageType is null
     */
    public LAiUpdateMessage(@JsonProperty("messageType") LAiUpdateMessageType messageType,
                            @JsonProperty("messageObject") T messageObject) throws NullPointerException {
        // messageType is dereferenced before the delegated null check. A null type therefore
        // throws a plain NullPointerException without the "messageType is null" message.
        this(messageType, messageType.getDefaultDescription(), messageObject);
    }

    /**
     * Get the type of this message.
     *
     * @return the type of this message as an enum.
     */
    public LAiUpdateMessageType getType() {
        return this.messageType;
    }

    /**
     * Get the description of this message.
     *
     * @return the description without any modifications.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Get the default description of this message.
     *
     * This might not be the same as the `getDescription` method if an alternative description is passed in constructors.
     *
     * @return the default description.
     */
    public String getDefaultDescription() {
        // Derived from the type on each call and independent of the stored description, which may
        // be null when the JSON has none.
        return this.messageType.getDefaultDescription();
    }

    /**
     * Get the message Object (mostly representing an update on an object).
     *
     * @return the message object.
     */
    public T getMessageObject() {
        return this.messageObject;
    }

    @Override
    public String toString() {
        // Multi-line, XML-like text for logging. A missing description or object prints as "null".
        return "<" + this.getClass().getSimpleName() + " type='" + this.messageType + "'>\n" +
                "\t<description>" + description + "</description>\n" +
                "\t<object>" + this.messageObject + "</object>\n" +
                "</" + this.getClass().getSimpleName() + ">";
    }
}
