/*
 * Empty final class with no members or behavior.
 */
package com.selronor.bubble.shooter.thegame.widgets;

public final class Decor {
}
