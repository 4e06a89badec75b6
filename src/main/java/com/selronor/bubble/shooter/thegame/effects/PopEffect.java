/*
 * A timed particle that falls like the floating text, holding its height until the fall speed
 * passes 25, and dies when timeLeft goes below zero.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.core.Particle;
import com.selronor.bubble.shooter.entity.GameObject;
import com.selronor.bubble.shooter.math.MathHelper;

public final class PopEffect extends Particle implements GameObject{
    public static float DURATION = 1.5f;

    public float timeLeft;

    public int count;

    @Override
    public final boolean isDead(){
        return timeLeft < 0f;
    }

    public final float currentScale(){
        // The raw value is 0 at timeLeft 1.5 and 1 at 1.2, so from a full DURATION the scale ramps
        // up over the first 0.3 s.
        return MathHelper.clamp01(5f * (1f - (timeLeft / DURATION)));
    }

    @Override
    public final void update(float delta){
        timeLeft -= delta;

        accelY = -35f;

        velY += accelY * delta;
        velX += accelX * delta;

        x += velX * delta;

        if(velY < -25f){
            y += velY * delta;
        }
    }

    @Override
    public final boolean overlaps(Rectangle r, float startAngle){
        return false;
    }
}
