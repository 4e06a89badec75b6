/*
 * Offers more coins in a child popup: a dialog centred on a given point, (240, 400) by default,
 * above a 480 by 800 button in the skin's "hidden" style. The get-coins button sends "show-store"
 * to the parent popup's listeners and removes this popup half a second later. The x button removes
 * it at once.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class MoreCoinsPopup extends ChildPopup {

	/**
	 * Field initialisers run after super(parent) returns, so the skin is ready in the constructor
	 * body but not inside the parent constructor.
	 */
	private Skin skin = SkinHolder.getSkin();
	
	public MoreCoinsPopup(final BasePopup parent) {
		this(parent, 240f, 400f);
	}
		
	public MoreCoinsPopup(final BasePopup parent, float centerX, float centerY) {
		super(parent);
		Image getCoinsButton = UiActorFactory.createButtonImage(skin, "getCoinsPopup/get-coins-btn");
		UiActorFactory.scaleImage(getCoinsButton);
		getCoinsButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				parent.notifyListeners("show-store");
				// The delay keeps this popup on stage for 0.5 s while the store opens, then
				// removes it.
				addAction(Actions.delay(0.5f, Actions.removeActor()));
			}
		});
		Image closeButton = UiActorFactory.createButtonImage(skin, "getCoinsPopup/x");
		UiActorFactory.scaleImage(closeButton);
		closeButton.addListener(new ClickListener() {
			@Override
			public final void clicked(InputEvent event, float x, float y) {
				remove();
			}
		});

		ImageButton hidden = new ImageButton(skin, "hidden");
		// It covers the whole 480 by 800 area and is added first, so it sits behind the dialog and
		// takes taps that miss the dialog.
		hidden.setSize(480, 800);
		hidden.setPosition(0, 0);
		Image bg = new Image(skin, "getCoinsPopup/bg");
		UiActorFactory.scaleImage(bg);
		bg.setPosition(centerX - bg.getWidth() / 2, centerY - bg.getHeight() / 2);
		// Centred horizontally in the background and placed 20 px above its bottom edge.
		getCoinsButton.setPosition(bg.getX() + (bg.getWidth() - getCoinsButton.getWidth()) /2, bg.getY() + 20);
		// Puts the button's centre 10 px left of and below the background's top-right corner, so
		// it overhangs the corner; a 40 px button on a background ending at x = 400 gets x = 400 -
		// 20 - 10 = 370.
		closeButton.setPosition(bg.getX()+bg.getWidth() - closeButton.getWidth() / 2 - 10,
				bg.getY()+bg.getHeight() - closeButton.getHeight() / 2 - 10);

		addActor(hidden);
		addActor(bg);
		addActor(getCoinsButton);
		addActor(closeButton);
	}
}
