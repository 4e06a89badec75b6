package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.util.ui.TouchState;

/**
 * Callbacks from the aim controller to the game screen.
 */
public interface ShotListener {

    Rectangle viewBounds();

    /**
     * other is null for ceiling hits. Returning true makes the shot settle.
     */
    boolean onCollision(Bubble bubble, Bubble other, int x, int y);

    void onWallBounce();

    void onPop(int count);

    void onDrop(int count);

    void handleInput(TouchState input, float deltaTime);

    boolean isReady();

    void refresh();

}
