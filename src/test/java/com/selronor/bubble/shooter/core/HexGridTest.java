/*
 * Checks HexGrid's offset-row geometry and FloodFill on small grids. The first test maps points to
 * rows and columns, stores a marker object directly in cells and reaches it through neighbour
 * lookups. The second test fills from one cell under a filter and reads back which cells were
 * marked.
 */
package com.selronor.bubble.shooter.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HexGridTest {

    @Test
    public void cellLookupAndNeighboursFollowTheOddRowShift() {
        HexGrid grid = new HexGrid(8, 6, 40f);
        // Rows are 40 * sqrt(3)/2 apart; odd rows sit half a cell to the right.
        assertEquals(2, grid.rowAt(70f));
        // y = 10 lies in row 0, which is not shifted, so 125 / 40 = 3.1 gives column 3; y = 40
        // lies in row 1, shifted by 20, so (125 - 20) / 40 = 2.6 gives column 2.
        assertEquals(3, grid.columnAt(125f, 10f));
        assertEquals(2, grid.columnAt(125f, 40f));
        Object cell = new Object();
        // cells is indexed by column first, then row; columns run 0 to 7, so -1 and 8 fall outside
        // and cellAt gives null for them.
        grid.cells[3][2] = cell;
        assertSame(cell, grid.cellAt(3, 2));
        assertNull(grid.cellAt(-1, 0));
        assertNull(grid.cellAt(8, 0));
        // Even row 2: up pair (2,1),(3,1); odd row 1: up pair (3,0),(4,0).
        assertSame(cell, grid.neighbor(3, 3, 0));
        assertSame(cell, grid.neighbor(2, 1, 5));
        assertSame(cell, grid.neighbor(4, 2, 2));
        assertEquals(2, HexGrid.neighborColumn(3, 2, 0));
        assertEquals(3, HexGrid.neighborColumn(3, 1, 0));
        assertEquals(4, HexGrid.neighborColumn(3, 1, 5));
        assertEquals(1, HexGrid.neighborRow(2, 1));
    }

    @Test
    public void floodFillCountsOnlyCellsJoinedThroughHexNeighbours() {
        HexGrid grid = new HexGrid(6, 4, 40f);
        Object a = "a", b = "b";
        grid.cells[2][0] = a;
        grid.cells[1][1] = a; // odd row: touches (1,0) and (2,0) above
        grid.cells[1][2] = a; // even row: touches (0,1) and (1,1) above
        grid.cells[3][2] = a; // touches (2,1) and (3,1) only: not joined
        grid.cells[2][1] = b;
        FloodFill fill = new FloodFill(6, 4);
        FloodFill.Filter onlyA = cell -> cell == a;
        // From (2, 0) the fill reaches (1, 1) and then (1, 2) through a cells; (3, 2) only touches
        // (2, 1), which holds b and fails the filter, so the count stops at 3 and b stays
        // unmarked.
        assertEquals(3, fill.floodFill(grid.view, 2, 0, true, onlyA));
        assertTrue(fill.isMarked(1, 2));
        assertFalse(fill.isMarked(3, 2));
        assertFalse(fill.isMarked(2, 1));
        assertFalse(fill.isMarked(-1, 0));
    }
}
