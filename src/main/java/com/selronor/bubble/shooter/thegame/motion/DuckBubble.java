/*
 * A duck bubble that carries one of the six colours plus the SPECIAL1 marker in its colour mask.
 * When popped it removes itself at once and launches a duck sprite from the effects foam pool,
 * which flies off under its own velocity and acceleration, and it spawns a score popup at its
 * position.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.core.BallColor;
import com.selronor.bubble.shooter.core.ColorMask;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.effects.SpriteEntity;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;

public final class DuckBubble extends BaseBubble {

    public DuckBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
        ColorMask colormask = colors;
        BallColor ballcolor;
        // The plain-colour cases give the same colour as their duck counterparts; any other type
        // gets BallColor.NONE.
        switch (bubbletype) {
            case RED:
            case RED_DUCK:
                ballcolor = BallColor.RED;
                break;

            case GREEN:
            case GREEN_DUCK:
                ballcolor = BallColor.GREEN;
                break;

            case BLUE:
            case BLUE_DUCK:
                ballcolor = BallColor.BLUE;
                break;

            case CYAN:
            case CYAN_DUCK:
                ballcolor = BallColor.CYAN;
                break;

            case MAGENTA:
            case MAGENTA_DUCK:
                ballcolor = BallColor.MAGENTA;
                break;

            case YELLOW:
            case YELLOW_DUCK:
                ballcolor = BallColor.YELLOW;
                break;

            default:
                ballcolor = BallColor.NONE;
                break;
        }
        colormask.add(ballcolor);
        // The mask ends up holding two entries, with the colour added first and SPECIAL1 after it.
        colors.add(BallColor.SPECIAL1);
    }


    @Override
    public final void onPop() {
        float startX = x;
        float startY = y;
        // The sprite comes from a shared pool, so every field the updater reads is set here rather
        // than left from an earlier use.
        SpriteEntity spriteentity = (SpriteEntity) EffectsManager.getInstance().foamPool.obtain();
        TextureAtlas.AtlasRegion atlasregion = AtlasHolder.region("effects/duck");
        SpriteEntity.Listener listener = EffectsManager.getInstance().particleUpdater;
        spriteentity.x = startX;
        spriteentity.y = startY;
        spriteentity.region = atlasregion;
        // width and height each take a separate random value from MathHelper.randomFloat.
        spriteentity.width = MathHelper.randomFloat();
        spriteentity.height = MathHelper.randomFloat();
        // angle and originY are the sprite's x and y scale (see EffectsManager.particleUpdater).
        spriteentity.angle = 1.0F;
        spriteentity.originY = 1.0F;
        spriteentity.spin = 0.0F;
        spriteentity.age = 0.0F;
        // particleUpdater drives the sprite after this point.
        spriteentity.listener = listener;
        // the duck flies off upwards at a random angle
        float angle = MathHelper.randomRange(3.6415927F, 5.7831855F);
        // sine is negative across this range, so velY runs from about -144 at either end to -300
        // in the middle, while velX runs from about -26 to +26.
        spriteentity.velX = 30.0F * MathHelper.cosine(angle);
        spriteentity.velY = MathHelper.sine(angle) * 300.0F;
        spriteentity.accelY = 1200.0F;
        EffectsManager.getInstance().spawnScorePop(x, y);
        // Removed straight away, unlike ColoredBubble, which swells first.
        removed = true;
    }

}
