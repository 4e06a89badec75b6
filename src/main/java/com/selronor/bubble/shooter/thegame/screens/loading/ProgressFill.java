/*
 * Draws a horizontal slice of a texture region whose length follows a fill fraction.
 * FillAnimation, a timed action run by the actor's stage, interpolates the fraction and recomputes
 * both the source width in texels and the drawn width, which draw() then uses.
 */
package com.selronor.bubble.shooter.thegame.screens.loading;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public final class ProgressFill extends Actor {

    float progress;
    private Texture texture;
    TextureRegion region;
    
    private int regionX;
    private int regionY;
    int srcWidth;
    private int regionHeight;
    float drawWidth;
    float drawX;
    float drawY;
    float drawHeight;
    
    public ProgressFill(TextureRegion region) {
        this.region = region;
        this.texture = region.getTexture();
        this.regionX = region.getRegionX();
        this.regionY = region.getRegionY();
        this.regionHeight = region.getRegionHeight();
    }
    
    @Override
    public final void draw(Batch batch, float parentAlpha) {        
        // Until an animation has run update(), srcWidth and drawWidth are zero, so nothing visible
        // is drawn.
        batch.draw(texture, drawX, drawY, drawWidth, drawHeight, regionX, regionY, srcWidth, regionHeight, false, false);
    }

    final class FillAnimation extends TemporalAction {
        
        private float endValue;
        private float startValue;
        
        public FillAnimation(float startValue, float endValue, float duration) {
            super();
            this.startValue = startValue;
            this.endValue = endValue;

            this.setDuration(duration);
        }

        @Override
        protected final void update(float percent) {
            float nextValue = Interpolation.linear.apply(startValue, endValue, percent);
            
            // Kept so the next animation can start from the last applied value, as LoadingScreen
            // does.
            progress = nextValue;
            
            // The cast truncates: a 200-texel region at 0.5 gives 100 texels.
            srcWidth = (int) (region.getRegionWidth() * nextValue);
            drawWidth = getWidth() * nextValue;

            drawX = 0;
            
            drawHeight = getHeight();
            drawY = 0;
        }
        
    }
}
