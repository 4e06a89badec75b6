/*
 * In-level heads-up display: a background bar, level, score and shot counters, a star meter with
 * the world image, a pause button and a sliding shot box. GameLogic drives it through the
 * HudListener callbacks, which set counter targets, the star fraction and the add-shots effect,
 * while act ticks the three counters every frame. show and hide slide the shot box between x -60
 * and x -200 at y 290. Pause presses reach every ButtonListener registered on BasePanel as the
 * name pause.
 */
package com.selronor.bubble.shooter.thegame.widgets;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.GameLogic;
import com.selronor.bubble.shooter.thegame.StarsWidget;
import com.selronor.bubble.shooter.thegame.managers.BackgroundAssets;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;
import com.selronor.bubble.shooter.thegame.screens.ScoreCounter;

public final class ShotBar extends BasePanel implements GameLogic.HudListener {
   /**
    * Offsets inside starsGroup for the world image; setWorld applies them to each new image.
    */
   private static float imageX = 15.0F;
   private static float imageY = -5.0F;
   private static float countX = 105.0F;
   /**
    * Position that act applies again to the level counter's tween every frame.
    */
   private static float countY = 755.0F;
   /**
    * One shared offset for the off-stars image and both star widgets, so the three overlap
    * exactly.
    */
   private static float starsX = 5.0F;
   private static float starsY = -24.0F;
   private Image worldImage;
   /**
    * Same values as the literals used by the constructor, show and hide.
    */
   private final float hiddenX = -200.0F;
   private final float shownX = -60.0F;
   private final float shotbarY = 290.0F;
   private int counter = 0;
   int shots;
   private ScoreCounter levelCounter;
   private ScoreCounter scoreCounter;
   private ScoreCounter shotCounter;
   private Group shotGroup;
   private Group starsGroup;
   private StarsWidget starsOnBack;
   private StarsWidget starsOnFront;
   public Label levelLabel;
   private Table shotTable;
   private Image boostImage;

   /**
    * Layout assumes a 480 by 800 space: the background is centered horizontally and aligned to the
    * top edge, so a 480 by 100 image sits at (0, 700).
    */
   public ShotBar(int level, int shots, int score) {
      Skin skin = SkinHolder.getSkin();
      skin.getDrawable("hud_background");
      Image background = new Image(skin, "hud_background");
      this.addActor(background);
      background.setPosition((480.0F - background.getWidth()) / 2.0F, 800.0F - background.getHeight());
      background.setTouchable(Touchable.disabled);
      this.shots = shots;
      this.levelCounter = new ScoreCounter(new Label("", skin, "hud-field"), 0);
      this.scoreCounter = new ScoreCounter(new Label("", skin, "hud-field"), score);
      this.shotCounter = new ScoreCounter(new Label("0", skin, "num_of_shoots"), shots);
      this.shotCounter.maxStep = 0.08F;
      this.shotGroup = new Group();
      // The shot box starts at the hidden position until show slides it in.
      this.shotGroup.setPosition(-200.0F, 290.0F);
      Image image2 = new Image(skin, "shot_countdown_box");
      this.shotGroup.addActor(image2);
      this.shotCounter.label.setPosition(87.0F, 20.0F);
      this.shotGroup.addActor(this.shotCounter.label);
      this.shotGroup.setTouchable(Touchable.disabled);
      ImageButton pauseButton = new ImageButton(skin, "pause");
      pauseButton.addListener(new ShotBar.PauseListener());
      // Invisible button covering the top bar area.
      ImageButton hiddenButton = new ImageButton(skin, "hidden");
      // Covers the top 80 units, from y 720 to 800. It is added before shotTable, so the table's
      // pause button sits above it and gets touches first.
      hiddenButton.setSize(480.0F, 80.0F);
      hiddenButton.setPosition(0.0F, 800.0F - hiddenButton.getHeight());
      this.starsGroup = new Group();
      this.starsOnBack = new StarsWidget(skin, "stars_on");
      this.starsOnFront = new StarsWidget(skin, "stars_on");
      Image starsOffImage = new Image(skin, "stars_off");
      this.starsOnFront.setPosition(starsX, starsY);
      this.starsOnBack.setPosition(starsX, starsY);
      starsOffImage.setPosition(starsX, starsY);
      this.starsOnFront.setColor(1.0F, 1.0F, 1.0F, 1.0F);
      // 1 + level is added before the string is joined, so a zero-based level 0 shows as 1.
      this.levelLabel = new Label(1 + level + "", skin, "hud-field");
      // worldImage is still null here, so setWorld adds the new image at the end of the empty
      // starsGroup. The next line leaves it first, drawn beneath the off-stars image and the front
      // stars.
      this.setWorld(BackgroundAssets.getDuckName(level));
      this.starsGroup.addActor(this.worldImage);
      this.starsGroup.addActor(starsOffImage);
      this.starsGroup.addActor(this.starsOnFront);
      this.shotTable = new Table(skin);
      this.shotTable.setSize(480.0F, 800.0F);
      this.shotTable.setPosition(0.0F, 0.0F);
      this.shotTable.top().left();
      Table spacerTable = new Table(skin);
      spacerTable.defaults().pad(0.0F, 0.0F, 0.0F, 0.0F).expandX();
      spacerTable.row();
      // The stars cell takes the star widget's size, and the spacer expands so the pause button is
      // pushed to the right edge.
      this.shotTable.add(this.starsGroup).width(this.starsOnFront.getWidth()).height(this.starsOnFront.getHeight());
      this.shotTable.add(spacerTable).expandX().fillX();
      this.shotTable.add(pauseButton).pad(5.0F, 10.0F, 5.0F, 10.0F);
      this.addActor(hiddenButton);
      this.addActor(this.shotTable);
      this.levelCounter.tween.moveTo(countX, countY);
      this.addActor(this.levelCounter.label);
      this.levelLabel.setPosition(220.0F, 745.0F);
      this.addActor(this.levelLabel);
      this.scoreCounter.label.setPosition(340.0F, 755.0F);
      this.addActor(this.scoreCounter.label);
      this.addActor(this.shotGroup);
      // Starts fully transparent; onShotsChanged makes it visible only when the add-shots animation
      // is requested.
      this.boostImage = new Image(skin, "boosts/x8");
      this.boostImage.setColor(1.0F, 1.0F, 1.0F, 0.0F);
      this.shotGroup.addActor(this.boostImage);
   }

