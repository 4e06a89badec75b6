/*
 * Holds a short-lived beam between two points, and draws a texture stretched along a segment as
 * one quad. Each update adds to age and advances the path animation. The beam reports dead once
 * age passes 0.35 s and never reports an overlap.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.entity.GameObject;

public final class BeamEffect implements GameObject{
    private static float screenWidth = 800;

    public AnimationPlayer path;
    public float offset;

    public float startX;
    public float startY;
    public float endX;
    public float endY;

    // Head of the bolt, where the electro ring is drawn, and a random phase for the beam
    // flicker (set by EffectsManager.spawnBolt, read by GameScreen).
    public float headX;
    public float headY;
    public float duration;

    public float width;
    public float alpha;
    public float age;

    @Override
    public final boolean isDead(){
        return age > 0.35f;
    }

    @Override
    public final void update(float delta){
        age += delta;

        path.update(delta);
    }

    @Override
    public final boolean overlaps(Rectangle r, float startAngle){
        return false;
    }

    /**
     * Writes one SpriteBatch vertex as five floats (x, y, packed colour, u, v) and returns the
     * next free index.
     */
    private static int fillVertices (float[] vertices, int idx, float x, float y, Color color, float u, float v) {
        vertices[idx] = x;
        vertices[idx + 1] = y;
        vertices[idx + 2] = color.toFloatBits();
        vertices[idx + 3] = u;
        vertices[idx + 4] = v;
        return idx + 5;
    }

    // Draws the texture stretched along the segment as a textured quad.
    public static void drawBeam (SpriteBatch batch, float x1, float y1, float x2, float y2,
                            float textureSpeed, float width, float offset, Texture texture, Color color) {
        float[] beamVertices = new float[20];
        float dist = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        // The offset is the unit normal (-dy, dx)/dist scaled by half the texture height (integer
        // division) times width. From (0,0) to (100,0) with a 32-high texture and width 1 it is
        // (0, 16). The endpoints must differ, because dist 0 makes it NaN.
        float x1Off = -(y2 - y1) / dist * (texture.getHeight() / 2) * width;
        float y1Off = (x2 - x1) / dist * (texture.getHeight() / 2) * width;
        // With dist 100, a 50-wide texture and speed 1, u runs from offset to offset + 2.
        float textureOffset = dist / texture.getWidth() / textureSpeed;

        float uv1 = 0 + offset;
        float uv2 = uv1 + textureOffset;
        int ptr = 0;
        // Corners go start-minus, start-plus, end-plus, end-minus, with v from 0 to 1 across the
        // width, giving the 20-float quad that batch.draw takes.
        ptr = fillVertices(beamVertices, ptr, x1 - x1Off, y1 - y1Off, color, uv1, 0f);
        ptr = fillVertices(beamVertices, ptr, x1 + x1Off, y1 + y1Off, color, uv1, 1f);
        ptr = fillVertices(beamVertices, ptr, x2 + x1Off, y2 + y1Off, color, uv2, 1f);
        ptr = fillVertices(beamVertices, ptr, x2 - x1Off, y2 - y1Off, color, uv2, 0f);
        batch.draw(texture, beamVertices, 0, beamVertices.length);
    }
}
