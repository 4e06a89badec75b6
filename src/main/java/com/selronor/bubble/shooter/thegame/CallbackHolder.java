/*
 * Holds one static Callback slot, with a default implementation whose call only invokes
 * MathHelper.doNothing.
 */
package com.selronor.bubble.shooter.thegame;

import com.selronor.bubble.shooter.math.MathHelper;

public final class CallbackHolder 
{	
	public interface Callback 
	{		
		void call();
	}

	static final class DefaultCallback implements Callback 
	{
		@Override
		public void call() 
		{
			MathHelper.doNothing();			
		}		
	}
	
	/**
	 * Null until set; MainGame.create installs a DefaultCallback only if nothing was set earlier,
	 * then calls it once.
	 */
	static Callback instance;
}
