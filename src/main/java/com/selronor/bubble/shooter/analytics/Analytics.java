/*
 * Holds one static Tracker for the whole program and falls back to a do-nothing tracker while none
 * is set, so callers can use getTracker() without null checks. The fallback's events return
 * themselves from every setter and drop send(), and its queries answer at once with failure.
 */
package com.selronor.bubble.shooter.analytics;

public final class Analytics {

    private static Tracker tracker = null;

    /**
     * Shared by every newEvent() call of the fallback; it keeps no state, so one instance serves
     * all callers.
     */
    private static final Event noopEvent = new NoOpEvent();

    private static final Tracker noopTracker = new Tracker() {

        @Override
        public final void startSession() {
        }

        @Override
        public final void setEnabled(boolean t) {
        }

        @Override
        public final void flush() {
        }

        @Override
        public final void endSession() {
        }

        @Override
        public final Event newEvent() {
            return noopEvent;
        }

        @Override
        public final Query newQuery() {
            // Each call builds a new query whose run and runNamed call the listener right away
            // with success false and a null Result, so listeners must handle a null result.
            return new Query() {
                @Override
                public final void run(Listener listener) {
                    listener.onResult(false, null);
                }

                @Override
                public final void runNamed(String name, Listener listener) {
                    listener.onResult(false, null);
                }
            };
        }

    };

    public static Tracker getTracker() {
        // Checked on every call, so setTracker(null) switches callers back to the do-nothing
        // tracker.
        return tracker == null ? noopTracker : tracker;
    }

    public static void setTracker(Tracker tracker) {
        Analytics.tracker = tracker;
    }


    private static final class NoOpEvent extends Event {

        @Override
        public final Event setCategory(String cat) {
            return this;
        }

        @Override
        public final Event setAction(String cat) {
            return this;
        }

        @Override
        public final Event setStringParam(String v) {
            return this;
        }

        @Override
        public final Event setLongParam(long v) {
            return this;
        }

        @Override
        public final void send() {
        }
    }
}
