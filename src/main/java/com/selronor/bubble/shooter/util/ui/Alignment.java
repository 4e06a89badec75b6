package com.selronor.bubble.shooter.util.ui;

/**
 * Alignment codes read by MathHelper.align, ActorBuilder, GameStage and AlignedViewport. Zero is
 * no code, so an axis left at 0 stays where it is.
 */
public final class Alignment {

    public static final class HorizontalAlign {
        public static final int LEFT = 1;
        public static final int CENTER = 2;
        public static final int RIGHT = 3;
    }

    public static final class VerticalAlign {
        public static final int TOP = 1;
        public static final int CENTER = 2;
        public static final int BOTTOM = 3;
    }
}
