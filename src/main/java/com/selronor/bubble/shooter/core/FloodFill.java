package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.utils.Array;

/**
 * Scanline flood fill over a staggered hex grid; marked cells persist between calls unless fill
 * is true.
 */
public final class FloodFill {

    public interface Filter {

        boolean accept(Object object);
    }

    final class Cell {

        int y;
        int x;

        Cell(int px, int py) {
            this.x = px;
            this.y = py;
        }
    }

    public final int width;
    public final int height;
    public boolean[][] marked;

    public FloodFill(int width, int height) {
        this.width = width;
        this.height = height;
        marked = new boolean[this.width][this.height];
        reset();
    }

    /**
     * Returns the number of cells newly marked. Coordinates must be in range, because canFill
     * indexes the marked array without checking bounds.
     */
    public final int floodFill(CellSource source, int startX, int startY, boolean fill, Filter filter) {
        int count = 0;
        Array<Cell> queue = new Array<>();

        if (fill)
            reset();

        if (!canFill(source, startX, startY, filter))
            return count;

        queue.add(new Cell(startX, startY));

        while (queue.size > 0) {
            Cell cell = queue.removeIndex(0);

            int x = cell.x;
            int y = cell.y;

            int width = 0;
            boolean spanAbove = false;
            boolean spanBelow = false;

            // Move to the left as far as you can
            int scanX = x - 1;
            // Extend left from the start cell, marking each cell as it is accepted.
            while (scanX >= 0 && canFill(source, scanX, y, filter)) {
                marked[scanX][y] = true;
                width++;
                scanX--;
            }
            scanX++;

            // Move to the right as far as you can
            while (x < this.width && canFill(source, x, y, filter)) {
                marked[x][y] = true;
                width++;
                x++;
            }
            x--;

            // Look above & below; even rows reach one cell further left, odd rows one further right
            int checkBeginX = scanX;
            int checkEndX = x;

            // Hex stagger: even rows also touch the cell left of the span in the rows above and
            // below; odd rows touch the cell to the right.
            if (y % 2 == 0)
                checkBeginX--;
            else
                checkEndX++;

            if (checkBeginX < 0)
                checkBeginX = 0;

            if (checkEndX > this.width - 1)
                checkEndX = this.width - 1;

            for (int checkX = checkBeginX; checkX <= checkEndX; checkX++) {
                if (y > 0) {
                    if (canFill(source, checkX, y - 1, filter)) {
                        // Queue only the first cell of each contiguous run; rescanning that row
                        // fills the rest.
                        if (!spanAbove) {
                            queue.add(new Cell(checkX, y - 1));
                            spanAbove = true;
                        }
                    } else {
                        spanAbove = false;
                    }

                }
                if (y < this.height - 1) {
                    if (canFill(source, checkX, y + 1, filter)) {
                        if (!spanBelow) {
                            queue.add(new Cell(checkX, y + 1));
                            spanBelow = true;
                        }
                    } else {
                        spanBelow = false;
                    }
                }

            }

            count += width;
        }

        return count;
    }

    public final boolean isMarked(int x, int y) {
        return x >= 0 && y >= 0 && x < this.width && y < this.height && marked[x][y];
    }

    /**
     * Clears every mark; cost is width times height.
     */
    public final void reset() {
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                marked[x][y] = false;
    }

    private boolean canFill(CellSource source, int x, int y, Filter filter) {
        boolean visit = true;

        // The marked check comes first, so cells already marked are never passed to the filter.
        visit = visit && !marked[x][y];
        if (filter != null)
            visit = visit && filter.accept(source.cellAt(x, y));
        return visit;
    }

}
