/*
 * Tap handler for one boost icon. If the item has run out, it asks the panel to open buying. If
 * the panel's listener allows use, it takes one unit from the profile, tells the profile observers
 * and reports the use. Every tap ends with a panel refresh.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.thegame.PlayerProfile;

final class BoostClickListener extends ClickListener {
   final BoostPanel panel;
   final PlayerProfile profile;
   final String itemId;

   BoostClickListener(BoostPanel panel, PlayerProfile profile, String id) {
      this.panel = panel;
      this.profile = profile;
      this.itemId = id;
   }

   @Override
   public final void clicked(InputEvent event, float x, float y) {
      // This check is separate from the use branch below, so a count of zero both sends OPEN_BUY
      // and still asks canUse.
      if (this.profile.getItemCount(this.itemId) <= 0) {
         this.panel.onBoostAction("OPEN_BUY", this.itemId);
      }

      if (this.panel.listener != null && this.panel.listener.canUse(this.itemId)) {
         PlayerProfile p = this.profile;
         String itemId = this.itemId;
         boolean consumed = false;
         Integer count = (Integer)p.items.get(itemId);
         // An id that is not in the map uses nothing. A stored count drops by one, and at zero the
         // key is removed instead of keeping 0: a count of 3 becomes 2, and a count of 1 removes
         // the entry.
         if (count != null) {
            count = count - 1;
            if (count > 0) {
               p.items.put(itemId, count);
            } else {
               p.items.remove(itemId);
            }

            PlayerProfile.dispatchToObservers(p.new ItemEvent(itemId));
            consumed = true;
         }

         if (consumed) {
            this.panel.listener.onUsed(this.itemId);
         }
      }

      this.panel.refresh();
   }
}
