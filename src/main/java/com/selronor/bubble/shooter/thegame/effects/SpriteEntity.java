/*
 * A particle drawn from a texture region whose lifetime is set from outside: it is dead only when
 * done is set.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.selronor.bubble.shooter.core.Particle;
import com.selronor.bubble.shooter.entity.GameObject;

public final class SpriteEntity extends Particle implements GameObject{
    public Listener listener;
    public TextureRegion region;

    public boolean done;

    public float width;
    public float height;

    public float originX;
    public float originY;

    public float angle;
    public float spin;
    public float age;

    public interface Listener{
        public void onUpdate(SpriteEntity particle);
    }

    @Override
    public final boolean isDead(){
        return done;
    }

    @Override
    public final void update(float delta){
        // The listener runs before the inherited update, so any change it makes to the particle
        // takes effect in this same tick.
        if(listener != null){
            listener.onUpdate(this);
        }

        super.update(delta);

        age += delta;
    }
}
