/*
 * Shows one skin image, scaled by GameConfig.gfxScale and centred, with a close button pinned near
 * its top-right corner. The close button, the Back or Backspace key and requestClose all send the
 * same "hide" message to the popup's listeners, which do the actual hiding.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;

public class InstructionPopup2 extends FullscreenPopup {
	
	public InstructionPopup2(InstructionPopup2Params params) {
		Skin skin = SkinHolder.getSkin();
		
		Image bg = new Image(skin, params.bg);
		bg.setSize(bg.getWidth() * GameConfig.gfxScale, bg.getHeight() * GameConfig.gfxScale);
		// Centres the scaled image on x = 240 and y = 425 (400 + 25); for example, a 400 by 600
		// image lands at (40, 125).
		bg.setPosition(240f - bg.getWidth()/2, 400f - bg.getHeight()/2f + 25);
		addActor(bg);
		ImageButton close = new ImageButton(skin, "x_btn");
		close.setSize(close.getWidth() * GameConfig.gfxScale, close.getHeight() * GameConfig.gfxScale);
		// Puts the button's right edge 25 px and its top edge 40 px in from the background's
		// top-right corner, so this must run after the background is sized and placed.
		close.setPosition(bg.getX() + bg.getWidth() - close.getWidth() - 25, bg.getY() + bg.getHeight() - close.getHeight() - 40);
		close.addListener(new CloseChangeListener(this));
		addActor(close);
		addListener(new BackKeyListener(this));
	}

	final class CloseChangeListener extends ChangeListener {
		final InstructionPopup2 popup;

		CloseChangeListener(InstructionPopup2 popup) {
			this.popup = popup;
		}

		@Override
		public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
			popup.notifyListeners("hide");
		}
	}

	final class BackKeyListener extends InputListener {
		final InstructionPopup2 popup;

		BackKeyListener(InstructionPopup2 popup) {
			this.popup = popup;
		}

		@Override
		public final boolean keyDown(InputEvent event, int keycode) {
			if (keycode == Keys.BACK || keycode == Keys.BACKSPACE) {
				// postRunnable defers the message to the next frame, outside the current input
				// event dispatch.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public final void run() {
						popup.notifyListeners("hide");
					}
				});
			}
			// Returning false leaves the key unhandled, so other listeners still receive it.
			return false;
		}
	}
	
	@Override
	public final void requestClose() {
		notifyListeners("hide");
	}
}
