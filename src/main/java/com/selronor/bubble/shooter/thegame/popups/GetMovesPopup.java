/*
 * Shows a fullscreen offer to buy extra moves for 120 coins, with a buy button, a close button, a
 * live coin counter and a wobbling plus button that asks for the store. The constructor registers
 * the popup as a PlayerProfile observer, so each coin change rewrites the counter and centers it
 * again. It also turns the music down to at most 0.03 and starts a looping tick-tock sound. A
 * successful buy or a close restores the saved music level and stops that loop. Outcomes reach
 * this popup's listeners as "more-moves", "hide" or "show-store", and when coins are short a
 * MoreCoinsPopup is added inside this popup.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class GetMovesPopup extends FullscreenPopup implements PlayerProfile.PlayerListener {

    /**
     * Kept so the coin counter and the MoreCoinsPopup can be placed relative to it after
     * construction.
     */
    Actor background;
    /**
     * Kept so onCoinsChanged can reach the counter's Label and place it again.
     */
    ActorBuilder coinsDisplay;

    public GetMovesPopup() {
        PlayerProfile.addObserver(this);

        Skin skin = SkinHolder.getSkin();

        // The level before the fade is captured and handed to both click listeners so they can
        // restore it. Math.min never raises the music: a level of 0.02 stays 0.02, while 0.8 drops
        // to 0.03.
        float v = MusicManager.getFadeLevel();
        MusicManager.fadeTo(Math.min(0.03f, v), 0.3f);
        SoundManager.playSound("suspense");
        SoundManager.loopSound("ticktock");

        background = ActorBuilder.ofImage(skin, "getMoves/bg")
                .centerAt(240, 500)
                .addTo(this)
                .actor;

        Actor close = ActorBuilder.of(UiActorFactory.createButtonImage(skin, "getMoves/end-game-btn"))
                .centerHorizontallyOn(background)
                .alignBottomTo(background, -20)
                .shift(20, 0)
                .addTo(this)
                .actor;

        close.addListener(new CloseListener(this, v));

        ActorBuilder.of(UiActorFactory.createButtonImage(skin, "getMoves/buy-btn"))
                .centerHorizontallyOn(close)
                .above(close, 5)
                .addTo(this)
                .actor
                .addListener(new BuyMovesListener(this, v, this));

        // The counter starts from the current coin total; onCoinsChanged later casts this actor to
        // Label, so it must stay a Label.
        coinsDisplay = ActorBuilder.ofNumber(skin, "boost_coins", PlayerProfile.getInstance().coins)
                .addTo(this);
        // Placement relies on the background already being centered and added.
        positionCoinsDisplay();

        Image plus = UiActorFactory.createButtonImage(skin, "boosts/boost_menu_plus_btn");
        plus.setPosition(316, 610);
        plus.addListener(new ShowStoreListener(this));

        // The origin is set after the resize so the endless wobble pivots on the center of the
        // shrunken image rather than on the original size.
        plus.setSize(plus.getWidth() * 0.7f, plus.getHeight() * 0.7f);
        plus.setOrigin(plus.getWidth() / 2, plus.getHeight() / 2);
        plus.addAction(Actions.forever(new ActorEffects.WobbleAction(0.5f, -0.6f, 0.33f, 0.33f)));

        addActor(plus);
    }

    private void positionCoinsDisplay() {
        // Offset 206,100 within the background; it is reapplied after every text change because
        // the label's width changes with its number of digits.
        coinsDisplay.centerOn(background, 206, 100);
    }

    /**
     * Only notifies "hide"; the music level and the tick-tock loop are handled by the click
     * listeners.
     */
    @Override
    public final void requestClose() {
        notifyListeners("hide");
    }

    // region Player listener
    @Override
    public final void onUnlocked(String itemId) {}

    /**
     * Called through the PlayerProfile observer for any coin change, including the 120 deducted by
     * BuyMovesListener.
     */
    @Override
    public final void onCoinsChanged(int coins) {
        ((Label) coinsDisplay.actor).setText(Integer.toString(coins));
        positionCoinsDisplay();
    }

    @Override
    public final void onLivesChanged(int lives) {}

    @Override
    public final void onNewHighest(boolean isCurrentLevel) {}

    @Override
    public final void onItemAdded() {}

    @Override
    public final void onCleared() {}

    @Override
    public final void onReset() {}

    // endregion

    final class BuyMovesListener extends ClickListener {
        final float fadeLevel;
        /**
         * The constructor call passes this popup for both this field and popup, so both refer to
         * the same object.
         */
        final BasePopup basePopup;
        final GetMovesPopup popup;

        BuyMovesListener(GetMovesPopup popup, float v, BasePopup basePopup) {
            this.popup = popup;
            this.fadeLevel = v;
            this.basePopup = basePopup;
        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            PlayerProfile pp = PlayerProfile.getInstance();
            // With 150 coins the buy leaves 30 and sends "more-moves"; with 119 the price is not
            // met and nothing is deducted.
            if (pp.coins >= 120)
            {
                pp.addCoins(-120);
                this.popup.notifyListeners("more-moves");

                SoundManager.playSound("money");
                // The music level and the loop are reset only on success; on the short-coins path
                // the popup stays in its suspense state.
                MusicManager.fadeTo(this.fadeLevel, 0.5f);
                SoundManager.stopSound("ticktock");
            }
            else
            {
                // The coin offer is placed 20 to the right of the background's center and 150
                // below it.
                this.popup.addActor(new MoreCoinsPopup(this.basePopup,
                        popup.background.getX() + popup.background.getWidth() / 2 + 20,
                        popup.background.getY() + popup.background.getHeight() / 2 - 150));
            }
        }
    }

    final class CloseListener extends ClickListener {
        final GetMovesPopup popup;
        final float fadeLevel;
        CloseListener(GetMovesPopup getMovesPopup, float v) {
            this.popup = getMovesPopup;
            this.fadeLevel = v;
        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            // Restores the music and stops the loop so leaving without buying does not leave the
            // lowered music and the ticking behind.
            MusicManager.fadeTo(fadeLevel, 0.5f);
            popup.notifyListeners("hide");
            SoundManager.stopSound("ticktock");
        }
    }

    final class ShowStoreListener extends ClickListener {

        final GetMovesPopup popup;

        ShowStoreListener(GetMovesPopup popup) {
            this.popup = popup;

        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            // Gdx.app.postRunnable runs this on the render thread before the next frame, so the
            // store request is handled after the current click has finished.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    popup.notifyListeners("show-store");
                }
            });
        }
    }
}
