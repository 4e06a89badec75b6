/*
 * Plays the shipped levels by sending real GLFW mouse callbacks and input-processor taps to the
 * running game, then reads the model, logic, profile and HUD through reflection to check the
 * outcome. The class setup waits for the menu, then swaps the window's input for a proxy, so the
 * board's polling of isTouched sees the presses these tests send. Most game-screen tests follow
 * one path: open resets lives, coins and mines and builds the level, closeInstruction clears the
 * first card, aim or shoot moves the cursor, and waitLanded waits for the board to settle. Game
 * state is read on the render thread through run, and private fields are found by name, so
 * renaming a game field breaks these tests.
 */
package com.selronor.bubble.shooter;

import static com.selronor.bubble.shooter.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.*;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.selronor.bubble.shooter.core.*;
import com.selronor.bubble.shooter.rle.*;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.thegame.*;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.GameServicesHolder;
import com.selronor.bubble.shooter.thegame.motion.BaseBubble.BubbleType;
import com.selronor.bubble.shooter.thegame.screens.*;
import java.lang.reflect.*;
import java.util.function.Predicate;
import org.junit.*;
import org.lwjgl.glfw.*;

/** The game-screen jobs (12-20) played on the shipped levels, and the level file (30). */
public class GameJobsTest {

    /**
     * The window's own input object, which the proxy forwards to and whose GLFW callbacks and
     * mousePressed counter mouse and isTouched read.
     */
    private static Object input;

    @BeforeClass
    public static void startGame() {
        // start launches the application only on its first call in the JVM; later test classes
        // reuse the same game.
        start();
        waitFor("menu", () -> game.getScreen() != null && game.getScreen().getClass().getSimpleName().equals("MenuScreen"));
        // The board polls Gdx.input.isTouched (GLFW's button state); let it see the presses sent below.
        run(() -> {
            Lwjgl3Window window = ((Lwjgl3Graphics) Gdx.graphics).getWindow();
            input = get(window, "input");
            // The proxy answers isTouched from the wrapped input's mousePressed counter (true when
            // above zero) and passes every other call to the wrapped input.
            Object proxy = Proxy.newProxyInstance(GameJobsTest.class.getClassLoader(), new Class[] {Lwjgl3Input.class},
                    (p, m, a) -> m.getName().equals("isTouched") ? (Object) ((Integer) get(input, "mousePressed") > 0) : m.invoke(input, a));
            // Both the window's field and Gdx.input are replaced, so code reaching the input by
            // either path gets the proxy.
            field(window, "input").set(window, proxy);
            return Gdx.input = (Input) proxy;
        });
    }

