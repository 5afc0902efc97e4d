package com.dalladex.echomirrormagic;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertFalse;

// the screens' orientation timers, found by the name java.util.Timer gives its threads: Timer-N
final class TimerThreads {
    /**
     * Take this before the screen starts, so the timers it adds can be told apart.
     */
    static Set<Thread> running() {
        Set<Thread> threads = new HashSet<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                threads.add(thread);
            }
        }
        return threads;
    }

    // each timer thread that was not running before has to end
    static void assertEndedSince(Set<Thread> before) throws InterruptedException {
        for (Thread thread : running()) {
            if (!before.contains(thread)) {
                // Each new timer gets up to two seconds to end before the test fails.
                thread.join(2000);
                assertFalse(thread.getName() + " still runs", thread.isAlive());
            }
        }
    }
}
