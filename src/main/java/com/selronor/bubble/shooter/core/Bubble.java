package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Base for shot and grid bubbles; pop hands over to onPop, remove flags the bubble as removed.
 */
public abstract class Bubble extends Particle implements TweenListener {

    public Bubble attachedTo;
    public boolean attached;
    public ColorMask colors = new ColorMask();
    public boolean stable = false;
    public float lift;
    public boolean falling;
    public boolean settled;
    public boolean removed;
    /**
     * Set while the bubble waits in the grid's pending list to burst.
     */
    public boolean popping;
    /**
     * Set by replaceWith; the screen then swaps in the replacement.
     */
    public boolean launched;
    public Bubble replacement;

    public Bubble(float x, float y) {
        super(x, y);
    }

    public abstract int getType();

    public abstract void draw(SpriteBatch batch, float alpha);

    /**
     * Links a neighbour of a popped group to the group; the neighbour is told of the removal
     * (foam takes its colour). It stays unattached, so it can still drop when left floating.
     */
    public final void linkTo(Bubble bubble) {
        attachedTo = bubble;
        onRemoved(bubble);
    }

    public abstract void onHit(Bubble bubble);

    public abstract void onRemoved(Bubble bubble);

    public abstract void onLand();

    public void onPop() {

    }

    public void onSpawn() {

    }

    public void onDestroyed() {

    }

    /**
     * The screen swaps the replacement in once this bubble is no longer popping.
     */
    public void replaceWith(Bubble bubble) {
        replacement = bubble;
        launched = true;
    }

    public void dispose() {
        attachedTo = null;
        replacement = null;
    }

    @Override
    public void update(float dt) {

        // Gravity-like fall is applied to velocity before the base update moves the bubble.
        velY += lift * dt;

        super.update(dt);
    }

    public boolean isSolid() {
        return true;
    }

    public void pop() {
        onPop();
    }

    public void onLaunch() {

    }

    public void remove() {
        onDestroyed();
        removed = true;
    }

    public final Bubble setVelocity(float x, float y) {
        this.velX = x;
        this.velY = y;
        return this;
    }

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
    public static boolean separate(Bubble a, Bubble b, float radius, float aFactor) {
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
