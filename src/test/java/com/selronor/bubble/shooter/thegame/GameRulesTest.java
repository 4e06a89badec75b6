/*
 * Once per class, sets up a headless application with a GL20 proxy that returns zero values and an
 * asset manager that already holds the sprite atlas. Each test builds a one-frame level in memory,
 * wires a fresh GameModel and GameLogic to a recording Screen, and puts the logic straight into
 * AIMING. Tests call onBubbleCollide directly with a shot made by the factory, the bubble it hits
 * and the cell where it lands, then read the grid and the replacements. play advances the logic
 * for timed effects such as scoring, winning and losing. Every layout except the winning one keeps
 * a BLUE_DUCK that the shot does not reach.
 */
package com.selronor.bubble.shooter.thegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.selronor.bubble.shooter.core.AssetManagerHolder;
import com.selronor.bubble.shooter.core.BallColor;
import com.selronor.bubble.shooter.core.Bubble;
import com.selronor.bubble.shooter.core.GameModel;
import com.selronor.bubble.shooter.rle.RleFrame;
import com.selronor.bubble.shooter.thegame.motion.BaseBubble.BubbleType;
import com.selronor.bubble.shooter.thegame.motion.BubbleFactory;
import com.selronor.bubble.shooter.thegame.motion.ColoredBubble;
import com.selronor.bubble.shooter.thegame.motion.FoamBubble;
import com.selronor.bubble.shooter.thegame.motion.MoldBubble;
import com.selronor.bubble.shooter.util.ui.TouchState;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game rules of GameLogic on a real model and the real bubble classes: what each special
 * bubble does when hit, scoring a cleared group, boosts, winning and losing. Headless, with a
 * do-nothing GL so the real sprite atlas and effect textures load.
 */
public class GameRulesTest {

    /**
     * Records the last score, winning score and losing score it was given, where -1 means that
     * callback has not run; onNoShotsLeft needs logic to be set first, which start does.
     */
    static final class Screen implements GameLogic.GameListener, GameLogic.HudListener {
        GameLogic logic;
        int score = -1, won = -1, lost = -1;

        public void onLevelLost(int score, int shots) { lost = score; }
        public void onLevelWon(int sc, int shots, int stars) { won = sc; }
        public void onReady() { }
        public void onTapBoost() { }
        public int onNoShotsLeft() { logic.loseLevel(); return 0; }
        public void onSwap() { }
        public void onShotsChanged(int shots, boolean fromWin) { }
        public void onScoreChanged(int score) { this.score = score; }
        public void onStarsChanged(int stars) { }
    }

    GameModel model;
    GameLogic logic;
    Screen screen;

