/*
 * Helpers for building and resizing scene2d UI actors. createButtonImage turns a skin drawable
 * into a pressable image. Pressing it shrinks and darkens the image, releasing restores it, and a
 * click plays a sound. scaleActors resizes actors and their origins by a factor, descending into
 * plain groups.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

import java.lang.ref.WeakReference;

public final class UiActorFactory {


    public static Image createButtonImage(Skin skin, String drawablePath) {
        final Image image = new Image(skin, drawablePath);
        // A centred origin makes the press scale of 0.92 shrink the image around its middle.
        image.setOrigin(image.getWidth() / 2, image.getHeight() / 2);

        // Listener for click animation.
        final WeakReference<Image> imageRef = new WeakReference<Image>(image);
        image.addListener(new InputListener() {
            @Override
            public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                Image red = imageRef.get();
                if (red != null) {
                    red.setScale(0.92f);
                    red.setColor(0.9f, 0.9f, 0.9f, 1);
                }
                // Returning true claims the touch, which is what makes touchUp reach this
                // listener.
                return true;
            }

            @Override
            public final void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                Image red = imageRef.get();
                if (red != null) {
                    red.setScale(1);
                    red.setColor(1, 1, 1, 1);
                }
            }
        });
        // A separate ClickListener plays the sound only for a completed click, not for a press
        // that slides off.
        image.addListener(new ClickListener() {
            @Override
            public final void clicked(InputEvent event, float x, float y) {
                SoundManager.playSound("btn_click");
            }
        });
        return image;
    }

    public static void scaleImage(Image image) {
        // Uses the global gfxScale rather than a parameter.
        image.setSize(image.getWidth() * GameConfig.gfxScale, image.getHeight() * GameConfig.gfxScale);
    }

    /**
     * Elements must be Actors; anything else fails at the cast.
     */
    public static void scaleActors(Iterable actors, float scale) {
        for (Object object : actors) {
            Actor actor = (Actor) object;
            // Plain groups are not resized themselves; only their leaf actors are scaled. A Table
            // is treated as a leaf and scaled as a whole.
            if (actor instanceof Group && !(actor instanceof Table)) {
                scaleActors(((Group) actor).getChildren(), scale);
            } else {

                // Example: scale 1.5 turns a 100x50 actor with origin (50, 25) into 150x75 with
                // origin (75, 37.5). Position is left as is.
                actor.setSize(actor.getWidth() * scale, actor.getHeight() * scale);
                actor.setOrigin(actor.getOriginX() * scale, actor.getOriginY() * scale);
            }
        }
    }
}
