/*
 * A falling text particle: update counts timeLeft down under a fixed downward acceleration, and
 * the text is dead once timeLeft drops below zero.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.core.Particle;
import com.selronor.bubble.shooter.entity.GameObject;

public final class FloatingText extends Particle implements Disposable, GameObject{
    public static float DURATION = 1.4f;
    public static float FADE_TIME = 0.35f;
    public static float SPACING = DURATION / 4f;

    public BitmapFont font;

    public float timeLeft;
    public String text;

    @Override
    public final void update(float delta){
        timeLeft -= delta;

        accelY = -35f;

        velY += accelY * delta;
        velX += accelX * delta;

        x += velX * delta;

        // y moves only once the fall speed passes 25, so text starting at rest holds its height
        // for about 0.71 s (25 / 35).
        if(velY < -25f){
            y += velY * delta;
        }
    }

    @Override
    public final boolean overlaps(Rectangle r, float startAngle){
        return false;
    }

    @Override
    public final void dispose(){
        // Only drops the reference and does not call dispose on the font.
        font = null;
    }

    @Override
    public final boolean isDead(){
        return timeLeft < 0f;
    }

}
