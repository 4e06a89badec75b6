package com.selronor.bubble.shooter.entity;

import com.badlogic.gdx.math.Rectangle;

/**
 * Contract for objects kept by EntityPool.
 */
public interface GameObject {

    /** updates object state */
    void update (float delta);

    /** tests the object against the specified area */
    boolean overlaps(Rectangle area, float scaleBBY);

    /** returns true if object should be pruned from game world */
    boolean isDead();
}
