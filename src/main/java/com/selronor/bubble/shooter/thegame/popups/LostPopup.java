/*
 * Extends the level-end screen for a lost level. It shows bubbles used out of total, a score label
 * driven by a ScoreCounter that starts at 0 with the target score, and a retry button. With fewer
 * than one life the button shows the return image and sends "exit-screen"; otherwise it shows the
 * replay image and sends "restart-game". The counter advances in act, one tick per frame.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.screens.ScoreCounter;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class LostPopup extends LevelEndPopup {

    private ActorBuilder scoreLabel;
    private ScoreCounter scoreCounter;
    private boolean finished = false;

    public LostPopup(int level, int usedBubbles, int totalBubbles, int targetScore) {
        super("endLevel/lose-bg", level);
        Skin skin = SkinHolder.getSkin();
        Image retryButton = layoutRetryButton(skin);
        layoutUsedBubbles(skin, usedBubbles, totalBubbles);
        layoutTargetScore(skin, targetScore);
        addActor(retryButton);
    }

    private Image layoutRetryButton(Skin skin) {
        String imageName = "endLevel/replay-btn";
        // The image is chosen at construction, and the click handler applies the same
        // fewer-than-one-life rule when tapped.
        if (PlayerProfile.getInstance().lives < 1) {
            imageName = "endLevel/return-btn";
        }
        Image button = (Image) ActorBuilder.of(UiActorFactory.createButtonImage(skin, imageName))
                .centerOn(background, 232, 610)
                .addTo(this)
                .actor;
        button.addListener(new ReturnClickListener());
        return button;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // finished is read before tick, so it holds the counter's state from before this frame's
        // tick.
        finished = scoreCounter.isFinished();
        scoreCounter.tick();
        // Re-centres the label on (232, 390) every frame, so it stays centred as its text and
        // width change.
        scoreLabel.centerOn(background, 232, 390);
    }

    private void layoutUsedBubbles(Skin skin, int usedBubbles, int totalBubbles) {
        ActorBuilder.ofLabel(skin, "game_end_bubbles_used", usedBubbles + "/" + totalBubbles)
                .centerOn(background, 232, 285).addTo(this);
    }

    private void layoutTargetScore(Skin skin, int score) {
        scoreLabel = ActorBuilder.ofLabel(skin, "game_end_score", "0").addTo(this);
        // The counter is built at 0 and its target is set afterwards; act then ticks it once per
        // frame.
        scoreCounter = new ScoreCounter((Label) scoreLabel.actor, 0);
        scoreCounter.target = score;
    }

    final class ReturnClickListener extends ClickListener {
        @Override
        public final void clicked(InputEvent event, float x, float y) {
            // Lives are read at click time, so any change since construction decides which message
            // is sent.
            if (PlayerProfile.getInstance().lives < 1f) {
                notifyListeners("exit-screen");
            } else {
                notifyListeners("restart-game");
            }
        }
    }

}
