/*
 * Turns popup requests into queued items so that none starts while a popup transition is running.
 * A request runs at once when the manager is idle and is parked otherwise. The queue registers
 * itself as the manager's transition callback, and each finished transition runs the oldest parked
 * item. pendingPopups is a stack of popups covered by show, each stored with its background alpha,
 * and hideTop pops it to bring the previous popup back.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public final class PopupQueue implements Disposable, PopupManager.PopupCallback {
    private final Array<PopupQueue.QueueItem> pendingActions = new Array();
    public final Array<PopupQueue.PendingPopup> pendingPopups = new Array();
    public final PopupManager manager;

    public PopupQueue(Stage stagein, PopupManager.PopupStageListener listener) {
        this(new PopupManager(stagein));
        this.manager.addListener(listener);
    }

    private PopupQueue(PopupManager manager) {
        this.manager = manager;
        // The identity check registers the queue as a callback only once.
        if (!manager.callbacks.contains(this, true)) {
            manager.callbacks.add(this);
        }

    }

    private void enqueue(PopupQueue.QueueItem item) {
        // Reads the manager's volatile animating flag; when it is false the item starts its
        // transition directly.
        if (this.manager.animating) {
            this.pendingActions.add(item);
        } else {
            item.execute();
        }

    }

    /**
     * Only one item runs per finished transition, and that item's own transition ends by calling
     * here again, which drains the rest. An item that starts no transition, such as hiding when no
     * popup shows, leaves later items parked until some other transition ends.
     */
    @Override
    public final void execute() {
        // Oldest request first, so requests made during a transition run in the order made.
        if (this.pendingActions.size > 0) {
            ((PopupQueue.QueueItem)this.pendingActions.removeIndex(0)).execute();
        }

    }

    public final void show(BasePopup popup) {
        // Defaults are a background alpha of 0.7 and a duration of 0.45 seconds; replace uses the
        // same values.
        this.showTimed(popup, 0.7F, 0.45F);
    }

    public final void showTimed(BasePopup popup, float alph, float dure) {
        this.enqueue(new PopupQueue.SwitchPopupAction(popup, alph, dure));
    }

    /**
     * Goes back one level: it re-shows the most recently covered popup, or dismisses the current
     * one when none is covered.
     */
    public final void hideTop() {
        this.enqueue(new PopupQueue.ShowNextOrHideAction());
    }

    /**
     * Unlike show, the replaced popup is not pushed, so hideTop will not bring it back.
     */
    public final void replace(BasePopup popup) {
        this.replaceTimed(popup, 0.7F, 0.45F);
    }

    public final void replaceTimed(BasePopup popup, float alph, float dure) {
        this.enqueue(new PopupQueue.ShowPopupAction(popup, alph, dure));
    }

    /**
     * Forgets every covered popup before dismissing, so a later hideTop has nothing to restore.
     */
    public final void hideAll() {
        this.enqueue(new PopupQueue.HideAllAction());
    }

    @Override
    public final void dispose() {
        this.pendingActions.clear();
        this.pendingPopups.clear();
        if (this.manager != null) {
            this.manager.dispose();
        }

    }

    private final class ShowPopupAction implements PopupQueue.QueueItem {
        public BasePopup popup;
        public float alpha;
        public float duration;

        public ShowPopupAction(BasePopup popup, float alpha, float duration) {
            this.popup = popup;
            this.alpha = alpha;
            this.duration = duration;
        }

        @Override
        public final void execute() {
            PopupQueue.this.manager.showPopup(this.popup, this.alpha, this.duration);
        }
    }

    private static final class PendingPopup {
        public BasePopup popup;
        public float alpha;

        public PendingPopup(BasePopup popup, float alph) {
            this.popup = popup;
            this.alpha = alph;
        }
    }

    private final class HideAllAction implements PopupQueue.QueueItem {
        public float duration;

        public HideAllAction() {
            this.duration = 0.45F;
        }

        @Override
        public final void execute() {
            PopupQueue.this.pendingPopups.clear();
            PopupQueue.this.manager.dismissCurrent(this.duration);
        }
    }

    private final class SwitchPopupAction implements PopupQueue.QueueItem {
        public BasePopup popup;
        public float alpha;
        public float duration;

        public SwitchPopupAction(BasePopup popup, float alph, float dure) {
            this.popup = popup;
            this.alpha = alph;
            this.duration = dure;
        }

        @Override
        public final void execute() {
            // Remember the popup being covered so it can be shown again later
            if(PopupQueue.this.manager.isShowingPopup()) {
                // Stores the background alpha read now, for example 0.7 after a default show, so
                // coming back to this popup restores the same dimming.
                PopupQueue.this.pendingPopups.add(new PopupQueue.PendingPopup(PopupQueue.this.manager.currentPopup, PopupQueue.this.manager.background.getColor().a));
            }

            PopupQueue.this.manager.showPopup(this.popup, this.alpha, this.duration);
        }
    }

    private final class ShowNextOrHideAction implements PopupQueue.QueueItem {
        public float duration;

        public ShowNextOrHideAction() {
            this.duration = 0.45F;
        }

        @Override
        public final void execute() {
            if (PopupQueue.this.pendingPopups.size > 0) {
                // pop takes the most recently covered popup, so popups return in reverse order of
                // covering; the current popup shrinks away as it is replaced.
                PopupQueue.PendingPopup _pendingPopup = (PopupQueue.PendingPopup)PopupQueue.this.pendingPopups.pop();
                PopupQueue.this.manager.showPopup(_pendingPopup.popup, _pendingPopup.alpha, duration);
            } else {
                PopupQueue.this.manager.dismissCurrent(this.duration);
            }

        }
    }

    private interface QueueItem {
        void execute();
    }
}
