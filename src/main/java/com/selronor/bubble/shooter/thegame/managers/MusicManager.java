/*
 * Plays one looping background track at a time, at a loudness equal to the user volume times a
 * fade level. play() builds the MusicBank on first use, switches or restarts tracks, and resets
 * the fade to full. fadeTo() moves the level in 0.1-second ticks on the shared scheduler. Any
 * direct level change first zeroes the remaining count of a running fade.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.selronor.bubble.shooter.core.AssetManagerHolder;
import com.selronor.bubble.shooter.core.EffectPool;
import com.selronor.bubble.shooter.core.MusicBank;
import com.selronor.bubble.shooter.thegame.Settings;

public final class MusicManager {

    private static MusicBank musicBank;
    private static final String[] tracks = {"game.mp3", "menu.mp3"};
    /**
     * Read from Settings once, when the class loads. Later changes arrive only through
     * setVolume().
     */
    private static float volume = Settings.isMusicOn() ? 1f : 0f;
    private static float fadeLevel = 1f;
    private static Music currentTrack = null;
    private static EffectPool.Effect activeFade;
    private static boolean loopEnabled = false;

    public static void disposeAll() {
        stopCurrent();
        musicBank = null;
    }

    public static void setVolume(float value) {
        volume = value;
        updateVolume();
    }

    private static void applyFade(float fade) {
        if (activeFade != null) activeFade.remaining = 0;
        fadeLevel = fade;
        updateVolume();
    }

    public static void playWin() {
        applyFade(0f);
        Sound win = SoundManager.getCache().getSound("win");
        // The jingle plays at the music volume and skips the sound-on check that
        // SoundManager.playSound applies.
        win.play(volume);
    }

    public static void playLose() {
        applyFade(0f);
        Sound lose = SoundManager.getCache().getSound("lose");
        lose.play(volume);
    }

    public static void fadeTo(final float fade, final float duration) {
        final EffectPool pool = SchedulerHolder.getScheduler();
        if (activeFade != null) activeFade.remaining = 0;
        float DELAY = 0.1f;
        // The tick count is rounded up, and the step is fixed from fadeLevel at the moment of the
        // call. For example, a 0.25-second fade from 1 to 0 gives 3 ticks with a step of -1/3, and
        // the clamp below stops float rounding from passing 0.
        int delays = (int) Math.ceil(duration / DELAY);
        activeFade = new EffectPool.Effect() {
            // Each tick moves fadeLevel by an equal, signed share of the way to the target.
            private final float step = (fade - fadeLevel) / delays;

            @Override
            public final void onTick(int remaining) {
                float next = fadeLevel + step;
                if (!(step >= 0f) && !(next >= fade)) {
                    next = fade;
                } else if (!(step <= 0f) && !(next <= fade)) {
                    next = fade;
                }
                fadeLevel = next;
                updateVolume();
            }
        };
        pool.add(activeFade, 0f, DELAY, delays);
    }

    public static void play(String name, boolean forceRestart) {
        if (musicBank == null) {
            musicBank = new MusicBank(Music.class, "data/music/", tracks);
        }
        Music music = (Music) musicBank.entries.get(name);
        // The track restarts when the requested track differs, when restart is forced, or while
        // loopEnabled is still false, as on the very first call.
        if (currentTrack != music || forceRestart || !loopEnabled) {
            stopCurrent();
            fadeLevel = 1f;
            loopEnabled = true;
            music.setLooping(true);
            music.play();
        }
        // applyFade runs before currentTrack is updated, so after a switch its volume update finds
        // null. The updateVolume() call below is what sets the new track's volume.
        applyFade(1f);
        currentTrack = music;
        updateVolume();
    }

    public static float getFadeLevel() {
        return fadeLevel;
    }

    private static void stopCurrent() {
        if (currentTrack != null) {
            currentTrack.stop();
            currentTrack = null;
        }
    }

    private static void updateVolume() {
        if (currentTrack == null) return;
        currentTrack.setVolume(volume * fadeLevel);
    }

    /**
     * Restarts the current track from a stop, at full fade and with the stored loop flag. It does
     * nothing when no track is set.
     */
    public static void resume() {
        if (currentTrack != null) {
            currentTrack.stop();
            fadeLevel = 1f;
            currentTrack.setVolume(volume * fadeLevel);
            currentTrack.setLooping(loopEnabled);
            currentTrack.play();
        }
    }

    public static void loadAll() {
        AssetManager am = AssetManagerHolder.getAssetManager();
        for (int i = 0; i < tracks.length; i++) {
            am.load("data/music/" + tracks[i], Music.class);
        }
    }
}
