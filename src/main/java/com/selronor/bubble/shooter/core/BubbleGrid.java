/*
 * Keeps a hex grid of bubbles along with running totals: the overall count, a count per row and a
 * count per colour. All of these totals change only through setBubble, so writing grid.cells
 * directly would leave them out of step. The class also converts between cell indices and pixel
 * centres for the staggered layout. It eases a bubble toward its cell with a damped pull and
 * queues bubbles to burst in pending.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.math.MathHelper;

public final class BubbleGrid {

    /**
     * Queued burst entry that pairs a bubble with the column and row it occupies.
     */
    public final static class PendingAttach {

        public final int column;
        public final int row;
        public final Bubble bubble;

        public PendingAttach(Bubble bubble, int column, int row) {
            this.column = column;
            this.row = row;
            this.bubble = bubble;
        }

    }

    public HexGrid grid;
    /**
     * Number of occupied cells in each row, indexed by row.
     */
    public int[] rowCounts;
    private int[] colorCounts;
    private int count;
    public Array pending;

    private boolean ready;
    public boolean active;

    /**
     * Damping and pull are used by settle: pull scales the distance to the cell centre into added
     * velocity, and damping then shrinks the whole velocity.
     */
    private float damping = 0.6f;
    private float pull = 3.0f; // Pull-back towards original position.

    public BubbleGrid(int columns, int rows, float cellSize) {
        grid = new HexGrid(columns, rows, cellSize);
        colorCounts = new int[BallColor.count()];
        rowCounts = new int[rows];
        count = 0;
        ready = true;
        active = true;
        pending = new Array<>(false, 6);
    }

    /**
     * Height counts row pitch only. For example, 10 rows of cellSize 40 give 40 * 10 * rowRatio.
     */
    public final float height() {
        return grid.cellSize * (grid.rows * HexGrid.rowRatio);
    }

    public final int rowAt(float yPos) {
        return grid.rowAt(yPos);
    }

    public final int columnAt(float xPos, float yPos) {
        return grid.columnAt(xPos, yPos);
    }

    public final int clampColumn(int column) {
        if (column < 0)
            column = 0;
        else if (column > grid.columns - 1)
            column = grid.columns - 1;
        return column;
    }

    public final int clampRow(int row) {
        if (row < 0)
            row = 0;
        else if (row > grid.rows - 1)
            row = grid.rows - 1;
        return row;
    }

    public final int countOf(BallColor color) {
        return colorCounts[color.ordinal()];
    }

    public final Bubble bubbleAt(int column, int row) {
        return (Bubble) grid.cellAt(column, row);
    }

    public final Bubble neighborBubble(int column, int row, int neighbor) {
        return (Bubble) grid.neighbor(column, row, neighbor);
    }

    /**
     * Cells out of range are silently ignored. There are four cases. Clearing an occupied cell
     * lowers the overall, row and colour counts. Filling an empty cell raises them. Replacing one
     * bubble with another swaps the colour counts but leaves the other counts as they are.
     * Clearing an empty cell changes nothing.
     */
    public final void setBubble(int column, int row, Bubble ball) {
        if (column < 0 || row < 0 || column > grid.columns - 1 || row > grid.rows - 1)
            return;

        Bubble before = (Bubble) grid.cellAt(column, row);

        if (ball == null) {
            if (before != null) {
                count--;
                rowCounts[row]--;
                before.stable = false;
                removeColors(before.colors);
            }
        } else {
            if (before == null) {
                count++;
                rowCounts[row]++;
                addColors(ball.colors);
            } else {
                before.stable = false;
                removeColors(before.colors);
                addColors(ball.colors);
            }
            // The new occupant is marked stable and any bubble it displaced is marked unstable.
            // onSpawn fires only when the bubble differs from the one already there, so setting
            // the same bubble again doesn't spawn it twice, and its colour counts net to zero.
            ball.stable = true;
            if (before != ball)
                ball.onSpawn();
        }
        if (column >= 0 && row >= 0 && column <= grid.columns - 1 && row <= grid.rows - 1)
            grid.cells[column][row] = ball;
    }

    /**
     * A bubble whose mask has several colours adds one to each of those colours' counts.
     */
    private void addColors(ColorMask mask) {
        for (int i = 0; i < BallColor.count(); i++)
            if (mask.has(BallColor.fromIndex(i)))
                colorCounts[i]++;
    }

    private void removeColors(ColorMask mask) {
        for (int i = 0; i < BallColor.count(); i++)
            if (mask.has(BallColor.fromIndex(i)))
                colorCounts[i]--;
    }

    /**
     * For example, with 10 columns and the grid initialized, a row for which positiveMod gives 1
     * holds 9 bubbles, and every other row holds 10.
     */
    public final int columnsInRow(int row) {
        // Odd rows hold one bubble less when the grid is staggered that way.
        int csz = grid.initialized && MathHelper.positiveMod(row) == 1 ? grid.columns - 1 : grid.columns;
        return csz;
    }

    /**
     * Meant to be called repeatedly. For example, a bubble 10 px left of its cell with velX 0
     * gains 10 * 3 = 30, and damping then cuts that to 30 * 0.6 = 18.
     */
    public final void settle(Bubble ball, int column, int row) {
        // Pull toward original start (row, column) point.
        float orgX = cellX(column, row);
        float orgY = cellY(row);
        ball.velX += (orgX - ball.x) * pull;
        ball.velY += (orgY - ball.y) * pull;

        // Smoothing out velocity.
        ball.velX *= damping;
        ball.velY *= damping;
    }

    public final float cellY(float row) {
        // Centre of a row. For example, with cellSize 40 and row 2 this gives 20 + 40 * 2 *
        // rowRatio.
        return grid.cellSize / 2.0f + grid.cellSize * row * HexGrid.rowRatio;
    }

    public final float cellX(float column, float row) {
        // Column centre plus the row's stagger offset from grid.rowOffset.
        float x = grid.cellSize * column + grid.cellSize / 2.0f;
        return grid.rowOffset(row) + x;
    }

    public final float width() {
        // An uninitialized grid gets an extra half cell of width to leave room for the shifted
        // rows.
        return grid.initialized ? grid.columns * grid.cellSize : (grid.columns + 0.5f) * grid.cellSize;
    }

    public final void attach(Bubble bubble, int column, int row) {
        // Queues a bubble to burst while it is held at its cell; pending is unordered, so
        // removing entries may reorder them.
        bubble.popping = true;
        pending.add(new PendingAttach(bubble, column, row));
    }

}
