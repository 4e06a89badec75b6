/*
 * A soap bubble that plays its blink animation at random intervals: the first after 0 to 6, and
 * later ones every 3 to 6.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.selronor.bubble.shooter.math.MathHelper;

public final class SoapBubble extends BaseBubble {
    private static float minDelay = 3F;
    private static float maxDelay = 6F;
    private float timer;



    public SoapBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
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
            playAnimation("blink", 10F, 6);
            timer = MathHelper.randomRange(minDelay, maxDelay);
        }
    }
}