    @BeforeClass
    public static void headless() {
        new HeadlessApplication(new ApplicationAdapter() {
        });
        // Every GL20 call gets a value that matches its return type. Primitive types need a boxed
        // value, because a proxy that returns null for a primitive return type throws
        // NullPointerException; any other type gets null.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[]{GL20.class},
                (proxy, method, args) -> {
                    Class<?> t = method.getReturnType();
                    if (t == boolean.class) return Boolean.FALSE;
                    if (t == int.class) return Integer.valueOf(0);
                    return t == float.class ? Float.valueOf(0f) : null;
                });
        // The instance initializer registers the atlas already loaded, so get finds it without
        // queuing a load; sounds and music come from the headless audio made with a null file, so
        // no audio asset is read.
        AssetManagerHolder.assetManager = new AssetManager() {
            {
                addAsset("data/sprites.atlas", TextureAtlas.class,
                        new TextureAtlas(Gdx.files.internal("data/sprites.atlas")));
            }

            @Override
            public synchronized <T> T get(String fileName, Class<T> type) {
                if (type == Sound.class) return type.cast(Gdx.audio.newSound(null));
                if (type == Music.class) return type.cast(Gdx.audio.newMusic(null));
                return super.get(fileName, type);
            }
        };
    }

    /** Starts a level from rows of type names ("." is empty), already aiming. */
    void start(int shots, String... rows) throws Exception {
        List<String> names = new ArrayList<String>();
        int columns = 8;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Writes a frame in the RleFrame format: 7 weights with the shot count third, the row
        // count, 8 columns, and then one run of length 1 for each cell.
        out.writeByte(7);
        for (double w : new double[]{0, 0, shots, 1, 2, 3, 4}) out.writeDouble(w);
        out.writeByte(rows.length);
        out.writeByte(columns);
        for (String row : rows) {
            // copyOf pads a short row with null, which is read as empty; a row with more than 8
            // names is cut to 8.
            String[] cells = Arrays.copyOf(row.split(" "), columns);
            for (String cell : cells) {
                int v = 0;
                if (cell != null && !cell.equals(".")) {
                    if (!names.contains(cell)) names.add(cell);
                    // Values are 1-based indexes into names, in order of first use, and 0 means
                    // empty: "RED RED . GREEN" gives 1, 1, 0, 2 and then four 0s, with names RED
                    // and GREEN.
                    v = names.indexOf(cell) + 1;
                }
                out.writeByte(1);
                out.writeByte(v);
            }
        }
        RleFrame frame = RleFrame.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
                names.toArray(new String[0]));
        model = new GameModel();
        logic = new GameLogic(model);
        model.logic = logic;
        screen = new Screen();
        screen.logic = logic;
        logic.gameListener = screen;
        logic.hudListener = screen;
        logic.startLevel(new LevelData(frame), false);
        // State is forced after startLevel, so shots and boosts can be used at once without
        // calling update first.
        logic.state = GameLogic.State.AIMING;
    }

    Bubble at(int column, int row) {
        return model.grid.bubbleAt(column, row);
    }

    Bubble shot(BubbleType type) {
        return BubbleFactory.create(type, 0, 0);
    }

    /** Lets queued bursts finish, as the screen does, then runs the logic for the given time. */
    void play(float seconds) {
        model.grid.pending.clear();
        // t grows by 0.05 until it reaches seconds, so 0.5 s is about ten updates; float rounding
        // can add one more step.
        for (float t = 0; t < seconds; t += 0.05f) {
            logic.update(new TouchState(), 0.05f);
        }
    }

    @Test
    public void clearedGroupScoresItsBubblesAndStarsOnce() throws Exception {
        start(10, "RED RED . GREEN . BLUE_DUCK");
        Bubble shot = shot(BubbleType.RED);
        // The RED shot hits (1, 0) and lands at (2, 0) next to the two REDs; all three go, while
        // GREEN at (3, 0) stays.
        assertTrue(logic.onBubbleCollide(shot, at(1, 0), 2, 0));
        assertNull(at(0, 0));
        assertNull(at(1, 0));
        assertNull(at(2, 0));
        assertNotNull(at(3, 0));
        model.tracking = true;
        play(0.5f);
        // 3 bubbles at 100 each, plus 1 star (a bonus of 3 meets the lowest threshold) at 100.
        assertEquals(400, logic.score);
        assertEquals(400, screen.score);
    }

    @Test
    public void airLetsTheShotThroughAndIsKnockedOut() throws Exception {
        start(10, "AIR . BLUE_DUCK");
        // false here, because AIR does not stop the shot; the AIR bubble itself is removed.
        assertFalse(logic.onBubbleCollide(shot(BubbleType.RED), at(0, 0), 1, 0));
        assertNull(at(0, 0));
    }

    @Test
    public void soapTurnsItselfAndTheShotIntoFoam() throws Exception {
        start(10, "SOAP . BLUE_DUCK");
        Bubble soap = at(0, 0);
        Bubble shot = shot(BubbleType.RED);
        logic.onBubbleCollide(shot, soap, 1, 0);
        // Both bubbles get a FoamBubble replacement, and the shot's replacement keeps RED as its
        // inner type.
        assertTrue(soap.replacement instanceof FoamBubble);
        assertEquals(BubbleType.RED, ((FoamBubble) shot.replacement).innerType);
    }

    @Test
    public void foamTakesTheColourOfAGroupPoppedNextToIt() throws Exception {
        start(10, "RED RED . FOAM . BLUE_DUCK");
        Bubble foam = at(3, 0);
        // The RED group clears up to (2, 0), which sits next to the foam at (3, 0) in the same
        // row.
        logic.onBubbleCollide(shot(BubbleType.RED), at(1, 0), 2, 0);
        assertEquals(BallColor.RED, foam.replacement.colors.firstColor());
        // A colourless bubble leaves the foam as it is.
        Bubble other = shot(BubbleType.FOAM);
        // A FOAM bubble removed through an AIR bubble, which has no colour, gets no replacement.
        other.onRemoved(shot(BubbleType.AIR));
        assertNull(other.replacement);
    }

    @Test
    public void magicDropsEveryBubbleOfTheShotsColour() throws Exception {
        start(10, "RED GREEN MAGIC RED . BLUE_DUCK", ". . . . RED");
        Bubble shot = shot(BubbleType.RED);
        // The shot hits MAGIC and lands at (2, 1). Every RED goes, in both rows and even where it
        // touches no other RED, along with MAGIC and the shot, while GREEN at (1, 0) stays.
        assertTrue(logic.onBubbleCollide(shot, at(2, 0), 2, 1));
        assertNull(at(0, 0));
        assertNull(at(3, 0));
        assertNull(at(4, 1));
        assertNull(at(2, 0));
        assertNotNull(at(1, 0));
        assertTrue(shot.removed);
    }

    @Test
    public void rowClearingDropsItsRow() throws Exception {
        start(10, "GREEN GREEN GREEN GREEN BLUE_DUCK", "RED ROW_CLEARING RED");
        Bubble shot = shot(BubbleType.BLUE);
        // A BLUE shot matches no colour here, yet hitting ROW_CLEARING empties all of row 1 and
        // removes the shot as well; row 0 stays.
        assertTrue(logic.onBubbleCollide(shot, at(1, 1), 1, 2));
        assertNull(at(0, 1));
        assertNull(at(1, 1));
        assertNull(at(2, 1));
        assertNotNull(at(0, 0));
        assertTrue(shot.removed);
    }

    @Test
    public void moldTurnsTheShotIntoMold() throws Exception {
        start(10, "MOLD . BLUE_DUCK");
        Bubble shot = shot(BubbleType.RED);
        logic.onBubbleCollide(shot, at(0, 0), 1, 0);
        // The shot stays in the grid where it landed, but its replacement is a MoldBubble that
        // keeps RED inside.
        assertSame(shot, at(1, 0));
        assertEquals(BubbleType.RED, ((MoldBubble) shot.replacement).innerType);
    }

    @Test
    public void ventShredsAnyShot() throws Exception {
        start(10, "VENT . BLUE_DUCK");
        // Neither a RED shot nor a RAINBOW_BOOST is left at its landing cell (1, 0).
        assertTrue(logic.onBubbleCollide(shot(BubbleType.RED), at(0, 0), 1, 0));
        assertNull(at(1, 0));
        // A shot that is not a plain colour is removed too.
        Bubble boost = shot(BubbleType.RAINBOW_BOOST);
        assertTrue(logic.onBubbleCollide(boost, at(0, 0), 1, 0));
        assertTrue(boost.removed);
        assertNull(at(1, 0));
    }

    @Test
    public void mineInTheGridBlowsUpItsNeighboursAndTheShot() throws Exception {
        start(10, "RED MINE RED . . BLUE_DUCK");
        Bubble mine = at(1, 0);
        Bubble shot = shot(BubbleType.GREEN);
        // (1, 1) is in odd row 1, so it touches (1, 0) and (2, 0) above it; the mine at (1, 0)
        // takes its row neighbours (0, 0) and (2, 0) with it, and the shot at (1, 1) too.
        assertTrue(logic.onBubbleCollide(shot, mine, 1, 1));
        assertTrue(mine.removed);
        assertNull(at(0, 0));
        assertNull(at(2, 0));
        assertTrue(shot.removed);
        assertNull(at(1, 1));
    }

    @Test
    public void rainbowTakesTheShotsColour() throws Exception {
        start(10, "RAINBOW . BLUE_DUCK");
        Bubble rainbow = at(0, 0);
        logic.onBubbleCollide(shot(BubbleType.RED), rainbow, 1, 0);
        assertTrue(rainbow.replacement instanceof ColoredBubble);
        assertEquals(BallColor.RED, rainbow.replacement.colors.firstColor());
    }

    @Test
    public void mineBoostIsUsedWhileAimingAndBlowsUpWhereItHits() throws Exception {
        start(10, "RED RED . . . BLUE_DUCK");
        // A boost is refused while LAUNCHING and allowed while AIMING; once onUsed has put a MINE
        // on the shooter, a second one is refused.
        logic.state = GameLogic.State.LAUNCHING;
        assertFalse(logic.canUse("MINE"));
        logic.state = GameLogic.State.AIMING;
        assertTrue(logic.canUse("MINE"));
        logic.onUsed("MINE");
        Bubble mine = model.shooter.attachedBubble;
        assertEquals(BubbleType.MINE.ordinal(), mine.getType());
        assertFalse(logic.canUse("MINE"));
        // Landing at (0, 1) in an odd row, the mine touches (0, 0) and (1, 0), so both REDs go.
        logic.onBubbleCollide(mine, at(0, 0), 0, 1);
        assertNull(at(0, 0));
        assertNull(at(1, 0));
        assertTrue(mine.removed);
    }

    @Test
    public void clearingTheDucksWinsAndPaysTheShotsLeft() throws Exception {
        start(10, "RED RED_DUCK . GREEN");
        logic.onBubbleCollide(shot(BubbleType.RED), at(1, 0), 2, 0);
        int shotsLeft = logic.shotsLeft;
        play(0.1f);
        assertEquals(GameLogic.State.ADJUSTING, logic.state);
        // Waits 2 s, then 0.1 s for each shot left, then 2.5 s more; with 9 shots left that comes
        // to 5.4 s.
        play(2f + shotsLeft * 0.1f + 2.5f);
        assertEquals(logic.score, screen.won);
        // The winning score is at least 500 for each shot left, and onLevelWon received the same
        // score that the logic holds.
        assertTrue(screen.won >= shotsLeft * 500);
    }

    @Test
    public void runningOutOfShotsLoses() throws Exception {
        start(10, "RED . BLUE_DUCK");
        // With no shots, the logic is in LOST within 0.1 s, but onLevelLost fires only later: lost
        // is still -1 at that point and becomes 0, the score, after 3.5 s more; no win is
        // reported.
        logic.setShots(0, false);
        play(0.1f);
        assertEquals(GameLogic.State.LOST, logic.state);
        assertEquals(-1, screen.lost);
        play(3.5f);
        assertEquals(0, screen.lost);
        assertEquals(-1, screen.won);
    }
}
