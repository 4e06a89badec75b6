/*
 * Runs one popup at a time on a stage, above a dimming background, and reports the end of each
 * transition to registered callbacks. showPopup fades the background to a chosen alpha and either
 * grows the popup straight in or first shrinks the current one and then grows the new one;
 * dismissCurrent shrinks the popup and fades the background out. The volatile animating flag stays
 * true from the start of each transition until afterTransition clears it, and PopupQueue reads it
 * to decide whether to run a request or park it. Popup events travel up through onPopupEvent to
 * the stage listeners.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.thegame.TextureImage;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public final class PopupManager implements Disposable, BasePopup.PopupEventListener {
    private final Array<PopupManager.PopupStageListener> listeners = new Array();
    private WeakReference<Stage> stageRef;
    /**
     * Runs when a show or dismiss animation ends. After a show, currentPopup is the new popup, so
     * onDismissed also fires when a show completes. After a dismiss it is already null unless
     * another popup was shown meanwhile. Callbacks run after animating is cleared, so a queued
     * request can start a new transition at once.
     */
    private Runnable afterTransition = new Runnable() {
        @Override
        public final void run() {
            PopupManager.this.animating = false;
            if (PopupManager.this.currentPopup != null) {
                PopupManager.this.currentPopup.onDismissed();
            }

            Iterator iterator = PopupManager.this.callbacks.iterator();

            while (iterator.hasNext()) {
                PopupManager.PopupCallback _callback = (PopupManager.PopupCallback) iterator.next();
                _callback.execute();
            }
        }
    };
    TextureImage background;
    final Array<PopupManager.PopupCallback> callbacks = new Array();
    public BasePopup currentPopup;
    volatile boolean animating;

    public PopupManager(Stage stage) {
        this.stageRef = new WeakReference(stage);
        // Spans x from -150 to 630 and y from -150 to 950, and starts fully transparent, so the
        // first showPopup fades it in from nothing.
        this.background = new TextureImage(new Texture(Gdx.files.internal("data/backgrounds/layer_background.png")));
        this.background.setSize(780.0F, 1100.0F);
        this.background.setPosition(-150.0F, -150.0F);
        this.background.setColor(1.0F, 1.0F, 1.0F, 0.0F);
        // A touchable background takes the touches that miss the popup, so actors under it do not
        // receive them.
        this.background.setTouchable(Touchable.enabled);
        final WeakReference _selfRef = new WeakReference(this);
        stage.addListener(new InputListener() {
            @Override
            public final boolean keyDown(InputEvent event, int keycode) {
                // Back or backspace key closes the current popup
                if (keycode == 4 || keycode == 67) {
                    // Only the popup showing at the key press closes, not one the same key opens.
                    final PopupManager _pressedSelf = (PopupManager) _selfRef.get();
                    final BasePopup _pressed = _pressedSelf == null ? null : _pressedSelf.currentPopup;
                    // Deferred to the next frame through the application's runnable queue, so the
                    // close runs outside the stage's input dispatch.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public final void run() {
                            PopupManager _self = (PopupManager) _selfRef.get();
                            if (_self != null && _pressed != null && _self.currentPopup == _pressed) {
                                _self.currentPopup.requestClose();
                            }

                        }
                    });
                }

                // Returning false leaves the key unhandled, so other stage listeners still see it.
                return false;
            }
        });
    }

    public final void dismissCurrent(float duration) {
        // With no popup showing nothing happens: animating stays false and no callbacks run.
        if (this.currentPopup != null) {
            this.animating = true;
            this.background.addAction(Actions.sequence(Actions.alpha(0.0F, duration), Actions.removeActor()));
            this.currentPopup.addAction(Actions.sequence(this.currentPopup.createHideAction(duration), Actions.run(this.afterTransition), Actions.removeActor()));
            // Cleared before the animation ends, so isShowingPopup turns false at once and
            // afterTransition finds no popup to call onDismissed on.
            this.currentPopup = null;
        }

    }

    public final void showPopup(final BasePopup popup, float bgAlpha, final float duration) {
        this.animating = true;
        this.background.addAction(Actions.alpha(bgAlpha, duration));
        // The identity check keeps the manager from being added twice when the same popup is shown
        // again.
        if (!popup.listeners.contains(this, true)) {
            popup.listeners.add(this);
        }

        // Stays hidden until createShowAction makes it visible after scaling it to zero, so no
        // frame shows it at full size.
        popup.setVisible(false);
        popup.setOrigin(popup.getWidth() / 2.0F, popup.getHeight() / 2.0F);
        popup.setTouchable(Touchable.enabled);
        if (this.currentPopup != null) {
            // The outgoing popup stops taking touches while it shrinks. The incoming popup joins
            // the stage only when that shrink ends, and afterTransition runs only after the
            // incoming popup has grown, so one switch counts as a single transition.
            this.currentPopup.setTouchable(Touchable.disabled);
            this.currentPopup.addAction(Actions.sequence(this.currentPopup.createHideAction(duration), Actions.run(new Runnable() {
                @Override
                public final void run() {
                    Stage _stage = (Stage) PopupManager.this.stageRef.get();
                    if (_stage != null) {
                        popup.onBeforeShow();
                        popup.addAction(Actions.sequence(popup.createShowAction(duration), Actions.run(PopupManager.this.afterTransition)));
                        _stage.addActor(popup);
                    }

                }
            }), Actions.removeActor()));
        } else {
            Stage _stage = (Stage)this.stageRef.get();
            if (_stage != null) {
                // First popup: the background goes onto the stage before the popup, so it draws
                // underneath.
                _stage.addActor(this.background);
                popup.onBeforeShow();
                popup.addAction(Actions.sequence(popup.createShowAction(duration), Actions.run(this.afterTransition)));
                _stage.addActor(popup);
            }
        }

        // Set before either animation finishes, so the back key and isShowingPopup already refer
        // to the new popup.
        this.currentPopup = popup;
    }

    @Override
    public final void onPopupEvent(BasePopup pop, String event) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PopupManager.PopupStageListener _listener = (PopupManager.PopupStageListener)iterator.next();
            _listener.onPopupEvent(pop, event);
        }

    }

    public final void addListener(PopupManager.PopupStageListener listener) {
        if (!this.listeners.contains(listener, true)) {
            this.listeners.add(listener);
        }

    }

    public final boolean isShowingPopup() {
        return this.currentPopup != null;
    }

    @Override
    public final void dispose() {
        if (this.background != null) {
            this.background.dispose();
        }

        this.background = null;
        this.currentPopup = null;
        this.listeners.clear();
        this.callbacks.clear();
    }

    public interface PopupStageListener {
        void onPopupEvent(BasePopup popup, String event);
    }

    public interface PopupCallback {
        void execute();
    }
}
