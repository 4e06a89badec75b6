/*
 * Lazily created singleton that forwards screen changes to a ScreenHost delegate, which must be
 * set beforehand.
 */
package com.selronor.bubble.shooter.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

public final class ScreenNavigator {

    private static ScreenNavigator instance = null;
    private ScreenHost delegate;

    private ScreenNavigator() {
        Gdx.input.setCatchBackKey(true); //disable BACK key
    }

    /**
     * Dropping the instance means the next call builds a new one, which turns back-key catching on
     * again.
     */
    public static void reset() {
        if (instance != null) {
            instance.delegate = null;
            instance = null;
        }
    }

    public static void setScreen(Screen screen) {
        // Needs setDelegate first; with no delegate this throws NullPointerException.
        getInstance().delegate.setScreen(screen);
    }

    public static void setDelegate(ScreenHost screenHost) {
        getInstance().delegate = screenHost;
    }

    private static ScreenNavigator getInstance() {
        if (instance == null) {
            instance = new ScreenNavigator();
        }
        return instance;
    }
}
