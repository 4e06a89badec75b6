/*
 * Base for scene2d popup groups: it builds the scale-in and scale-out actions that the popup
 * manager runs, sends an analytics event each time one of them is built, and passes named events
 * on to registered listeners. Popups that also implement Disposable get a pooled scale action that
 * disposes them once the scale-out completes. The volatile hidden flag makes that disposal happen
 * at most once per popup.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ScaleToAction;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.analytics.Event;
import com.selronor.bubble.shooter.util.ui.GameStage;

import java.lang.ref.WeakReference;
import java.util.Iterator;

public abstract class BasePopup extends Group {
    /**
     * Filled by PopupManager.showPopup, which adds itself once; notifyListeners calls them in the
     * order they were added.
     */
    final Array<PopupEventListener> listeners = new Array();
    private volatile boolean hidden = false;

    /**
     * The pop_hide event is sent when the action is built, not when the animation ends.
     */
    public Action createHideAction(float duration) {
        ScaleToAction _action;
        // Disposable popups are disposed once their hide animation ends
        if (GameStage.isInstanceOf(this, Disposable.class)) {
            _action = (DisposingScaleAction) Actions.action(DisposingScaleAction.class);
            ((DisposingScaleAction)_action).popupRef = new WeakReference(this);
            _action.setScale(0.0F, 0.0F);
            _action.setDuration(duration);
            // With no interpolation the scale-out runs linearly over the duration.
            _action.setInterpolation(null);
        } else {
            _action = Actions.scaleTo(0.0F, 0.0F, duration);
        }

        this.getAnalytics().setAction("pop_hide").send();
        return _action;
    }

    public void onBeforeShow() {
    }

    public abstract void requestClose();

    public void onDismissed() {
    }

    public void notifyListeners(String event) {
        Iterator iterator = this.listeners.iterator();

        while(iterator.hasNext()) {
            PopupEventListener _listener = (PopupEventListener)iterator.next();
            _listener.onPopupEvent(this, event);
        }

    }

    /**
     * Scales to zero at once before becoming visible, so the popup grows from its origin;
     * showPopup sets that origin to the popup's centre.
     */
    public Action createShowAction(float duration) {
        this.getAnalytics().setAction("pop_show").send();
        return Actions.sequence(Actions.scaleTo(0.0F, 0.0F), Actions.visible(true), Actions.scaleTo(1.0F, 1.0F, duration));
    }

    /**
     * Each call creates a fresh event tagged with the concrete subclass's canonical name, so
     * events from different popups can be told apart.
     */
    protected final Event getAnalytics() {
        Event _event = Analytics.getTracker().newEvent();
        _event.setStringParam(this.getClass().getCanonicalName());
        return _event;
    }

    public static class DisposingScaleAction extends ScaleToAction {
        WeakReference<BasePopup> popupRef = null;
        volatile boolean done = false;

        @Override
        public boolean act(float delta) {
            // Once the scale has finished, the flag stays true and later calls return true without
            // acting again.
            if (!this.done) {
                this.done = super.act(delta);
                if (this.done && this.popupRef != null) {
                    BasePopup _popup = (BasePopup)this.popupRef.get();
                    if (_popup != null && !_popup.hidden) {
                        _popup.hidden = true;
                        ((Disposable)_popup).dispose();
                    }
                }
            }

            return this.done;
        }

        @Override
        public void reset() {
            super.reset();
            // Pooled: a reused action must scale out and dispose its new popup again.
            this.done = false;
            this.popupRef = null;
        }
    }

    public interface PopupEventListener {
        void onPopupEvent(BasePopup popup, String event);
    }
}
