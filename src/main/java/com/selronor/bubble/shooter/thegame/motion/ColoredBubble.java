/*
 * A bubble of one of six colours that plays a pop animation and swells until it is removed, and
 * can show either of two overlays drawn on top of its sprite. The overlays are timers that start
 * at 100 and count up; startFadeOut and startFoamDisperse reset one of them to 0, and draw shows
 * its overlay while the timer is under its limit. onPop and popSilently both start the swell, slow
 * the bubble and switch to the pop animation, but only onPop spawns a score popup. update removes
 * the bubble once the swell passes 6, and pops a launched bubble once it falls faster than 600.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.core.BallColor;
import com.selronor.bubble.shooter.entity.MotionParams;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

public final class ColoredBubble extends BaseBubble {
    protected static MotionParams motion = new MotionParams();
    protected float fadeOutTimer;
    protected float foamTimer;
    public boolean launched;
    protected float swell;
    protected float swellRate;
    protected boolean popping;
    protected float wobble;


    /**
     * Builds a bubble at 0, 0 from a colour, as RainbowBubble and FoamBubble do when they replace
     * themselves.
     */
    public ColoredBubble(BallColor ballcolor) {
        this(typeFor(ballcolor), 0.0F, 0.0F);
    }

    public ColoredBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
        // Starting both timers at 100 keeps the overlays hidden until one of the start methods
        // resets its timer.
        fadeOutTimer = 100F;
        foamTimer = 100F;
        wobble = MathHelper.randomRange(0.0F, 1.0F);
        // Adds one colour to the mask; the duck and other types are not handled here, so they
        // leave the mask empty.
        switch (bubbletype) {
            case RED:
                colors.add(BallColor.RED);
                break;

            case GREEN:
                colors.add(BallColor.GREEN);
                break;

            case BLUE:
                colors.add(BallColor.BLUE);
                break;

            case CYAN:
                colors.add(BallColor.CYAN);
                break;

            case MAGENTA:
                colors.add(BallColor.MAGENTA);
                break;

            case YELLOW:
                colors.add(BallColor.YELLOW);
                break;
        }
    }

    /**
     * Any colour other than the six listed, such as NONE, maps to null.
     */
    public static BaseBubble.BubbleType typeFor(BallColor ballcolor) {
        BaseBubble.BubbleType bubbletype;
        switch (ballcolor) {
            case RED:
                bubbletype = BaseBubble.BubbleType.RED;
                break;

            case GREEN:
                bubbletype = BaseBubble.BubbleType.GREEN;
                break;

            case BLUE:
                bubbletype = BaseBubble.BubbleType.BLUE;
                break;

            case CYAN:
                bubbletype = BaseBubble.BubbleType.CYAN;
                break;

            case MAGENTA:
                bubbletype = BaseBubble.BubbleType.MAGENTA;
                break;

            case YELLOW:
                bubbletype = BaseBubble.BubbleType.YELLOW;
                break;

            default:
                bubbletype = null;
                break;
        }
        return bubbletype;
    }

    @Override
    public final void update(float f) {
        super.update(f);
        player.update(f);
        fadeOutTimer = fadeOutTimer + f;
        foamTimer = foamTimer + f;
        if (popping) {
            swell = swell + swellRate * f;
        }
        // With a swellRate of 80 per second the swell passes 6 after 0.075 seconds; at 200 per
        // second it takes 0.03 seconds.
        if (swell > 6F) {
            removed = true;
            SoundManager.playPop();
        }
        // onPop cuts velY to a tenth, e.g. from 700 to 70, so this check does not fire again on
        // the next frame.
        if (launched && velY > 600F) {
            onPop();
        }
    }

    @Override
    public final void draw(SpriteBatch spritebatch, float f) {
        TextureAtlas.AtlasRegion atlasregion = player.getKeyFrame();
        // The wobble here is driven by swell, so an unpopped bubble, whose swell is 0, draws at
        // plain size f.
        float f1 = MathHelper.sineWave(swell * 0.08F);
        float f2 = MathHelper.sineWave(-swell * 0.1F);
        float width = f * (1.0F + f1 * 0.2F) + swell;
        float height = f * (1.0F + f2 * 0.2F) + swell;
        spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - 0.5F * width, (y + atlasregion.offsetY) - 0.5F * height, width, height);
        // Drawn over the bubble at 95% size, using the rainbow type's fade_out frames picked by
        // the elapsed timer.
        if (fadeOutTimer < 10F) {
            f2 = f * 0.95F;
            atlasregion = (TextureAtlas.AtlasRegion) animationFor(BaseBubble.BubbleType.RAINBOW, "fade_out", 20F, 0).getFrame(fadeOutTimer);
            spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - 0.5F * f2, (y + atlasregion.offsetY) - 0.5F * f2, f2, f2);
        }
        // Drawn over the bubble at 110% size for the first 0.7 time units after startFoamDisperse.
        if (foamTimer < 0.7F) {
            f2 = f * 1.1F;
            atlasregion = (TextureAtlas.AtlasRegion) AnimationCache.getAnimation("bubbles/foam_disperse", 20F, 0).getFrame(foamTimer);
            spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - 0.5F * f2, (y + atlasregion.offsetY) - 0.5F * f2, f2, f2);
        }
    }

    @Override
    public final void onPop() {
        playAnimation("pop", 30F, 0);
        EffectsManager.getInstance().spawnScorePop(x, y);
        popping = true;
        swellRate = MathHelper.randomRange(80F, 200F);
        velX = velX * 0.1F;
        velY = velY * 0.1F;
    }

    public final void startFoamDisperse() {
        foamTimer = 0.0F;
    }

    public final void startFadeOut() {
        fadeOutTimer = 0.0F;
    }

    /**
     * The same as onPop, except that no score popup is spawned.
     */
    public final void popSilently() {
        playAnimation("pop", 30F, 0);
        popping = true;
        swellRate = MathHelper.randomRange(80F, 200F);
        velX = velX * 0.1F;
        velY = velY * 0.1F;
    }
}
