/*
 * Top map panel that combines a LivesWidget, a plus button for getting lives, the coin count and a
 * shop button, laid out over a foam image centered in a 480-wide area. It observes the player
 * profile: coin changes rewrite the coin label, and lives changes decide again whether the lives
 * plus button is active. Both buttons open popups through the shared PopupQueue on touch down. The
 * panel reports the foam image's size as its own, and dispose passes on only to the lives widget.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.util.ui.SkinImage;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.popups.GetLivesPopup;
import com.selronor.bubble.shooter.thegame.popups.PopupQueue;
import com.selronor.bubble.shooter.thegame.popups.SimplePopups;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public final class LivesPanel extends Group implements Disposable, PlayerProfile.PlayerListener {
   SkinImage foam;
   LivesWidget livesWidget;
   Image plusButton;
   Label coinLabel;

   public LivesPanel(PopupQueue popups) {
      Skin skin = SkinHolder.getSkin();
      PlayerProfile p = PlayerProfile.getInstance();
      PlayerProfile.addObserver(this);
      this.foam = new SkinImage(skin, "levels/foam");
      // (480 - width) / 2 centers the foam, so a 400-wide image starts at x 40.
      this.foam.setPosition((480.0F - this.foam.getWidth()) / 2.0F, 0.0F);
      this.addActor(this.foam);
      this.livesWidget = new LivesWidget(50.0F, 65.0F);
      this.addActor(this.livesWidget);
      // The lives widget must exist first, because this button aligns to its icon and timer label.
      this.plusButton = (Image)ActorBuilder.of(UiActorFactory.createButtonImage(skin, "levels/plus-btn")).centerVerticallyOn(this.livesWidget.lifeIcon).rightOf(this.livesWidget.timerLabel, 10.0F).addTo(this).actor;
      this.plusButton.addListener(new LivesPanel.GetLivesListener(this, popups));
      // Five lives counts as full; any fewer, such as 4.5, enables the button.
      this.updateButton(p.lives < 5.0F);
      Actor imgCoin = ActorBuilder.ofImage(skin, "levels/coin").alignTopTo(this.livesWidget.lifeIcon, 0.0F).rightOf(this.livesWidget.lifeIcon, 200.0F).addTo(this).actor;
      this.coinLabel = (Label)ActorBuilder.ofNumber(skin, "map-coin-num-lab", p.coins).rightOf(imgCoin, 10.0F).centerVerticallyOn(imgCoin).shift(0.0F, 2.0F).addTo(this).actor;
      ActorBuilder coinButton = ActorBuilder.of(UiActorFactory.createButtonImage(skin, "levels/plus-btn"));
      RepeatAction wobble = Actions.forever(new ActorEffects.WobbleAction(0.5F, -0.6F, 0.33F, 0.33F));
      coinButton.actor.addAction(wobble);
      // The shop button wobbles all the time, while the lives button wobbles only when lives are
      // not full.
      coinButton.centerVerticallyOn(imgCoin).centerX(440.0F).addTo(this).actor.addListener(new LivesPanel.PopupOpenListener(this, popups));
   }

   /**
    * When enabled, the button gets a fresh wobble after clearActions, so repeated calls never
    * stack actions, and it is shown at full alpha. When disabled, it has no actions, takes no
    * touches, is shown at half alpha and has its scale set back to 1.
    */
   private void updateButton(boolean lifeNotFull) {
      if (lifeNotFull) {
         this.plusButton.setDrawable(SkinHolder.getSkin(), "levels/plus-btn");
         this.plusButton.clearActions();
         this.plusButton.addAction(Actions.forever(new ActorEffects.WobbleAction(0.5F, -0.6F, 0.33F, 0.33F)));
         this.plusButton.setTouchable(Touchable.enabled);
         this.plusButton.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      } else {
         this.plusButton.clearActions();
         this.plusButton.setTouchable(Touchable.disabled);
         this.plusButton.setColor(1.0F, 1.0F, 1.0F, 0.5F);
         this.plusButton.setScale(1.0F);
      }

   }

   @Override
   public final void onNewHighest(boolean isTop) {
   }

   @Override
   public final void act(float delta) {
      super.act(delta);
   }

   @Override
   public final void onUnlocked(String what) {
   }

   @Override
   public final void onCoinsChanged(int coins) {
      this.coinLabel.setText(Integer.toString(coins));
   }

   /**
    * The level argument is ignored; whether lives are full is read from the profile's fractional
    * lives value.
    */
   @Override
   public final void onLivesChanged(int level) {
      PlayerProfile p = PlayerProfile.getInstance();
      boolean lifeNotFull = p.lives < 5.0F;
      this.updateButton(lifeNotFull);
   }

   @Override
   public final void dispose() {
      this.livesWidget.dispose();
   }

   /**
    * Layout code that sizes this panel sees the foam background's bounds, not the extent of its
    * children.
    */
   @Override
   public final float getHeight() {
      return this.foam.getHeight();
   }

   @Override
   public final float getWidth() {
      return this.foam.getWidth();
   }

   @Override
   public final void onItemAdded() {
   }

   @Override
   public final void onCleared() {
   }

   @Override
   public final void onReset() {
   }

   final class PopupOpenListener extends InputListener {
      final LivesPanel owner;
      final PopupQueue popup;

      PopupOpenListener(LivesPanel panel, PopupQueue pops) {
         this.owner = panel;
         this.popup = pops;
      }

      @Override
      public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
         SimplePopups.openShop(this.popup);
         return false;
      }
   }

   final class GetLivesListener extends InputListener {
      final LivesPanel owner;
      final PopupQueue popup;

      GetLivesListener(LivesPanel panel, PopupQueue pops) {
         this.owner = panel;
         this.popup = pops;
      }

      @Override
      public final boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
         // Each press queues a new GetLivesPopup instance.
         this.popup.show(new GetLivesPopup());
         return false;
      }
   }
}
