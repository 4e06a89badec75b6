package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.math.MathHelper;

import java.util.LinkedList;

/**
 * Moves the shot bubble, detects ceiling and grid hits, and hands settled bubbles to the listener.
 */
public final class AimController implements BubbleBoard.Listener {

    // ======= CONSTANTS =======
    public static final float fadeInTime;
    public static final float fadeOutTime;
    public static final float minTouchTime;

    static {
        fadeInTime = CvarStore.get().getFloat("aimline_fade_in_time", 0.2f);
        fadeOutTime = CvarStore.get().getFloat("aimline_fade_out_time", 0.001f);
        minTouchTime = CvarStore.get().getFloat("min_touch_time", 0.1f);
    }

    // ======= END CONSTANTS =======

    public Cannon cannon;
    public AimLine aimLine;
    public Bubble flying;
    public BubbleGrid grid;
    public BubbleBoard board;
    public ShotListener listener;

    public boolean ready;
    public float travel;
    public boolean touched;
    public boolean released;
    public boolean held;
    public float pressTime;
    public float releaseTime;
    public float holdTime;
    public boolean blocked;
    public boolean paused = false;

    public final LinkedList<Bubble> settled = new LinkedList<Bubble>();

    public final void update(float dt, Rectangle view) {
        if (flying != null) {
            // The cell is sampled before moving, so a ceiling landing reports the pre-move cell.
            int column = grid.columnAt(flying.x, flying.y);
            int row = grid.rowAt(flying.y);
            Collision collision = null;

            flying.update(dt);

            // The top limit of -10000 effectively never bounces off the top; the ceiling check
            // below handles it.
            if (flying.bounceWithin(1, -10000, grid.width() - 1, grid.height() - 1, grid.hexGrid.cellSize * 0.5f)) {
                listener.onWallBounce();
            }

            // Treated as a ceiling hit once the centre is within 0.45 of a cell from the top.
            if (flying.y < grid.hexGrid.cellSize * 0.45f) {
                // Hit ceiling.
                Bubble bubble = flying;
                flying = null;
                // Keeps a little residual motion instead of stopping dead.
                bubble.velX *= 0.1;
                bubble.velY *= 0.1;
                settled.add(bubble);
                listener.onCollision(bubble, null, column, row);
                bubble.onLand();
                MathHelper.doNothing();
            } else {
                // A near-zero holdTime means an exact hit: only the current cell counts, after
                // neighbours push the shot out of overlap.
                if (holdTime < 0.01f) {
                    int cellColumn = grid.columnAt(flying.x, flying.y);
                    int cellRow = grid.rowAt(flying.y);
                    for (int side = 0; side < 6; side++) {
                        Bubble neighbor = (Bubble) grid.hexGrid.neighborCell(cellColumn, cellRow, side);
                        if (neighbor != null && !neighbor.falling) {
                            // aFactor 0 moves only the grid bubble, leaving the shot's path
                            // unchanged.
                            Bubble.resolveOverlap(flying, neighbor, grid.hexGrid.cellSize / 2.0f, 0.0f);
                        }
                    }
                    Bubble hit = grid.cellAt(cellColumn, cellRow);
                    if (hit != null) {
                        collision = new Collision(hit, column, row);
                    }
                } else {
                    // Look for the nearest grid bubble within reach; the reach grows with hold time.
                    float radius = board.grid.hexGrid.cellSize * 0.5f;
                    int cellColumn = board.grid.columnAt(flying.x, flying.y);
                    int cellRow = board.grid.rowAt(flying.y);
                    BubbleBoard.CellHit hit = new BubbleBoard.CellHit();
                    Bubble center = board.grid.cellAt(cellColumn, cellRow);
                    // A large value so that the first neighbour in reach always wins.
                    float nearestDistSq = 1E09f;
                    Bubble nearest = null;
                    boolean found = false;
                    if (center != null && !center.falling) {
                        board.trackCell(hit, cellColumn, cellRow, flying.x, flying.y);
                        nearestDistSq = MathHelper.distanceSquared(center.x, center.y, flying.x, flying.y);
                        nearest = center;
                        found = true;
                    }
                    for (int side = 0; side < 6; side++) {
                        Bubble neighbor = board.grid.neighborCell(cellColumn, cellRow, side);
                        if (neighbor != null && !neighbor.falling) {
                            Bubble.resolveOverlap(flying, neighbor, radius, 0.0f);
                            float distSq = MathHelper.distanceSquared(flying.x, flying.y, neighbor.x, neighbor.y);
                            // Reach grows linearly with holdTime. For example, holdTime 1 doubles
                            // it to 2 * radius.
                            float reach = radius * holdTime + radius;
                            if (distSq <= reach * reach) {
                                board.trackCell(hit, HexGrid.neighborColumn(cellColumn, cellRow, side),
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
                        // The landing cell comes from trackCell, while the reported bubble is the
                        // nearest one hit.
                        collision = new Collision(nearest, hit.column, hit.row);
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
                if (listener.onCollision(flying, collision.bubble, collision.column, collision.row)) {
                    // Snap to the cell centre only when the bubble overlaps the view.
                    if (flying.overlaps(view, 0)) {
                        flying.setVelocity(0, 0);
                        flying.setPosition(grid.cellX(collision.column, collision.row), grid.cellY(collision.row));

                        MathHelper.doNothing();
                    }

                    // Newest landing goes first; ceiling hits are appended at the end instead.
                    settled.addFirst(flying);
                    flying = null;
                }
            }
        }
    }

    public final float aimLimit() {
        return cannon.y - 200.0f;
    }

    public final boolean canShoot() {
        return !isFlying() && cannon.isReady() && ready;
    }

    public final boolean isFlying() {
        return flying != null;
    }

    @Override
    public final void onDrop(int n) {
        listener.onDrop(n);
    }

    @Override
    public final void onPop(int n) {
        listener.onPop(n);
    }

}
