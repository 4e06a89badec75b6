/*
 * Shows the player's lives with a life icon, a count label and a timer label. A TimerTick effect
 * in an EffectPool rewrites the timer text as act advances the pool. The timer shows how much of
 * the current life is missing, as a countdown within an 1800-second period. The count label
 * changes only through onLivesChanged. The widget registers itself as a profile observer when
 * built.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.core.EffectPool;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.PlayerProfile;

import java.util.Locale;

public final class LivesWidget extends Group implements Disposable, PlayerProfile.PlayerListener {
   public Image lifeIcon;
   public Label timerLabel;
   public Label lifeCountLabel;
   public EffectPool timer;

   public LivesWidget(float x, float y) {
      PlayerProfile.addObserver(this);
      Skin skin = SkinHolder.getSkin();
      this.lifeIcon = (Image)ActorBuilder.ofImage(skin, "levels/lives").centerAt(x, y).addTo(this).actor;
      PlayerProfile profile = PlayerProfile.getInstance();
      // Shows 30:00 until the first tick replaces it.
      this.timerLabel = (Label)ActorBuilder.ofLabel(skin, "map-life-timer-lab", formatTime(1800)).centerVerticallyOn(this.lifeIcon).rightOf(this.lifeIcon, 5.0F).shift(0.0F, 2.0F).addTo(this).actor;
      // The (int) cast truncates fractional lives, so 3.25 lives shows 3.
      this.lifeCountLabel = (Label)ActorBuilder.ofNumber(skin, "map-life-num-lab", (int)profile.lives).centerHorizontallyOn(this.lifeIcon).centerVerticallyOn(this.lifeIcon).shift(-2.0F, 2.0F).addTo(this).actor;
      this.timer = new EffectPool();
      this.timer.add(new LivesWidget.TimerTick());
   }

   private static String formatTime(int seconds) {
      // 125 seconds gives 02:05; the default locale decides which digit characters are used.
      return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
   }

   @Override
   public final void onNewHighest(boolean isTop) {
   }

   @Override
   public final void act(float delta) {
      super.act(delta);
      // The timer pool advances after the children have acted, using the same frame delta.
      this.timer.update(delta);
   }

   @Override
   public final void onUnlocked(String what) {
   }

   @Override
   public final void onCoinsChanged(int coins) {
   }

   @Override
   public final void onLivesChanged(int level) {
      this.lifeCountLabel.setText(Integer.toString(level));
   }

   @Override
   public final void dispose() {
      // The null check lets dispose run more than once without failing.
      if (this.timer != null) {
         this.timer.dispose();
      }

      this.timer = null;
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

   /**
    * Computes (ceil(lives) - lives) * 1800. For 3.25 lives that is 0.75 * 1800 = 1350 seconds,
    * shown as 22:30; whole lives give 00:00.
    */
   final class TimerTick extends EffectPool.Effect {
      @Override
      public final void onTick(int ticks) {
         Label label = LivesWidget.this.timerLabel;
         PlayerProfile profile = PlayerProfile.getInstance();
         // Fraction of a life still missing, shown as mm:ss of a 1800-second period.
         label.setText(LivesWidget.formatTime((int)((float)(Math.ceil(profile.lives) - profile.lives) * 1800.0F)));
      }
   }
}
