/*
 * Viewport with a fixed 480x1276 world that sizes its screen area with the given Scaling, then
 * places that area in the window by the stored horizontal and vertical alignment instead of always
 * centering it.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.selronor.bubble.shooter.math.MathHelper;

public final class AlignedViewport extends Viewport {

    public AlignedViewport(Scaling scaling, int horizontal, int vertical) {

        this(scaling, horizontal, vertical, new OrthographicCamera());
    }

    private AlignedViewport(Scaling scaling, int horizontal, int vertical,
            Camera camera) {
        this.scaling = scaling;
        this.halign = horizontal;
        this.valign = vertical;
        setWorldSize(480, 1276);
        setCamera(camera);
    }

    @Override
    public final void update(int screenWidth, int screenHeight,
            boolean centerCamera) {

        // Example with Scaling.fit on a 1080x1920 screen: height 1920 and width 1920*480/1276 ≈
        // 722; centered horizontally, x = 540 - 361 = 179.
        Vector2 vector = this.scaling.apply(getWorldWidth(), getWorldHeight(),
                screenWidth, screenHeight);
        int viewportWidth = Math.round(vector.x);
        int viewportHeight = Math.round(vector.y);

        Rectangle rcViewport = new Rectangle(0, 0, viewportWidth, viewportHeight);
        Rectangle rcScreen = new Rectangle(0, 0, screenWidth, screenHeight);
        MathHelper.align(rcViewport, rcScreen, halign, valign);

        // Width and height are the rounded values, the same ones align used to compute the
        // position.
        setScreenBounds(Math.round(rcViewport.x), Math.round(rcViewport.y),
                viewportWidth, viewportHeight);
        apply(centerCamera);
    }

    private Scaling scaling;
    private int halign;
    private int valign;
}
