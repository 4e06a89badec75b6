package com.selronor.bubble.shooter.thegame.motion;

/**
 * A moving body of the given size that belongs to an owner and moves at speed.
 */
public class Body {
    public final Owner owner;
    public float width;
    public float height;
    public float speed;

    public Body(Owner owner, float w, float h) {
        this.owner = owner;
        this.width = w;
        this.height = h;
    }

    /**
     * A plain body keeps its speed; subclasses pick a new one.
     */
    public void randomizeSpeed() {
    }
}
