/*
 * Image built from a skin drawable by name; draw passes straight to Image, so it renders the same
 * as its parent class.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class SkinImage extends Image {
    public SkinImage(Skin skin, String resource) {
        super(skin, resource);
    }

    @Override
    public final void draw(Batch batch, float alpha) {
        super.draw(batch, alpha);
    }
}
