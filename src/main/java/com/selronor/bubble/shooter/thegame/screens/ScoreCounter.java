/*
 * Animates a score label toward a target value. Each tick moves current one tenth of the remaining
 * gap, capped at maxStep. The label is rewritten only when the rounded value changes.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;

public final class ScoreCounter {
    public float current;
    public float target;
    public Label label;
    public ActorBuilder tween;
    public float maxStep;

    public ScoreCounter(Label actor, int startScore) {
        tween = ActorBuilder.of(actor);
        label = actor;
        maxStep = 500;
        label.setText(String.valueOf(startScore));
        current = startScore;
        target = startScore;
    }

    private float nextStep() {
        // Only positive steps are capped. Example: current 0, target 10000 gives min(1000, 500) =
        // 500, while a falling score moves by the full tenth.
        return Math.min((target - current) * 0.1f, maxStep);
    }

    private void updateLabel() {
        // Adding 0.5 before truncating rounds non-negative scores to the nearest integer.
        String text = "" + (int) (current + 0.5f);
        label.setText(text);
    }

    public final void tick() {
        float prev = current;
        current += nextStep();
        int i1 = (int) (current + 0.5f);
        int i2 = (int) (prev + 0.5f);
        // Skips setText when the displayed integer has not changed, for example 41.2 to 41.4.
        if (i1 != i2) {
            updateLabel();
        }
    }

    public final void setValue(int value) {
        target = value;
        // Jumps straight to the value with no animation.
        current = value;
        updateLabel();
    }

    public final boolean isFinished() {
        // When the step is uncapped, this is true once the gap is under 2.5.
        return Math.abs(nextStep()) < 0.25f;
    }
}
