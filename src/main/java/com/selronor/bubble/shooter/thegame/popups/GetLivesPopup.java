/*
 * Builds a dialog that refills lives: a coin button priced 50, a friends button that sends
 * open-send-lives, and a close button that sends hide, all placed relative to the background
 * image. The popup observes PlayerProfile so the missing-lives number updates when lives change,
 * until close is pressed. Buying adds exactly the number of missing lives, and once lives reach
 * five the coin button is greyed out.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.util.ui.ButtonWidget;
import com.selronor.bubble.shooter.util.ui.Alignment;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class GetLivesPopup extends FullscreenPopup implements PlayerProfile.PlayerListener {

Actor background;

ActorBuilder livesLabel;

ButtonWidget coinButton;

/**
 * Set by the close button so that later lives updates stop changing the label once hiding starts.
 */
boolean closing;

public GetLivesPopup() {

super();

Skin skin = SkinHolder.getSkin();

PlayerProfile.addObserver(this);


background = ActorBuilder.ofImage(skin, "getLives/bg")
.centerAt(480 / 2f, 800 / 2f)
.addTo(this).actor;

ButtonWidget coinWidget = new ButtonWidget(skin, "getLives/coin-btn", "lives-pp-coin-lab", Integer.toString(50));
int horizontalAlign = Alignment.HorizontalAlign.CENTER;
int verticalAlign = Alignment.VerticalAlign.CENTER;
coinWidget.horizontalAlign = horizontalAlign;
coinWidget.verticalAlign = verticalAlign;
coinWidget.offsetX = 70;
coinWidget.offsetY = 10;
// Aligns the price label to the centre of the coin image, using offsets of 70 and 10.
coinWidget.label.alignTo(coinWidget.image, coinWidget.horizontalAlign, coinWidget.verticalAlign,
coinWidget.offsetX, coinWidget.offsetY);

coinButton = (ButtonWidget) ActorBuilder.of(coinWidget)
.centerHorizontallyOn(background)
.alignBottomTo(background, 40)
.addTo(this).actor;

coinButton.addListener(new BuyLivesListener(this));

livesLabel = ActorBuilder.ofNumber(skin, "lives-pp-num-lab", missingLives())
.centerOn(background, 266, 216).addTo(this);

Image friendsButton = UiActorFactory.createButtonImage(skin, "getLives/friends-btn")
;
ActorBuilder.of(friendsButton)
.centerHorizontallyOn(coinButton)
.above(coinButton, 8)
.addTo(this).actor
.addListener(new SendLivesListener(this));

ActorBuilder.of(UiActorFactory.createButtonImage(skin, "getLives/x-btn"))
.alignTopTo(background, 10)
.alignRightTo(background, 10)
.addTo(this).actor
.addListener(new CloseListener(this));

}

/**
 * Lives still missing up to five, with the fractional part of lives dropped: 2.6 lives gives 5 - 2
 * = 3.
 */
private static int missingLives() {
return 5 - (int)PlayerProfile.getInstance().lives;
}

@Override public void requestClose() { notifyListeners("hide"); }

@Override public void onNewHighest(boolean isNewHighest) {}

@Override public void onUnlocked(String id) {}

@Override public void onCoinsChanged(int coins) {}

@Override public void onLivesChanged(int lives) {
MathHelper.doNothing();
if (!closing) {
((Label) livesLabel.actor).setText(Integer.toString(missingLives()));
// Re-centres after the text change, since a different number can have a different width.
livesLabel.centerOn(background, 266, 216);
}
}

@Override public void onItemAdded() {}

@Override public void onCleared() {}

@Override public void onReset() {}

final class SendLivesListener extends ClickListener {
final GetLivesPopup popup;

SendLivesListener(GetLivesPopup popup_) { popup = popup_; }

@Override public void clicked(InputEvent event, float x, float y) {
popup.notifyListeners("open-send-lives");
} }

final class CloseListener extends ClickListener {
final GetLivesPopup popup;

CloseListener(GetLivesPopup popup_) { popup = popup_; }

@Override public void clicked(InputEvent event, float x, float y) {
popup.closing = true;
popup.notifyListeners("hide");
}
}

final class BuyLivesListener extends ClickListener {
final BasePopup popup;

BuyLivesListener(BasePopup popup_) { popup = popup_; }

@Override public void clicked(InputEvent event, float x, float y) {

PlayerProfile profile = PlayerProfile.getInstance();

// Costs 50 coins however many lives are missing; with fewer coins, a MoreCoinsPopup opens instead.
if (profile.coins >= 50) {

// Read before addLives, so the analytics value records how many lives were bought.
int lives = missingLives();

profile.addCoins(-50);
profile.addLives(lives);

// Compared against a value just under five, so a float total that lands slightly short of 5 still
// counts as full.
if (profile.lives >= 4.99999f) {
GetLivesPopup.this.coinButton.setTouchable(Touchable.disabled);
GetLivesPopup.this.coinButton.setColor(1, 1, 1, 0.5f);
}

SoundManager.playSound("money");

GetLivesPopup.this.getAnalytics().setAction("buy_lives").setLongParam(lives).send();

}
else {

GetLivesPopup.this.addActor(new MoreCoinsPopup(popup));

}

}
}

}
