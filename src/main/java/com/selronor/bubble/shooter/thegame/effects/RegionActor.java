/*
 * A scene2d actor that also serves as a game object; it is updated through act and reports dead
 * only after remove has been called.
 */
package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selronor.bubble.shooter.entity.GameObject;

public final class RegionActor extends Actor implements GameObject{
    public boolean removed = false;
    public TextureRegion region;

    @Override
    public final boolean isDead(){
        return removed;
    }

    @Override
    public final void update(float delta){
        act(delta);
    }

    @Override
    public final boolean remove(){
        removed = true;
        region = null;

        // Drops the actions and listeners before detaching, so none of them keep running on a
        // removed actor.
        clear();

        return super.remove();
    }

    @Override
    public final boolean overlaps(Rectangle r, float startAngle){
        return false;
    }
}
