/*
 * Group that reports the wrapped image's width and height instead of its own size. The image is
 * only stored, not added as a child.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public final class ImageBoundsGroup extends Group {
   final Image image;

   public ImageBoundsGroup(Image image) {
      this.image = image;
   }

   @Override
   public final float getHeight() {
      return this.image.getHeight();
   }

   @Override
   public final float getWidth() {
      return this.image.getWidth();
   }
}
