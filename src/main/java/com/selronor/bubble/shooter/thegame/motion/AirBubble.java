/*
 * A bubble with no solid body that wobbles while it rises after launch; when popped, it swells and
 * then vanishes. update advances a wobble phase and, once onPop has started swelling, grows the
 * swell until it passes 5, then plays the pop sound and flags the bubble as removed. draw
 * stretches the sprite's width and height by separate sineWave terms plus the swell.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

public final class AirBubble extends BaseBubble {
    /**
     * The random starting phase puts separate air bubbles out of step with each other.
     */
    private float phase = MathHelper.randomRange(0F, 20F);
    private float swellRate;
    private float swell;
    private boolean swelling;


    public AirBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
    }

    @Override
    public final void update(float f) {
        super.update(f);
        phase = phase + f * 10F;
        if (swelling) {
            swell = swell + swellRate * f;
        }
        // With a swellRate of 20 per second, swell passes 5 after about 0.25 seconds; at 40 per
        // second it takes about 0.125 seconds.
        if (swell > 5F) {
            SoundManager.playPop();
            removed = true;
        }

    }

    @Override
    public final void draw(SpriteBatch spritebatch, float f) {
        TextureAtlas.AtlasRegion atlasregion = player.getKeyFrame();
        float f1 = MathHelper.sineWave(phase * 0.08F);
        float f2 = MathHelper.sineWave(-phase * 0.1F);
        // sineWave terms at different rates and opposite signs, each scaled by 0.2, make width and
        // height wobble out of step; swell adds the same amount to both.
        float width = f * (1.0F + f1 * 0.2F) + swell;
        float height = f * (1.0F + f2 * 0.2F) + swell;
        spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - width * 0.5F, (y + atlasregion.offsetY) - height * 0.5F, width, height);
    }

    @Override
    public final boolean isSolid() {
        return false;
    }

    @Override
    public final void onLaunch() {
        lift = 100F;
    }

    @Override
    public final void onPop() {
        // Slows the bubble to 10% of its speed and starts the growth that update checks.
        swelling = true;
        swellRate = MathHelper.randomRange(20F, 40F);
        velX = velX * 0.1F;
        velY = velY * 0.1F;
    }
}
