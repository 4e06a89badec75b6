/*
 * Shows a pause menu with sound, music and help buttons, a wobbling title, and play, replay and
 * menu buttons. Play and requestClose send "hide", and every "hide" sent through notifyListeners
 * also shows an interstitial ad. Menu and replay each open a YesNoPopup through the shared
 * PopupQueue. A true result hides all queued popups; false ends the game with "exit-screen" or
 * "restart-game" and counts a lost level. Replay first takes a life and goes straight to the map
 * screen when none remain. The sound and music buttons flip the stored Settings and send an
 * analytics event.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.GameLogic;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.MapScreen;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;
import com.selronor.bubble.shooter.thegame.widgets.LivesWidget;

public class PausePopup extends FullscreenPopup {
	Image background = new Image(SkinHolder.getSkin(), "pause/pause_popup_bg");
	
	public PausePopup(final PopupQueue popupQueue) {
		Skin skin = SkinHolder.getSkin();
		background.setPosition(73, 350);
		
		ImageButton music = new ImageButton(skin, "music-main-menu");
		music.setPosition(215, 710);
		music.setScale(0.8f);
		
		final ImageButton sound = new ImageButton(skin, "sound-main-menu");
		sound.setPosition(166, 670);
		sound.setScale(0.8f);

		ImageButton help = new ImageButton(skin, "info-main-menu");
		help.setPosition(265, 670);
		// Only sends "help"; what help shows is left to the listeners.
		help.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
				notifyListeners("help");
			}
		});

		
		Image menu = UiActorFactory.createButtonImage(skin, "pause/menu-btn");
		menu.setPosition(115, 400);
		menu.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				final String action = "exit-screen";
				YesNoPopup quitPopup = new YesNoPopup("quit/bg", "quit/play-on-btn", "quit/end-game-btn",
						43f, new YesNoPopup.ChoiceListener() {
					@Override
					public void onResult(boolean result) {
						// A false result ends the game, and a true result keeps playing by hiding
						// every popup in the queue.
						if (!result) {
							if (action.equals("restart-game")) {
								PlayerProfile.getInstance().addLives(-1f);					
								if (PlayerProfile.getInstance().lives < 1f) {
									ScreenNavigator.setScreen(new MapScreen());
								}
							}
							// Listeners get the message first, and the lost-level counter is
							// incremented afterwards.
							notifyListeners(action);
							GameLogic.lostLevelCount += 1;
						} else {
							popupQueue.hideAll();
						}
					}
				});
				
				// Gives the confirmation its own lives display, at the same position and scale
				// that LevelEndPopup uses.
				LivesWidget livesWidget = new LivesWidget(45, 625);
				livesWidget.setScale(1.2f);
				quitPopup.addActor(livesWidget);
				popupQueue.showTimed(quitPopup, 0.7f, 0f);
			}
		});

		Image play = UiActorFactory.createButtonImage(skin, "pause/play-btn");
		play.setPosition(295, 400);
		play.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				notifyListeners("hide");
			}
		});
		
		Image replay = UiActorFactory.createButtonImage(skin, "pause/replay-btn");
		replay.setPosition(205, 400);
		replay.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				final String action = "restart-game";
				
				YesNoPopup quitPopup = new YesNoPopup("quit/bg", "quit/play-on-btn", "quit/end-game-btn",
						43, new YesNoPopup.ChoiceListener() {
					@Override
					public void onResult(boolean result) {
						if (!result) {
							if (action.equals("restart-game")) {
								// Restarting costs a life, so the lives check below sees the
								// reduced count.
								PlayerProfile.getInstance().addLives(-1f);					
								if (PlayerProfile.getInstance().lives < 1f) {
									// The map replaces and disposes the game screen, so no restart
									// is sent to it.
									ScreenNavigator.setScreen(new MapScreen());
									GameLogic.lostLevelCount += 1;
									return;
								}
							}
							notifyListeners(action);
							// Counted only on the restart path; a true result leaves the counter
							// unchanged.
							GameLogic.lostLevelCount += 1;
						} else {
							popupQueue.hideAll();
						}
					}
				});
				
				LivesWidget livesWidget = new LivesWidget(45, 625);
				livesWidget.setScale(1.2f);
				quitPopup.addActor(livesWidget);
				popupQueue.showTimed(quitPopup, 0.7f, 0f);
			}
		});
		
		Image pauseText = new Image(SkinHolder.getSkin(), "pause/pause_text");
		pauseText.setPosition(134, 525);
		// The origin is set to the centre so any rotation or scaling from the wobble pivots about
		// the middle of the text.
		pauseText.setOrigin(pauseText.getWidth()/2, pauseText.getHeight()/2);
		pauseText.addAction(Actions.forever(new ActorEffects.WobbleAction(0f, 1f, 0f, 0.1f)));
		
		// Set before the listener is attached, because setChecked on a button fires a change event
		// that would otherwise flip the setting during construction.
		sound.setChecked(Settings.isSoundOn());
		sound.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
				// Flips the stored setting rather than reading the button, then syncs the button
				// to it so the two stay in step.
				boolean soundOn = !Settings.isSoundOn();
				Settings.setSoundOn(soundOn);
				sound.setChecked(Settings.isSoundOn());
				getAnalytics().setBoolParam("sound_switch", soundOn)
						.send();
			}
		});
		
		// Initial state is set before the listener is attached, for the same reason as the sound
		// button.
		music.setChecked(Settings.isMusicOn());
		music.addListener(new ChangeListener() {
			@Override
			public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
				boolean musicOn = !Settings.isMusicOn();
				getAnalytics().setBoolParam("music_switch", musicOn)
						.send();
				Settings.setMusicOn(musicOn);
				// Volume is 1 when on and 0 when off; resume is called in both cases, so the off
				// state relies on zero volume.
				MusicManager.setVolume(musicOn ? 1 : 0);
				MusicManager.resume();
			}
		});
		
		addActor(background);
		addActor(sound);
		addActor(music);
		addActor(help);
		addActor(menu);
		addActor(play);
		addActor(replay);
		addActor(pauseText);
		
		play.setSize(play.getWidth() / GameConfig.gfxScale, play.getHeight() / GameConfig.gfxScale);
		replay.setSize(replay.getWidth() / GameConfig.gfxScale, replay.getHeight() / GameConfig.gfxScale);
		menu.setSize(menu.getWidth() / GameConfig.gfxScale, menu.getHeight() / GameConfig.gfxScale);
		
		// getChildren holds only the actors added above, so this must follow the addActor calls.
		UiActorFactory.scaleActors(getChildren(), GameConfig.gfxScale);

		// Shifts the whole popup, with all its children, 50 px down once the layout is done.
		moveBy(0, -50);
	}
	
	@Override
	public final void requestClose() {
		notifyListeners("hide");
	}

	@Override
	public final void notifyListeners(String message) {
		super.notifyListeners(message);
		
		// Runs after the listeners have handled the message; other messages pass through with no
		// extra step.
		if ("hide".equals(message)) {
			GameLogic.showInterstitialAd();
		}
	}
}
