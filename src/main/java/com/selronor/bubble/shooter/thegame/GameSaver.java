/*
 * Serializes the PlayerProfile singleton to JSON and stores it in preferences under a key for the
 * last user. When syncFacebook is set and a session is logged in, it also builds a PlayerRecord
 * and makes an HttpUtil call. As a PlayerListener it saves on coin, item, clear, lives and reset
 * events; only the coin and reset events ask for the Facebook step. Unlock and new-highest events
 * save nothing.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.ObjectCallback;
import com.selronor.bubble.shooter.thegame.loader.HttpUtil;
import com.selronor.bubble.shooter.thegame.loader.PlayerRecord;
import com.selronor.bubble.shooter.thegame.managers.Facebook;

public final class GameSaver implements PlayerProfile.PlayerListener 
{
	public static void saveGame(final boolean syncFacebook)
	{
		final StringBuilder builder = new StringBuilder("Saving... ");
		
		final PlayerProfile profile = PlayerProfile.getInstance();
		
		builder.append(new Json(JsonWriter.OutputType.javascript).toJson(profile));	
		
		MathHelper.doNothing();
		
		final String lastUser = Settings.getLastUser();
		final PlayerProfile current = PlayerProfile.getInstance();
		// The key joins GAME_USER_ with getLastUser, which falls back to $DEFAULT, so with no
		// recorded user the profile is stored under GAME_USER_$DEFAULT.
		final String key = "GAME_USER_" + lastUser;
		final Preferences prefs = Settings.getPreferences();
		final String jstr = new Json(JsonWriter.OutputType.json).toJson(current);
		System.out.println("JSTR = " + jstr);
		prefs.putString(key, jstr);
		// Flushed on every save, so each listener event writes the preferences out at once.
		prefs.flush();

		if (syncFacebook)
		{
			final Facebook.PlayerProfileProxy profileProxy = Facebook.getSession();
			
			// When not logged in, the Facebook step is skipped even if syncFacebook is true.
			if (profileProxy.isLoggedIn())
			{
				MathHelper.doNothing();
				
				new PlayerRecord(profileProxy.getFacebookId(), 
						 profileProxy.getEnvironment(),
						 PlayerProfile.getInstance());
				
				HttpUtil.reportNotImplemented(new ObjectCallback() 
				{				
					@Override
					public void onResult(final Object obj, final boolean success) 
					{
						MathHelper.doNothing();
					}
				});
			}
		}				
	}
	
	/**
	 * Coin changes save with the Facebook step; item, clear and lives changes save locally only.
	 */
	@Override
	public void onCoinsChanged(final int newTotal) 
	{
		saveGame(true);
	}

	@Override
	public void onItemAdded() 
	{
		saveGame(false);
	}

	@Override
	public void onCleared() 
	{		
		saveGame(false);
	}

	@Override
	public void onLivesChanged(final int newTotal) 
	{		
		saveGame(false);
	}

	@Override
	public void onUnlocked(String name)
	{					
	}

	@Override
	public void onNewHighest(final boolean isNewHighest) 
	{		
	}

	@Override
	public void onReset() 
	{
		saveGame(true);
	}
}
