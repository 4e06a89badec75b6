/*
 * A particle whose radius swings between 0 and 5, reversing its velocity at each limit. It counts
 * a hit each time the inherited bounce check against bounds succeeds, and it is dead once it has a
 * hit and its radius is below 1.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.core.Particle;
import com.selronor.bubble.shooter.entity.GameObject;

public final class BounceZone extends Particle implements GameObject{
    public static float AMPLITUDE = 20f;
    public static float RANGE = 10f;

    private static int MAX_HITS = 0;

    private static float LIMIT = 5f;
    private static float DAMPING = 2f;

    public static float MIN_WIDTH = 100f;
    public static float MAX_WIDTH = 80f;

    public float baseSpeed;
    public float velocity;

    private int hits;

    public Rectangle bounds = new Rectangle();

    @Override
    public final void reset(){
        if(bounds != null){
            bounds.set(0f, 0f, 0f, 0f);
        }

        velocity = 0f;
        hits = 0;
    }

    @Override
    public final boolean isDead(){
        return hits > MAX_HITS && radius < 1f;
    }

    @Override
    public final void update(float delta){
        super.update(delta);

        radius += velocity * delta;

        if(radius < 0f || radius > LIMIT){
            velocity *= -1f;
        }

        // After two hits the growth is turned around, so the radius shrinks toward the dead
        // threshold.
        if(hits > 1 && velocity > 0f){
            velocity *= -1f;
        }

        if(bounce(bounds.x, bounds.y, bounds.x + bounds.width, bounds.y + bounds.height, 0f)){
            hits++;
        }
    }
}
