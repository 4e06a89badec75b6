/*
 * Stores an ordered array of atlas frames, each with the same duration, and maps an elapsed time
 * to a frame index according to one of seven play modes. AnimationPlayer feeds it its stateTime
 * and AnimationCache builds and shares instances.
 */
package com.selronor.bubble.shooter.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public final class FrameSet {
    static final int PLAY_ONCE = 0;
    static final int PLAY_ONCE_REVERSED = 1;
    static final int PLAY_LOOP = 2;
    static final int PLAY_LOOP_REVERSED = 3;
    static final int PLAY_LOOP_PING_PONG = 4;
    static final int PLAY_RANDOM = 5;
    static final int PLAY_ONCE_PING_PONG = 6;

    public int playMode = PLAY_ONCE;

    public final TextureRegion[] frames;
    public final float frameDuration;
    /** how long does it take so last frame is played */
    public final float totalDuration;
    /** optional frame scales - how long does the frame take to complete */
    float[] frameScales;

    public FrameSet(float duration, Array<TextureAtlas.AtlasRegion> frames, int playMode) {
        this.frameDuration = duration;
        // e.g. 10 regions at 0.05 s each give 0.5 s.
        this.totalDuration = frames.size * duration;

        this.frames = new TextureRegion[frames.size];
        for (int i = 0, n = this.frames.length; i < n; i++) {
            this.frames[i] = frames.get(i);
        }

        this.playMode = playMode;
    }

    public final TextureRegion getFrame(float stateTime) {
        int frameIndex = frameIndex(stateTime);
        return frames[frameIndex];
    }

    public final int frameIndex (float stateTime) {
        // Single-frame sets return early; this also keeps the ping-pong modulus frames.length*2-2
        // from being zero, which would throw ArithmeticException.
        if (frames.length == 1) return 0;

        // Time truncated to a whole frame count; the modes below differ only in how they fold it
        // into a valid index.
        int frameNumber = (int)(stateTime / frameDuration);
        switch (playMode) {
            case PLAY_ONCE:
                return Math.min(frames.length - 1, frameNumber);
            case PLAY_ONCE_REVERSED:
                // Counts down from the last frame and then stays on frame 0, e.g. 4 frames and
                // frameNumber 5 give max(-2, 0) = 0.
                return Math.max(frames.length - frameNumber - 1, 0);
            case PLAY_LOOP:
                return frameNumber % frames.length;
            case PLAY_LOOP_REVERSED:
                // With 4 frames, frameNumber 0 gives 3, 3 gives 0, and 4 wraps back to 3.
                return frames.length - frameNumber % frames.length - 1;
            case PLAY_LOOP_PING_PONG: {
                // One cycle has 2n-2 steps so the end frames are not shown twice; 4 frames yield
                // 0,1,2,3,2,1 and then repeat.
                frameNumber %= frames.length * 2 - 2;
                if (frameNumber >= frames.length) frameNumber = frames.length - 2 - (frameNumber - frames.length);
                return frameNumber;
            }

            case PLAY_ONCE_PING_PONG:
                // Capped at the end of one back-and-forth, so with 4 frames it stops at step 6,
                // which folds to frame 0.
                frameNumber = Math.min(frames.length * 2 - 2, frameNumber);
                if (frameNumber >= frames.length) {
                    frameNumber = frames.length - 2 - (frameNumber - frames.length);
                }
                return Math.min(frames.length - 1, frameNumber);

            case PLAY_RANDOM:
                // Ignores time and picks a new random frame on each call, including the frameIndex
                // call made by AnimationPlayer.update.
                return MathUtils.random(frames.length-1);
            default:
                // Unknown modes behave like PLAY_ONCE.
                return Math.min(frames.length - 1, frameNumber);
        }
    }
}
