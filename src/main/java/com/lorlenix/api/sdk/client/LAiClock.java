/*
 * Callback contract: listeners are added with register, and the clock is controlled with start and
 * stop.
 */
package com.lorlenix.api.sdk.client;

public interface LAiClock {
    void register(LAiClockListener listener) throws NullPointerException;
    void start();
    void stop();
    interface LAiClockListener{
        void timeElapsed();
    }

}
