/*
 * Builds the shop screen where coins buy the MINE and aimline items, with a coin counter, play,
 * plus and back buttons and a highscore list. Each BoostItemButton owns its own actor group. A
 * press either applies the purchase to the PlayerProfile singleton or opens a MoreCoinsPopup, then
 * calls updateCoins, which re-centres the coin label and refreshes every entry. Screen changes are
 * sent through notifyListeners as play, show-store and exit-screen.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.HighscoreList;
import com.selronor.bubble.shooter.thegame.Item;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.ItemsManager;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

import java.util.Locale;

public class BoostPopup extends FullscreenPopup implements Disposable, PlayerProfile.PlayerListener {

private Array<BoostItemButton> items;

private Skin skin;

private BitmapFont coinsFont;

private final Label coinsLabel;

private GlyphLayout coinsLayout;

/**
 * Anchor for the coin counter: updateCoins centres the text horizontally on coinsLabelX at this
 * height.
 */
private static float coinsLabelY = 735;

private static float coinsLabelX = 258;

/**
 * One shop entry: a bubble button with a centred icon, a price label over a gold badge and, for
 * items that are not boosts, an owned/max count label, all moved together in one Group.
 */
class BoostItemButton {

public Group group;

public Item item;

public ImageButton button;

public Image icon;

public Label priceLabel;

public Label countLabel;

public Image goldBadge;

public void onPurchased() {}

public BoostItemButton(final Item boostItem_, String iconName, float posX) {

Skin skin = SkinHolder.getSkin();

final PlayerProfile profile = PlayerProfile.getInstance();

item = boostItem_;

button = new ImageButton(skin, "boost-menu-bubble");

icon = new Image(skin, iconName);

// Centres the icon in the button; the icon ignores touches so presses reach the button underneath.
icon.setPosition((button.getWidth() - icon.getWidth()) / 2f,
                         (button.getHeight() - icon.getHeight()) / 2f);

icon.setTouchable(Touchable.disabled);

priceLabel = new Label(boostItem_.price + "", skin, "boost_price");

group = new Group();

group.addActor(button);

group.addActor(icon);

group.addActor(priceLabel);

// Only non-boost items get a count label; for boosts countLabel stays null, and refresh checks
// isBoost before using it.
if (!boostItem_.isBoost) {

countLabel = new Label(
profile.getItemCount(boostItem_.id) + "/" + boostItem_.maxQuantity,
BoostPopup.this.skin, "boost_count_lab");

countLabel.setPosition(90, 0);

group.addActor(countLabel);

}

group.setPosition(posX, 545);

button.addListener(new ChangeListener() {

@Override public void changed(ChangeListener.ChangeEvent event, Actor actor) {

// With enough coins, a boost is unlocked once and announced to observers, while any other item
// gains one unit; the price is then subtracted in both cases.
if (ItemsManager.canPurchase(boostItem_.id, profile)) {

String id = boostItem_.id;
PlayerProfile buyer = profile;
Item boughtItem = ItemsManager.getInstance().items.get(id);

if (ItemsManager.canPurchase(id, buyer)) {
// boosts are unlocked once, other items are stacked
if (boughtItem.isBoost) {
String boostId = boughtItem.id;
buyer.unlockedIds.add(boostId);
PlayerProfile.dispatchToObservers(buyer.new UnlockedNotifier(boostId));
} else {
buyer.addItem(boughtItem.id, 1);
}
buyer.addCoins(-boughtItem.price);
}

onPurchased();

SoundManager.playSound("money");

getAnalytics().setCategory(String.format(Locale.US, "%s_%s", "bought_item_", boostItem_.id)).send();

} else {

// Without enough coins, a MoreCoinsPopup is layered on top of this screen instead.
BoostPopup.this.addActor(new MoreCoinsPopup(BoostPopup.this));

}

BoostPopup.this.updateCoins();

}

});

refresh();

}

/**
 * Derives the item's shop state from the profile. OWNED means a boost is unlocked or a stacked
 * item has reached maxQuantity; otherwise NOT_ENOUGH_COINS when coins are below the price, else
 * AVAILABLE, or NOT_FOUND without an ItemsManager entry. Only OWNED changes the look, halving
 * alpha: a count of 3 with maxQuantity 3 gives alpha 0.5.
 */
private void tintByState(Actor actor) {

String id = item.id;
PlayerProfile profile = PlayerProfile.getInstance();

Item targetItem =
ItemsManager.getInstance().items.get(id);

ItemsManager.ItemType type =
targetItem == null ? ItemsManager.ItemType.NOT_FOUND :
(targetItem.isBoost && profile.isUnlocked(id) ||
 !targetItem.isBoost &&
 profile.getItemCount(id) >= targetItem.maxQuantity) ?
ItemsManager.ItemType.OWNED :
(profile.coins < targetItem.price) ?
ItemsManager.ItemType.NOT_ENOUGH_COINS :
ItemsManager.ItemType.AVAILABLE;

float color = type == ItemsManager.ItemType.OWNED ? 0.5f : 1f;

actor.setColor(1f, 1f, 1f, color);

}

/**
 * Rebuilds the badge and re-applies state from the current profile; it runs on creation and from
 * updateCoins.
 */
public final void refresh() {

final PlayerProfile profile = PlayerProfile.getInstance();

group.removeActor(goldBadge);

goldBadge = new Image(SkinHolder.getSkin(), "boosts/boost_menu_gold");

goldBadge.setPosition(0, -90);

priceLabel.setPosition(50, -80);

// Inserting the badge before priceLabel in the child order draws it underneath the price text.
group.addActorBefore(priceLabel, goldBadge);

// A full entry stops taking touches, so it cannot be bought past its limit here.
button.setTouchable(ownedCount(item) >= ownedLimit(item) ?
                            Touchable.disabled : Touchable.enabled);

tintByState(button);

tintByState(icon);

tintByState(goldBadge);

tintByState(priceLabel);

if (ownedCount(item) >= ownedLimit(item)) {

Image checkbox = new Image(SkinHolder.getSkin(), "boosts/v");

checkbox.setPosition(80, 30);

group.addActor(checkbox);

}

if (!item.isBoost) {

countLabel.setText(profile.getItemCount(item.id) + "/" + item.maxQuantity);

}

}

}

