/*
 * Draws texture regions through a SpriteBatch with sizes multiplied by GameConfig.gfxScale, while
 * positions are left unscaled.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class SpriteDrawer 
{
	/**
	 * Uses the region's own pixel size: a 64x32 region at gfxScale 1.5 draws 96x48.
	 */
	public static void drawScaled 
	(
		final SpriteBatch spriteBatch,			
		final TextureRegion image,				
		final float x, 						
		final float y
	)
	{						
		spriteBatch.draw(image, 
				 x, 
				 y, 
				 image.getRegionWidth() * GameConfig.gfxScale, 
				 image.getRegionHeight() * GameConfig.gfxScale);
	}

	/**
	 * Scales the given width and height rather than the region's size.
	 */
	public static void drawSized 
	(
		final SpriteBatch spriteBatch,			
		final TextureRegion image,				
		final float x, 						
		final float y, 						
		final float width,		
		final float height
	)
	{						
		spriteBatch.draw(image, 
				 x, 
				 y, 
				 width * GameConfig.gfxScale, 
				 height * GameConfig.gfxScale);
	}
}
