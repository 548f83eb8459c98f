package com.i360.calls.application;

import java.util.ArrayList;
import java.util.List;

/**
 * Counts requests still running: enter() before one starts, leave() when it ends. A runnable given
 * to notify runs at once when none are running, otherwise on the thread of the leave() that
 * brings the count to zero.
 */
public class DispatchGroup {

    public volatile int count = 0;
    private final List<Runnable> waiting = new ArrayList<>();

    public synchronized void enter() {
        count++;
    }

    /**
     * Never goes below zero, so a leave without an enter does nothing but run waiting runnables.
     */
    public void leave() {
        List<Runnable> ready;
        synchronized (this) {
            if (count > 0) {
                count--;
            }
            if (count > 0 || waiting.isEmpty()) {
                return;
            }
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : ready) {
            r.run();
        }
    }

    public void notify(Runnable r) {
        synchronized (this) {
            if (count > 0) {
                waiting.add(r);
                return;
            }
        }
        r.run();
    }
}
