/*
 * Lazily creates one shared EffectPool on first request, and MusicManager runs its fades on it.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.selronor.bubble.shooter.core.EffectPool;

public final class SchedulerHolder {
    public static EffectPool scheduler;

    public static EffectPool getScheduler() {
        if (scheduler == null) scheduler = new EffectPool();
        return scheduler;
    }
}
