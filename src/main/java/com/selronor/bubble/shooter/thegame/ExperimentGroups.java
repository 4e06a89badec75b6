/*
 * Gives each install a lasting experiment group, picked at random from a weighted pool, and maps
 * the group to a multiplier. The first call picks a group and stores it under GAME_EXP_GROUP;
 * later calls read the stored value.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.math.MathHelper;

public final class ExperimentGroups  
{	
	/**
	 * After static init the pool has 100 entries: 60 zeros, 20 ones and 20 twos. A group's chance
	 * follows its copy count.
	 */
	private static Array weights = new Array(100);
	
	static
	{
		addCopies(weights, 0, 60);
		addCopies(weights, 1, 20);
		addCopies(weights, 2, 20);
	}
	
	public static float getExpMultiplier()
	{
		int grp;
		
		Preferences prefs = Settings.getPreferences();

		if (prefs.contains("GAME_EXP_GROUP"))
		{
			grp = prefs.getInteger("GAME_EXP_GROUP");
		}
		else
		{
			grp  = pickGroup();
			prefs.putInteger("GAME_EXP_GROUP", grp);
			prefs.flush();			
		}
		
		// Groups 0–4 all give 1. Only a stored 5–8, for example one written by
		// Settings.setExpGroup, changes the result, because pickGroup can only return 0–2.
		switch (grp)
		{
			case 0: return 1;
			case 1: return 1;
			case 2: return 1;
			case 3: return 1;
			case 4: return 1;
			
			case 5: return 1.25f;
			case 6: return 1.1f;
			case 7: return 0.75f;
			case 8: return 0.9f;
			
			default: return 1; 
		}		
	}
	
	private static void addCopies(Array grps, int grp, int n)
	{
		for (int i = 0; i < n; i++)
			grps.add(grp);
	}
	
	public static void printGroupDistribution() 
	{
		final int distrib[] = new int[3];
	
		// Tallies 10000 picks and prints each group's share rounded to a whole percent, so 5987
		// zeros gives 59.87 and prints 60.
		int samples = 10000;
		for (int i = 0; i < samples; i++)			
			distrib[pickGroup()]++;
		
		for (int i = 0; i < distrib.length; i++)		
		{
			float pct = distrib[i] / (float) samples * 100f;					  
			System.out.println( (int) (pct + 0.5f) + " " );
		}
					
	}
	
	private static int pickGroup()
	{		
		return (Integer) weights.get(MathHelper.randomInt(weights.size - 1));
	}

}
