/*
 * A foam bubble that turns into a coloured bubble of the colour of a bubble passed to onRemoved,
 * showing the foam disperse overlay and playing the foam sound. If innerType is set, its first
 * idle frame is drawn underneath the foam at 95% size.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.core.BallColor;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

public final class FoamBubble extends BaseBubble {
    /**
     * Set from outside; while it is null, only the foam sprite is drawn.
     */
    public BaseBubble.BubbleType innerType;


    public FoamBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
    }

    @Override
    public final void onRemoved(BaseBubble baseBubble) {
        // The colour comes from the bubble passed in, not this one; a colourless bubble (which has
        // no coloured type) leaves the foam as it is, as in RainbowBubble.
        if (baseBubble.colors.firstColor() != BallColor.NONE) {
            ColoredBubble bubble = new ColoredBubble(baseBubble.colors.firstColor());
            bubble.startFoamDisperse();
            replaceWith(bubble);
            SoundManager.playSound("foam");
        }
    }

    @Override
    public final void update(float f) {
        super.update(f);
    }

    @Override
    public final void onLaunch() {
        super.onLaunch();
    }

    @Override
    public final void draw(SpriteBatch spritebatch, float f) {
        if (innerType != null) {
            float f1 = f * 0.95F;
            // The inner bubble is still: only frame 0 of its idle animation is used.
            TextureAtlas.AtlasRegion atlasregion = (TextureAtlas.AtlasRegion) animationFor(innerType, "idle", 0.0F, 0).frames[0];
            spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - f1 * 0.5F, (y + atlasregion.offsetY) - f1 * 0.5F, f1, f1);
        }
        // Drawn after the inner frame, so the foam sits on top.
        super.draw(spritebatch, f);
    }
}
