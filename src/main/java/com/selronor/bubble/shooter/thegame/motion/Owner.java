package com.selronor.bubble.shooter.thegame.motion;

/**
 * Whatever a Body belongs to.
 */
public interface Owner {
}
