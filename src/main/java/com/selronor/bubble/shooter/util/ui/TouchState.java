/*
 * Mutable record of one touch: its coordinates, a position vector and flags. isTapped needs
 * pressed and active without cancelled; isHeld needs justTapped and active.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.math.Vector3;

public final class TouchState {
    public float touchX;
    public float touchY;
    public Vector3 position;
    public boolean pressed;
    public boolean active;
    public boolean cancelled;
    public boolean justTapped;

    public TouchState() {
        this.position = new Vector3();
    }

    public final boolean isTapped() {
        boolean b = this.pressed && this.active && !this.cancelled;
        return b;
    }

    public final boolean isHeld() {
        boolean b = this.justTapped && this.active;
        return b;
    }
}
