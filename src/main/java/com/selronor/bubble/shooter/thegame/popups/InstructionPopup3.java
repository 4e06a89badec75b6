/*
 * Shows one scaled skin image with its top edge at y = 800. A tap anywhere on that image, or the
 * Back or Backspace key, sends "hide" to the popup's listeners. The show and hide animations are
 * replaced by a plain fade in and fade out.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;

public class InstructionPopup3 extends FullscreenPopup {
	
	public InstructionPopup3(InstructionPopup3Params params) {
		Skin skin = SkinHolder.getSkin();
		
		Image bg = new Image(skin, params.bg);
		bg.setSize(bg.getWidth() * GameConfig.gfxScale, bg.getHeight() * GameConfig.gfxScale);
		// Centres the image on x = 240 and puts its top edge at y = 800; for example, a 400 by 300
		// image lands at (40, 500).
		bg.setPosition(240f - bg.getWidth()/2, 800f - bg.getHeight());
		addActor(bg);
		// The listener is attached to the image, not to the popup, so only taps on the image close
		// it.
		bg.addListener(new CloseClickListener(this));
		addListener(new BackKeyListener(this));
	}

	final class CloseClickListener extends ClickListener {
		final InstructionPopup3 popup;

		CloseClickListener(InstructionPopup3 popup) {
			this.popup = popup;
		}

		@Override
		public final void clicked(InputEvent event, float x, float y) {
			popup.notifyListeners("hide");
		}
	}

	final class BackKeyListener extends InputListener {
		final InstructionPopup3 popup;

		BackKeyListener(InstructionPopup3 popup) {
			this.popup = popup;
		}

		@Override
		public final boolean keyDown(InputEvent event, int keycode) {
			if (keycode == Keys.BACK || keycode == Keys.BACKSPACE) {
				// Posting defers the message to the next frame, and the false below leaves the key
				// unhandled for other listeners.
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public final void run() {
						popup.notifyListeners("hide");
					}
				});
			}
			return false;
		}
	}
	
	@Override
	public final Action createHideAction(float time) {
		// Only fades alpha to zero; it does not make the popup invisible or remove it.
		return Actions.alpha(0f, time);
	}
	
	@Override
	public final void requestClose() {
		notifyListeners("hide");
	}
	
	@Override
	public final Action createShowAction(float time) {
		// Alpha is forced to 0 before visibility is switched on, so the popup never shows at full
		// opacity before the fade-in.
		return Actions.sequence(Actions.alpha(0f), Actions.visible(true),
				Actions.alpha(1f, time));
	}
}
