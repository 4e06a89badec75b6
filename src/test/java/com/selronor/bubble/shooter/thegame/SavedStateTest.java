/*
 * Each restart exits the current HeadlessApplication, opens a new one on the same preferences
 * directory, and clears the cached Settings preferences and PlayerProfile instance by reflection,
 * so the next read comes from file. Tests change some state, restart, and compare what is read
 * back. install gives each test an emptied and flushed store, so no test depends on another's
 * order.
 */
package com.selronor.bubble.shooter.thegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.selronor.bubble.shooter.GameHarness;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The profile and the settings toggles, saved to preferences and read back after a new start. */
public class SavedStateTest {

    /** A fresh preferences folder per run, so nothing left by earlier runs is read. */
    private static final String DIR = GameHarness.freshHeadlessPrefs();
    private static HeadlessApplication app;
    /** Gdx's statics as found, put back afterwards for tests that run a game in the same JVM. */
    private static final Map<Field, Object> gdx = new HashMap<>();

    @BeforeClass
    public static void keepGdx() throws Exception {
        // Gdx's public fields are static, so get(null) reads them.
        for (Field f : Gdx.class.getFields()) gdx.put(f, f.get(null));
    }

    /** A first start on this folder: nothing saved yet. */
    private static void install() throws Exception {
        restart();
        // restart comes first, so clear and flush act on the new application's preferences.
        Settings.getPreferences().clear();
        Settings.flushPrefs();
    }

    /** A new start: a new application (its own Preferences, read from file) and no cached state. */
    private static void restart() throws Exception {
        // The old application exits before the next one is created, and forget runs after that, so
        // nothing cached from the old one survives.
        if (app != null) app.exit();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = DIR;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        forget();
    }

    private static void forget() throws Exception {
        for (String[] f : new String[][] {{"Settings", "prefs"}, {"PlayerProfile", "instance"}}) {
            Field field = Class.forName("com.selronor.bubble.shooter.thegame." + f[0]).getDeclaredField(f[1]);
            // setAccessible lets these fields be written even when they are not public; if a field
            // is renamed, every test fails with NoSuchFieldException.
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        app.exit();
        forget();
        // Gdx's statics are put back last, after this class's application has exited.
        for (Map.Entry<Field, Object> e : gdx.entrySet()) e.getKey().set(null, e.getValue());
    }

    @Test
    public void profileComesBackAfterRestart() throws Exception {
        install();
        PlayerProfile profile = PlayerProfile.getInstance();
        // A fresh profile starts with 200 coins and 3 mines; the coins, lives and progress set
        // below are saved together when addItem notifies the GameSaver observer.
        assertEquals(200, profile.coins);
        assertEquals(3, profile.getItemCount("MINE"));
        profile.coins = 123;
        profile.lives = 2.5f;
        profile.levelProgress.put("0", new LevelProgress(3, 900));
        profile.lastCompletedLevel = 0;
        GameSaver saver = new GameSaver();
        PlayerProfile.addObserver(saver);
        try {
            profile.addItem("MINE", 2); // the change itself saves
        } finally {
            // The observer is removed in finally, so later tests do not save through it.
            PlayerProfile.removeObserver(saver);
        }

        restart();
        profile = PlayerProfile.getInstance();
        assertEquals(123, profile.coins);
        assertEquals(2.5f, profile.lives, 0f);
        assertEquals(0, profile.lastCompletedLevel);
        assertTrue(profile.isLevelCompleted(0));
        assertEquals(3, profile.getStarCount(0));
        assertEquals(900, profile.getHighscore(0));
        // 3 mines from the start plus the 2 added make 5.
        assertEquals(5, profile.getItemCount("MINE"));
    }

    @Test
    public void savedProfileMissingFieldsStillLoads() throws Exception {
        install();
        // Overwrites the stored profile with JSON that holds only coinNum, under the key of the
        // last user.
        Settings.getPreferences().putString("GAME_USER_" + Settings.getLastUser(), "{coinNum:5}");
        Settings.flushPrefs();

        restart();
        PlayerProfile profile = PlayerProfile.getInstance();
        assertEquals(5, profile.coins);
        assertEquals(5f, profile.lives, 0f);
        assertNull(profile.getLevelProgress(0));
        // Fields that are absent take their defaults: full lives, no level progress and no mines,
        // unlike the 3 mines a profile gets when nothing is stored.
        assertEquals(0, profile.getItemCount("MINE"));
    }

    @Test
    public void soundAndMusicTogglesKeptAfterRestart() throws Exception {
        install();
        assertTrue(Settings.isMusicOn());
        assertTrue(Settings.isSoundOn());
        // The setters save on their own, since no flush is called before restart.
        Settings.setMusicOn(false);
        Settings.setSoundOn(false);

        restart();
        assertFalse(Settings.isMusicOn());
        assertFalse(Settings.isSoundOn());
        // Only music is turned back on, so the second restart shows that the two toggles are
        // stored separately.
        Settings.setMusicOn(true);

        restart();
        assertTrue(Settings.isMusicOn());
        assertFalse(Settings.isSoundOn());
    }
}
