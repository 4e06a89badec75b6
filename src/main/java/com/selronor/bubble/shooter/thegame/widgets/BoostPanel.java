/*
 * Abstract panel that shows the boost item column. refresh builds each item's icon group once,
 * then on every call places it and updates its quantity label and plus badge from the player
 * profile. The constructor registers the panel as a profile observer, so item additions and clears
 * redraw it. Taps go through BoostClickListener, which may use an item through the listener and
 * then calls refresh. Subclasses decide what onBoostAction does; it receives OPEN_BUY when a
 * tapped item has run out.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.ItemsManager;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public abstract class BoostPanel extends BasePanel implements PlayerProfile.PlayerListener {
   /**
    * Horizontal center of the boost column. refresh subtracts half a group's width, so an 80-wide
    * group starts at x 395.
    */
   private static float itemX = 435.0F;
   private static float rowY = 155.0F;
   /**
    * Gets canUse and onUsed calls from BoostClickListener. When it is null, taps never use an
    * item.
    */
   BoostPanel.BoostListener listener;
   private Skin skin;
   private Group itemsGroup;

   public BoostPanel(BoostPanel.BoostListener listener) {
      this.listener = listener;
      this.skin = SkinHolder.getSkin();
      this.itemsGroup = new Group();
      // refresh runs before itemsGroup is attached, which works because it touches only itemsGroup
      // and its children.
      this.refresh();
      this.addActor(this.itemsGroup);
      PlayerProfile.addObserver(this);
   }

   public final void refresh() {
      PlayerProfile p = PlayerProfile.getInstance();
      // Only one boost id is laid out. Each id also names its group, so findActor can find and
      // reuse it on later calls.
      String[] items = new String[]{"MINE"};
      float x = itemX;
      float y = rowY;

      for(int i = 0; i < items.length; ++i) {
         String item = items[i];
         Group group = (Group)this.itemsGroup.findActor(item);
         // A group is built only on the first refresh for an id; later calls go straight to the
         // update steps below.
         if (this.itemsGroup.findActor(item) == null) {
            PlayerProfile profile = PlayerProfile.getInstance();
            Image actor = new Image(this.skin, "boosts/" + ItemsManager.getItem(item).icon);
            actor.setTouchable(Touchable.enabled);
            actor.addListener(new BoostClickListener(this, profile, item));
            Label lab = new Label(profile.getItemCount(item) + "", SkinHolder.getSkin(), "inventory_qty_lab");
            lab.setName("qty");
            lab.setPosition(44.0F, 57.0F);
            // The label and the hidden badge ignore touches, so taps over them reach the icon's
            // click listener.
            lab.setTouchable(Touchable.disabled);
            group = new Group();
            group.addActor(actor);
            group.addActor(lab);
            group.setName(item);
            group.setWidth(actor.getWidth());
            group.setHeight(actor.getHeight());
            Image plus = UiActorFactory.createButtonImage(SkinHolder.getSkin(), "boosts/boost_menu_plus_btn");
            plus.setSize(plus.getWidth() * 0.7F, plus.getHeight() * 0.7F);
            plus.setPosition(36.0F, 52.0F);
            plus.addAction(Actions.forever(new ActorEffects.WobbleAction(0.5F, -0.6F, 0.1F, 0.1F)));
            plus.setName("plus");
            plus.setVisible(false);
            plus.setTouchable(Touchable.disabled);
            group.addActor(plus);
            this.itemsGroup.addActor(group);
         }

         group.setVisible(true);
         // Centers the group on itemX. Because y grows by each group's height, any further item
         // would sit one group height higher.
         group.setPosition(x - group.getWidth() / 2.0F, y);
         group.setScale(1.15F);
         ((Label)group.findActor("qty")).setText(String.valueOf(p.getItemCount(item)));
         // The plus badge is shown once the item has run out.
         group.findActor("plus").setVisible(p.getItemCount(item) <= 0);
         y += group.getHeight();
      }

   }

   public abstract void onBoostAction(String action, String item);

   @Override
   public final void onNewHighest(boolean isTop) {
   }

   @Override
   public final void onUnlocked(String what) {
   }

   @Override
   public final void onCoinsChanged(int coins) {
   }

   @Override
   public final void onLivesChanged(int level) {
   }

   /**
    * Refreshing keeps the quantity label and the plus badge in step with inventory changes.
    */
   @Override
   public final void onItemAdded() {
      this.refresh();
   }

   @Override
   public final void onCleared() {
      this.refresh();
   }

   @Override
   public final void onReset() {
   }

   public interface BoostListener {
      boolean canUse(String item);

      void onUsed(String item);
   }
}
