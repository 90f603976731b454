/*
 * Runs a periodic heartbeat. start schedules tick on one daemon thread at a fixed rate, with a
 * first delay of one full period, and stop cancels it. tick calls each registered listener in
 * turn. The copy-on-write list lets register run during a tick, and a listener added mid-tick is
 * seen from the next tick on.
 */
package com.lorlenix.api.sdk.client;

import com.lorlenix.api.sdk.model.LAiSdk;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Calls every registered listener once per period between start and stop. A listener that throws
 * is logged and keeps ticking.
 */
public class WebsocketConnectionClock implements LAiClock {

    private final long period;
    private final TimeUnit unit;
    private final List<LAiClockListener> listeners = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "lai-heartbeat");
        // As a daemon, the heartbeat thread does not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Non-null exactly while a schedule is active, and read and written only under the clock's
     * lock.
     */
    private ScheduledFuture<?> ticking;

    public WebsocketConnectionClock(long period, TimeUnit unit) {
        this.period = period;
        this.unit = Objects.requireNonNull(unit, "unit is null");
    }

    @Override
    public void register(LAiClockListener listener) throws NullPointerException {
        listeners.add(Objects.requireNonNull(listener, "listener is null"));
    }

    /**
     * A start while ticking changes nothing.
     */
    @Override
    public synchronized void start() {
        if (ticking == null)
            ticking = scheduler.scheduleAtFixedRate(this::tick, period, period, unit);
    }

    @Override
    public synchronized void stop() {
        if (ticking != null) {
            // cancel(false) lets a tick in progress finish, and a later start schedules afresh on
            // the same executor.
            ticking.cancel(false);
            ticking = null;
        }
    }

    private void tick() {
        for (LAiClockListener listener : listeners) {
            try {
                listener.timeElapsed();
            } catch (Throwable e) {
                LAiSdk.warning("Clock listener failed", e);
            }
        }
    }
}
