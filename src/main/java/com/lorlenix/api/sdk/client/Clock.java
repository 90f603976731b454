package com.lorlenix.api.sdk.client;

/**
 * Periodic tick source; the client uses it to send WebSocket heartbeats while connected.
 */
public interface Clock {

    /**
     * Register a listener that receives an event whenever the clock ticks
     */
    void register(Listener listener);

    /**
     * Start to tick
     */
    void start();

    /**
     * Stop ticking
     */
    void stop();

    /**
     * @see Clock#register(Listener)
     */
    interface Listener {
        void timeElapsed();
    }
}
