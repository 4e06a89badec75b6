/*
 * Base class for the bubbles BubbleFactory builds. It stores a BubbleType, owns an
 * AnimationPlayer, and draws the current frame centred on x, y at a given size. Animations are
 * looked up by a path built from the lowercase type name, so each type reads its own frames. The
 * Bubble callbacks onHit and onRemoved are narrowed to BaseBubble overloads for subclasses to
 * override, while onLaunch, onPop, update and draw give default behaviour that subclasses extend
 * or replace.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.animation.FrameSet;
import com.selronor.bubble.shooter.core.Bubble;
import com.selronor.bubble.shooter.core.ColorMask;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

public class BaseBubble extends Bubble {
    /**
     * getType and fromIndex both rely on declaration order, so reordering or inserting constants
     * changes which type an index means.
     */
    public static enum BubbleType {
        RED,
        GREEN,
        BLUE,
        MAGENTA,
        CYAN,
        YELLOW,
        RED_DUCK,
        GREEN_DUCK,
        BLUE_DUCK,
        MAGENTA_DUCK,
        CYAN_DUCK,
        YELLOW_DUCK,
        AIR,
        SPONGE,
        VENT,
        SOAP,
        FOAM,
        MAGIC,
        MOLD,
        RAINBOW,
        RAINBOW_BOOST,
        MINE,
        ROW_CLEARING,
        GRAVITY;

        public static BubbleType fromIndex(int i)
        {
            // An index outside 0 to 23 throws ArrayIndexOutOfBoundsException.
            return values()[i];
        }
    }


    protected BaseBubble.BubbleType type;
    protected AnimationPlayer player;

    public void onHit(BaseBubble baseBubble) {
    }

    public BaseBubble(BaseBubble.BubbleType type, float f, float f1) {
        super(f, f1);
        this.type = type;
        colors = new ColorMask();
        player = new AnimationPlayer();
        // Every bubble starts on its idle animation; subclasses may replace it in their own
        // constructors.
        playAnimation("idle", 30F, 2);
    }

    public static FrameSet animationFor(BaseBubble.BubbleType bubbletype, String s, float f, int i) {
        // RED_DUCK with "idle" gives the path "bubbles/red_duck_bub_idle".
        return AnimationCache.getAnimation("bubbles/" + bubbletype.toString().toLowerCase() + "_bub_" + s, f, i);
    }

    public final void playAnimation(String s, float f, int i) {
        player.setAnimation(animationFor(type, s, f, i));
    }

    @Override
    public final int getType() {
        return type.ordinal();
    }

    public void onRemoved(BaseBubble baseBubble) {

    }

    @Override
    public final void onHit(Bubble bubble) {
        // The cast throws ClassCastException if the other bubble is a Bubble that is not a
        // BaseBubble; the same holds in onRemoved.
        onHit((BaseBubble) bubble);
    }

    @Override
    public final void onRemoved(Bubble bubble) {
        onRemoved((BaseBubble) bubble);
    }

    @Override
    public void onSpawn() {

    }

    @Override
    public void onLaunch() {
        // Launched bubbles get a random upward-or-downward start speed between 60 and 120 and a
        // constant acceleration of 800 on the y axis.
        accelY = 800F;
        velY = MathHelper.randomRange(60F, 120F);
    }

    @Override
    public final void onLand() {
        SoundManager.playSound("bub_park");
    }

    @Override
    public void onPop() {
        // The default pop removes the bubble at once, with no animation.
        removed = true;
    }

    @Override
    public void update(float f) {
        super.update(f);
        // The animation advances after the Bubble base update.
        player.update(f);
    }

    @Override
    public void draw(SpriteBatch spritebatch, float f) {
        TextureAtlas.AtlasRegion atlasregion = player.getKeyFrame();
        // The frame is drawn as an f-by-f square centred on x, y, shifted by the atlas region's
        // offsets.
        spritebatch.draw(atlasregion, (x + atlasregion.offsetX) - f * 0.5F, (y + atlasregion.offsetY) - f * 0.5F, f, f);
    }
}
