/*
 * Receives the x and y coordinates of each new tweened position.
 */
package com.selronor.bubble.shooter.core;

public interface TweenListener {
    void setX(float x);

    void setY(float y);
}
