/*
 * Records the bubble that was hit and its cell. The constructor takes the column first, then the
 * row.
 */
package com.selronor.bubble.shooter.core;

public final class Collision {

    public Bubble bubble;
    public int row, column;

    public Collision(Bubble ball, int x, int y) {
        bubble = ball;
        column = x;
        row = y;
    }

}
