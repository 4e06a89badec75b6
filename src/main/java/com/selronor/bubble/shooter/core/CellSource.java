/*
 * Maps a column and a row to the object in that cell.
 */
package com.selronor.bubble.shooter.core;

public interface CellSource {
    Object cellAt(int col, int row);
}
