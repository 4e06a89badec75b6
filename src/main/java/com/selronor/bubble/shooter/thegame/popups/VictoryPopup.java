/*
 * Win screen for the end of a level. It shows bubblesUsed/bubblesTotal and hands the score to a
 * ScoreCounter bound to a label that starts at "0". On the frame the counter first reports
 * finished, it drops in one star per earned star, each followed by a sparkle burst and a sound.
 * act ticks the counter and recentres its label every frame, and the next button sends a "next"
 * event to the popup's listeners.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.effects.SpriteEntity;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.ScoreCounter;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class VictoryPopup extends LevelEndPopup {
    /**
     * One entry per star slot, left to right; the stars argument indexes these tables, so it
     * ranges from 0 to 3.
     */
    private final float[] starXs = {137.0F, 205.0F, 268.0F};
    private final float[] starYs = {631.0F, 650.0F, 630.0F};
    private final float[] starRotations = {-50.0F, 2.0F, 50.0F};
    private final float[] starScales = {1.0F, 1.15F, 1.0F};
    public Image[] starImages;
    private ActorBuilder scoreLabel;
    private ScoreCounter scoreCounter;
    private int starCount;
    /**
     * The counter's finished state on the previous frame, used to spot the frame on which it turns
     * finished.
     */
    private boolean wasDone = false;

    public VictoryPopup(int level, int bubblesUsed, int bubblesTotal, int score, int stars) {
        super("endLevel/win-bg", level);
        Skin _skin = SkinHolder.getSkin();
        Image nextButton = (Image)ActorBuilder.of(UiActorFactory.createButtonImage(_skin, "endLevel/next-btn")).centerOn(this.background, 232.0F, 610.0F).addTo(this).actor;
        nextButton.addListener(new VictoryPopup.NextButtonListener());
        ActorBuilder.ofLabel(_skin, "game_end_bubbles_used", bubblesUsed + "/" + bubblesTotal).centerOn(this.background, 232.0F, 250.0F).addTo(this);
        this.scoreLabel = ActorBuilder.ofLabel(_skin, "game_end_score", "0").addTo(this);
        this.scoreCounter = new ScoreCounter((Label)this.scoreLabel.actor, 0);
        this.starCount = stars;
        this.scoreCounter.target = score;
        // Adding the button again moves it to the end of the child list, so it draws above the
        // labels added after it.
        this.addActor(nextButton);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        boolean done = this.scoreCounter.isFinished();
        // Stars appear once, when the score count has just finished
        if(done && !this.wasDone) {
            // The count loop stops and a one-shot sound plays at the moment the count finishes.
            SoundManager.stopSound("score_count");
            SoundManager.playSound("money");
            Skin _skin = SkinHolder.getSkin();
            this.starImages = new Image[this.starCount];

            for(int i = 0; i < this.starImages.length; ++i) {
                this.starImages[i] = new Image(_skin, "endLevel/one-star");
                this.starImages[i].setTouchable(Touchable.disabled);
                // The origin sits at the image centre so scaling and rotation pivot there; every
                // star uses the same region, so star 0's size fits each.
                this.starImages[i].setOrigin(this.starImages[0].getWidth() / 2.0F, this.starImages[0].getHeight() / 2.0F);
                this.starImages[i].setScale(5.0F);
                this.starImages[i].setPosition(this.starXs[i], this.starYs[i]);
                this.starImages[i].setRotation(this.starRotations[i]);
                this.starImages[i].setColor(1.0F, 1.0F, 1.0F, 0.0F);
                // Star i waits 1.0 + 0.5·i seconds, then shrinks from scale 5 to its resting scale
                // over 0.3 seconds while fading in over 0.1; for i = 2 it starts at 2.0 s.
                this.starImages[i].addAction(Actions.delay(1.0F + 0.5F * i, Actions.parallel(Actions.scaleTo(this.starScales[i], this.starScales[i], 0.3F), Actions.alpha(1.0F, 0.1F))));
                // The burst comes 0.25 seconds after the star starts landing, for example at 1.25
                // s for the first star.
                this.starImages[i].addAction(Actions.delay(1.0F + 0.5F * i + 0.25F, Actions.run(new StarBurstRunnable(i))));
                this.addActor(this.starImages[i]);
            }
        }

        this.wasDone = done;
        this.scoreCounter.tick();
        // Recentred every frame because the label's text, and so its width, changes as the count
        // ticks.
        this.scoreLabel.centerOn(this.background, 182.0F, 340.0F);
    }

    @Override
    public final void onBeforeShow() {
    }

    /**
     * The manager calls this when a transition ends with this popup current, which includes the
     * end of its show, so the count sound loops while the score runs; act stops it once the count
     * finishes.
     */
    @Override
    public final void onDismissed() {
        SoundManager.loopSound("score_count");
    }

    final class NextButtonListener extends ClickListener {
        @Override
        public final void clicked(InputEvent event, float x, float y) {
            VictoryPopup.this.notifyListeners("next");
            SoundManager.stopSound("score_count");
        }
    }

    final class StarBurstRunnable implements Runnable {

        final int starIndex;

        StarBurstRunnable(int starIndex) {
            this.starIndex = starIndex;
        }

        @Override
        public final void run() {
            Image _actor = VictoryPopup.this.starImages[starIndex];
            // With the origin at the centre, x plus half the width is the star's centre whatever
            // its scale.
            float x = _actor.getX() + _actor.getWidth() / 2.0F;
            float y = _actor.getY() + _actor.getHeight() / 2.0F;

            for (int i = 0; i < 30; ++i) {
                float speed = MathHelper.randomRange(50.0F, 100.0F);
                // The range spans two full turns, so each of the 30 sparkles can leave in any
                // direction.
                float angle = 0.0F + MathHelper.randomRange(-3.1415927F * 2, 3.1415927F * 2);
                SpriteEntity _sparkle = (SpriteEntity) EffectsManager.getInstance().bubblePool.obtain();
                _sparkle.region = AtlasHolder.region("effects/star");
                _sparkle.originY = 0.1F;
                _sparkle.angle = 0.1F;
                _sparkle.age = 0.0F;
                _sparkle.done = false;
                _sparkle.setPosition(x, y).setVelocity(MathHelper.cosine(angle) * speed, speed * MathHelper.sine(angle)).radius = MathHelper.randomRange(5.0F, 10.0F);
            }

            // Plays star0, star1 or star2, depending on the star.
            SoundManager.playSound("star" + starIndex);

        }
    }
}
