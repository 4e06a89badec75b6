package com.selronor.bubble.shooter.core;

/**
 * Receives the new position after every progress change, x before y.
 */
public interface TweenListener {
    void onX(float x);

    void onY(float y);
}
