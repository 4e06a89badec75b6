/*
 * Common screen lifecycle for the game. Each screen owns a GameStage that it acts and draws in
 * render. Show routes input to the stage, hide removes it, and both send a show or close analytics
 * event tagged with the screen's class name. A stage listener turns Back or Delete presses into a
 * deferred onBackPressed call. dispose releases the overlay and stage once and nulls them, after
 * which render and resize do nothing.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.analytics.Event;
import com.selronor.bubble.shooter.util.ui.GameStage;
import com.selronor.bubble.shooter.thegame.TextureImage;

/**
 * Base class for all screens in the game.
 */
public abstract class BaseScreen implements Screen {

    public GameStage stage;
    /**
     * Transparent overlay for fade effect.
     */
    private TextureImage fadeOverlay;
    /**
     * Guards dispose so the overlay and stage are released at most once, even if dispose is called
     * repeatedly.
     */
    private volatile boolean disposed = false;

    public BaseScreen() {
        stage = new GameStage();
        setupOverlay();
    }

    protected BaseScreen(Batch batch) {
        stage = new GameStage(batch);
        setupOverlay();
    }

    /**
     * Setup fade overlay.
     */
    private void setupOverlay() {
        // The overlay starts fully transparent (alpha 0) and ignores touches, so it cannot block
        // input.
        fadeOverlay = new TextureImage(new Texture(Gdx.files.internal("data/black.png")));
        stage.addListener(new BackKeyListener(this));
        fadeOverlay.setColor(1, 1, 1, 0);
        fadeOverlay.setSize(960, 1600);
        // Centres the 960x1600 overlay on a 480x800 area: (480-960)/2 = -240 and (800-1600)/2 =
        // -400.
        fadeOverlay.setPosition((480 - fadeOverlay.getWidth()) / 2, (800 - fadeOverlay.getHeight()) / 2);
        fadeOverlay.setTouchable(Touchable.disabled);
    }

    /**
     * Dispose things.
     */
    @Override
    public void dispose() {
        if (!disposed) {
            disposed = true;
            if (fadeOverlay != null) {
                fadeOverlay.dispose();
            }
            fadeOverlay = null;
            if (stage != null) {
                stage.dispose();
            }
            stage = null;
        }
    }

    /**
     * On back key pressed.
     */
    protected abstract void onBackPressed();

    /**
     * Each call creates a fresh event whose string parameter is the concrete subclass name, not
     * BaseScreen.
     */
    protected final Event analytics() {
        Event event = Analytics.getTracker().newEvent();
        event.setStringParam(this.getClass().getCanonicalName());
        return event;
    }

    /**
     * Called when this screen is no longer the current screen.
     */
    @Override
    public void hide() {
        // Detaching input here stops a hidden screen's stage from receiving events after another
        // screen takes over.
        Gdx.input.setInputProcessor(null);
        analytics().setCategory("close_screen").send();
        System.gc();
    }

    @Override
    public void pause() {

    }

    /**
     * Render.
     */
    @Override
    public void render(float deltaTime) {
        // stage is null after dispose, so a late render call is skipped instead of failing.
        if (stage != null) {
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

            stage.act(deltaTime);
            stage.draw();
        }
    }

    /**
     * Resize
     */
    @Override
    public void resize(int width, int height) {
        if (stage != null) {
            stage.resize(width, height);
        }
    }

    @Override
    public void resume() {

    }

    /**
     * Called when this screen becomes the current screen.
     */
    @Override
    public void show() {
        // show and hide must pair up, since only show routes input to this stage.
        Gdx.input.setInputProcessor(stage);
        analytics().setCategory("show_screen").send();
        System.gc();
    }

    /**
     * Listens for back and delete key presses.
     */
    final class BackKeyListener extends InputListener {
        final BaseScreen screen;

        BackKeyListener(BaseScreen s) {
            screen = s;
        }

        @Override
        public final boolean keyDown(InputEvent event, int keyCode) {
            // With a popup showing, the key is the popup manager's: it closes the popup only.
            if ((keyCode == Input.Keys.BACK || keyCode == Input.Keys.DEL)
                    && !(screen instanceof ScreenNavigable && ((ScreenNavigable) screen).popups.manager.isShowingPopup())) {
                // onBackPressed is deferred to the next frame through postRunnable rather than run
                // inside the stage's event handling.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public final void run() {
                        onBackPressed();
                    }
                });
            }
            // Returning false leaves the key event unhandled, so other listeners still see it.
            return false;
        }

        @Override
        public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            return super.touchDown(event, x, y, pointer, button);
        }
    }
}
