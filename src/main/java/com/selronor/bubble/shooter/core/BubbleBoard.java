/*
 * Resolves a shot on the bubble board: shootAt attaches the bubble in the hit cell, then
 * removeFloating works out which bubbles are still held and drops the rest. Held bubbles are found
 * with flood fills over the grid's view, seeded from every top-row column and from type 23 cells
 * that touch a bubble of another type. The shared flood.marked array records what the fills
 * reached. Unreached, unattached bubbles are flagged falling, launched and cleared from their
 * cells, and the listener is told how many solid ones went. findNearestEmpty separately picks the
 * closest free neighbor cell for a landing point.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.math.MathHelper;

public final class BubbleBoard {
    public Listener listener;
    public BubbleGrid board;
    public FloodFill flood;

    public BubbleBoard(BubbleGrid board) {
        this.board = board;
        this.flood = new FloodFill(this.board.grid.columns, this.board.grid.rows);
    }

    public final int removeFloating() {
        FloodFill.Filter droppingFilter = new FloodFill.Filter() {
            @Override
            public final boolean accept(Object cell) {
                return cell != null && !((Bubble) cell).attached;
            }
        };

        // The final sweep reads this array, and any cell that no fill below marked counts as not
        // held.
        boolean[][] tmp = flood.marked;
        flood.reset();
        // everything connected to the top row stays
        for (int i = 0; i < board.grid.columns; ++i) {
            flood.floodFill(board.grid.view, i, 0, false, droppingFilter);
        }

        Array seedsX = new Array(50);
        Array seedsY = new Array(50);
        BubbleFilter filter = new BubbleFilter((byte) 0);
        // bombs touching other bubbles also hold them in place
        for (int y = 0; y < board.grid.rows; ++y) {
            for (int x = 0; x < board.grid.columns; ++x) {
                Bubble bubble = board.bubbleAt(x, y);
                if (bubble != null && bubble.getType() == 23) {
                    // Each of the six directions holding a bubble of another type adds a seed, so
                    // one cell can be queued several times.
                    for (int i = 0; i < 6; ++i) {
                        Bubble neighbor = board.neighborBubble(x, y, i);
                        if (neighbor != null && neighbor.getType() != 23) {
                            seedsX.add(x);
                            seedsY.add(y);
                        }
                    }
                }
            }
        }

        for (int i = 0; i < seedsX.size; ++i) {
            int x = (Integer) seedsX.get(i);
            int y = (Integer) seedsY.get(i);
            flood.floodFill(board.grid.view, x, y, false, filter);
        }

        // Counts only bubbles whose isSolid() is true, though every unreached bubble is removed.
        int nPopped = 0;
        for (int y = 0; y < board.grid.rows; ++y) {
            for (int x = 0; x < board.grid.columns; ++x) {
                Bubble bubble = board.bubbleAt(x, y);
                // Attached bubbles are never dropped, even when no fill reached them.
                if (!tmp[x][y] && bubble != null && !bubble.attached) {
                    bubble.falling = true;
                    bubble.onLaunch();
                    // The cell is cleared after onLaunch, so the bubble leaves the grid while
                    // it animates.
                    board.setBubble(x, y, null);
                    if (bubble.isSolid()) {
                        ++nPopped;
                    }
                }
            }
        }

        // The listener is optional and is only called when at least one solid bubble fell.
        if (nPopped > 0 && listener != null) {
            listener.onPop(nPopped);
        }

        return nPopped;
    }

    public final int nearestCell(float x, float y) {
        // Converts a point to a cell with the grid's row and column lookup, then resolves a shot
        // at that cell.
        return shootAt(board.columnAt(x, y), board.rowAt(y));
    }

    /**
     * Returns the number of solid bubbles dropped plus one for the shot itself, so three fallen
     * bubbles give 4. An empty hit cell skips the attach step but still runs removeFloating.
     */
    public final int shootAt(int hitX, int hitY) {
        Bubble hitBrick = board.bubbleAt(hitX, hitY);
        if (hitBrick != null) {
            board.setBubble(hitX, hitY, null);
            board.attach(hitBrick, hitX, hitY);
            hitBrick.attached = true;
        }
        return removeFloating() + 1;
    }

    /**
     * Keeps in hit the in-bounds neighbor of (cellX, cellY) that is empty or already attached and
     * lies nearest to (dropX, dropY) by squared distance. The comparison is strict, so on a tie
     * the earlier direction wins. Hit only changes when a candidate beats its current distance, so
     * one Hit can collect the minimum over several calls.
     */
    public final void findNearestEmpty(Hit hit, int cellX, int cellY, float dropX, float dropY) {
        int tX;
        int tY;
        Bubble neighbor;
        for (int i = 0; i < 6; ++i) {
            tX = HexGrid.neighborColumn(cellX, cellY, i);
            tY = HexGrid.neighborRow(cellY, i);
            neighbor = board.bubbleAt(tX, tY);
            BubbleGrid g = board;
            boolean isInBounds = tX >= 0 && tY >= 0 && tX <= g.grid.columns - 1 && tY <= g.grid.rows - 1;

            if (isInBounds && (neighbor == null || neighbor.attached)) {
                float newDist = MathHelper.distanceSquared(dropX, dropY, board.cellX(tX, tY), board.cellY(tY));
                if (newDist < hit.distance) {
                    hit.distance = newDist;
                    hit.x = tX;
                    hit.y = tY;
                }
            }
        }
    }

    /**
     * onPop receives the solid-bubble count from removeFloating.
     */
    public interface Listener {
        void onPop(int nPopped);

        void onDrop(int nDropped);
    }

    /**
     * Distance starts at Float.MAX_VALUE, so the first qualifying candidate replaces it; x and y
     * stay 0 if no candidate qualifies.
     */
    public static final class Hit {
        public int x;
        public int y;
        public float distance;

        public Hit() {
            this.distance = Float.MAX_VALUE;
        }
    }

    /**
     * Accepts non-null bubbles that aren't attached; the constructor's byte argument is ignored.
     */
    private static final class BubbleFilter implements FloodFill.Filter {
        private BubbleFilter() {
        }

        @Override
        public final boolean accept(Object cell) {
            return cell != null && !((Bubble) cell).attached;
        }

        BubbleFilter(byte marker) {
            this();
        }
    }
}
