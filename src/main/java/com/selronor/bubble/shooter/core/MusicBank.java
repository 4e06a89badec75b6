/*
 * Maps each asset file name, without its extension, to the object already loaded in the shared
 * AssetManager at basePath plus that name, typed as clazz. The assets must have finished loading,
 * because AssetManager.get throws for an asset that isn't loaded.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.assets.AssetManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MusicBank {

    public final Map<String, Object> entries;

    public MusicBank(Class clazz, String basePath, String... names) {
        entries = new ConcurrentHashMap<>(15);

        AssetManager manager = AssetManagerHolder.getAssetManager();
        for (int i = 0; i < names.length; i++) {
            String assetName = names[i];
            // For example, "theme.ogg" is stored under "theme". A name without a dot makes
            // substring(0, -1) throw.
            entries.put(assetName.substring(0, assetName.lastIndexOf("."))
                , manager.get(basePath + names[i], clazz));
        }
    }

}
