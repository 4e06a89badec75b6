/*
 * Runs timed callbacks: each Effect waits timeLeft seconds, calls onTick, then repeats every
 * interval until its remaining count reaches zero. update must be called every frame. It first
 * drops spent effects, then counts down the rest, firing at most one tick per effect per call.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import java.util.Iterator;

public final class EffectPool implements Disposable {
    private Array<Effect> effects = new Array(false, 5);

    /**
     * Sets remaining to zero before emptying the array, so a caller that still holds an effect
     * sees it as spent.
     */
    public final void clear() {
        int i = 0;

        for (int effectsSize = this.effects.size; i < effectsSize; ++i) {
            this.effects.get(i).remaining = 0;
        }

        this.effects.clear();
    }

    public final void update(float delta) {
        Iterator iterator = this.effects.iterator();

        while (iterator.hasNext()) {
            Effect effect = (Effect) iterator.next();
            // An effect that runs out during one update is only removed here, on the next one.
            if (effect.remaining == 0) {
                iterator.remove();
            }
        }

        for (int i = 0; i < this.effects.size; ++i) {
            Effect effect2 = this.effects.get(i);
            effect2.timeLeft -= delta;
            if (effect2.timeLeft <= 0.0F) {
                effect2.onTick(effect2.remaining - 1);
                --effect2.remaining;
                effect2.timeLeft = effect2.interval;
            }
        }

    }

    public final void add(Effect effect) {
        // remaining starts at -1 and only goes down, so it never reaches zero: the effect ticks on
        // the next update and then every second until clear().
        this.add(effect, 0.0F, 1.0F, -1);
    }

    public final void add(Effect effect, float timeLeft) {
        // Fires once, calling onTick(0) after timeLeft seconds; 0.5 seconds with 0.2-second frames
        // ticks on the third update.
        this.add(effect, timeLeft, 0.0F, 1);
    }

    public final void add(Effect effect, float timeLeft, float interval, int remaining) {
        effect.timeLeft = timeLeft;
        effect.interval = interval;
        effect.remaining = remaining;
        this.effects.add(effect);
    }

    @Override
    public final void dispose() {
        this.clear();
    }

    public abstract static class Effect {
        public float timeLeft = 0.0F;
        public float interval = 0.0F;
        public int remaining = 0;

        public abstract void onTick(int remaining);
    }
}
