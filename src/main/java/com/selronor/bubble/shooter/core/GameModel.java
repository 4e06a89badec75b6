package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.math.MathHelper;

import java.util.LinkedList;

/**
 * Moves the shot bubble, detects ceiling and grid hits, and hands settled bubbles to the listener.
 */
public final class GameModel implements BubbleBoard.Listener {

    // ======= CONSTANTS =======
    public static final float DISCHARGE_TIME;
    public static final float CHARGE_TIME;
    public static final float HOLD_THRESHOLD;
    /**
     * In slow motion time runs at 1 / slowScale.
     */
    public static float slowScale = 2f;

    static {
        DISCHARGE_TIME = CvarStore.get().getFloat("aimline_fade_in_time", 0.2f);
        CHARGE_TIME = CvarStore.get().getFloat("aimline_fade_out_time", 0.001f);
        HOLD_THRESHOLD = CvarStore.get().getFloat("min_touch_time", 0.1f);
    }

    // ======= END CONSTANTS =======

    public Shooter shooter;
    public AimPath path = new AimPath();
    public Physics physics = new Physics();
    public Bubble heldBubble;
    public BubbleGrid grid;
    public BubbleBoard boardLogic;
    public ModelListener logic;

    public boolean settled;
    public float travel;
    public boolean touched;
    public boolean released;
    public boolean aimRequested;
    public float pressTime;
    public float releaseTime;
    public boolean locked;
    public boolean paused = false;

    public boolean freeAim;
    public boolean slowMotion;
    public boolean outOfReach;
    /**
     * Set when a shot is fired; the logic reads it once the board has come to rest.
     */
    public boolean tracking;
    public boolean aiming;
    /**
     * Demo aiming: the aim point sways between the walls at swayVelocity.
     */
    public boolean sway;
    public float aimX;
    public float swayVelocity = 150f;
    public float popTimer;

    public final LinkedList<Bubble> bubbles = new LinkedList<Bubble>();

    /**
     * Starts an empty board of the given size; the logic fills it through grid and bubbles.
     */
    public final void prepare(int columns, int rows, float cellSize) {
        grid = new BubbleGrid(columns, rows, cellSize);
        boardLogic = new BubbleBoard(grid);
        boardLogic.listener = this;
        bubbles.clear();
        heldBubble = null;
        popTimer = 0;
        tracking = false;
    }

    /**
     * Sends the loaded bubble along the aim direction and reloads from the next one.
     */
    public final void fire() {
        Bubble shot = shooter.attachedBubble;
        float speed = CvarStore.get().getFloat("shot_speed", 850f);
        shot.setVelocity(shooter.velocity.x * speed, shooter.velocity.y * speed);
        heldBubble = shot;
        shooter.setCurrent(shooter.next);
        shooter.setNext(shooter.getNextBubble());
        logic.onShotDone();
        tracking = true;
    }

    /**
     * True while a shot is in flight or popped bubbles still wait to burst.
     */
    public final boolean advance() {
        return isFlying() || grid.pending.size > 0;
    }

