package com.selronor.bubble.shooter.thegame.motion;

/**
 * The VENT bubble. It shreds any bubble that hits it; GameLogic does the shredding, so the vent
 * itself only plays its own animations like any other bubble.
 */
public final class SpongeVentBubble extends BaseBubble {

    public SpongeVentBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
    }
}
