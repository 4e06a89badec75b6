package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.math.Rectangle;
import com.selronor.bubble.shooter.util.ui.TouchState;

/**
 * Callbacks from the game model to the game logic.
 */
public interface ModelListener {

    Rectangle getBounds();

    /**
     * other is null for ceiling hits. Returning true makes the shot settle.
     */
    boolean onBubbleCollide(Bubble bubble, Bubble other, int x, int y);

    void incrementCombo();

    void addScore(int count);

    void trackStreak(int count);

    void update(TouchState input, float deltaTime);

    boolean isAiming();

    void refresh();

    /**
     * Called by the model right after a shot leaves the shooter.
     */
    void onShotDone();

}
