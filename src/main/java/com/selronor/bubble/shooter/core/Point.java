/*
 * Mutable integer grid coordinate with a visit counter that starts at zero.
 */
package com.selronor.bubble.shooter.core;

public final class Point {
    public int x;
    public int y;
    public int visits;

    public Point(int x, int y) {
        this.visits = 0;
        this.x = x;
        this.y = y;
    }
}
