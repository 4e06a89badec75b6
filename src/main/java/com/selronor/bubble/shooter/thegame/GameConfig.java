/*
 * Static game tunables, some read from CvarStore when the class loads, plus a helper that
 * positions an actor based on the screen's aspect ratio.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.selronor.bubble.shooter.core.CvarStore;

public final class GameConfig 
{				
	public static int invalidIndex = -100;
	
	public static int startRows = 5;
	public static int rowsPerTurn = 4;	
	
	public static int shotsPerLevel = 10;
	public static int bubbleRadius = 2;
	
	public static boolean showDevInfo = CvarStore.get().getBool("show_dev_info");

	public final static float gfxScale = CvarStore.get().getFloat("gfx_scale", 1f);
	
	public static void positionForAspect (Actor a)
	{
		// look at the screen's aspect ratio and position the actor
		float aspect = (float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth();
		
		// The aspect is height over width. A 960x640 portrait screen gives exactly 1.5 and the
		// position (20,120); 4:3 gives (10,135); any other ratio falls through to (30,55).
		if (Math.abs(aspect - 3f/2f) < 0.0001) 		
			a.setPosition (20, 120);   
		else if (Math.abs(aspect - 4f/3f) < 0.0001)
			a.setPosition (10, 135); 
		else 
			a.setPosition (30, 55); 
	}
}
