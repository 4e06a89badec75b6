/*
 * Builds and caches the map positions of the level bubbles. On first request it reads the frame
 * count from the shared RleAtlas. It turns each frame index into a Vector2 from a fixed table of
 * 40 pairs, lifting each repeat of the table by one segment. The layout stays in a static field
 * until reset() clears it, and the next getLayout() then rebuilds it from the current frame count.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public final class BubbleLayouts {

    /**
     * Only getLayout() can create this holder, because the constructor is private. It fills
     * positions, width and packedSize after construction.
     */
    public static final class LayoutData {

        public final Texture texture;
        public Array positions;
        public int width;
        public int packedSize;

        private LayoutData(Texture texture) {
            this.texture = texture;
        }
    }

    private static LayoutData layout;

    /**
     * Flattened x, y pairs: even indices hold x and odd indices hold y, so the 80 values give 40
     * points.
     */
    private static final double[] bubblePositions = new double[]{
            372.20337, 207.57895, 421.0169, 264.56143, 366.10168, 331.7193, 258.30505, 345.9649, 168.81354,
            341.8947, 75.25423, 343.9298, 20.33899, 396.8421, 69.15254, 435.5088, 146.44067, 459.9298,
            237.96608, 455.85962, 323.38983, 464.0, 388.47455, 498.5965, 406.77966, 571.8596, 398.64404,
            659.3684, 341.6949, 730.59644, 237.96608, 734.6666, 168.81354, 683.7894, 83.38983, 687.8596,
            46.779648, 744.8421, 97.627106, 812.0, 75.25423, 893.4035, 99.66101, 964.6316, 174.91525,
            989.0526, 258.30505, 982.9473, 343.7288, 954.4562, 418.98303, 936.1403, 431.1864, 1001.2632,
            329.49152, 1066.386, 244.06778, 1078.5964, 154.57626, 1074.5264, 115.93219, 1141.6842, 81.35593,
            1188.4912, 28.474579, 1249.544, 52.881363, 1302.456116, 115.93219, 1343.1579, 195.25421, 1369.614075,
            288.81354, 1351.29822, 351.86438, 1308.5614, 425.08472, 1322.8070069999999, 376.27118, 1402.175446
    };

    public static void reset() {
        layout = null;
    }

    /**
     * GameServicesHolder.services must be assigned before the first call, or reading the frame
     * count fails with a null dereference.
     */
    public static LayoutData getLayout() {
        if (layout == null) {
            Texture texture = BackgroundAssets.getTexture(BackgroundAssets.mapLoopPath);
            layout = new LayoutData(texture);
            Array coords = new Array(100);
            int frameCount = GameServicesHolder.services.countFrames();
            for (int i = 0; i < frameCount; i++) {
                // the 40 positions repeat once per 1276-unit map segment
                float dx = (float) bubblePositions[(i % 40) * 2];
                float dy = (float) bubblePositions[((i % 40) * 2) + 1];
                // Example: i = 45 gives i % 40 = 5, so pair indices 10 and 11 supply x 75.25423
                // and dy 343.9298. The integer division 45 / 40 = 1 adds 1276, which gives y
                // 1619.9298.
                float startY = i / 40 * 1276;
                startY += dy;
                float x = dx;
                float y = startY;
                Vector2 coord = new Vector2(x, y);
                coords.add(coord);
            }
            layout.positions = coords;
            layout.width = 480;
            layout.packedSize = 113564;
        }
        return layout;
    }
}
