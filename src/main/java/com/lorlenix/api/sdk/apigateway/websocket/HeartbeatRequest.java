/*
 * Builds the keep-alive websocket request with the fixed action "heartbeat". Both Jackson and
 * Spring Data can build instances through the private constructor.
 */
package com.lorlenix.api.sdk.apigateway.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Request the heartbeat to keep the websocket connection alive.
 *
 */
public class HeartbeatRequest extends WebsocketRequest<String> {

    public static final String ACTION = "heartbeat";

    @JsonCreator
    @PersistenceConstructor
    private HeartbeatRequest(@JsonProperty("action") String action,
                             @JsonProperty("payload") String payload) throws IllegalArgumentException {
        // The raw action goes to the superclass first, so a null action fails there with
        // NullPointerException. Any other action that differs from ACTION fails below with
        // IllegalArgumentException.
        super(action, payload);
        if (!Objects.equals(action, ACTION)) {
            throw new IllegalArgumentException("action parameter '" + action + "' is not equal to '" + ACTION + "'.");
        }
    }

    public HeartbeatRequest() {
        // Delegating to the checked constructor means the no-argument form passes the same
        // validation, with a null payload.
        this(ACTION, null);
    }
}
