package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base for shot and grid bubbles; pop and drop only flag the bubble as finished.
 */
public abstract class Bubble extends Particle implements TweenListener {

    public Bubble attachedTo;
    public boolean attached;
    public ColorMask colors = new ColorMask();
    public boolean inGrid = false;
    public float fallSpeed;
    public boolean falling;
    public boolean settled;
    public boolean finished;

    public Bubble(float x, float y) {
        super(x, y);
    }

    public abstract int colorIndex();

    public abstract void draw(SpriteBatch batch, float alpha);

    public final void attachTo(Bubble bubble) {
        attached = true;
        attachedTo = bubble;
    }

    public abstract void onAttach(Bubble attachedTo);

    public abstract void onRemove(Bubble bubble);

    public abstract void onLand();

    public void onPopStart() {

    }

    @Override
    public void update(float dt) {

        // Gravity-like fall is applied to velocity before the base update moves the bubble.
        velY += fallSpeed * dt;

        super.update(dt);
    }

    public boolean isActive() {
        return true;
    }

    public void pop() {
        finished = true;
    }

    public void onDropStart() {

    }

    public void drop() {
        finished = true;
    }

    public final Bubble setVelocity(float x, float y) {
        this.velX = x;
        this.velY = y;
        return this;
    }

    @Override
    public final Particle withVelocity(float value, float velocity) {
        return setVelocity(value, velocity);
    }

    @Override
    public final void setX(float x) {
        this.x = x;
    }

    @Override
    public final void setY(float y) {
        this.y = y;
    }

    /**
     * Pushes overlapping bubbles apart to a distance of 2 * radius. aFactor is the share of the
     * push taken by a: 0 moves only b, 1 moves only a. Returns true if they overlapped.
     */
    public static boolean resolveOverlap(Bubble a, Bubble b, float radius, float aFactor) {
        final float dx = b.x - a.x;
        final float dy = b.y - a.y;
        final float minDist = 2 * radius;
        final float distSq = dx * dx + dy * dy;

        // Coincident centres give dist 0 and a NaN push, so callers must avoid exact overlap.
        if (distSq < minDist * minDist) {
            // Bubbles are overlapping
            float dist = (float) Math.sqrt(distSq);
            // Each unit of push is half the overlap, so a full push moves by the whole overlap.
            // For example, minDist 20 and dist 16 gives a separation of 4.
            float mtdx = dx * ((minDist - dist) / dist * 0.5f);
            float mtdy = dy * (minDist - dist) / dist * 0.5f;
            a.x -= mtdx * aFactor;
            a.y -= mtdy * aFactor;
            b.x += mtdx * (1 - aFactor);
            b.y += mtdy * (1 - aFactor);
            return true;
        }
        return false;
    }

}
