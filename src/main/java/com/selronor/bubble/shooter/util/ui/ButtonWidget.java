/*
 * Group that puts a text label over a background image and reports the image's size as its own.
 * While touched it shrinks and tints, and when clicked it plays a sound. Two separate listeners
 * added in the constructor handle these and run independently.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;

public final class ButtonWidget extends Group {
    final class PressFeedbackListener extends InputListener {

        @Override
        public final boolean touchDown(InputEvent event, float x, float y,
                int pointer, int button) {
            // Scaling happens around the origin set in the constructor, the image center, so the
            // button shrinks in place.
            ButtonWidget.this.setScale(0.9f);
            ButtonWidget.this.setColor(0.9f, 0.9f, 0.9f, 1.0f);
            // Returning true claims the touch, so this listener also receives the matching
            // touchUp.
            return true;
        }

        @Override
        public final void touchUp(InputEvent event, float x, float y, int pointer,
                int button) {
            ButtonWidget.this.setScale(1.0f);
            ButtonWidget.this.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    final class ClickSoundListener extends ClickListener {

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            SoundManager.playSound("btn_click");
        }
    }

    /**
     * These are read only in the constructor, so changing them afterwards does not move the label.
     */
    public int horizontalAlign = Alignment.HorizontalAlign.CENTER;
    public int verticalAlign = Alignment.VerticalAlign.CENTER;
    public float offsetX = 0.0f;
    public float offsetY = 0.0f;

    @Override
    public final float getHeight() {
        float f = this.image.getHeight();

        return f;
    }

    public Image image;
    public ActorBuilder label;

    @Override
    public final float getWidth() {
        float f = image.getWidth();

        return f;
    }

    public ButtonWidget(Skin skin, String image, String labelStyle,
            String labelText) {
        this.image = new Image(skin, image);
        this.addActor(this.image);
        this.label = ActorBuilder.ofLabel(skin, labelStyle, labelText);
        this.label.alignTo(this.image, this.horizontalAlign,
                this.verticalAlign, this.offsetX, this.offsetY);
        this.addActor(this.label.actor);
        // Uses the image size because getWidth and getHeight delegate to the image.
        this.setOrigin(this.image.getWidth() / 2, this.image.getHeight() / 2);

        this.addListener(new PressFeedbackListener());

        this.addListener(new ClickSoundListener());
    }
}
