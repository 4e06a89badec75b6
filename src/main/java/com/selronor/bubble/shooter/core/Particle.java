/*
 * A point mass with position, radius, velocity and acceleration, moved by update and kept inside a
 * box by bounce. It is poolable: reset zeroes position, radius and velocity for reuse. isDead
 * always returns false.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Pool;
import com.selronor.bubble.shooter.entity.GameObject;

public class Particle implements Pool.Poolable, GameObject {
    public float x;
    public float y;
    public float radius;
    public float velX;
    public float velY;
    public float accelX;
    public float accelY;

    public Particle() {
        this.reset();
    }

    public Particle(float x, float y) {
        this(x, y, (byte) 0);
    }

    /**
     * The byte argument only selects this constructor; every field except position starts at zero.
     */
    private Particle(float x, float y, byte marker) {
        this.x = x;
        this.y = y;
        this.radius = 0.0F;
        this.velX = 0.0F;
        this.velY = 0.0F;
        this.accelX = 0.0F;
        this.accelY = 0.0F;
    }

    @Override
    public void update(float delta) {
        // Velocity is updated before position, so this frame's acceleration already moves the
        // particle.
        this.velX += this.accelX * delta;
        this.velY += this.accelY * delta;
        this.x += this.velX * delta;
        this.y += this.velY * delta;
    }

    /**
     * Clamps the particle inside the box inset by radius plus margin and reverses the velocity on
     * each axis that crossed, checking x and y separately. Returns true if either axis bounced.
     * With left 0, radius 5 and margin 1, an x of 3 moves to 6 and velX flips.
     */
    public final boolean bounce(float left, float bottom, float right, float top, float margin) {
        boolean rv = false;
        float m = this.radius + margin;
        if (this.x < left + m) {
            this.x = left + m;
            this.velX *= -1.0F;
            rv = true;
        } else if (this.x > right - m) {
            this.x = right - m;
            this.velX *= -1.0F;
            rv = true;
        }

        if (this.y < bottom + m) {
            this.y = bottom + m;
            this.velY *= -1.0F;
            rv = true;
        } else if (this.y > top - m) {
            this.y = top - m;
            this.velY *= -1.0F;
            rv = true;
        }

        return rv;
    }

    @Override
    public boolean overlaps(Rectangle rect, float radius) {
        float left = rect.x;
        float bottom = rect.y;
        float right = rect.x + rect.width;
        float top = rect.y + rect.height;
        float margin = radius + this.radius;
        boolean rv = true;
        if (this.x >= left + margin && this.x <= right - margin) {
            if (this.y >= bottom + margin && this.y <= top - margin) {
                rv = false;
            }

            return rv;
        } else {
            return true;
        }
    }

    public Particle setVelocity(float x, float y) {
        this.velX = x;
        this.velY = y;
        return this;
    }

    public final Particle setPosition(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public void reset() {
        this.x = 0.0F;
        this.y = 0.0F;
        this.radius = 0.0F;
        this.velX = 0.0F;
        this.velY = 0.0F;
    }

    @Override
    public boolean isDead() {
        return false;
    }
}
