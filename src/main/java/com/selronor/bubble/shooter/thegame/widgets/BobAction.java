package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.selronor.bubble.shooter.math.MathHelper;

public final class BobAction extends Action {
   float time = 0.0F;

   // Moves the actor up and down forever; never reports completion.
   @Override
   public final boolean act(float delta) {
      this.time += delta;
      // Sets y absolutely, so any earlier y is overwritten; with a sine in -1..1 the range is
      // -10..0.
      this.actor.setPosition(this.actor.getX(), MathHelper.sineWave((double)this.time) * 5.0F - 5.0F);
      return false;
   }
}
