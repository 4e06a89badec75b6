/*
 * A mine bubble drawn with a glow over its sprite whose opacity pulses with a running phase. When
 * destroyed, it takes a flash entity from the effects pool and gives it the mine_explode animation
 * at the bubble's position.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.effects.PathEntity;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;

public final class MineBubble extends BaseBubble {

    TextureRegion eyeGlow;
    double phase;
    float glowWidth;
    float glowHeight;

    public MineBubble(BaseBubble.BubbleType bubbletype, float f, float f1) {
        super(bubbletype, f, f1);
        eyeGlow = AtlasHolder.region("misc/mine_eye_glow");
        // A random start between 0 and 0.25 puts separate mines slightly out of step.
        phase = MathHelper.randomRange(0.0F, 0.25F);
        // The glow is drawn at 90% of its atlas size, worked out once here.
        glowWidth = (float) eyeGlow.getRegionWidth() * 0.9F;
        glowHeight = (float) eyeGlow.getRegionHeight() * 0.9F;
    }

    @Override
    public final void update(float f) {
        super.update(f);
        phase = phase + f;
	}

    @Override
    public final void draw(SpriteBatch spritebatch, float f) {
		super.draw(spritebatch, f);
        // The pulse is kept between 0.3 and 1, so the glow never fades out completely.
        f = MathHelper.clamp(MathHelper.sineWave(phase / 2D), 0.3F, 1.0F);
        spritebatch.setColor(1.0F, 1.0F, 1.0F, f);
        // Centred on the bubble, then moved 4 along x and -5 along y.
        spritebatch.draw(eyeGlow, (x - glowWidth / 2.0F) + 4F, (y - glowHeight / 2.0F) - 5F, glowWidth, glowHeight);
        // Resets the batch tint to opaque white so later draws in the same batch are not faded.
        spritebatch.setColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

	@Override
    public final void onDestroyed() {
        float startX = x;
        float startY = y;
        PathEntity effect = (PathEntity) EffectsManager.getInstance().flashPool.obtain();
        effect.x = startX;
        effect.y = startY;
        // Offsets that place the explosion frames relative to the mine's position.
        effect.offsetX = -63F;
        effect.offsetY = -56F;
        // A fresh AnimationPlayer is given to each pooled effect, so no playback state carries
        // over from an earlier use.
        effect.path = new AnimationPlayer();
        effect.path.setAnimation(AnimationCache.getAnimation("effects/mine_explode", 15F, 0));
    }
}
