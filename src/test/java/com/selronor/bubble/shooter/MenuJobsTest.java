/*
 * Drives the whole running game through GameHarness to check start-up loading, the music and sound
 * toggles, help, the hidden help-row taps, profile saving on pause, the back key and cvar
 * overrides. Test methods run in name order, and each one calls start, directly or through toMenu,
 * before it looks at the game. Game objects are read and changed inside run and exec lambdas, and
 * the effect of a tap is awaited with waitFor polls rather than checked at once. Stored settings
 * are checked by reading the preferences file afresh with disk, not through the values Settings
 * holds in memory.
 */
package com.selronor.bubble.shooter;

import static com.selronor.bubble.shooter.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Preferences;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Json;
import com.selronor.bubble.shooter.core.CvarStore;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.thegame.LevelData;
import com.selronor.bubble.shooter.thegame.LevelProgress;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.GameServicesHolder;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.popups.BasePopup;
import com.selronor.bubble.shooter.thegame.popups.HelpPopup;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup3;
import com.selronor.bubble.shooter.thegame.popups.PausePopup;
import com.selronor.bubble.shooter.thegame.popups.PopupQueue;
import com.selronor.bubble.shooter.thegame.popups.ShopPopup;
import com.selronor.bubble.shooter.thegame.screens.BaseScreen;
import com.selronor.bubble.shooter.thegame.screens.GameScreen;
import com.selronor.bubble.shooter.thegame.screens.HelpScreen;
import com.selronor.bubble.shooter.thegame.screens.MapScreen;
import com.selronor.bubble.shooter.thegame.screens.MenuScreen;
import com.selronor.bubble.shooter.thegame.screens.loading.LoadingScreen;
import java.io.File;
import java.nio.file.Files;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-5 and 26-28: start, music, sound, help, cheats, save/restore, back key, tuning values. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuJobsTest {


    private static Screen screen() {
        return run(() -> game.getScreen());
    }

    /**
     * The cast throws ClassCastException unless the current screen is a BaseScreen, so call this
     * only once one is showing.
     */
    private static Stage stage() {
        return run(() -> ((BaseScreen) game.getScreen()).stage);
    }

    private static ImageButton button(String style) {
        // The style object is fetched once so the search can compare each button's style by
        // reference; a button holding an equal but separate style would not match.
        ImageButton.ImageButtonStyle s = run(() -> SkinHolder.getSkin().get(style, ImageButton.ImageButtonStyle.class));
        // Hidden buttons are skipped, so when the menu or a popup holds an invisible button of the
        // same style, only a visible one can be returned.
        Actor a = run(() -> find(((BaseScreen) game.getScreen()).stage.getRoot(),
                b -> b instanceof ImageButton && ((ImageButton) b).getStyle() == s && b.isVisible()));
        assertNotNull(style, a);
        return (ImageButton) a;
    }

    /** The touchable image showing the skin region, under root. */
    private static Image image(Group root, String region) {
        // Regions are compared by reference to the skin's own region, and images that ignore
        // touches are skipped, so only a tappable image built from that exact region is returned.
        Actor a = run(() -> find(root, b -> b instanceof Image && b.isTouchable() && ((Image) b).getDrawable() instanceof TextureRegionDrawable
                && ((TextureRegionDrawable) ((Image) b).getDrawable()).getRegion() == SkinHolder.getSkin().getRegion(region)));
        assertNotNull(region, a);
        return (Image) a;
    }

    /** The preferences as stored on disk, read afresh on the render thread (so no flush is half done). */
    private static Preferences disk() {
        return run(() -> new Lwjgl3Preferences(Gdx.files.local(PREFS + "prefs")));
    }

    /** True once the current screen's popups have finished animating (call on the render thread). */
    private static boolean settled() {
        // Reaches through the screen's popups field to its PopupQueue manager and reads the
        // animating flag; the casts assume the current screen has such a field.
        return !(Boolean) field(((PopupQueue) field(game.getScreen(), "popups")).manager, "animating");
    }

    /** The popup showing on the current screen (call on the render thread). */
    private static BasePopup popup() {
        return ((PopupQueue) field(game.getScreen(), "popups")).manager.currentPopup;
    }

    /** Shows a fresh menu and waits until it takes input. */
    private static void toMenu() {
        start();
        // The menu is set only after the start-up screen has moved past the LoadingScreen.
        waitFor("start", () -> game.getScreen() != null && !(game.getScreen() instanceof LoadingScreen));
        exec(() -> ScreenNavigator.setScreen(new MenuScreen()));
        // Taps go to the input processor, so the menu counts as ready only once its own stage has
        // become that processor.
        waitFor("menu input", () -> Gdx.input.getInputProcessor() == ((BaseScreen) game.getScreen()).stage);
    }

    /** Opens level 1 and its pause popup through the HUD pause button. */
    private static PausePopup pauseInGame() {
        // Lives are topped up before level index 0 is built from frame 0 of the game services.
        exec(() -> PlayerProfile.getInstance().addLives(5));
        exec(() -> ScreenNavigator.setScreen(new GameScreen(0, new LevelData(GameServicesHolder.services.getFrame(0)))));
        waitFor("game", () -> game.getScreen() instanceof GameScreen);
        // The level opens with an InstructionPopup3 tip, which is closed by tapping the first
        // Image found inside it.
        waitFor("first tip", () -> popup() instanceof InstructionPopup3 && settled());
        tap(run(() -> find(popup(), a -> a instanceof Image)));
        waitFor("tip closed", () -> popup() == null && settled());
        // The HUD pause button is found by its skin style, the same lookup the menu buttons use.
        tap(button("pause"));
        waitFor("pause popup", () -> popup() instanceof PausePopup && settled());
        // The popup instance is returned so callers can later check by reference that the same
        // pause popup came back.
        return (PausePopup) run(MenuJobsTest::popup);
    }

    @Test
    public void job01_loadingBarFillsThenMenu() {
        start();
        // width[0] keeps the first fill width seen and width[1] the widest; -1 means none seen, so
        // the first assertion proves at least one poll caught the LoadingScreen.
        float[] width = {-1, -1};
        waitFor("menu after loading", () -> {
            Screen s = game.getScreen();
            if (s instanceof LoadingScreen) {
                // Reads the private drawWidth of the loading bar's fill on each poll while loading
                // is showing.
                float w = (Float) field(field(field(s, "bar"), "fill"), "drawWidth");
                if (width[0] < 0) width[0] = w;
                width[1] = Math.max(width[1], w);
            }
            return s instanceof MenuScreen;
        });
        assertTrue("loading screen shown first", width[0] >= 0);
        // The fill must have grown past a width of 250 before the menu replaced the loading
        // screen.
        assertTrue("bar filled: " + width[0] + " -> " + width[1], width[1] > 250);
        assertTrue(run(() -> Gdx.input.getInputProcessor() == ((BaseScreen) game.getScreen()).stage));
    }

    @Test
    public void job02_musicOnOffFromMenuWheelAndPause() {
        // Music is switched on first so the tap below always turns it off, whatever an earlier
        // test left stored.
        exec(() -> Settings.setMusicOn(true));
        toMenu();
        tap(button("music-main-menu"));
        assertFalse(run(Settings::isMusicOn));
        // Each getBoolean default is the opposite of the expected value, so a missing key fails
        // the check as well.
        assertFalse(disk().getBoolean("GAME_MUSIC", true));
        // Music off shows as a MusicManager volume of exactly 0; turning it on again gives exactly
        // 1.
        assertEquals(0f, (Float) field(MusicManager.class, "volume"), 0f);
        pauseInGame();
        // The pause popup's music button uses the same style, and its unchecked state matches
        // music being off.
        ImageButton music = button("music-main-menu");
        assertFalse(run(music::isChecked));
        tap(music);
        assertTrue(disk().getBoolean("GAME_MUSIC", false));
        assertEquals(1f, (Float) field(MusicManager.class, "volume"), 0f);
    }

    @Test
    public void job03_soundOnOffFromMenuWheelAndPause() {
        exec(() -> Settings.setSoundOn(true));
        toMenu();
        ImageButton sound = button("sound-main-menu");
        // Checked means sound is on, as set before the menu opened.
        assertTrue(run(sound::isChecked));
        tap(sound);
        assertFalse(disk().getBoolean("GAME_SOUND", true));
        pauseInGame();
        // The button is looked up again because the pause popup on the game screen holds its own.
        sound = button("sound-main-menu");
        assertFalse(run(sound::isChecked));
        tap(sound);
        assertTrue(disk().getBoolean("GAME_SOUND", false));
        assertTrue(run(sound::isChecked));
    }

    @Test
    public void job04_helpFromMenuAndFromPause() {
        toMenu();
        tap(button("info-main-menu"));
        // The help screen counts as open only when its HelpPopup is visible.
        waitFor("help screen", () -> game.getScreen() instanceof HelpScreen
                && find(((BaseScreen) game.getScreen()).stage.getRoot(), a -> a instanceof HelpPopup && a.isVisible()) != null);
        tap(image(stage().getRoot(), "buttons/back_btn"));
        waitFor("menu again", () -> game.getScreen() instanceof MenuScreen);
        PausePopup pause = pauseInGame();
        tap(button("info-main-menu"));
        // Help opened from pause takes the pause popup's place: the HelpPopup becomes current
        // while the pause popup is off the stage.
        waitFor("help over pause", () -> popup() instanceof HelpPopup && pause.getStage() == null);
        frames(40);
        tap(image(run(MenuJobsTest::popup), "buttons/x"));
        // Closing help must bring back the same PausePopup instance, compared by reference.
        waitFor("pause again", () -> popup() == pause);
    }

    @Test
    public void job05_hiddenCheatsOnHelpRows() {
        toMenu();
        // addCoins takes a change, so adding 5 minus the current coins sets the total to exactly
        // 5.
        exec(() -> PlayerProfile.getInstance().addCoins(5 - PlayerProfile.getInstance().coins));
        tap(button("info-main-menu"));
        waitFor("help screen", () -> game.getScreen() instanceof HelpScreen);
        frames(5);
        // Help rows are tagged with numbers as user objects; tapping 1, 2, 3, 3, 2, 1 adds 1000
        // coins, taking 5 to 1005.
        enter(1, 2, 3, 3, 2, 1);
        assertEquals(1005, (int) run(() -> PlayerProfile.getInstance().coins));
        // The same sequence ending in 2 instead of 1 sets coins to 0.
        enter(1, 2, 3, 3, 2, 2);
        assertEquals(0, (int) run(() -> PlayerProfile.getInstance().coins));
        // Tapping 4, 5, 6, 6 and then row group + 1 stores group as GAME_EXP_GROUP; the order 2,
        // 0, 1 makes each step change the stored value, so a stale value cannot pass.
        for (int group : new int[] {2, 0, 1}) {
            enter(4, 5, 6, 6, group + 1);
            assertEquals(group, (int) run(() -> Settings.getPreferences().getInteger("GAME_EXP_GROUP", -1)));
        }
    }

    /**
     * For each number, taps the actor on the current stage whose user object equals that Integer;
     * calling equals on the Integer side also copes with actors that have no user object.
     */
    private static void enter(int... rows) {
        for (int row : rows)
            tap(run(() -> find(((BaseScreen) game.getScreen()).stage.getRoot(), a -> Integer.valueOf(row).equals(a.getUserObject()))));
    }

    @Test
    public void job26_profileSavedOnPauseAndScreenBackAfterResume() {
        toMenu();
        // A score that differs from run to run, so a value left by an earlier save cannot match.
        int score = 1000 + (int) (System.nanoTime() % 100000);
        // Taken before pausing, so the stored session end must be at or after it.
        long time = System.currentTimeMillis();
        exec(() -> {
            PlayerProfile p = PlayerProfile.getInstance();
            // addCoins and addItem take changes, so adding the target minus the current count sets
            // exact values: 777 coins and 9 mines.
            p.addCoins(777 - p.coins);
            p.addLives(-5);
            p.addLives(2);
            p.addItem("MINE", 9 - p.getItemCount("MINE"));
            p.levelProgress.put("0", new LevelProgress(3, score));
            p.lastCompletedLevel = 0;
        });
        Screen before = screen();
        // pause() is expected to write the profile and the session end; the file is then read back
        // fresh.
        exec(() -> game.pause());
        Preferences prefs = disk();
        // The profile is stored as JSON under GAME_USER_ followed by Settings.getLastUser(), and
        // decoded here with libGDX Json.
        PlayerProfile saved = new Json().fromJson(PlayerProfile.class, prefs.getString("GAME_USER_" + run(Settings::getLastUser)));
        assertEquals(777, saved.coins);
        assertEquals(2, (int) saved.lives);
        assertEquals(9, saved.getItemCount("MINE"));
        assertEquals(3, saved.getStarCount(0));
        assertEquals(score, saved.getHighscore(0));
        assertEquals(0, saved.lastCompletedLevel);
        assertTrue(prefs.getLong("GAME_LAST_SESSION_END", 0) >= time);
        // Right after resume a LoadingScreen shows; the test then waits for the very screen object
        // that was up before pause, with its stage taking input again.
        exec(() -> game.resume());
        assertTrue(screen() instanceof LoadingScreen);
        waitFor("screen restored", () -> game.getScreen() == before && Gdx.input.getInputProcessor() == ((BaseScreen) before).stage);
    }

    @Test
    public void job27_backKeyClosesPopupThenLeavesScreen() {
        toMenu();
        exec(() -> {
            PlayerProfile.getInstance().addLives(5);
            Facebook.getSession().logout();
        });
        tap(image(stage().getRoot(), "mainMenu/play_btn"));
        waitFor("map", () -> game.getScreen() instanceof MapScreen);
        frames(30);
        // The plus image on the map opens the ShopPopup.
        tap(image(stage().getRoot(), "levels/plus-btn"));
        waitFor("shop popup", () -> popup() instanceof ShopPopup && settled());
        // The first BACK closes only the popup, and the map must still be the screen ten frames
        // later.
        key(Keys.BACK);
        waitFor("popup closed", () -> popup() == null && settled());
        frames(10);
        assertTrue(screen() instanceof MapScreen);
        // With no popup left, BACK leaves the map for the menu.
        key(Keys.BACK);
        waitFor("menu", () -> game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void job28_cvarsFileOverridesDefaults() throws Exception {
        // Paths are relative to the working directory; made records whether bin had to be created,
        // so cleanup removes only directories this test added.
        File dir = new File("bin/data/cvars");
        boolean made = !new File("bin").exists();
        File file = new File(dir, "jobsA-test.json");
        try {
            dir.mkdirs();
            Files.writeString(file.toPath(), "{\"shot_speed\": 1234.5, \"pop_interval\": 2}");
            start();
            // Clearing the CvarStore singleton makes the next get() build a fresh store, which
            // reads the file just written.
            exec(() -> CvarStore.instance = null);
            // Values in the file win over the defaults passed to getFloat.
            assertEquals(1234.5f, run(() -> CvarStore.get().getFloat("shot_speed", 850f)), 0f);
            assertEquals(2f, run(() -> CvarStore.get().getFloat("pop_interval", 0.03f)), 0f);
            // cannon_track_speed is not in the file and the argument default is 1, yet 500 is
            // expected, so the store's own default takes precedence over the argument.
            assertEquals(500f, run(() -> CvarStore.get().getFloat("cannon_track_speed", 1f)), 0f);
        } finally {
            file.delete();
            if (made) {
                // Deletes cvars, then data, then bin; File.delete removes only empty directories,
                // so any other content there is kept.
                dir.delete();
                dir.getParentFile().delete();
                new File("bin").delete();
            }
            // The singleton is cleared again so later tests build a store without the test file's
            // values.
            exec(() -> CvarStore.instance = null);
        }
    }
}
