/*
 * An effect that only adds elapsed time to progress in update, and never reports itself dead or
 * overlapping.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.entity.GameObject;

public final class ShineEffect implements GameObject{
    private float phaseStart;
    private float phaseMid;
    private float phaseEnd;
    private float phaseStop;

    public Texture texture;
    public float progress;

    public ShineEffect(Texture texture){
        this.texture = texture;

        // The phases come out as start 0.8, mid 0.1, end 0.5 and stop 0.7; end and stop are
        // derived by adding to mid.
        phaseStart = 0.8f;
        phaseMid = 0.1f;

        phaseEnd = phaseMid + 0.4f;
        phaseStop = phaseEnd + 0.2f;
    }

    @Override
    public final void update(float delta){
        progress += delta;
    }

    @Override
    public final boolean overlaps(Rectangle r, float startAngle){
        return false;
    }

    @Override
    public final boolean isDead(){
        return false;
    }
}
