/*
 * Flood-fill filter that accepts a cell only if it holds a bubble whose color bits overlap the
 * mask. Empty cells are rejected, and a cell that isn't a Bubble fails the cast.
 */
package com.selronor.bubble.shooter.core;

public final class FloodListener implements FloodFill.Filter {
    final BubbleBoard board;
    final ColorMask mask;

    public FloodListener(BubbleBoard board, ColorMask mask) {
        this.board = board;
        this.mask = mask;
    }

    @Override
    public final boolean accept(Object cell) {
        boolean rv;
        if (cell != null) {
            Bubble b = (Bubble) cell;
            rv = (b.colors.bits & mask.bits) != 0;
        } else {
            rv = false;
        }
        return rv;
    }
}
