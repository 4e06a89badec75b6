/*
 * Shows a loading screen while an AssetManager loads assets. show() builds a stage with a
 * background and a LoadingBar from the screen's own atlas, and must run before render() or
 * resize(), which use them. Each render() advances loading, animates the bar's fill toward the
 * loaded fraction and draws the stage. It calls onLoaded once loading is done, the public
 * animating flag is set and the smoothed progress passes 0.99.
 */
package com.selronor.bubble.shooter.thegame.screens.loading;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.util.ui.GameStage;
import com.selronor.bubble.shooter.util.ui.Alignment;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public final class LoadingScreen implements Screen {
    
    private float progress;
    private GameStage stage;
    private TextureAtlas atlas;
    private Image background;
    private volatile boolean disposed = false;
    private LoadedListener listener;
    private LoadingBar bar;
    private AssetManager assets;

    public volatile boolean animating = false;

    
    public LoadingScreen(AssetManager assets, LoadedListener listener) {
        this.listener = listener;
        this.assets = assets;
        this.animating = false;
    }
    
    @Override
    public final void dispose() {
        if (!disposed) {
            disposed = true;
            
            animating = false;
            listener = null;
            
            atlas.dispose();
            stage.dispose();
            
            atlas = null;
            stage = null;
            background = null;
        }
    }

    @Override
    public final void hide() {
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void render(float delta) {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        
        if (!disposed) {
            // assets.update(250) loads for up to 250 ms and returns true once everything is
            // loaded. Clearing animating afterwards keeps onLoaded from being called again unless
            // the flag is set anew.
            if (listener != null && assets.update(250) && animating && progress > 0.99f) {
                animating = false;
                
                listener.onLoaded();
            } else {
                
                if (animating) {
                    // Moves the smoothed value a tenth of the way to the loaded fraction per
                    // frame, so with everything loaded it passes 0.99 from zero only after about
                    // 44 frames.
                    progress = Interpolation.linear.apply(progress, assets.getProgress(), 0.1f); 
                }
                
                // animate the fill from its current value towards the loaded fraction
                float actualProgress = assets.getProgress();
                bar.progress = MathUtils.clamp(actualProgress, 0f, 1f);
                // fill.getWidth() is the fill actor's full width, not its drawn width; with a
                // 300-wide bar and fill and half loaded, the duration is |147 − 300| × 2 / 300 ≈
                // 1.02 seconds.
                float duration = Math.abs(bar.progress * (bar.getWidth() - 6.0f) - bar.fill.getWidth()) * 2.0f / bar.getWidth();
                ProgressFill fill = bar.fill;
                fill.addAction(fill.new FillAnimation(fill.progress, actualProgress, duration));
                
                stage.act();
                stage.draw();
            }   
        }
    }

    @Override
    public final void resize(int width, int height) {
        if (!disposed) {
            stage.resize(width, height);
            // Centres the bar across the 480-unit layout width: (480 − 300) / 2 = 90.
            bar.setPosition((480.0f - bar.getWidth()) * 0.5f, 250);
        }
    }

    @Override
    public final void resume() {
    }

    @Override
    public final void show() {
        Analytics.getTracker().setEnabled(false);
        
        // With no manager set, the atlas textures stay out of the asset manager's context-loss
        // reloading; the manager is restored after the screen's actors are built.
        Texture.setAssetManager(null);
        
        atlas = new TextureAtlas(Gdx.files.internal("data/loading_screen.atlas"));
        
        stage = new GameStage();
        stage.setAlignment(Alignment.HorizontalAlign.CENTER, Alignment.VerticalAlign.CENTER);
        
        background = new Image(atlas.findRegion("background"));
        background.setPosition(480 * 0.5f, 800 * 0.5f, Align.center);
        
        stage.addActor(background);
        
        bar = new LoadingBar(atlas);
        
        stage.addActor(bar);
        
        Texture.setAssetManager(assets);
        
        UiActorFactory.scaleActors(stage.getActors(), GameConfig.gfxScale);
    }
    
    public interface LoadedListener {
        public void onLoaded();
    }
    
}
