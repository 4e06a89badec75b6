/*
 * Plays short sound effects from a lazily built SoundBank and checks the sound setting before
 * every start. The same file list feeds both the bank and loadAll(), which queues each file on the
 * shared AssetManager. Pops and zaps pick a variant through MathHelper.randomInt and set the pitch
 * on that playing instance.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.TimeUtils;
import com.selronor.bubble.shooter.core.AssetManagerHolder;
import com.selronor.bubble.shooter.core.SoundBank;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.Settings;

public final class SoundManager {

    private static SoundBank sfxCache;

    private static final String[] popNames = new String[]{
            "bub_pop1", "bub_pop2", "bub_pop3"
    };
    private static final String[] zapNames = new String[]{
            "bzzt1", "bzzt2", "bzzt3"
    };
    private static final String[] soundFiles = new String[]{
            "bub_pop1.mp3", "bub_pop2.mp3", "bub_pop3.mp3", "bub_park.mp3", "cannon_pop.mp3",
            "enter_world.mp3", "enter_level.mp3", "btn_click.mp3", "swap.mp3", "star.mp3",
            "bomb_boom.mp3", "combo.mp3", "electric.mp3", "mold_laugh.mp3",
            "mold_stick.mp3", "money.mp3", "score_count.mp3", "vent_shred.mp3", "star0.mp3", "star1.mp3", "star2.mp3",
            "foam.mp3", "bzzt1.mp3", "bzzt2.mp3", "bzzt3.mp3", "win.mp3", "lose.mp3", "suspense.mp3", "ticktock.mp3"
    };
    private static long lastPopTime = 0;
    private static float popPitch = 1f;

    /**
     * After disposal, the next getCache() call rebuilds the bank from the file list.
     */
    public static void disposeAll() {
        if (sfxCache != null) {
            sfxCache.dispose();
            sfxCache = null;
        }
    }

    public static void playSound(String name) {
        if (!Settings.isSoundOn()) return;
        SoundBank cache = getCache();
        Sound sound = cache.getSound(name);
        sound.play();
    }

    public static SoundBank getCache() {
        if (sfxCache == null) {
            sfxCache = new SoundBank("data/sounds/", soundFiles);
        }
        return sfxCache;
    }

    public static void loopSound(String name) {
        if (!Settings.isSoundOn()) return;
        SoundBank cache = getCache();
        Sound sound = cache.getSound(name);
        sound.loop();
    }

    public static void loadAll() {
        AssetManager am = AssetManagerHolder.getAssetManager();
        for (int i = 0; i < soundFiles.length; i++) {
            am.load("data/sounds/" + soundFiles[i], Sound.class);
        }
    }

    /**
     * There is no sound-setting check here, so a loop started while sound was on can still be
     * stopped after sound is turned off.
     */
    public static void stopSound(String name) {
        SoundBank cache = getCache();
        Sound sound = cache.getSound(name);
        sound.stop();
    }

    public static void playPop() {
        if (!Settings.isSoundOn()) return;
        // Pops more than 500 ms apart restart at pitch 1, and closer pops rise by 0.02 each, so
        // the fourth rapid pop plays at 1.06. The cap runs before playing, so a played pitch never
        // exceeds 2, even though the increment after playing can pass it.
        if (TimeUtils.millis() - lastPopTime > 500) 
            popPitch = 1f;
        if (popPitch > 2f) 
            popPitch = 2f;
        // The time is recorded on every call that passes the setting check, so the 500 ms gap is
        // measured from the previous pop.
        lastPopTime = TimeUtils.millis();
        SoundBank bank = getCache();
        String key = popNames[MathHelper.randomInt(popNames.length-1)];
        Sound sound = bank.getSound(key);
        long id = sound.play();
        sound.setPitch(id, popPitch);
        popPitch += 0.02f;
    }

    public static void playZap() {
        if (!Settings.isSoundOn()) return;
        SoundBank bank = getCache();
        Sound sound = bank.getSound(zapNames[MathHelper.randomInt(zapNames.length-1)]);
        long id = sound.play();
        // Each zap gets its own pitch from randomRange(0.8, 1.2), set on that play's id.
        sound.setPitch(id, MathHelper.randomRange(0.8f, 1.2f));
    }
}
