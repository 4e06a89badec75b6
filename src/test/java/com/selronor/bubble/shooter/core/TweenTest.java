/*
 * Drives a Tween through a listener that records the last x and y it was given, checking the
 * halfway position, the stop at the end, restart, and a tween built with no arguments.
 */
package com.selronor.bubble.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TweenTest {

    @Test
    public void movesAtConstantSpeedAndStopsAtTheDestination() {
        final float[] seen = new float[2];
        Tween tween = new Tween(0f, 0f, 30f, 40f);
        tween.setListener(new TweenListener() {
            @Override
            public void setX(float x) {
                seen[0] = x;
            }

            @Override
            public void setY(float y) {
                seen[1] = y;
            }
        });
        // 500 units per second: 0.05 s covers 25 of the 50 units.
        tween.update(0.05f);
        assertEquals(15f, seen[0], 1e-4f);
        assertEquals(20f, seen[1], 1e-4f);
        assertFalse(tween.isDone());
        // One more second would carry it 500 units, far past the remaining 25, so it stops at (30,
        // 40) and reports done.
        tween.update(1f);
        assertEquals(30f, seen[0], 1e-4f);
        assertEquals(40f, seen[1], 1e-4f);
        assertTrue(tween.isDone());
        tween.restart();
        assertEquals(0f, tween.getX(), 1e-4f);
        assertTrue(new Tween().isDone());
    }
}
