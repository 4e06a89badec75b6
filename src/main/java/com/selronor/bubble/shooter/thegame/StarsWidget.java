package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

/**
 * Star meter: draws the skin region cropped from the left to fraction of its width, so 0 shows
 * nothing and 1 shows all three stars. Its size is the region's size.
 */
public final class StarsWidget extends Actor {
    public float fraction;
    private final TextureRegion region;

    public StarsWidget(Skin skin, String drawableName) {
        region = skin.getRegion(drawableName);
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Source and drawn width shrink together, so the stars are clipped rather than squashed.
        batch.draw(region.getTexture(), getX(), getY(), getWidth() * fraction, getHeight(),
                region.getRegionX(), region.getRegionY(), (int) (region.getRegionWidth() * fraction),
                region.getRegionHeight(), false, false);
        batch.setColor(1f, 1f, 1f, 1f);
    }
}
