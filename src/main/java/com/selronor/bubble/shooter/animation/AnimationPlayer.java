/*
 * Advances a time cursor over a FrameSet and returns the frame for the current time; setAnimation
 * restarts from zero and resumes playing.
 */
package com.selronor.bubble.shooter.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

public final class AnimationPlayer {

    private float speed = 1.0f;
    private boolean playing = true;

    public float stateTime;
    public FrameSet animation;

    public AnimationPlayer() {
    }

    public AnimationPlayer(FrameSet animation) {
        this.animation = animation;
    }

    public final TextureAtlas.AtlasRegion getKeyFrame() {
        return animation == null ? null : (TextureAtlas.AtlasRegion)animation.getFrame(stateTime);
    }

    public final void update (float deltaTime) {
        if (animation == null || !playing) return;
        // Elapsed time is scaled by speed and, when frameScales is present, by the scale of the
        // frame now shown, so a frame with scale 0.5 stays on screen twice as long.
        stateTime += deltaTime * speed * (animation.frameScales == null ? 1 : animation.frameScales[animation.frameIndex(stateTime)]);
    }

    public final void setAnimation(FrameSet animation) {
        this.animation = animation;
        stateTime = 0;
        playing = true;
    }
}
