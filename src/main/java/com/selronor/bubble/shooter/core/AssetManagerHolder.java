/*
 * Hands out one shared AssetManager, creating it on the first getAssetManager call. The public
 * field can also be read or set directly, which skips the lazy creation.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.assets.AssetManager;

public final class AssetManagerHolder {

    public static AssetManager assetManager;

    public static AssetManager getAssetManager() {
        return assetManager == null ? assetManager = new AssetManager() : assetManager;
    }

}
