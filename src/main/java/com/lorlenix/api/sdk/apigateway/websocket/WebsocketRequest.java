/*
 * Base for outgoing websocket requests. Getter and setter detection is off, so Jackson writes
 * exactly the two annotated fields, giving JSON of the form {"action": ..., "payload": ...}.
 */
package com.lorlenix.api.sdk.apigateway.websocket;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
abstract class WebsocketRequest<T> {

    @JsonProperty(value = "action")
    private final String action;

    @JsonProperty(value = "payload")
    private final T payload;

    @JsonCreator
    public WebsocketRequest(@JsonProperty(value = "action") String action,
                            @JsonProperty(value = "payload") T payload) throws NullPointerException {

        // Every request needs an action, so a null one fails here with NullPointerException. A
        // null payload is stored as is and, under Jackson's default inclusion, is written as JSON
        // null.
        this.action = Objects.requireNonNull(action, "action parameter is null");

        this.payload = payload;

    }
}
