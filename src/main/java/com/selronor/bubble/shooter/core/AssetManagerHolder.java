package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.assets.AssetManager;

/**
 * Lazily creates one shared AssetManager; the method is not synchronized.
 */
public final class AssetManagerHolder {

    public static AssetManager manager;

    public static AssetManager get() {
        return manager == null ? manager = new AssetManager() : manager;
    }

}
