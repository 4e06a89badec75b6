/*
 * A rainbow bubble that takes on the colour of the bubble that hits it.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.selronor.bubble.shooter.core.BallColor;

public final class RainbowBubble extends BaseBubble {

    public RainbowBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
    }

    @Override
    public final void onHit(BaseBubble baseBubble) {
        // A colourless bubble leaves it unchanged; any other hit swaps it for a ColoredBubble in
        // that bubble's first colour, with its fade-out overlay started.
        if (baseBubble.colors.firstColor() != BallColor.NONE) {
            ColoredBubble bubble = new ColoredBubble(baseBubble.colors.firstColor());
            bubble.startFadeOut();
            replaceWith(bubble);
        }
    }
}