    public final void step(float dt, Rectangle view) {
        // The aim line follows the physics limits, which unlocks can raise.
        path.maxDistance = physics.aimLength;
        path.maxBounces = physics.aimSegments;
        if (slowMotion) {
            dt *= physics.timeScale;
        }
        Bubble flying = heldBubble;
        if (flying != null) {
            // The cell is sampled before moving, so a ceiling landing reports the pre-move cell.
            int column = grid.columnAt(flying.x, flying.y);
            int row = grid.rowAt(flying.y);
            Collision collision = null;

            flying.update(dt);

            // The top limit of -10000 effectively never bounces off the top; the ceiling check
            // below handles it.
            if (flying.bounce(1, -10000, grid.width() - 1, grid.height() - 1, grid.grid.cellSize * 0.5f)) {
                logic.incrementCombo();
            }

            // Treated as a ceiling hit once the centre is within 0.45 of a cell from the top.
            if (flying.y < grid.grid.cellSize * 0.45f) {
                // Hit ceiling.
                Bubble bubble = flying;
                heldBubble = null;
                // Keeps a little residual motion instead of stopping dead.
                bubble.velX *= 0.1;
                bubble.velY *= 0.1;
                bubbles.add(bubble);
                logic.onBubbleCollide(bubble, null, column, row);
                bubble.onLand();
                MathHelper.doNothing();
            } else {
                // A near-zero hitScale means an exact hit: only the current cell counts, after
                // neighbours push the shot out of overlap.
                if (path.hitScale < 0.01f) {
                    int cellColumn = grid.columnAt(flying.x, flying.y);
                    int cellRow = grid.rowAt(flying.y);
                    for (int side = 0; side < 6; side++) {
                        Bubble neighbor = (Bubble) grid.grid.neighbor(cellColumn, cellRow, side);
                        if (neighbor != null && !neighbor.falling) {
                            // aFactor 0 moves only the grid bubble, leaving the shot's path
                            // unchanged.
                            Bubble.separate(flying, neighbor, grid.grid.cellSize / 2.0f, 0.0f);
                        }
                    }
                    Bubble hit = grid.bubbleAt(cellColumn, cellRow);
                    if (hit != null) {
                        collision = new Collision(hit, column, row);
                    }
                } else {
                    // Look for the nearest grid bubble within reach; the reach grows with hitScale.
                    float radius = boardLogic.board.grid.cellSize * 0.5f;
                    int cellColumn = boardLogic.board.columnAt(flying.x, flying.y);
                    int cellRow = boardLogic.board.rowAt(flying.y);
                    BubbleBoard.Hit hit = new BubbleBoard.Hit();
                    Bubble center = boardLogic.board.bubbleAt(cellColumn, cellRow);
                    // A large value so that the first neighbour in reach always wins.
                    float nearestDistSq = 1E09f;
                    Bubble nearest = null;
                    boolean found = false;
                    if (center != null && !center.falling) {
                        boardLogic.findNearestEmpty(hit, cellColumn, cellRow, flying.x, flying.y);
                        nearestDistSq = MathHelper.distanceSquared(center.x, center.y, flying.x, flying.y);
                        nearest = center;
                        found = true;
                    }
                    for (int side = 0; side < 6; side++) {
                        Bubble neighbor = boardLogic.board.neighborBubble(cellColumn, cellRow, side);
                        if (neighbor != null && !neighbor.falling) {
                            Bubble.separate(flying, neighbor, radius, 0.0f);
                            float distSq = MathHelper.distanceSquared(flying.x, flying.y, neighbor.x, neighbor.y);
                            // Reach grows linearly with hitScale. For example, hitScale 1 doubles
                            // it to 2 * radius.
                            float reach = radius * path.hitScale + radius;
                            if (distSq <= reach * reach) {
                                boardLogic.findNearestEmpty(hit, HexGrid.neighborColumn(cellColumn, cellRow, side),
                                        HexGrid.neighborRow(cellRow, side), flying.x, flying.y);
                                if (distSq < nearestDistSq) {
                                    nearest = neighbor;
                                    nearestDistSq = distSq;
                                }
                                found = true;
                            }
                        }
                    }
                    if (found) {
                        // The landing cell comes from findNearestEmpty, while the reported bubble is the
                        // nearest one hit.
                        collision = new Collision(nearest, hit.x, hit.y);
                    }
                }
            }

            if (collision != null) {
                new StringBuilder("*******************************************" + "GRID COLLISION").append(collision.column)
                        .append(" ").append(collision.row);
                MathHelper.doNothing();
                flying.onLand();
                collision.bubble.onLand();
                // Only when the listener accepts the hit does the shot stop flying; otherwise it
                // keeps moving next frame.
                if (logic.onBubbleCollide(flying, collision.bubble, collision.column, collision.row)) {
                    // Snap to the cell centre only when the bubble overlaps the view.
                    if (flying.overlaps(view, 0)) {
                        flying.setVelocity(0, 0);
                        flying.setPosition(grid.cellX(collision.column, collision.row), grid.cellY(collision.row));

                        MathHelper.doNothing();
                    }

                    // Newest landing goes first; ceiling hits are appended at the end instead.
                    bubbles.addFirst(flying);
                    heldBubble = null;
                }
            }
        }
    }

    public final float launchY() {
        return shooter.y - 200.0f;
    }

    public final boolean canFire() {
        return !isFlying() && shooter.canFire() && settled;
    }

    /**
     * Aiming needs the touch away from the cannon and a shot ready to fire.
     */
    public final boolean canAim() {
        return outOfReach && canFire();
    }

    public final boolean computeAiming() {
        return logic.isAiming() && !isFlying();
    }

    public final boolean isFlying() {
        return heldBubble != null;
    }

    @Override
    public final void onDrop(int n) {
        logic.trackStreak(n);
    }

    @Override
    public final void onPop(int n) {
        logic.addScore(n);
    }

}
