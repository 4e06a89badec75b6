/*
 * Builds reusable scene2d actions for UI actors: a one-shot move-then-fade exit, and an endless
 * scale wobble. fadeAndSlide splits one duration between two phases in proportion to distance.
 * Actors first slide part of the way, then fade while covering the rest. WobbleAction is meant to
 * be wrapped in Actions.forever. It rescales its actor on every act call, offsetting from 1 by a
 * wave.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.selronor.bubble.shooter.math.MathHelper;

/**
 * Action and effects for actors.
 * <br/>
 * <p/>
 * There are various actions that can be applied to ui actors, e.g. wobbling of buttons.
 */
public final class ActorEffects {

    /**
     * distance must be nonzero, because the slide time is duration scaled by amount/distance.
     */
    public static Action fadeAndSlide(float delay, float amount, float distance, float duration) {
        // Example: duration 1, amount 20, distance 100 gives a 0.2s slide of 20, then a 0.8s fade
        // while moving the remaining 80.
        float slideDuration = duration * amount / distance;
        float fadeDuration = duration - slideDuration;
        return Actions.delay(delay,
                Actions.sequence(
                        Actions.moveBy(0, amount, slideDuration),
                        Actions.parallel(
                                Actions.fadeOut(fadeDuration),
                                Actions.moveBy(0, distance - amount, fadeDuration))));
    }

    /**
     * Wobble action performs periodical wobbling on the actor.
     */
    public static final class WobbleAction extends Action {
        /**
         * The speed multiplier.
         */
        public float speed = 1;
        /**
         * Time passed.
         */
        public float time;
        public float freqX;
        public float freqY;
        public float ampX;
        public float ampY;
        public float phaseX;
        public float phaseY;

        /**
         * phaseY keeps its default of 0, so only the X wave gets a random phase.
         */
        public WobbleAction() {
            freqX = 0.56f;
            freqY = -0.7f;
            ampX = 0.05f;
            ampY = 0.05f;
            phaseX = MathHelper.randomFloat();
        }

        /**
         * The flag argument is not read; it only selects these fixed values with zero phases.
         */
        public WobbleAction(byte flag) {
            freqX = 0.5f;
            freqY = 0.5f;
            ampX = 0.5f;
            ampY = 0.5f;
            phaseX = 0;
            phaseY = 0;
        }

        public WobbleAction(float freqX, float freqY, float ampX, float ampY) {
            this.freqX = freqX;
            this.freqY = freqY;
            this.ampX = ampX;
            this.ampY = ampY;
            phaseX = MathHelper.randomFloat();
        }

        @Override
        public final boolean act(float delta) {
            // Amplitudes are multiplied by speed on every call, so any speed other than 1
            // compounds frame after frame.
            ampX *= speed;
            ampY *= speed;
            // Scale is 1 plus the wave scaled by amplitude, so with amplitude 0.05 the actor stays
            // close to full size.
            float vx = MathHelper.wave(time * freqX + phaseX) * ampX + 1;
            float vy = MathHelper.wave(time * freqY + phaseY) * ampY + 1;
            actor.setScale(vx, vy);
            time += delta;
            // Returning false means the action never reports itself finished.
            return false;
        }
    }
}
