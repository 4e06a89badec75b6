package com.selronor.bubble.shooter.core;

/**
 * Shot and aim-line limits the game logic sets; the model hands the aim values on to its AimPath
 * and scales time by timeScale while in slow motion.
 */
public final class Physics {
    public int bounces;
    public int aimSegments = 1;
    public float aimLength = 600.0f;
    public float timeScale = 1.0f;
}
