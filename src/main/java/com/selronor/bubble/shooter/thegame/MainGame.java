/*
 * libGDX entry point that sets up global services, shows a LoadingScreen and then the menu. Lives
 * regenerate from scheduler ticks and from wall-clock time away: pause records the session end,
 * and create and resume credit the gap. Every screen change through setScreen disposes the
 * outgoing screen. resume returns the current screen after a fresh loading screen. dispose tears
 * down the static holders and nulls them so state does not leak into a later create.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.selronor.bubble.shooter.core.AssetManagerHolder;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.core.CvarStore;
import com.selronor.bubble.shooter.core.EffectPool;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.rle.RleAtlas;
import com.selronor.bubble.shooter.screen.ScreenHost;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.thegame.loader.RemoteImage;
import com.selronor.bubble.shooter.thegame.managers.BackgroundAssets;
import com.selronor.bubble.shooter.thegame.managers.BubbleLayouts;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.GameServicesHolder;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.managers.SchedulerHolder;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.MenuScreen;
import com.selronor.bubble.shooter.thegame.screens.loading.LoadingScreen;

import java.util.Date;

public final class MainGame extends Game implements ScreenHost 
{
	public MainGame()
	{
		super();
		System.out.print("Game init");
	}

	/**
	 * Registered as a PlayerProfile observer in create, so profile changes trigger saves.
	 */
	private GameSaver gameSaver = new GameSaver();

	/**
	 * Credits one life per 30 minutes since GAME_LAST_SESSION_END, fractions included: 45 minutes
	 * away adds 1.5. With no stored end the default of 0 makes the gap the whole epoch time.
	 */
	private static void applyElapsedTime()
	{
		final long millis = new Date().getTime() - Settings.getPreferences().getLong("GAME_LAST_SESSION_END", 0);
		final float seconds = millis / 1000f;
		final float minutes = seconds / 60f;
		PlayerProfile.getInstance().addLives(minutes / 30f);
	}
		
	@Override
	public void create() 
	{				
		Gdx.app.setLogLevel(Application.LOG_DEBUG);
		Gdx.app.error("DEBUG", "app create");
		
        ExperimentGroups.printGroupDistribution();
		
		// Each onTick adds 1/1800 of a life; if ticks come once a second, that matches
		// applyElapsedTime's rate of one life per 30 minutes.
		SchedulerHolder.getScheduler().add(new EffectPool.Effect()
		{	
			@Override
			public void onTick(int tag) 
			{
				PlayerProfile.getInstance().addLives(1f/1800f);						
			}
		});

		if (CallbackHolder.instance == null)
			CallbackHolder.instance = new CallbackHolder.DefaultCallback();
		
		CallbackHolder.instance.call();
		
		ScreenNavigator.setDelegate(this);
		
		// When loading finishes, the listener calls BubbleLayouts.getLayout and switches to the
		// menu, and the overridden setScreen disposes the loader.
		final LoadingScreen loadingScreen =
				new LoadingScreen(AssetManagerHolder.getAssetManager(), new LoadingScreen.LoadedListener() 
				{
					@Override
					public void onLoaded() 
					{
						BubbleLayouts.getLayout();
						setScreen(new MenuScreen());
					}
				});
		
		// Set before any loading below, so libGDX can reload managed textures through this
		// AssetManager after a context loss.
		Texture.setAssetManager(AssetManagerHolder.getAssetManager());
		
		SkinHolder.load(); 

		BackgroundAssets.loadBackgrounds();
		
		AtlasHolder.load();    	
		SoundManager.loadAll(); 
		MusicManager.loadAll();    
		
		GameServicesHolder.services = RleAtlas.load("data/levels.wad");

		// Shown after the loaders are called, but animating is only turned on after the observer
		// and the elapsed-time credit are in place.
		setScreen(loadingScreen);
		
		PlayerProfile.addObserver(gameSaver);	
		
		applyElapsedTime();
		
		loadingScreen.animating = true;

        if (Facebook.getSession().isLoggedIn())
           Facebook.getSession().refreshFriends();  
	}


	@Override
	public void dispose()
	{
		// The current screen is disposed first, while the assets and holders torn down below still
		// exist.
		setScreen(null);		
		
		if (SchedulerHolder.scheduler != null)
			SchedulerHolder.scheduler.dispose(); 
		SchedulerHolder.scheduler = null;
		
		SkinHolder.dispose();
		
		AtlasHolder.dispose();		
		
		AnimationCache.instance = null;
		
		SoundManager.disposeAll();
		MusicManager.disposeAll();
		
		if (AssetManagerHolder.assetManager != null)
		{
			AssetManagerHolder.assetManager.dispose();
			AssetManagerHolder.assetManager = null;
		}
		
		BubbleLayouts.reset();

		// EffectsManager's textures and font are released one field at a time here before the
		// instance is dropped.
		if (EffectsManager.instance != null)
		{
			EffectsManager effects = EffectsManager.instance;
			effects.darkOverlayTexture.dispose();
			effects.boltThickTexture.dispose();
			effects.boltThinTexture.dispose();
			effects.boltGlowTexture.dispose();
			effects.comboFont.dispose();
			EffectsManager.instance = null;
		}

		Facebook.resetSession();
		RemoteImage.clearCache();
		ScreenNavigator.reset();

		if (GameServicesHolder.services != null)
			GameServicesHolder.services.dispose();
		GameServicesHolder.services = null;

		CvarStore.instance = null;

		super.dispose();
	}

	/**
	 * Saves with the Facebook step and stores the pause time, which applyElapsedTime reads on
	 * resume or on the next create.
	 */
	@Override
	public void pause() 
	{
		final long time = new Date().getTime();
		GameSaver.saveGame(true);
		Settings.getPreferences().putLong("GAME_LAST_SESSION_END", time);						
		Settings.flushPrefs();
	}

	@Override
	public void render() 
	{					
		float dt = Gdx.graphics.getDeltaTime();
		
		// The scheduler advances before the screen renders, so tick effects are visible in this
		// frame.
		SchedulerHolder.getScheduler().update(dt);
		
		super.render();
	}

	@Override
	public void resume() 
	{		
		applyElapsedTime();
		
		final Screen current = getScreen();
		
		// Only an existing screen that is not already a loading screen is wrapped; it is captured
		// and restored when loading completes.
		if (current != null && !(current instanceof LoadingScreen))
		{
			final LoadingScreen loadingScreen = 
				new LoadingScreen(AssetManagerHolder.getAssetManager(), new LoadingScreen.LoadedListener() 
				{
					@Override
					public void onLoaded() 
					{					
						setScreen(current);
					}
				});

			// Calls Game.setScreen directly, bypassing this class's override, so the captured
			// screen is hidden but not disposed while it waits to come back.
			super.setScreen(loadingScreen);
			
			loadingScreen.animating = true;			
		}				
	}

	@Override
	public void setScreen(Screen screen) 
	{
		// The outgoing screen is detached through Game first, so its hide runs before dispose, and
		// then a garbage collection is requested.
		if (this.screen != null)
		{
			Screen current = this.screen;
			super.setScreen(null);
			current.dispose();		
			
			System.gc();
		}

		super.setScreen(screen);
	}
}
