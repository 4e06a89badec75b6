/*
 * Contract for something that moves over time, reports its position, and can restart or jump to
 * its end.
 */
package com.selronor.bubble.shooter.core;

public interface Tweenable {
    void update(float delta);

    void setListener(TweenListener listener);

    boolean isDone();

    float getX();

    float getY();

    void restart();

    void finish();
}
