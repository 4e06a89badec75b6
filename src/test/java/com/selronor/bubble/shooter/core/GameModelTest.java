/*
 * Runs GameModel under a headless libGDX application with an empty sprite atlas, placing Ball
 * bubbles on the grid, firing or sending shots, and stepping the model at 1/60 until advance()
 * reports nothing left. Logic is the listener that plays the game rules: on a collision it puts
 * the shot in its cell and flood fills the shot's colour; for groups of three or more it clears
 * each marked cell, hands the bubble to attach, reports the size and removes floating bubbles. It
 * also counts the model's callbacks so the tests can check bounces, pops, drops and finished
 * shots. board() builds a fresh model and Logic before each test.
 */
package com.selronor.bubble.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.util.ui.TouchState;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The model's flight, bounce and landing, with a minimal listener that settles the shot and pops
 * groups the way the game logic does (flood fill of the shot's colour, then floating bubbles drop).
 */
public class GameModelTest {

    /**
     * A bubble of one colour, type 0, that draws nothing and ignores its hit, removal and landing
     * callbacks.
     */
    static final class Ball extends Bubble {
        Ball(BallColor color) {
            super(0f, 0f);
            colors.add(color);
        }

        @Override
        public int getType() {
            return 0;
        }

        @Override
        public void draw(SpriteBatch batch, float alpha) {
        }

        @Override
        public void onHit(Bubble bubble) {
        }

        @Override
        public void onRemoved(Bubble bubble) {
        }

        @Override
        public void onLand() {
        }
    }

    final class Logic implements ModelListener {
        /**
         * incrementCombo counts into bounces, addScore into dropped and trackStreak into popped; a
         * single wall bounce shows as one combo. col and row stay -1 until a collision.
         */
        int bounces, dropped, popped, shotsDone, col = -1, row = -1;
        Bubble hit;

        @Override
        public boolean onBubbleCollide(Bubble shot, Bubble other, int c, int r) {
            // other is null when the shot stops at the ceiling, as the wall test checks.
            hit = other;
            col = c;
            row = r;
            BubbleBoard board = model.boardLogic;
            board.board.setBubble(c, r, shot);
            // The fill starts at the shot's cell, marks connected cells in flood.marked and
            // returns their count; FloodListener is given the shot's colours to match.
            int size = board.flood.floodFill(board.board.grid.view, c, r, true, new FloodListener(board, shot.colors));
            // Groups below three stay: one red on the board plus a red shot gives a size of 2 and
            // nothing pops.
            if (size >= 3) {
                for (int y = 0; y < board.board.grid.rows; y++) {
                    for (int x = 0; x < board.board.grid.columns; x++) {
                        // Each marked cell is emptied and its bubble handed to attach; in the pop
                        // test this leaves the three reds in grid.pending.
                        if (board.flood.marked[x][y]) {
                            Bubble it = board.board.bubbleAt(x, y);
                            board.board.setBubble(x, y, null);
                            board.board.attach(it, x, y);
                        }
                    }
                }
                // The size goes to onDrop before removeFloating drops bubbles left hanging from
                // the popped group, like the blue one in the pop test.
                board.listener.onDrop(size);
                board.removeFloating();
            }
            return true;
        }

        @Override
        public void incrementCombo() {
            bounces++;
        }

        @Override
        public void addScore(int count) {
            dropped += count;
        }

        @Override
        public void trackStreak(int count) {
            popped += count;
        }

        @Override
        public void onShotDone() {
            shotsDone++;
        }

        @Override
        public Rectangle getBounds() {
            // The 320 by 480 play area that each step is given as bounds.
            return new Rectangle(0, 0, 320, 480);
        }

        @Override
        public void update(TouchState input, float deltaTime) {
        }

        @Override
        public boolean isAiming() {
            return true;
        }

        @Override
        public void refresh() {
        }
    }

    GameModel model;
    Logic logic;

    @BeforeClass
    public static void headless() {
        // CvarStore reads Gdx.files; the aim path looks up its sprite in the (empty) atlas.
        new HeadlessApplication(new ApplicationAdapter() {
        });
        AssetManagerHolder.assetManager = new AssetManager() {
            {
                addAsset("data/sprites.atlas", TextureAtlas.class, new TextureAtlas());
            }
        };
    }

    @Before
    public void board() {
        model = new GameModel();
        logic = new Logic();
        model.logic = logic;
        model.prepare(8, 12, 40f);
        model.path.hitScale = 1f;
    }

    /**
     * Puts the ball at its cell's coordinates and registers it both in the grid and in
     * model.bubbles.
     */
    Ball put(BallColor color, int c, int r) {
        Ball ball = new Ball(color);
        ball.setPosition(model.grid.cellX(c, r), model.grid.cellY(r));
        model.grid.setBubble(c, r, ball);
        model.bubbles.add(ball);
        return ball;
    }

    /** Sends a shot straight up from below x and steps until it settles. */
    Ball shootUp(BallColor color, float x) {
        Ball shot = new Ball(color);
        // Starts at y 420 with y velocity -850, so the shot moves towards row 0 at the top.
        shot.setPosition(x, 420f);
        shot.setVelocity(0f, -850f);
        model.heldBubble = shot;
        // At most 200 steps of 1/60; heldBubble being null afterwards confirms the shot settled.
        for (int i = 0; i < 200 && model.advance(); i++) {
            model.step(1f / 60f, logic.getBounds());
        }
        assertNull(model.heldBubble);
        return shot;
    }

    @Test
    public void firedShotBouncesOffTheWallAndLandsAtTheCeiling() {
        // A Shooter at (160, 400) whose getNextBubble always gives a blue ball.
        Shooter shooter = new Shooter(160f, 400f, new Tween(), new Tween()) {
            @Override
            public Bubble getNextBubble() {
                return new Ball(BallColor.BLUE);
            }
        };
        Ball first = new Ball(BallColor.RED);
        Ball second = new Ball(BallColor.GREEN);
        shooter.setCurrent(first).setNext(second);
        model.shooter = shooter;
        model.settled = true;
        // Aiming at (60, 300) is 100 left and 100 up from the shooter, a 45 degree shot that meets
        // the left wall.
        shooter.aimAt(60f, 300f);
        assertTrue(model.canFire());
        // fire moves the current ball to heldBubble and the next ball onto the shooter, and calls
        // onShotDone once.
        model.fire();
        assertSame(first, model.heldBubble);
        assertSame(second, shooter.attachedBubble);
        assertEquals(1, logic.shotsDone);
        assertTrue(model.tracking);
        for (int i = 0; i < 200 && model.advance(); i++) {
            model.step(1f / 60f, logic.getBounds());
        }
        // Up-left into the left wall once, then up-right to the ceiling.
        assertEquals(1, logic.bounces);
        // A positive velX after the bounce shows the wall reversed the horizontal direction.
        assertTrue(first.velX > 0f);
        assertNull(logic.hit);
        assertEquals(0, logic.row);
        assertSame(first, model.grid.bubbleAt(logic.col, 0));
        assertTrue(model.bubbles.contains(first));
    }

    @Test
    public void shotLandsInTheNearestEmptyCellNextToTheBubbleHit() {
        Ball target = put(BallColor.RED, 3, 4);
        Ball shot = shootUp(BallColor.BLUE, 150f);
        assertSame(target, logic.hit);
        // Just below and right of (3,4), not above it.
        assertEquals(3, logic.col);
        assertEquals(5, logic.row);
        assertSame(shot, model.grid.bubbleAt(3, 5));
    }

    @Test
    public void twoOfAColourStayOnTheBoard() {
        put(BallColor.RED, 2, 0);
        Ball shot = shootUp(BallColor.RED, 115f);
        assertEquals(2, logic.col);
        assertEquals(1, logic.row);
        assertSame(shot, model.grid.bubbleAt(2, 1));
        // Two reds is below the pop size of three, so nothing is pending and trackStreak is never
        // called.
        assertEquals(2, model.grid.countOf(BallColor.RED));
        assertEquals(0, model.grid.pending.size);
        assertEquals(0, logic.popped);
    }

    @Test
    public void threeOfAColourPopAndBubblesLeftFloatingDrop() {
        put(BallColor.RED, 2, 0);
        put(BallColor.RED, 3, 0);
        Ball hanging = put(BallColor.BLUE, 3, 1);
        Ball shot = shootUp(BallColor.RED, 115f);
        assertEquals(2, logic.col);
        assertEquals(1, logic.row);
        // The three reds wait to burst; the blue one hung only from them and falls.
        assertEquals(0, model.grid.countOf(BallColor.RED));
        assertEquals(3, model.grid.pending.size);
        assertTrue(shot.popping);
        // The next advance bursts the pending reds: trackStreak reports 3 and addScore 1 for the
        // falling blue.
        assertTrue(model.advance());
        assertEquals(3, logic.popped);
        assertEquals(1, logic.dropped);
        assertNull(model.grid.bubbleAt(3, 1));
        assertTrue(hanging.falling);
        assertFalse(hanging.popping);
    }
}
