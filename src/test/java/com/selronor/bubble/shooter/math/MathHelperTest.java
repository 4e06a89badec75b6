/*
 * Aligns a 10 by 20 rectangle inside a 50 by 60 one at (100, 200) for each pair of codes; in every
 * case the size is kept and only x and y move.
 */
package com.selronor.bubble.shooter.math;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.util.ui.Alignment.HorizontalAlign;
import com.selronor.bubble.shooter.util.ui.Alignment.VerticalAlign;
import org.junit.Test;

public class MathHelperTest {

    private static Rectangle align(int horizontal, int vertical) {
        return MathHelper.align(new Rectangle(5, 5, 10, 20), new Rectangle(100, 200, 50, 60), horizontal, vertical);
    }

    @Test
    public void alignPlacesEachAxisByItsCode() {
        assertEquals(new Rectangle(100, 200, 10, 20), align(HorizontalAlign.LEFT, VerticalAlign.BOTTOM));
        // Right and top take the far edge minus the size, 100 + 50 - 10 = 140 and 200 + 60 - 20 =
        // 240; centre adds half the spare room, 100 + 40 / 2 = 120 and 200 + 40 / 2 = 220.
        assertEquals(new Rectangle(140, 240, 10, 20), align(HorizontalAlign.RIGHT, VerticalAlign.TOP));
        assertEquals(new Rectangle(120, 220, 10, 20), align(HorizontalAlign.CENTER, VerticalAlign.CENTER));
        // An unknown code leaves that axis where it was.
        assertEquals(new Rectangle(5, 5, 10, 20), align(0, 0));
    }
}
