package com.lorlenix.api.sdk.apigateway.websocket;

/**
 * Enumeration of different connection states of the websocket.
 *
 */
public enum WebsocketConnectionState {
    /**
     * CONNECTING and DISCONNECTING are transitional states between the two stable ones.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    DISCONNECTING
}
