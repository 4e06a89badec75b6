/*
 * Each helper runs inside GameHarness and sets the profile's lives. It then either backdates the
 * stored session end and calls resume, or ticks the scheduler once per simulated second, and
 * returns the lives that result. GameHarness.start must run before either helper.
 */
package com.selronor.bubble.shooter.thegame;

import static org.junit.Assert.assertEquals;

import com.selronor.bubble.shooter.GameHarness;
import com.selronor.bubble.shooter.thegame.managers.SchedulerHolder;
import org.junit.Test;

/** Lives come back one per 30 minutes, for the time away and per scheduler tick, up to 5. */
public class LivesTest {

    private static float livesAfterTimeAway(float lives, long minutesAway) {
        return GameHarness.run(() -> {
            PlayerProfile.getInstance().lives = lives;
            Settings.getPreferences().putLong("GAME_LAST_SESSION_END", System.currentTimeMillis() - minutesAway * 60000L);
            GameHarness.game.resume();
            return PlayerProfile.getInstance().lives;
        });
    }

    private static float livesAfterTicks(float lives, int seconds) {
        return GameHarness.run(() -> {
            PlayerProfile.getInstance().lives = lives;
            for (int i = 0; i < seconds; i++) SchedulerHolder.getScheduler().update(1f);
            return PlayerProfile.getInstance().lives;
        });
    }

    @Test
    public void livesRegainedForTimeAwayAndPerTickCapped() {
        GameHarness.start();
        // 90 minutes away adds 3 to 1 for 4, and 600 minutes would add 20 to 3.5 but stops at 5.
        // 1800 one-second ticks make 30 minutes, which is one life; 3600 ticks would add 2 to 4.5
        // but stop at exactly 5.
        assertEquals(4f, livesAfterTimeAway(1f, 90), 0.01f);
        assertEquals(5f, livesAfterTimeAway(3.5f, 600), 0f);
        assertEquals(3f, livesAfterTicks(2f, 1800), 0.01f);
        assertEquals(5f, livesAfterTicks(4.5f, 3600), 0f);
    }
}
