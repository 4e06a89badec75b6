/*
 * Contract for an analytics backend: session lifecycle, enabling, flushing, events, queries.
 */
package com.selronor.bubble.shooter.analytics;

public interface Tracker {

    void startSession();

    void setEnabled(boolean t);
    void flush();

    void endSession();

    Event newEvent();

    Query newQuery();
}
