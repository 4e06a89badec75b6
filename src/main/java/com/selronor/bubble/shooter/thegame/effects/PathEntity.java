package com.selronor.bubble.shooter.thegame.effects;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.entity.GameObject;

public final class PathEntity implements GameObject{
    public AnimationPlayer path;
    public float elapsed;
    public float originX;
    public float originY;

    public float length;

    // Where the frame is drawn: position plus a fixed art offset (set by MineBubble, read by
    // GameScreen).
    public float x;
    public float y;
    public float offsetX;
    public float offsetY;

    @Override
    public final boolean isDead(){
        boolean result = false;

        if(path.animation != null){
            int mode = path.animation.playMode;

            // In these play modes the path is never considered finished.
            if(mode == 2 || mode == 4 || mode == 5 || mode == 3){
                return result;
            }

            // Dead once the frame index computed from stateTime passes the last frame; for
            // example, 5 frames of 0.1 s each end after stateTime reaches 0.5.
            if(path.animation.frames.length - 1 < (int)
               (path.stateTime / path.animation.frameDuration)){
                result = true;
            }
        }
        else{
            // With no animation assigned there is nothing to play, so the entity counts as dead at
            // once.
            result = true;
        }

        return result;
    }

    @Override
    public final void update(float delta){
        path.update(delta);
    }

    @Override
    public final boolean overlaps(Rectangle r, float startAngle){
        return false;
    }
}
