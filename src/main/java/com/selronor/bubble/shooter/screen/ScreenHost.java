/*
 * Receives the screen changes that ScreenNavigator forwards to its delegate.
 */
package com.selronor.bubble.shooter.screen;

import com.badlogic.gdx.Screen;

public interface ScreenHost {

    void setScreen(Screen screen);
}
