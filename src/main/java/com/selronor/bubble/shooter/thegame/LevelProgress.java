/*
 * Best star count and best score for one level. update keeps the maximum of each separately, so 2
 * stars/900 after 3 stars/700 leaves 3 and 900.
 */
package com.selronor.bubble.shooter.thegame;

public class LevelProgress 
{
	public int starNum;
	public int highscore;

	public LevelProgress()
	{
	}	
	
	public LevelProgress(int starNum, int score)
	{
		this.starNum = starNum;
		this.highscore = score;
	}	
	
	public void update(int starNum, int score)
	{
		this.starNum = Math.max(this.starNum, starNum);
		this.highscore = Math.max(this.highscore, score);
	}
}
