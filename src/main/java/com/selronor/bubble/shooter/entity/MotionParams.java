/*
 * Plain mutable holder of motion settings with public defaults; angularSpeed starts at 2π.
 */
package com.selronor.bubble.shooter.entity;

public final class MotionParams {
    
    public float offset = 0;
    public float angularSpeed = 6.2831855f;
    public float radiusMin = 50;
    public float radiusMax = 100;
    public float stepSize = 5;
    public float jitter = 10;
}
