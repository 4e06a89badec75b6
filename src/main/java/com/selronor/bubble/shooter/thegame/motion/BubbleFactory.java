/*
 * Maps each BubbleType to the BaseBubble subclass that implements it and builds one at the given
 * position. Types with no case of their own get a plain BaseBubble.
 */
package com.selronor.bubble.shooter.thegame.motion;

public final class BubbleFactory {
    /**
     * f and f1 are passed unchanged to the chosen constructor as the position. A null type throws
     * NullPointerException at the switch.
     */
    public static BaseBubble create(BaseBubble.BubbleType bubbletype, float f, float f1) {
        BaseBubble basebubble;
        switch (bubbletype) {
            case AIR:
                basebubble = new AirBubble(bubbletype, f, f1);
                break;

            case FOAM:
                basebubble = new FoamBubble(bubbletype, f, f1);
                break;

            case MAGIC:
                basebubble = new MagicBubble(bubbletype, f, f1);
                break;

            case VENT:
                // VENT is built as a SpongeVentBubble; SPONGE has no case and so falls to the
                // default.
                basebubble = new SpongeVentBubble(bubbletype, f, f1);
                break;

            case SOAP:
                basebubble = new SoapBubble(bubbletype, f, f1);
                break;

            case RED:
            case GREEN:
            case BLUE:
            case MAGENTA:
            case CYAN:
            case YELLOW:
                // All six plain colours share one class; its constructor reads the type to choose
                // the colour.
                basebubble = new ColoredBubble(bubbletype, f, f1);
                break;

            case RED_DUCK:
            case GREEN_DUCK:
            case BLUE_DUCK:
            case MAGENTA_DUCK:
            case CYAN_DUCK:
            case YELLOW_DUCK:
                basebubble = new DuckBubble(bubbletype, f, f1);
                break;

            case RAINBOW:
            case RAINBOW_BOOST:
                // The plain and boost rainbow types share one class and differ only by the type
                // they keep, which picks their animation path.
                basebubble = new RainbowBubble(bubbletype, f, f1);
                break;

            case MINE:
                basebubble = new MineBubble(bubbletype, f, f1);
                break;

            case MOLD:
                basebubble = new MoldBubble(bubbletype, f, f1);
                break;

            default:
                // Reached by SPONGE, ROW_CLEARING and GRAVITY.
                basebubble = new BaseBubble(bubbletype, f, f1);
                break;
        }
        return basebubble;
    }
}
