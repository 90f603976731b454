package com.lorlenix.api.sdk.apigateway.websocket;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents object deliverable via WebSocket to be parsed into a message.
 *
 * @param <T> type of the message object
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
public class UpdateMessage<T> {

  /**
   * Fields are the only JSON source; getters are hidden, so getType and getDefaultDescription add
   * no extra properties.
   */
  private final UpdateMessageType messageType;
  private final String            description;
  private final T                 messageObject;

  /**
   * Constructor used by the Jackson mapper.
   */
  @JsonCreator
  public UpdateMessage(@JsonProperty("messageType") UpdateMessageType messageType,
                       @JsonProperty("description") String description,
                       @JsonProperty("messageObject") T messageObject) {
    // Any argument may be null when its JSON property is absent.
    this.messageType = messageType;
    this.description = description;
    this.messageObject = messageObject;
  }

  /**
   * Constructor using the default description for the messageType.
   */
  public UpdateMessage(UpdateMessageType update, T messageObject) {
    // update must not be null: its default description is read here.
    this.messageType = update;
    this.description = update.getDefaultDescription();
    this.messageObject = messageObject;
  }

  /**
   * @return type of update as string
   * @see #getType()
   */
  @Deprecated
  public String getMessageType() {
    // Throws NullPointerException when the message was parsed without a messageType.
    return messageType.getMessageType();
  }

  /**
   * @return description of changes as string
   */
  public String getDescription() {
    return description;
  }

  public String getDefaultDescription() {
    return messageType.getDefaultDescription();
  }

  /**
   * @return object to be parsed into message to user
   */
  public T getMessageObject() {
    return messageObject;
  }

  @Override
  public String toString() {
    // Values are inserted as they are, with no escaping of the markup characters.
    return "<" + getClass().getSimpleName() + " type='" + messageType + "'>\n"
           + "\t<description>" + description + "</description>\n"
           + "\t<object>" + messageObject + "</object>\n"
           + "</" + getClass().getSimpleName() + ">";
  }

  /**
   * @return type of message
   */
  public UpdateMessageType getType() {
    return messageType;
  }
}
