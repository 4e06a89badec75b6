package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

/**
 * Holds aim-line state; the point buffer is preallocated so drawing never allocates.
 */
public final class AimLine {

    public float time;
    public int count;
    public float spacing;
    public int index;
    public float speed;
    public float startOffset = 0;
    public float maxLength = 600.0f;
    public int segments = 1;
    public final float width = 29f;
    public Vector2[] points;

    private TextureRegion texture;

    public AimLine() {
        // Caps the line at 300 points, each created up front and reused.
        points = new Vector2[300];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Vector2(0, 0);
        }
        texture = AtlasHolder.findRegion("misc/aimline_particle");
    }

}
