package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Holds aim-line state; the point buffer is preallocated so drawing never allocates.
 */
public final class AimPath {

    public float time;
    public int pointCount;
    public float length;
    public int firstPoint;
    public float chargeRate;
    public float charge = 0;
    public float maxDistance = 600.0f;
    public int maxBounces = 1;
    /**
     * Widens the hit test of the shot and of the aim line alike: reach = r * hitScale + r. Near 0
     * only the shot's own cell counts.
     */
    public float hitScale;
    public final float width = 29f;
    public Vector2[] points;

    private TextureRegion texture;

    public AimPath() {
        // Caps the line at 300 points, each created up front and reused.
        points = new Vector2[300];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vector2(0, 0);
        }
        texture = AtlasHolder.region("misc/aimline_particle");
    }

}