public BoostPopup() {

super();

items = new Array<>(3);

// Must be assigned before the item buttons are built, since their count labels read this field.
skin = SkinHolder.getSkin();

coinsFont = new BitmapFont(Gdx.files.internal("data/fonts/coins_font.fnt"));

coinsLayout = new GlyphLayout();

PlayerProfile.addObserver(this);

final Skin skin = SkinHolder.getSkin();

Image playBtn = UiActorFactory.createButtonImage(skin, "boosts/boost_menu_play_btn");

playBtn.setPosition(145f, 125f);

playBtn.addListener(new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
notifyListeners("play");
}
});


Image plusImage = UiActorFactory.createButtonImage(skin, "boosts/boost_menu_plus_btn");

plusImage.setPosition(320f, 725f);

plusImage.addListener(new InputListener() {
@Override
public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
// display store
notifyListeners("show-store");

updateCoins();

return false;
}
});

plusImage.addAction(Actions.forever(new ActorEffects.WobbleAction(.5f, -0.6f, 0.33f, 0.33f)));

Image backButton = UiActorFactory.createButtonImage(skin, "buttons/back_btn");

backButton.setSize(backButton.getWidth() * GameConfig.gfxScale,
backButton.getHeight() * GameConfig.gfxScale);

GameConfig.positionForAspect(backButton);

backButton.addListener(new ClickListener() {
@Override
public void clicked(InputEvent event, float x, float y) {
// Deferred with postRunnable so listeners handle the screen change after the current input event
// finishes.
Gdx.app.postRunnable(new Runnable() {
@Override
public void run() {
notifyListeners("exit-screen");
}
});
}
});

coinsLabel = new Label("", skin, "boost_coins");

// The MINE entry overrides onPurchased to float a +1 image up 150 units over one second, fading
// during the second half and then removing itself.
items.add(new BoostItemButton(ItemsManager.getItem("MINE"), "boosts/boost_menu_bomb", 275) {
@Override
public void onPurchased() {
Image plusOne = new Image(skin, "boosts/+1");

plusOne.setPosition(295, 575);
plusOne.addAction(Actions.moveBy(0, 150, 1f));
plusOne.addAction(Actions.delay(0.5f, Actions.sequence(Actions.fadeOut(0.5f),Actions.removeActor())));

BoostPopup.this.addActor(plusOne);
}
});
items.add(new BoostItemButton(ItemsManager.getItem("aimline"), "boosts/aimline", 100));

Image bgImage = new Image(skin, "boosts/boost_menu_bg");

bgImage.setSize(bgImage.getWidth() * GameConfig.gfxScale,
bgImage.getHeight() * GameConfig.gfxScale);
bgImage.setPosition(25, 109);

// Actors are added back to front, so the background draws first and later actors draw over it.
this.addActor(bgImage);

this.addActor(playBtn);

this.addActor(plusImage);

for (int i = 0; i < items.size; i++)
this.addActor(items.get(i).group);

this.addActor(coinsLabel);

Group group = new Group();
group.setSize(375, 160);
group.setPosition(70, 230);

HighscoreList.populateHighscores(group);

this.addActor(group);

updateCoins();

}

// a boost counts as owned once unlocked, other items by their stock
private static int ownedCount(Item item) {
return item.isBoost ? (PlayerProfile.getInstance().isUnlocked(item.id) ? 1 : 0)
: PlayerProfile.getInstance().getItemCount(item.id);
}

private static int ownedLimit(Item item) {
return item.isBoost ? 1 : item.maxQuantity;
}

@Override
public void requestClose() {
notifyListeners("exit-screen");
}

@Override
public void onNewHighest(boolean isNewHighest) {}

/**
 * Measures the coin text in coinsFont to centre it: a 60-unit-wide string gives x = 258 - 30 =
 * 228. Every entry is then refreshed, since affordability and counts may have changed.
 */
public void updateCoins() {

coinsLayout.setText(coinsFont, Integer.toString(PlayerProfile.getInstance().coins));

float coinWidth = coinsLayout.width;

coinsLabel.setText(Integer.toString(PlayerProfile.getInstance().coins));
coinsLabel.setPosition(coinsLabelX - coinWidth / 2, coinsLabelY);

for (BoostItemButton b : items) {
b.refresh();
}
}

@Override
public void onUnlocked(String id) {

}

@Override
public void onCoinsChanged(int coins) {
coinsLabel.setText(PlayerProfile.getInstance().coins + "");
}

@Override
public void onLivesChanged(int lives) {

}

@Override
public void dispose() {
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
