/*
 * Checks WebsocketConnectionClock with a 20 ms period. Listeners run only between start and stop,
 * a throwing listener neither stops the clock nor the other listener, a second start adds no
 * second ticker, and the clock can start again after stop.
 */
package com.lorlenix.api.sdk.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class WebsocketConnectionClockTest {

    @Test
    void ticksOnlyWhileStarted() throws Exception {
        AtomicInteger ticks = new AtomicInteger();
        WebsocketConnectionClock clock = new WebsocketConnectionClock(20, TimeUnit.MILLISECONDS);
        clock.register(() -> {
            throw new IllegalStateException("a failing listener");
        });
        clock.register(ticks::incrementAndGet);

        long begin = System.nanoTime();
        clock.start();
        clock.start();
        Thread.sleep(200);
        clock.stop();
        // Counts elapsed whole periods; for example 210 ms gives 10. The bound of one tick per
        // period plus one would be exceeded if the second start had doubled the rate.
        long periods = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - begin) / 20;
        Thread.sleep(50); // a tick under way when stopped still ends
        int started = ticks.get();
        assertTrue(started >= 3 && started <= periods + 1, "ticks: " + started + " in " + periods + " periods");

        Thread.sleep(100);
        assertEquals(started, ticks.get());

        clock.start();
        Thread.sleep(100);
        clock.stop();
        assertTrue(ticks.get() > started);
    }
}
