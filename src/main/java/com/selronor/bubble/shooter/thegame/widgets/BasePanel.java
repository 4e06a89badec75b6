/*
 * Base for UI panels: a scene2d group that keeps a list of button listeners, which subclasses
 * notify by name; dispose only empties that list.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

public class BasePanel extends Group implements Disposable {
   public final Array<ButtonListener> listeners = new Array<>();

   @Override
   public void dispose() {
      this.listeners.clear();
   }

   public interface ButtonListener {
      void onButton(String name);
   }
}
