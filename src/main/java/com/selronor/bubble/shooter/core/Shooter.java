package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Vector2;

/**
 * A shooter with a loaded and a next bubble; travel and bounce animate them into place.
 */
public abstract class Shooter implements TweenListener {

    public float x;
    public float y;
    public float reach;
    public Bubble attachedBubble;
    public Bubble next;
    public float speed;
    public Tweenable travel;
    public Tweenable bounce;
    public float prevX;
    public float prevY;
    public float velocityX;
    public float velocityY;
    public boolean autoAim;
    public Vector2 velocity;
    public Vector2 anchor;
    public static float SPIN_DAMPING;
    /**
     * Angular velocity of the aim in degrees per second.
     */
    public float spin;
    public float spread;
    public float maxRange = 1000.0f;

    static {
        // A missing or non-numeric value reports a type error; after that, value would be
        // dereferenced if it was null.
        Settings.Value value = (Settings.Value) CvarStore.get().values.get("cannon_ang_vel_damp");
        if (value == null || value.type != Settings.ValueType.FLOAT && value.type != Settings.ValueType.INT)
            Settings.checkType("cannon_ang_vel_damp", value, Settings.ValueType.NUMBER);
        SPIN_DAMPING = value.isFloat() ? value.floatValue : value.isInt() ? value.intValue.intValue() : 0;
    }

    public Shooter(float cx, float cy, Tweenable trackX, Tweenable trackY) {
        x = cx;
        y = cy;
        reach = 0;
        spread = 180.0f;

        attachedBubble = null;
        next = null;

        this.travel = trackX;
        this.bounce = trackY;
        this.travel.restart();
        this.bounce.restart();

        // Set up aiming.
        prevX = cx;
        prevY = cy;
        velocityX = 0;
        velocityY = 0;
        velocity = new Vector2(0, -1);
        anchor = new Vector2(cx, cy - 100f);
        autoAim = false;
        // Turn rate toward the aim point, in degrees per second at full deflection.
        speed = CvarStore.get().getFloat("cannon_track_speed", 500f);
    }

    /**
     * Smallest absolute difference between two angles in degrees. For example, 350 and 10 give 20.
     */
    private static float angleDiff(float a1, float a2) {
        float angleRaw = Math.abs(a1 - a2);
        return angleRaw < 180.0f ? angleRaw : 360.0f - angleRaw;
    }

    public final boolean canFire() {
        // A cannon without travel counts as ready as soon as it is loaded.
        return attachedBubble != null && (travel == null || travel.isDone());
    }

    /**
     * Blocked when the target is inside the cannon's reach or outside the upward arc. With
     * spread 180 the allowed range is 180 to 360 degrees, which is upward in y-down coordinates.
     */
    public final boolean isOrbiting() {
        Vector2 targetVector = new Vector2(anchor.x - x, anchor.y - y);
        float offsetFromBottom = (180.0f - spread) / 2;
        float offsetFromTop = (180.0f - spread) / 2;
        float angle = targetVector.angle();
        // Comparing squared length with reach squared avoids a square root.
        return targetVector.dot(targetVector) < reach * reach || (angle < 180.0f + offsetFromBottom || angle > 360f - offsetFromTop);
    }

    public final float centerX() {
        return x + velocity.x * reach;
    }

    public final float centerY() {
        return y + velocity.y * reach;
    }

    public abstract Bubble getNextBubble();

    /**
     * While the track tween runs, the bubble follows its offset; once the tween is done it sits at
     * the tip.
     */
    public final Shooter setCurrent(Bubble ball) {
        attachedBubble = ball;
        travel.setListener(attachedBubble);
        if (attachedBubble != null) {
            if (!travel.isDone())
                attachedBubble.setPosition(travel.getX() + x, travel.getY() + y);
            else
                attachedBubble.setPosition(centerX(), centerY());
        }
        return this;
    }

    public final void syncDirection() {
        // With spread 160 the allowed angle range is 190 to 350 degrees.
        float topLimitAngle = (180.0f - spread) / 2 + 180.0f;
        float bottomLimitAngle = 360f - (180.0f - spread) / 2;
        float angle = velocity.angle();
        if (angle < topLimitAngle || angle > bottomLimitAngle) {
            // Clamp aiming direction
            float a1 = angleDiff(angle, topLimitAngle);
            float a2 = angleDiff(angle, bottomLimitAngle);
            // Snaps to whichever limit is angularly closer.
            if (a1 < a2) {
                velocity.setAngle(topLimitAngle);
            } else {
                velocity.setAngle(bottomLimitAngle);
            }
        }
    }

    public final void aimAt(float x, float y) {
        anchor.set(x, y);
        velocity.x = x - this.x;
        velocity.y = y - this.y;
        // Normalize before syncDirection, because setAngle keeps the vector's length.
        velocity.nor();
        syncDirection();
    }

    public final Shooter moveTo(float x, float y) {
        anchor.set(x, y);
        return this;
    }

    public final Shooter setNext(Bubble ball) {
        next = ball;
        bounce.setListener(next);
        if (next != null)
            next.setPosition(bounce.getX() + x, bounce.getY() + y);
        return this;
    }

    // Moving the cannon moves the aiming target along with it.
    @Override
    public final void setX(float x) {
        // Shift the target by the same delta so the aim direction is unchanged.
        anchor.x += x - this.x;
        this.x = x;
    }

    @Override
    public final void setY(float y) {
        anchor.y += y - this.y;
        this.y = y;
    }

}
