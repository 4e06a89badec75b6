/*
 * Builds a static help screen on the inherited stage: a centered menu background, a help popup
 * shown through a PopupManager, and a back button that leads back to the menu while menu music
 * plays. Both the button and the inherited back handling go through onBackPressed.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.popups.HelpPopup;
import com.selronor.bubble.shooter.thegame.popups.PopupManager;
import com.selronor.bubble.shooter.util.ui.Alignment;

public class HelpScreen extends BaseScreen {
	public HelpScreen() {
		final Skin skin = SkinHolder.getSkin();

		stage.setAlignment(Alignment.HorizontalAlign.CENTER, Alignment.VerticalAlign.TOP);
		
		Image image = new Image(skin, "mainMenu/background");
		// Center alignment puts the middle of the image on the point (240, 400), not its
		// bottom-left corner.
		image.setPosition(240, 400, Align.center);
		stage.addActor(image);

		PopupManager popups = new PopupManager(stage);
		boolean init = false;
		popups.showPopup(new HelpPopup(init), 0, 0);

		Image back = UiActorFactory.createButtonImage(skin, "buttons/back_btn");
		back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Sharing onBackPressed means a change to the back target applies to both the
				// button and the back key.
				onBackPressed();
			}
		});
		back.setPosition(200, 35);
		stage.addActor(back);

		MusicManager.play("menu", false);
	}

	@Override
	public void onBackPressed() {
		ScreenNavigator.setScreen(new MenuScreen());
	}

}
