package com.selronor.bubble.shooter.thegame.motion;

/**
 * A moving body that belongs to an owner and moves at speed.
 */
public class Body {
    public float speed;

    public Body(Owner owner, float w, float h) {
    }

    /**
     * A plain body keeps its speed; subclasses pick a new one.
     */
    public void randomizeSpeed() {
    }
}
