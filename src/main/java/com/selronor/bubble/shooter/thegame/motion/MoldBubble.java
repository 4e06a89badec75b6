/*
 * A mold bubble that every now and then glances left or right, picked at random, and blinks when
 * it spawns. If innerType is set, that bubble's first idle frame is drawn under the mold at 95%
 * size.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.math.MathHelper;

public final class MoldBubble extends BaseBubble {
    public BaseBubble.BubbleType innerType;


    float blinkTimer;

    public MoldBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
        // The first glance comes at a random time between 0 and 20, and later ones every 12 to 24.
        blinkTimer = MathHelper.randomRange(0.0F, 20F);
    }

    @Override
    public final void update(float f) {
        super.update(f);
        blinkTimer = blinkTimer - f;
        if (blinkTimer < 0.0F) {
            // Any odd result, negative ones included, gives look_right; even results give
            // look_left.
            playAnimation(MathHelper.randomAnyInt() % 2 != 0 ? "look_right" : "look_left", 10F, 0);
            blinkTimer = MathHelper.randomRange(12F, 24F);
        }

    }

    @Override
    public final void draw(SpriteBatch spritebatch, float f) {
        if (innerType != null) {
            float f1 = f * 0.95F;
            TextureAtlas.AtlasRegion atlasregion = (TextureAtlas.AtlasRegion) animationFor(innerType, "idle", 0.0F, 0).frames[0];
            spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - f1 * 0.5F, (y + atlasregion.offsetY) - f1 * 0.5F, f1, f1);
        }
        // Drawn after the inner frame, so the mold covers it.
        super.draw(spritebatch, f);
    }

    @Override
    public final void onSpawn() {
        playAnimation("blink", 20F, 6);
    }
}
