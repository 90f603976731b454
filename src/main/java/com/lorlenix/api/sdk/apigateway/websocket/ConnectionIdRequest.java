/*
 * Builds the websocket request that asks the server for the connection id. Its action is always
 * "connectionId", and the public constructor sends no payload.
 */
package com.lorlenix.api.sdk.apigateway.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Used by the client to request the connection id.
 *
 * @see LAiUpdateMessageType#DELIVER_CONNECTION_ID
 */
public class ConnectionIdRequest extends WebsocketRequest<String> {

    public static final String ACTION = "connectionId";

    /**
     * Jackson builds instances through this constructor. The superclass always gets ACTION, so a
     * JSON action that is missing (null) or different is rejected by the check below with
     * IllegalArgumentException, not by the superclass.
     */
    @JsonCreator
    private ConnectionIdRequest(@JsonProperty("action") String action,
                                @JsonProperty("payload") String payload) throws NullPointerException, IllegalArgumentException {
        super(ACTION, payload);
        if (!Objects.equals(action, ACTION)) {
            throw new IllegalArgumentException("action parameter '" + action + "' is not equal to '" + ACTION + "'.");
        }
    }

    public ConnectionIdRequest() {
        super(ACTION, null);
    }
}
