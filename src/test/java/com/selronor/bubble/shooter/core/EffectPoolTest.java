/*
 * Checks EffectPool timing with a Recorder effect that logs the remaining count passed to each
 * onTick: one effect due once after 0.5, and one first due after 0.2 that repeats every 0.2 three
 * times.
 */
package com.selronor.bubble.shooter.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class EffectPoolTest {

    static final class Recorder extends EffectPool.Effect {
        final List<Integer> ticks = new ArrayList<Integer>();

        @Override
        public void onTick(int remaining) {
            ticks.add(remaining);
        }
    }

    @Test
    public void delayedAndRepeatedEffectsTickOnTime() {
        EffectPool pool = new EffectPool();
        Recorder once = new Recorder();
        Recorder thrice = new Recorder();
        pool.add(once, 0.5f);
        pool.add(thrice, 0.2f, 0.2f, 3);
        // Worked through: after 0.3 only the repeater has ticked, with 2 left; after 0.6 the
        // single effect ticks with 0 and the repeater with 1.
        pool.update(0.3f);
        assertEquals(Arrays.asList(), once.ticks);
        assertEquals(Arrays.asList(2), thrice.ticks);
        pool.update(0.3f);
        assertEquals(Arrays.asList(0), once.ticks);
        assertEquals(Arrays.asList(2, 1), thrice.ticks);
        for (int i = 0; i < 5; i++) {
            pool.update(0.3f);
        }
        // Each stops once its count is used up.
        assertEquals(Arrays.asList(0), once.ticks);
        assertEquals(Arrays.asList(2, 1, 0), thrice.ticks);
    }
}
