/*
 * Stores objects in a columns-by-rows hex grid and maps between cells and pixel positions, with
 * rows shifted by rowOffset. Neighbor lookups use the even or the odd offset tables, chosen by
 * MathHelper.positiveMod(row). Directions 0–1 lead to the row above, 2–3 to the left and right,
 * and 4–5 to the row below. View offers the same bounds-checked lookup as a separate CellSource.
 */
package com.selronor.bubble.shooter.core;

import com.selronor.bubble.shooter.math.MathHelper;

import java.lang.reflect.Array;

public final class HexGrid implements CellSource {
    private static final int[] evenRowDx = {
            -1, 0,
            -1, 1,
            -1, 0
    };
    private static final int[] evenRowDy = {
            -1, -1,
            0, 0,
            1, 1
    };
    /**
     * Row height as a fraction of cell size, about 0.866.
     */
    public static final float rowRatio = (float) Math.sqrt(3) * 0.5f;
    private static final int[] oddRowDx = {
            0, 1,
            -1, 1,
            0, 1
    };
    private static final int[] oddRowDy = {
            -1, -1,
            0, 0,
            1, 1
    };

    public boolean initialized;
    public int columns;
    public int rows;
    Object[][] cells;

    public float cellSize;
    public View view;

    /**
     * Leaves cells and view null and initialized false.
     */
    public HexGrid() {
    }

    public HexGrid(int columns, int rows, float cellSize) {
        this.initialized = true;
        this.columns = columns;
        this.rows = rows;
        // Cells are indexed as cells[col][row].
        this.cells = (Object[][]) Array.newInstance(Object.class, columns, rows);
        this.cellSize = cellSize;
        this.view = new View();
    }

    /**
     * dir must be 0 to 5. No bounds check is made, so the result can lie off the grid.
     */
    public static int neighborRow(int row, int dir) {
        return MathHelper.positiveMod(row) == 0 ? HexGrid.evenRowDy[dir] + row : HexGrid.oddRowDy[dir] + row;
    }

    public static int neighborColumn(int col, int row, int dir) {
        return MathHelper.positiveMod(row) == 0 ? HexGrid.evenRowDx[dir] + col : HexGrid.oddRowDx[dir] + col;
    }

    /**
     * With cellSize 40, each row is about 34.64 high, so y 70 falls in row 2; a negative y gives a
     * negative row.
     */
    public final int rowAt(float y) {
        return (int) Math.floor(y / (this.cellSize * rowRatio));
    }

    /**
     * Subtracts the row's offset before dividing by cell size, so the same x can map to different
     * columns on shifted rows.
     */
    public final int columnAt(float x, float y) {
        return (int) Math.floor((x - rowOffset(rowAt(y))) / this.cellSize);
    }

    public final float rowOffset(float rows) {
        return this.cellSize * 0.5f * MathHelper.positiveMod((int) rows);
    }

    @Override
    public final Object cellAt(int col, int row) {
        // Cells out of range read as null, the same as empty cells.
        return col >= 0 && row >= 0 && col <= this.columns - 1 && row <= this.rows - 1 ? this.cells[col][row] : null;
    }

    public final Object neighbor(int col, int row, int n) {
        return MathHelper.positiveMod(row) == 0 ? cellAt(HexGrid.evenRowDx[n] + col, HexGrid.evenRowDy[n] + row) : cellAt(HexGrid.oddRowDx[n] + col, HexGrid.oddRowDy[n] + row);
    }

    public final class View implements CellSource {
        @Override
        public final Object cellAt(int x, int y) {
            return HexGrid.this.cellAt(x, y);
        }
    }
}
