/*
 * Static access to one libGDX Preferences store named prefs, created on first use. It holds the
 * audio toggles, the Facebook login flag, the experiment group, the last user and JSON-serialized
 * objects. The music, sound and Facebook setters flush at once; setExpGroup does not, so its value
 * is written at the next flush.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.SerializationException;
import com.selronor.bubble.shooter.thegame.managers.Facebook;

public final class Settings 
{
	private static Preferences prefs;
		
	/**
	 * Returns null when the key is absent or its JSON cannot be read into cls; a
	 * SerializationException is printed to stderr, not rethrown.
	 */
	public static Object loadObject(final String key, final Class cls)
	{
		final Preferences prefs = getPreferences();

		if (prefs.contains(key))
		{
			try
			{
				final Json json = new Json();		    					
				final String jstr2 = prefs.getString(key);

				System.out.println("jstr2 = " + jstr2);
				
				return json.fromJson(cls, jstr2);					
			}
			catch (SerializationException e)
			{
				System.err.println("Failed to load old save: " + e.getMessage());
			}
		}

		return null;
	}
		
	public static void flushPrefs()
	{
		getPreferences().flush();
	}
	
	public static void setExpGroup(final int grp)
	{
		getPreferences().putInteger("GAME_EXP_GROUP", grp);		
	}

	public static void setMusicOn(final Boolean mmusic) {
		getPreferences().putBoolean("GAME_MUSIC", mmusic);
		flushPrefs();
	}

	public static void setLoggedIntoFacebook(final boolean b)
	{
		getPreferences().putBoolean("LOGGED_INTO_FB", b);
		flushPrefs();
	}

	public static Preferences getPreferences()
	{
		// Opened on first use, so Gdx.app must exist before any Settings call.
		if (prefs == null)
			prefs = Gdx.app.getPreferences("prefs");
		return prefs;
	}

	public static void setSoundOn(final Boolean snd) 
	{
		getPreferences().putBoolean("GAME_SOUND", snd);
		flushPrefs();
	}
	
	public static String getLastUser()
	{
		// Returns $DEFAULT when GAME_LAST_USER is unset.
		return getPreferences().getString("GAME_LAST_USER", "$DEFAULT");
	}	

	public static boolean isMusicOn()
	{
		return getPreferences().getBoolean("GAME_MUSIC", true);
	}		

	public static Boolean isSoundOn() 
	{		
		return getPreferences().getBoolean("GAME_SOUND", true);
	}	
	
	public static String getFacebookId()
	{
		// Empty string when not logged in.
		return Facebook.getSession().isLoggedIn() ? Facebook.getSession().getFacebookId() : ""; 
	}	
}
