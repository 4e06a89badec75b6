/*
 * Builds a store screen where coins buy packs of the MINE item: 3 for 250, 6 for 400 or 9 for 590.
 * A pack button either spends the coins, adds the items to the PlayerProfile singleton and sends
 * hide, or opens a MoreCoinsPopup when coins fall short. The popup observes the profile, so the
 * centred coin counter redraws on every coin change. The back button and requestClose also send
 * hide, and the plus button sends show-store.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class BuyBomb extends FullscreenPopup implements Disposable, PlayerProfile.PlayerListener {

Label coinsLabel;

BitmapFont coinsFont;

GlyphLayout coinsLayout;

private static float coinsX = 248;

private static float coinsY = 598;


/**
 * Centres the coin text near coinsX using its width in coinsFont: a 40-unit string lands at x =
 * 248 + 5 - 20 = 233, y = 603.
 */
private void updateCoins() {

coinsLayout.setText(coinsFont, Integer.toString(PlayerProfile.getInstance().coins));

float coinsWidth = coinsLayout.width;

coinsLabel.setText(PlayerProfile.getInstance().coins + "");
coinsLabel.setPosition(coinsX + 5 - coinsWidth / 2, coinsY + 5);

}

public BuyBomb() {

super();

Skin skin = SkinHolder.getSkin();

coinsFont = new BitmapFont(Gdx.files.internal("data/fonts/coins_font.fnt"));

coinsLayout = new GlyphLayout();

PlayerProfile.addObserver(this);

coinsLabel = new Label(PlayerProfile.getInstance().coins + "", skin, "boost_coins");

// The label must exist before this call, because the call positions it.
updateCoins();

Image backButton = UiActorFactory.createButtonImage(skin, "buttons/back_btn");

UiActorFactory.scaleImage(backButton);
GameConfig.positionForAspect(backButton);

backButton.addListener(new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
// Deferred so hide is handled after the current input event completes.
Gdx.app.postRunnable(new Runnable() {
@Override
public void run() {
notifyListeners("hide");
}
});
}
});

Image bg = new Image(skin, "store2/bg");
bg.setSize(bg.getWidth() * GameConfig.gfxScale, bg.getHeight() * GameConfig.gfxScale);
bg.setPosition(20, 185);

this.addActor(bg);

Skin buySkin = SkinHolder.getSkin();

Image btn1 = UiActorFactory.createButtonImage(
buySkin, "store2/btn1");
Image btn2 = UiActorFactory.createButtonImage(
buySkin, "store2/btn2");
Image btn3 = UiActorFactory.createButtonImage(
buySkin, "store2/btn3");

btn1.addListener(new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
final PlayerProfile profile = PlayerProfile.getInstance();

// The pack applies only if coins cover its price; otherwise no coins change.
if (profile.coins >= 250) {
SoundManager.playSound("money");

getAnalytics().setCategory("bought_bombs_").setLongParam(3).send();

profile.addItem("MINE", 3);

profile.addCoins(-250);

notifyListeners("hide");
}
else {
// Layered on top of this store, with this screen passed as its parent.
addActor(new MoreCoinsPopup(BuyBomb.this));
}
}
});

btn2.addListener(new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
final PlayerProfile profile = PlayerProfile.getInstance();

if (profile.coins >= 400) {
SoundManager.playSound("money");

getAnalytics().setCategory("bought_bombs_").setLongParam(6).send();

profile.addItem("MINE", 6);

profile.addCoins(-400);

notifyListeners("hide");
}
else {
addActor(new MoreCoinsPopup(BuyBomb.this));
}
}
});

btn3.addListener(new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
final PlayerProfile profile = PlayerProfile.getInstance();

if (profile.coins >= 590) {
SoundManager.playSound("money");

getAnalytics().setCategory("bought_bombs_").setLongParam(9).send();

profile.addItem("MINE", 9);

profile.addCoins(-590);

notifyListeners("hide");
}
else {
addActor(new MoreCoinsPopup(BuyBomb.this));
}
}
});

// The three pack buttons are stacked vertically at 319 by 88 each inside a scroll pane whose
// scrollbars stay visible.
Table table = new Table();

table.add(btn1).size(319, 88);
table.row();
table.add(btn2).size(319, 88);
table.row();
table.add(btn3).size(319, 88);
table.row();

table.setSize(btn1.getWidth() * GameConfig.gfxScale, btn1.getHeight() * 3 * GameConfig.gfxScale);

ScrollPane pane = new ScrollPane(table, SkinHolder.getSkin());
pane.setPosition(63f, 185);
pane.setSize(table.getWidth() + 25,
btn1.getHeight() * 5 + 20);
pane.setScrollingDisabled(false, false);
pane.setFadeScrollBars(false);

this.addActor(pane);

this.addActor(coinsLabel);

this.addActor(backButton);

// Shifts everything added so far up by 50 units, except the back button; the plus button is added
// after this loop, so it is not shifted.
for (Actor a : this.getChildren()) {
if (a != backButton)
a.moveBy(0, 50);
}

Image plusImage = UiActorFactory.createButtonImage(skin, "boosts/boost_menu_plus_btn");

plusImage.setPosition(310f, 645f);

plusImage.addListener(new InputListener() {
@Override
public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
// display store
notifyListeners("show-store");

// Returning false leaves the touch unhandled, so this listener gets no touchUp.
return false;
}
});

plusImage.addAction(Actions.forever(new ActorEffects.WobbleAction(.5f, -0.6f, 0.33f, 0.33f)));

this.addActor(plusImage);

}

@Override
public void requestClose() {
notifyListeners("hide");
}

@Override
public void onNewHighest(boolean isNewHighest) {

}

@Override
public void onUnlocked(String id) {

}

@Override
public void onCoinsChanged(int coins) {
// Keeps the counter current and centred whenever the profile's coins change.
updateCoins();
}

@Override
public void onLivesChanged(int lives) {

}

@Override
public void dispose() {
// Releases the font loaded in the constructor.
if (coinsFont != null)
coinsFont.dispose();
}

@Override
public void onItemAdded() {

}

@Override
public void onCleared() {

}

@Override
public void onReset() {

}
}
