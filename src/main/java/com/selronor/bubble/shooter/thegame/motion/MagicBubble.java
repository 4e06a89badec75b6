/*
 * A bubble that plays its effect animation and a zap sound at random intervals. A countdown
 * starting between 0 and 6 sets the first play, and each play resets it to between 4 and 6.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

public final class MagicBubble extends BaseBubble {
    private static float minDelay = 4F;
    private static float maxDelay = 6F;
    private float timer;


    public MagicBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
        timer = 0.0F;
        // Replaces the idle animation the base constructor started at rate 30 with one at rate 20.
        playAnimation("idle", 20F, 2);
        timer = MathHelper.randomRange(0.0F, maxDelay);
    }

    @Override
    public final void update(float f) {
        super.update(f);
        timer = timer - f;
        if (timer < 0.0F) {
            playAnimation("effect", 10F, 0);
            // The delay is random each time, so several of these bubbles do not fire in step.
            timer = MathHelper.randomRange(minDelay, maxDelay);
            SoundManager.playZap();
        }
    }
}