    /**
     * Returns the Field itself rather than its value, so callers can set it as well. It walks from
     * the object's class up through its superclasses and takes the first field with that name, so
     * a subclass field hides a same-named superclass field.
     */
    private static Field field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f;
                }
        throw new AssertionError("no field " + name);
    }

    /**
     * Reads the named field's value, turning an access failure into a test failure.
     */
    private static Object get(Object o, String name) {
        try {
            return field(o, name).get(o);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Mouse to a window point through GLFW's callbacks, then press (1), release (0) or only move (-1). */
    private static void mouse(int x, int y, int action) {
        // The callbacks run on the render thread; button 0 is the left button, and action goes
        // straight through as the GLFW action, so 1 presses and 0 releases.
        exec(() -> {
            long handle = ((Lwjgl3Graphics) Gdx.graphics).getWindow().getWindowHandle();
            ((GLFWCursorPosCallback) get(input, "cursorPosCallback")).invoke(handle, x, y);
            if (action >= 0) ((GLFWMouseButtonCallback) get(input, "mouseButtonCallback")).invoke(handle, 0, action, 0);
        });
        // Two frames let the game poll the new cursor and button state before the next step.
        frames(2);
    }

    /** Presses below the window point, drags up to it and holds (board point = window point - (10, 90)). */
    private static void aim(int x, int y) {
        waitFor("board free", () -> stage().hit(x, 800 - y, true) == null && stage().hit(x, 740 - y, true) == null
                && model().canFire());
        // stage.hit takes y up from the bottom of the 800-pixel window, so 800 - y is the aim
        // point and 740 - y the press point 60 pixels lower; for aim(430, 490) the stage points
        // checked are (430, 310) and (430, 250). Both must be free of actors, and the model must
        // allow firing. The press goes 60 pixels below the target, the cursor then moves up to it
        // without releasing, and 15 frames let the aim path follow.
        mouse(x, y + 60, 1);
        mouse(x, y, -1);
        frames(15);
    }

    /**
     * Releasing the button at the aimed point is what fires the shot.
     */
    private static void shoot(int x, int y) {
        aim(x, y);
        mouse(x, y, 0);
    }

    private static PlayerProfile profile() { return PlayerProfile.getInstance(); }
    private static GameScreen screen() { return (GameScreen) game.getScreen(); }
    /**
     * The screen keeps its GameLogic in a private field named "level".
     */
    private static GameLogic logic() { return (GameLogic) get(screen(), "level"); }
    private static GameModel model() { return logic().model; }
    private static Stage stage() { return screen().stage; }
    /**
     * Reads a field of the popup manager, reached through the screen's "popups" field.
     */
    private static Object manager(String name) { return get(get(get(screen(), "popups"), "manager"), name); }
    private static Object popup() { return manager("currentPopup"); }

    /**
     * Popups are recognised by simple class name, so the name passed in must match exactly.
     */
    private static boolean showing(String name) { return popup() != null && popup().getClass().getSimpleName().equals(name); }

    /** No popup, and its dimming layer gone from the stage. */
    private static boolean noPopup() { return popup() == null && ((Actor) manager("background")).getStage() == null; }

    /**
     * Searches the stage on the render thread and fails the test if no actor matches.
     */
    private static Actor find(Predicate<Actor> match) {
        Actor a = run(() -> GameHarness.find(stage().getRoot(), match));
        assertNotNull(a);
        return a;
    }

    private static Predicate<Actor> listener(String name) {
        // Matches an actor holding a listener whose class has the given simple name, which is how
        // buttons without drawables are picked out.
        return a -> a.getListeners().select(l -> l.getClass().getSimpleName().equals(name)).iterator().hasNext();
    }
    private static Predicate<Actor> image(String name) {
        // Compares the drawable by reference with the skin's drawable of that name.
        return a -> a instanceof Image && ((Image) a).getDrawable() == SkinHolder.getSkin().getDrawable(name);
    }

    private static void tapWhenShown(String popupClass, Predicate<Actor> button) {
        // Waits for the popup and for the manager's animating flag to clear before tapping, so the
        // tap lands on a popup that has stopped moving.
        waitFor(popupClass, () -> showing(popupClass) && !(Boolean) manager("animating"));
        tap(find(button));
    }

    /** Opens the level as the map's level button does, with 5 lives and the given coins and mines. */
    private static void open(int level, int coins, int mines) {
        exec(() -> {
            // Removing the item before adding it makes the mine count exactly the argument.
            PlayerProfile p = profile();
            p.lives = 5;
            p.coins = coins;
            p.items.remove("MINE");
            p.addItem("MINE", mines);
            // The level argument is a zero-based frame index into the level atlas, so open(1, ...)
            // plays the second frame.
            ScreenNavigator.setScreen(new GameScreen(level, new LevelData(GameServicesHolder.services.getFrame(level))));
        });
        // Every level opens with a popup, the instruction card or the boost popup, so waiting for
        // one shows the screen is ready.
        waitFor("level " + level, () -> game.getScreen() instanceof GameScreen && popup() != null);
    }

    /** Closes the instruction card with its own close control, then waits for aiming. */
    private static void closeInstruction() {
        waitFor("instruction", () -> popup() != null && popup().getClass().getSimpleName().startsWith("Instruction"));
        // Uses the card's actual class name, so the wait matches whichever instruction popup is
        // up, and taps whichever close listener it carries.
        tapWhenShown(run(() -> popup().getClass().getSimpleName()), listener("CloseClickListener").or(listener("CloseChangeListener")));
        // The dimming layer must also be gone, and the logic must be in AIMING, before a shot can
        // be aimed.
        waitFor("aiming", () -> noPopup() && logic().state == GameLogic.State.AIMING);
    }

    private static int onGrid() {
        int n = 0;
        // Sums the per-row counts to get the number of bubbles on the grid.
        for (int c : model().grid.rowCounts) n += c;
        return n;
    }

    private static void waitLanded() {
        // The shot has landed when nothing is held, nothing is tracked and advance reports no more
        // movement; the condition is evaluated on the render thread at each poll.
        waitFor("shot landed", () -> model().heldBubble == null && !model().tracking && !model().advance());
    }

    @Test
    public void playALevel() {
        open(1, 200, 0);
        closeInstruction();
        // The aim path holds no charge until the player starts aiming.
        assertEquals(0f, run(() -> model().path.charge), 0);
        // Held, aimed to the lower right: the aim line shows, runs to the right wall and turns back.
        aim(430, 490);
        // Collects charge, point count, largest x and the x of the last point of the aim path in
        // one render-thread call.
        float[] line = run(() -> {
            float max = 0;
            for (int i = 0; i < model().path.pointCount; i++) max = Math.max(max, model().path.points[i].x);
            return new float[] {model().path.charge, model().path.pointCount, max, model().path.points[model().path.pointCount - 1].x};
        });
        assertTrue(line[0] > 0 && line[1] > 10);
        // A path that reaches near the right side and then ends at least 5 units left of its
        // largest x has turned back off the wall.
        assertTrue("aim line bounces off the wall", line[2] > 465 - 30 && line[3] < line[2] - 5);
        int[] before = run(() -> new int[] {model().grid.countOf(BallColor.BLUE), model().grid.countOf(BallColor.RED)});
        mouse(430, 490, 0);
        waitLanded();
        assertTrue("the shot bounced off the wall", (Integer) run(() -> get(logic(), "comboCount")) > 0);
        // The level starts with 25 shots, so one shot leaves 24.
        assertEquals(24, (int) run(() -> logic().shotsLeft));
        // The blue shot popped a blue group; reds left hanging under it dropped.
        assertTrue(run(() -> model().grid.countOf(BallColor.BLUE)) <= before[0] - 3);
        assertTrue(run(() -> model().grid.countOf(BallColor.RED)) < before[1]);
        assertTrue(run(() -> logic().score) > 0);
        Object bar = run(() -> get(screen(), "shotBar"));
        // The HUD counters animate toward a target, so the test checks the target values rather
        // than what is currently drawn; the stars bar fraction is stars out of 3.
        assertEquals(24f, (Float) run(() -> get(get(bar, "shotCounter"), "target")), 0);
        assertEquals((float) run(() -> logic().score), (Float) run(() -> get(get(bar, "levelCounter"), "target")), 0);
        assertEquals(run(() -> logic().getStars() / 3f), (Float) run(() -> get(get(bar, "starsOnFront"), "fraction")), 0.001f);
    }

    @Test
    public void swapLoadedAndNext() {
        open(1, 200, 0);
        closeInstruction();
        Bubble[] before = run(() -> new Bubble[] {model().shooter.attachedBubble, model().shooter.next});
        assertEquals(BubbleType.BLUE.ordinal(), before[0].getType());
        assertEquals(BubbleType.RED.ordinal(), before[1].getType());
        // A tap on the next bubble beside the cannon (board 287, 590).
        waitFor("board free", () -> stage().hit(297, 120, true) == null);
        // A press and release at one point is a tap, not an aim, so it swaps instead of firing.
        mouse(297, 680, 1);
        mouse(297, 680, 0);
        frames(3);
        assertSame(before[1], run(() -> model().shooter.attachedBubble));
        assertSame(before[0], run(() -> model().shooter.next));
        assertEquals(1, (int) run(() -> get(screen(), "swapsUsed")));
        // A swap counts in swapsUsed but costs no shot.
        assertEquals(25, (int) run(() -> logic().shotsLeft));
    }

    @Test
    public void airBubbleLetsTheShotThrough() {
        open(1, 200, 0);
        closeInstruction();
        // In this level the cell at (1, 3) holds an air bubble, which the assertion below
        // confirms.
        Bubble air = run(() -> model().grid.bubbleAt(1, 3));
        assertEquals(BubbleType.AIR.ordinal(), air.getType());
        int blue = run(() -> model().grid.countOf(BallColor.BLUE));
        shoot(103, 233);
        waitLanded();
        // The blue shot burst the air bubble in its way, flew on and popped the blues behind it.
        assertTrue(air.removed);
        assertNull(run(() -> model().grid.bubbleAt(1, 3)));
        assertTrue(run(() -> model().grid.countOf(BallColor.BLUE)) <= blue - 3);
    }

    @Test
    public void bombFromInventoryAndBuyBombPopup() {
        open(1, 1000, 1);
        closeInstruction();
        // With one mine in the inventory the boost tap loads it into the cannon and uses it up.
        tap(find(listener("BoostClickListener")));
        assertEquals(BubbleType.MINE.ordinal(), (int) run(() -> model().shooter.attachedBubble.getType()));
        assertEquals(0, (int) run(() -> profile().getItemCount("MINE")));
        // With none left, the same tap opens the buy-bomb popup; buying takes 250 of the 1000
        // coins and gives 3 mines.
        tap(find(listener("BoostClickListener")));
        tapWhenShown("BuyBomb", image("store2/btn1"));
        waitFor("bought", GameJobsTest::noPopup);
        assertEquals(3, (int) run(() -> profile().getItemCount("MINE")));
        assertEquals(750, (int) run(() -> profile().coins));
        int before = run(GameJobsTest::onGrid);
        shoot(240, 250);
        waitLanded();
        assertTrue("the mine blew up bubbles around it", run(GameJobsTest::onGrid) <= before - 3);
    }

    @Test
    public void instructionCardOnLevelStart() {
        open(2, 200, 0);
        // Frame index 2 shows the boost popup before the instruction card.
        tapWhenShown("BoostPopup", image("boosts/boost_menu_play_btn"));
        waitFor("instruction", () -> showing("InstructionPopup"));
        // data/instructions.json, key "3": the soap card; level 3 then shows the swap tip
        assertNotNull(find(a -> a instanceof Label && ((Label) a).getText().toString().equals("SOAP BUBBLE!")));
        // The swap tip is added only after the card is closed.
        assertNull(run(() -> stage().getRoot().findActor("tap-to-swap")));
        closeInstruction();
        assertNotNull(run(() -> stage().getRoot().findActor("tap-to-swap")));
    }

    @Test
    public void pauseResumeReplayQuit() {
        open(1, 200, 0);
        closeInstruction();
        shoot(240, 250);
        waitLanded();
        tap(find(listener("PauseListener")));
        waitFor("pause", () -> showing("PausePopup"));
        // winTime must stay the same across 10 frames while the pause popup is up, and grow again
        // after resuming.
        float frozen = run(() -> (Float) get(logic(), "winTime"));
        frames(10);
        assertEquals(frozen, run(() -> (Float) get(logic(), "winTime")), 0);
        tapWhenShown("PausePopup", image("pause/play-btn"));
        waitFor("resumed", () -> noPopup() && (Float) get(logic(), "winTime") > frozen);
        tap(find(listener("PauseListener")));
        tapWhenShown("PausePopup", image("pause/replay-btn"));
        tapWhenShown("YesNoPopup", image("quit/end-game-btn"));
        waitFor("replayed", () -> logic().shotsLeft == 25 && popup() != null);
        // Replaying costs a life, 5 to 4; quitting to the map below costs another, 4 to 3.
        assertEquals(4f, run(() -> profile().lives), 0.01f);
        closeInstruction();
        // The back key in a level opens the pause popup too.
        key(Input.Keys.BACK);
        tapWhenShown("PausePopup", image("pause/menu-btn"));
        tapWhenShown("YesNoPopup", image("quit/end-game-btn"));
        waitFor("map", () -> game.getScreen() instanceof MapScreen);
        assertEquals(3f, run(() -> profile().lives), 0.01f);
    }

    @Test
    public void outOfMovesBuyOrEnd() {
        open(3, 1000, 0);
        tapWhenShown("BoostPopup", image("boosts/boost_menu_play_btn"));
        closeInstruction();
        // Leaving one shot makes the next shot run out of moves, which brings up the get-moves
        // popup.
        exec(() -> logic().setShots(1, false));
        shoot(428, 390);
        tapWhenShown("GetMovesPopup", image("getMoves/buy-btn"));
        waitFor("more moves", () -> popup() == null && logic().state == GameLogic.State.AIMING);
        // Buying moves gives 8 shots and costs 120 of the 1000 coins.
        assertEquals(8, (int) run(() -> logic().shotsLeft));
        assertEquals(880, (int) run(() -> profile().coins));
        exec(() -> logic().setShots(1, false));
        shoot(428, 390);
        tapWhenShown("GetMovesPopup", image("getMoves/end-game-btn"));
        waitFor("lost", () -> logic().state == GameLogic.State.LOST);
    }

    @Test
    public void winSavesProgressThenNextLevel() {
        exec(() -> {
            // Clearing progress makes the saved stars and highscore come from this win alone.
            profile().levelProgress.clear();
            Settings.getPreferences().putInteger("LAST_RATE_LEVEL_INDEX", -1);
        });
        open(0, 200, 0);
        closeInstruction();
        shoot(240, 400);
        waitFor("victory", () -> showing("VictoryPopup"));
        int score = run(() -> logic().score);
        assertEquals(3, (int) run(() -> profile().getStarCount(0)));
        assertEquals(score, (int) run(() -> profile().getHighscore(0)));
        // The progress is also written to preferences as a JSON string under the current user's
        // key.
        assertTrue(run(() -> Settings.getPreferences().getString("GAME_USER_" + Settings.getLastUser()))
                .contains("\"starNum\":3,\"highscore\":" + score));
        waitFor("stars", () -> ((Object[]) get(popup(), "starImages")) != null);
        assertEquals(3, ((Object[]) run(() -> get(popup(), "starImages"))).length);
        tapWhenShown("VictoryPopup", image("endLevel/next-btn"));
        // The next-level button opens frame index 1 with a fresh 25 shots.
        waitFor("level 2", () -> (Integer) get(screen(), "levelIndex") == 1 && logic().shotsLeft == 25);
    }

    @Test
    public void loseThenRetryOrMap() {
        open(1, 200, 0);
        closeInstruction();
        exec(() -> logic().setShots(1, false));
        shoot(40, 290);
        tapWhenShown("LostPopup", image("endLevel/replay-btn"));
        // Retrying after a loss costs a life.
        assertEquals(4f, run(() -> profile().lives), 0.01f);
        waitFor("retry", () -> logic().shotsLeft == 25 && logic().state != GameLogic.State.LOST);
        closeInstruction();
        exec(() -> logic().setShots(1, false));
        shoot(40, 290);
        tapWhenShown("LostPopup", image("endLevel/x-btn"));
        waitFor("map", () -> game.getScreen() instanceof MapScreen);
        assertEquals(3f, run(() -> profile().lives), 0.01f);
    }

    @Test
    public void levelFileIsRead() {
        // Reads the atlas directly, off the render thread, since no game state is touched.
        RleAtlas atlas = GameServicesHolder.services;
        assertTrue(atlas.countFrames() >= 10);
        RleFrame first = atlas.getFrame(0);
        LevelData level = new LevelData(first);
        assertEquals(BubbleType.RED, level.primaryType());
        assertEquals(BubbleType.RED, level.secondaryType());
        assertEquals(10, level.targetScore());
        String cells = "";
        // Pixel 0 is an empty cell written as "."; any other pixel p is one-based into strings,
        // and the cell is the last character of strings[p - 1], so p = 3 gives the last character
        // of strings[2].
        for (int p : first.pixels) cells += p == 0 ? "." : first.strings[p - 1].charAt(first.strings[p - 1].length() - 1);
        // 2 rows of 10: 16 RED (D), 3 RED_DUCK (K), one empty cell
        assertEquals(2, first.width);
        assertEquals("DDDDDDDDDD" + "DKDDKDDKD.", cells);
        assertEquals(BubbleType.YELLOW, new LevelData(atlas.getFrame(2)).secondaryType());
    }
}
