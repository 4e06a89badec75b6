/*
 * Actor that draws the current frame of a FrameSet animation, advancing the animation by each act
 * delta and taking its reported size from that frame's region.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.animation.FrameSet;

/**
 * Actor with animation.
 */
public final class AnimatedActor extends Actor {

    /**
     * Actor animation.
     */
    private AnimationPlayer animation;

    public AnimatedActor(FrameSet set) {
        animation = new AnimationPlayer();
        animation.setAnimation(set);
    }

    @Override
    public final void act(float delta) {
        super.act(delta);
        // Advances the animation after the base actions, so draw in the same frame shows the
        // updated key frame.
        animation.update(delta);
    }

    @Override
    public final void draw(Batch spriteBatch, float parentAlpha) {
        TextureAtlas.AtlasRegion frame = animation.getKeyFrame();
        // Actor alpha is multiplied by the parent alpha so fades applied to parent groups carry
        // through.
        spriteBatch.setColor(getColor().r, getColor().g, getColor().b, getColor().a * parentAlpha);
        spriteBatch.draw(frame, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }

    @Override
    public final float getHeight() {
        // Width and height always follow the current frame region, so setSize has no effect on
        // what draw passes to the batch.
        return animation.getKeyFrame().getRegionHeight();
    }

    @Override
    public final float getWidth() {
        return animation.getKeyFrame().getRegionWidth();
    }
}
