/*
 * Wraps a payload of any type with an UpdateMessageType and a text description, immutable once
 * built. Jackson uses the three-argument constructor, which takes each value as given, while the
 * two-argument one fills description from the type's default text. getType returns the enum
 * itself; the older getMessageType returns its string key.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class represents a notifiable change to an entity or shared data.
 *
 * @param <T> Type of the message object.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, isGetterVisibility = Visibility.NONE, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
@Deprecated
public class UpdateMessage<T> {

    private final UpdateMessageType messageType;
    private final String description;
    private final T messageObject;

    @JsonCreator
    public UpdateMessage(@JsonProperty("messageType") UpdateMessageType messageType,
                         @JsonProperty("description") String description,
                         @JsonProperty("messageObject") T messageObject) {
        this.messageType = messageType;
        this.description = description;
        this.messageObject = messageObject;
    }

    /**
     * update must not be null, since its default description is read here.
     */
    public UpdateMessage(UpdateMessageType update, T messageObject) {
        this.messageType = update;
        this.description = update.getDefaultDescription();
        this.messageObject = messageObject;
    }

    /**
     * @deprecated Use {@link #getType()} instead.
     */
    @Deprecated
    public String getMessageType() {
        // getMessageType and getDefaultDescription dereference messageType, so they throw
        // NullPointerException when the JSON constructor received no type.
        return messageType.getMessageType();
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultDescription() {
        return messageType.getDefaultDescription();
    }

    public T getMessageObject() {
        return messageObject;
    }

    @Override
    public String toString() {
        // Renders an XML-like block such as <UpdateMessage type='USER_CREATED'> with description
        // and object lines; the type prints as the enum constant's name, and null values print as
        // "null".
        return "<" + this.getClass().getSimpleName() + " type='" + messageType + "'>" + "\n" +
                "\t<description>" + description + "</description>\n" +
                "\t<object>" + messageObject + "</object>\n" +
                "</" + this.getClass().getSimpleName() + ">";
    }

    public UpdateMessageType getType() {
        return messageType;
    }

}
