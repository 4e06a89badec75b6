/*
 * Shows a bubble instruction card filled from a BubbleInfoPopup's title, image name and text, laid
 * out in a Table over a scaled background, with an X button. It notifies "hide" from three paths:
 * the X button's change event, requestClose, and a BACK or BACKSPACE key that is posted to run
 * later.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;

public class InstructionPopup extends FullscreenPopup {

    public InstructionPopup(BubbleInfoPopup popup) {
        Skin skin = SkinHolder.getSkin();

        Label text = new Label(popup.text, skin, "instr_text");
        Image bg = new Image(skin, "instructions/instructions_bg");
        bg.setSize(bg.getWidth() * GameConfig.gfxScale, bg.getHeight() * GameConfig.gfxScale);
        // Centers the scaled background about x 240, shifted 5 right, with its bottom at y 320.
        bg.setPosition(240 - bg.getWidth() / 2 + 5, 320);

        Image balloon = new Image(skin, "instructions/" + popup.imageName);

        addActor(bg);

        Table t = new Table(skin);

        t.add(new Label(popup.title, skin, "instr_title")).padTop(5);
        t.row();
        // The balloon Image is not rescaled itself; its cell size applies gfxScale instead.
        t.add(balloon).padTop(5).size(balloon.getWidth() * GameConfig.gfxScale, balloon.getHeight() * GameConfig.gfxScale);
        t.row();
        t.add(text);

        ImageButton x = new ImageButton(skin, "x_btn");
        x.setSize(x.getWidth() * GameConfig.gfxScale, x.getHeight() * GameConfig.gfxScale);
        x.setPosition(
                bg.getX() + bg.getWidth() - x.getWidth() - 25,
                bg.getY() + bg.getHeight() - x.getHeight() - 40);
        x.addListener(new CloseChangeListener(this));

        // The table covers the background but sits 10 lower, to line the content up with the card
        // art.
        t.setSize(bg.getWidth(), bg.getHeight());
        t.setPosition(bg.getX(), bg.getY() - 10);
        addActor(t);

        // Added after the table so the X draws on top and gets touches over the table first.
        addActor(x);

        // Key events go to the stage's keyboard-focus actor and bubble up through its parents, so
        // this listener fires only when focus is on this popup or inside it.
        addListener(new BackKeyListener(this));
    }

    @Override
    public final void requestClose() {
        this.notifyListeners("hide");
    }


    final class BackKeyListener extends InputListener {
        final InstructionPopup popup;
        BackKeyListener(final InstructionPopup popup) {
            this.popup = popup;
        }

        @Override
        public final boolean keyDown(InputEvent event, int keycode) {
            if (keycode == Input.Keys.BACK || keycode == Input.Keys.BACKSPACE) {
                // Posted so "hide" runs after the current input event has been handled.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public final void run() {
                        popup.notifyListeners("hide");
                    }
                });
            }
            // Returns false so the key event is not reported as handled.
            return false;
        }
    }

    final class CloseChangeListener extends ChangeListener {
        final InstructionPopup popup;
        CloseChangeListener(final InstructionPopup popup) {
            this.popup = popup;
        }

        @Override
        public final void changed(ChangeEvent event, Actor actor) {
            popup.notifyListeners("hide");
        }
    }
}
