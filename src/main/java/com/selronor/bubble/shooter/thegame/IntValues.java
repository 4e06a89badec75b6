/*
 * Keeps a varargs int list; the array is stored by reference, not copied.
 */
package com.selronor.bubble.shooter.thegame;

public final class IntValues
{
	final int values[]; 
					
	IntValues (final int ... vls)
	{		
		values = vls;
	}
}