   public final void hide() {
      System.out.println("HIDING SHOTBAR");
      this.hideAnimated(1.5F);
   }

   public final void hideAnimated(float duration) {
      System.out.println("HIDING SHOTBAR");
      // Clearing first stops a running show slide, so the two moves do not compete.
      this.shotGroup.clearActions();
      this.shotGroup.addAction(Actions.moveTo(-200.0F, 290.0F, duration));
   }

   @Override
   public final void onScoreChanged(int score) {
      // The level counter follows every score, but the score counter only rises: a score of 500
      // after 700 leaves its target unchanged.
      this.levelCounter.target = score;
      if (score > (int)this.scoreCounter.current) {
         this.scoreCounter.target = score;
      }

   }

   /**
    * Sets the three counters again through setValue and returns the shot label's scale to 1.
    */
   public final void reset(int level, int shots) {
      this.shots = shots;
      this.levelCounter.setValue(0);
      this.scoreCounter.setValue(level);
      this.shotCounter.setValue(shots);
      this.shotCounter.label.setScale(1.0F);
   }

   @Override
   public final void onShotsChanged(int shots, boolean ADD_SHOTS_ANIM_ENABLED) {
      this.shotCounter.target = shots;
      // A single-digit count moves the label from x 87 to 95 inside the shot box; larger counts
      // leave it where it is.
      if (shots < 10) {
         this.shotCounter.label.setPosition(95.0F, 20.0F);
      }

      this.shots = shots;
      if (ADD_SHOTS_ANIM_ENABLED) {
         // The boost image is made opaque and placed 20 units above the shot number before its
         // fade-and-slide action runs.
         this.boostImage.setColor(1.0F, 1.0F, 1.0F, 1.0F);
         this.boostImage.setPosition(this.shotCounter.label.getX(), this.shotCounter.label.getY() + 20.0F);
         this.boostImage.addAction(ActorEffects.fadeAndSlide(0.6F, 50.0F, 130.0F, 1.0F));
      }
   }

   /**
    * A null name falls back to first-world-duck. The new image goes right after the old one, and
    * then the old one is removed, so it keeps the same drawing order among the star layers.
    */
   public final void setWorld(final String worldDuckImage) {
      Skin skin = SkinHolder.getSkin();
      StringBuilder path = (new StringBuilder()).append("worlds/");
      String worldName;
      if (worldDuckImage == null) {
         worldName = "first-world-duck";
      } else {
         worldName = worldDuckImage;
      }
      Image newImage = new Image(skin, path.append(worldName).toString());
      this.starsGroup.addActorAfter(this.worldImage, newImage);
      this.starsGroup.removeActor(this.worldImage);
      this.worldImage = newImage;
      this.worldImage.setPosition(imageX, imageY);
      // Scaling comes after setPosition, so the image grows from its bottom-left corner at (15,
      // -5).
      this.worldImage.setSize(this.worldImage.getWidth() * GameConfig.gfxScale, this.worldImage.getHeight() * GameConfig.gfxScale);
   }

   @Override
   public final void act(float delta) {
      super.act(delta);
      // Each frame this ticks every counter, keeps the shot label's font scale at 1 and pins the
      // level counter's tween to (countX, countY).
      this.shotCounter.tick();
      this.shotCounter.label.setFontScale(1.0F);
      this.levelCounter.tick();
      this.levelCounter.tween.moveTo(countX, countY);
      this.scoreCounter.tick();
   }

   public final void show() {
      System.out.println("SHOWING SHOTBAR");
      // Clearing first stops a running hide slide before the slide in to x -60 starts.
      this.shotGroup.clearActions();
      this.shotGroup.addAction(Actions.moveTo(-60.0F, 290.0F, 1.5F));
   }

   @Override
   public final void onStarsChanged(int stars) {
      // Fraction of three stars: 2 stars gives about 0.667.
      this.starsOnFront.fraction = stars * 1.0F / 3.0F;
   }

   final class PauseListener extends ChangeListener {
      @Override
      public final void changed(ChangeListener.ChangeEvent event, Actor actor) {
         // Every registered listener gets the same name, in the order the listeners were added.
         for (BasePanel.ButtonListener listener : ShotBar.this.listeners) {
            listener.onButton("pause");
         }
      }
   }
}
