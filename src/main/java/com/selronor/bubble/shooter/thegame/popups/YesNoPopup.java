/*
 * Two-button confirmation dialog: a background image placed at (240, 400), a yes button aligned to
 * its left side and bottom, and a no button aligned to its right side at the yes button's height.
 * A click only reports true or false to the ChoiceListener, and closing the dialog is left to the
 * caller. The back key's requestClose sends a hide event to the popup's listeners instead of a
 * choice.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class YesNoPopup extends FullscreenPopup {

    /**
     * sidePadding is the same inset for both buttons against opposite sides, so the pair stays
     * symmetric.
     */
    public YesNoPopup(String background, String yesButton, String noButton, float sidePadding, final ChoiceListener callback) {
        Skin _skin = SkinHolder.getSkin();
        Actor background1 = ActorBuilder.ofImage(_skin, background).centerAt(240.0F, 400.0F).addTo(this).actor;
        Actor yesButtonImg = ActorBuilder.of(UiActorFactory.createButtonImage(_skin, yesButton)).alignLeftTo(background1, sidePadding).alignBottomTo(background1, 60.0F).addTo(this).actor;
        yesButtonImg.addListener(new YesNoPopup.YesListener(this, callback));
        Actor noButtonImg = ActorBuilder.of(UiActorFactory.createButtonImage(_skin, noButton)).alignRightTo(background1, sidePadding).centerVerticallyOn(yesButtonImg).addTo(this).actor;
        noButtonImg.addListener(new YesNoPopup.NoListener(this, callback));
    }

    @Override
    public final void requestClose() {
        // No result goes to the ChoiceListener here, so code that reacts only to onResult does not
        // see a back-key close.
        this.notifyListeners("hide");
    }

    public interface ChoiceListener {
        void onResult(boolean accepted);
    }

    final class NoListener extends ClickListener {
        final YesNoPopup popup;
        final ChoiceListener callback;

        NoListener(YesNoPopup pop, ChoiceListener callb) {
            popup = pop;
            callback = callb;
        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            callback.onResult(false);
        }
    }

    final class YesListener extends ClickListener {
        final YesNoPopup popup;
        final ChoiceListener callback;

        YesListener(YesNoPopup pop, ChoiceListener callb) {
            popup = pop;
            callback = callb;
        }

        @Override
        public final void clicked(InputEvent event, float x, float y) {
            callback.onResult(true);
        }
    }
}
