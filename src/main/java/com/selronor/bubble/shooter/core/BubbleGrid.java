package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.math.MathHelper;

/**
 * Hex bubble grid that keeps running counts per row and per color in step with the cells.
 */
public final class BubbleGrid {

    public final static class Pending {

        public final int column;
        public final int row;
        public final Bubble bubble;

        public Pending(Bubble bubble, int column, int row) {
            this.column = column;
            this.row = row;
            this.bubble = bubble;
        }

    }

    public HexGrid hexGrid;
    public int[] rowCounts;
    private int[] colorCounts;
    private int count;
    public Array pending;

    private boolean ready;
    public boolean active;

    private float damping = 0.6f;
    private float pull = 3.0f; // Pull-back towards original position.

    /**
     * Color counts are sized by BallColor.count(), so masks must use the same indexes.
     */
    public BubbleGrid(int columns, int rows, float cellSize) {
        hexGrid = new HexGrid(columns, rows, cellSize);
        colorCounts = new int[BallColor.count()];
        rowCounts = new int[rows];
        count = 0;
        ready = true;
        active = true;
        pending = new Array<>(false, 6);
    }

    public final float height() {
        return hexGrid.cellSize * (hexGrid.rows * HexGrid.rowRatio);
    }

    public final int rowAt(float yPos) {
        return hexGrid.rowAt(yPos);
    }

    public final int columnAt(float xPos, float yPos) {
        return hexGrid.columnAt(xPos, yPos);
    }

    public final int clampColumn(int column) {
        if (column < 0)
            column = 0;
        else if (column > hexGrid.columns - 1)
            column = hexGrid.columns - 1;
        return column;
    }

    public final int clampRow(int row) {
        if (row < 0)
            row = 0;
        else if (row > hexGrid.rows - 1)
            row = hexGrid.rows - 1;
        return row;
    }

    public final int colorCount(BallColor color) {
        return colorCounts[color.ordinal()];
    }

    public final Bubble cellAt(int column, int row) {
        return (Bubble) hexGrid.cellAt(column, row);
    }

    public final Bubble neighborCell(int column, int row, int neighbor) {
        return (Bubble) hexGrid.neighborCell(column, row, neighbor);
    }

    /**
     * All writes must go through here, or the row and color counts drift from the cell contents.
     */
    public final void setBubble(int column, int row, Bubble ball) {
        // Out-of-range cells are silently ignored.
        if (column < 0 || row < 0 || column > hexGrid.columns - 1 || row > hexGrid.rows - 1)
            return;

        Bubble before = (Bubble) hexGrid.cellAt(column, row);

        if (ball == null) {
            if (before != null) {
                count--;
                rowCounts[row]--;
                before.inGrid = false;
                removeColors(before.colors);
            }
        } else {
            if (before == null) {
                count++;
                rowCounts[row]++;
                addColors(ball.colors);
            } else {
                before.inGrid = false;
                removeColors(before.colors);
                addColors(ball.colors);
            }
            ball.inGrid = true;
        }
        // Always true at this point because of the early return above.
        if (column >= 0 && row >= 0 && column <= hexGrid.columns - 1 && row <= hexGrid.rows - 1)
            hexGrid.cells[column][row] = ball;
    }

    private void addColors(ColorMask mask) {
        for (int i = 0; i < BallColor.count(); i++)
            if (mask.has(BallColor.byIndex(i)))
                colorCounts[i]++;
    }

    private void removeColors(ColorMask mask) {
        for (int i = 0; i < BallColor.count(); i++)
            if (mask.has(BallColor.byIndex(i)))
                colorCounts[i]--;
    }

    public final int columnCount(int row) {
        // Odd rows hold one bubble less when the grid is staggered that way.
        int csz = hexGrid.initialized && MathHelper.parity(row) == 1 ? hexGrid.columns - 1 : hexGrid.columns;
        return csz;
    }

    /**
     * Spring back toward the cell centre. For example, an offset of 2 with pull 3 adds 6 to
     * velocity, and damping 0.6 then leaves 3.6.
     */
    public final void pullToward(Bubble ball, int column, int row) {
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
        // Rows are spaced at cellSize * rowRatio, starting half a cell down from the top.
        return hexGrid.cellSize / 2.0f + hexGrid.cellSize * row * HexGrid.rowRatio;
    }

    public final float cellX(float column, float row) {
        float x = hexGrid.cellSize * column + hexGrid.cellSize / 2.0f;
        return hexGrid.rowOffset(row) + x;
    }

    public final float width() {
        // An uninitialized grid adds half a cell for the staggered row offset.
        return hexGrid.initialized ? hexGrid.columns * hexGrid.cellSize : (hexGrid.columns + 0.5f) * hexGrid.cellSize;
    }

    public final void enqueue(Bubble bubble, int column, int row) {
        // Queues a bubble for later placement; pending is unordered, so removing entries may
        // reorder them.
        pending.add(new Pending(bubble, column, row));
    }

}
