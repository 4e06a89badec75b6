/*
 * Builds the shared level-end screen: a lives widget, a centred background image, an x button and
 * a group that HighscoreList fills with high scores. Subclasses pass in their background drawable
 * name. They then place their own actors against the protected background field, which is set
 * before this constructor returns. Both the x button and requestClose send "exit-screen" to the
 * listeners.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.HighscoreList;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;
import com.selronor.bubble.shooter.thegame.widgets.LivesWidget;

public class LevelEndPopup extends FullscreenPopup {
	private final float bottomOffset = 75f;
	private final float middleOffset = 225f;
	/**
	 * Assigned in the constructor, so subclass constructors can lay out against it once super
	 * returns.
	 */
	protected Image background;
	private int level;

	public LevelEndPopup(String bgName, int level) {
		Skin skin = SkinHolder.getSkin();
		this.level = level;

		LivesWidget livesWidget = new LivesWidget(45, 625);
		livesWidget.setScale(1.2f);
		addActor(livesWidget);

		background = (Image) ActorBuilder.ofImage(skin, bgName).centerAt(240, 405).addTo(this).actor;
		UiActorFactory.scaleImage(background);

		Image xButton = UiActorFactory.createButtonImage(skin, "endLevel/x-btn");
		ActorBuilder.of(xButton).centerOn(background,
				425, 80).addTo(this);
		((Image) xButton).addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				requestClose();
			}
		});

		// Holds the high-score rows; it is sized and positioned against the background before
		// HighscoreList fills it.
		Group actor = new Group();
		ActorBuilder.of((Actor) actor)
				.setSize(background.getWidth() - 120, 160)
				.alignLeftTo(background, 425)
				.alignBottomTo(background, middleOffset)
				.centerSelf()
				.alignLeftTo(background, 75)
				.shift(0, -205)
				.addTo(this);
		
		HighscoreList.populateHighscores(actor);
	}

	@Override
	public final void requestClose() {
		notifyListeners("exit-screen");
	}
}
