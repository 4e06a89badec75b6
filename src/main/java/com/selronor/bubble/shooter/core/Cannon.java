package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Vector2;

/**
 * A shooter with a loaded and a next bubble; trackX and trackY animate them into place.
 */
public abstract class Cannon implements TweenListener {

    public float x;
    public float y;
    public float radius;
    public Bubble loaded;
    public Bubble next;
    public float aimSpeed;
    public Tweenable trackX;
    public Tweenable trackY;
    public float originX;
    public float originY;
    public float velocityX;
    public float velocityY;
    public boolean locked;
    public Vector2 direction;
    public Vector2 target;
    public static float angVelDamp;
    public float arcAngle;
    public float maxRange = 1000.0f;

    static {
        // A missing or non-numeric value reports a type error; after that, value would be
        // dereferenced if it was null.
        Settings.Value value = (Settings.Value) CvarStore.get().values.get("cannon_ang_vel_damp");
        if (value == null || value.type != Settings.ValueType.FLOAT && value.type != Settings.ValueType.INT)
            Settings.typeError("cannon_ang_vel_damp", value, Settings.ValueType.NUMBER);
        angVelDamp = value.isFloat() ? value.floatVal : value.isInt() ? value.intVal.intValue() : 0;
    }

    public Cannon(float cx, float cy, Tweenable trackX, Tweenable trackY) {
        x = cx;
        y = cy;
        radius = 0;
        arcAngle = 180.0f;

        loaded = null;
        next = null;

        this.trackX = trackX;
        this.trackY = trackY;
        this.trackX.reset();
        this.trackY.reset();

        // Set up aiming.
        originX = cx;
        originY = cy;
        velocityX = 0;
        velocityY = 0;
        direction = new Vector2(0, -1);
        target = new Vector2(cx, cy - 100f);
        locked = false;
    }

    /**
     * Smallest absolute difference between two angles in degrees. For example, 350 and 10 give 20.
     */
    private static float angleDiff(float a1, float a2) {
        float angleRaw = Math.abs(a1 - a2);
        return angleRaw < 180.0f ? angleRaw : 360.0f - angleRaw;
    }

    public final boolean isReady() {
        // A cannon without trackX counts as ready as soon as it is loaded.
        return loaded != null && (trackX == null || trackX.isFinished());
    }

    /**
     * Blocked when the target is inside the cannon's radius or outside the upward arc. With
     * arcAngle 180 the allowed range is 180 to 360 degrees, which is upward in y-down coordinates.
     */
    public final boolean isBlocked() {
        Vector2 targetVector = new Vector2(target.x - x, target.y - y);
        float offsetFromBottom = (180.0f - arcAngle) / 2;
        float offsetFromTop = (180.0f - arcAngle) / 2;
        float angle = targetVector.angle();
        // Comparing squared length with radius squared avoids a square root.
        return targetVector.dot(targetVector) < radius * radius || (angle < 180.0f + offsetFromBottom || angle > 360f - offsetFromTop);
    }

    public final float tipX() {
        return x + direction.x * radius;
    }

    public final float tipY() {
        return y + direction.y * radius;
    }

    public abstract Bubble newBubble();

    /**
     * While the track tween runs, the bubble follows its offset; once the tween is done it sits at
     * the tip.
     */
    public final Cannon loadBubble(Bubble ball) {
        loaded = ball;
        trackX.attach(loaded);
        if (loaded != null) {
            if (!trackX.isFinished())
                loaded.setPosition(trackX.offsetX() + x, trackX.offsetY() + y);
            else
                loaded.setPosition(tipX(), tipY());
        }
        return this;
    }

    public final void clampAim() {
        // With arcAngle 160 the allowed angle range is 190 to 350 degrees.
        float topLimitAngle = (180.0f - arcAngle) / 2 + 180.0f;
        float bottomLimitAngle = 360f - (180.0f - arcAngle) / 2;
        float angle = direction.angle();
        if (angle < topLimitAngle || angle > bottomLimitAngle) {
            // Clamp aiming direction
            float a1 = angleDiff(angle, topLimitAngle);
            float a2 = angleDiff(angle, bottomLimitAngle);
            // Snaps to whichever limit is angularly closer.
            if (a1 < a2) {
                direction.setAngle(topLimitAngle);
            } else {
                direction.setAngle(bottomLimitAngle);
            }
        }
    }

    public final void aimAt(float x, float y) {
        target.set(x, y);
        direction.x = x - this.x;
        direction.y = y - this.y;
        // Normalize before clampAim, because setAngle keeps the vector's length.
        direction.nor();
        clampAim();
    }

    public final Cannon setTarget(float x, float y) {
        target.set(x, y);
        return this;
    }

    public final Cannon setNext(Bubble ball) {
        next = ball;
        trackY.attach(next);
        if (next != null)
            next.setPosition(trackY.offsetX() + x, trackY.offsetY() + y);
        return this;
    }

    // Moving the cannon moves the aiming target along with it.
    @Override
    public final void setX(float x) {
        // Shift the target by the same delta so the aim direction is unchanged.
        target.x += x - this.x;
        this.x = x;
    }

    @Override
    public final void setY(float y) {
        target.y += y - this.y;
        this.y = y;
    }

}
