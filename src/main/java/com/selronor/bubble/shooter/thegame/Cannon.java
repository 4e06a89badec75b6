/*
 * Draws cannon frames rotated around a fixed pivot, and owns animation players for the front and
 * back cannon frame sets, which are fetched from AnimationCache when the object is created.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.animation.FrameSet;

public final class Cannon
{
	private final FrameSet backSprite = AnimationCache.getAnimation("cannon_back", 0f, 0);
	private final FrameSet frontSprite = AnimationCache.getAnimation("cannon_front", 0f, 0);
	public AnimationPlayer frontCannon = new AnimationPlayer(frontSprite);
	public AnimationPlayer backCannon = new AnimationPlayer(backSprite);

	public static void drawCannon(final SpriteBatch spriteBatch, final TextureRegion frame, final float x, final float y, final float angle)
	{		
		final float gfxScale = GameConfig.gfxScale;
		// The origin is 27 px right of and 68 px above the frame's lower-left corner. Drawing at
		// (x-27, y-68) puts that pivot on (x, y), so the angle turns the frame around it. The size
		// is scaled by gfxScale, but the 27/68 offsets are not.
		spriteBatch.draw(frame,
						 x - 27,
						 y - 68,
						 27, 68, 
						 frame.getRegionWidth() * gfxScale, 
						 frame.getRegionHeight() * gfxScale, 1, 1, angle);  		
	}
}
