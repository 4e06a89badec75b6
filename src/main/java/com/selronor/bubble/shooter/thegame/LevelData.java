/*
 * Reads level settings from an RleFrame. weights[0] and weights[1] are 1-based indexes into
 * strings naming bubble types, where 0 means none, and weights[2] is the target score.
 */
package com.selronor.bubble.shooter.thegame;

import com.selronor.bubble.shooter.rle.RleFrame;
import com.selronor.bubble.shooter.thegame.motion.BaseBubble;

public final class LevelData 
{
	final RleFrame source;
	
	public LevelData (final RleFrame rle)
	{
		source = rle;
	}
	
	static BaseBubble.BubbleType parseType(final String t) 
	{
		// valueOf throws IllegalArgumentException for a name that is not a BubbleType; null gives
		// null.
		return t != null ? BaseBubble.BubbleType.valueOf(t) : null;
	}
	
	public BaseBubble.BubbleType primaryType()
	{
		final int index = (int) source.weights[0] - 1;
		return index < 0 ? null : parseType(source.strings[index]);
	}
	
	public BaseBubble.BubbleType secondaryType()
	{
		final int index = (int) source.weights[1] - 1;
		return index < 0 ? null : parseType(source.strings[index]);
	}
	
	public int targetScore()
	{
		final int targetScore = (int) source.weights[2];
		// A stored 0 becomes 50; a weights[2] of 1200.0 returns 1200.
		return targetScore == 0 ? 50 : targetScore;
	}
}
