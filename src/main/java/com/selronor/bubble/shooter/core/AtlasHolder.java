/*
 * Lazily wraps the sprite atlas held by the shared asset manager and flips every region vertically
 * once, when the holder is first built. Callers queue the atlas with load(), let the asset manager
 * finish, then fetch regions through region() or getAtlas(). dispose() frees the atlas and drops
 * the holder, so the next access builds a new one.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public final class AtlasHolder {
    private static AtlasHolder instance;
    private static String atlasPath = "data/sprites.atlas";
    /**
     * This initializer runs before the constructor body, so the atlas must already be loaded when
     * the holder is first created.
     */
    TextureAtlas atlas = AssetManagerHolder.getAssetManager().get(atlasPath, TextureAtlas.class);

    private AtlasHolder() {
        for (TextureRegion r : this.atlas.getRegions()) {
            r.flip(false, true);
        }

    }

    /**
     * Creates the holder on first use; findRegion returns null for an unknown name.
     */
    public static TextureAtlas.AtlasRegion region(String name) {
        return current().atlas.findRegion(name);
    }

    public static void dispose() {
        if (instance != null) {
            if (instance.atlas != null) {
                instance.atlas.dispose();
            }

            instance.atlas = null;
            instance = null;
        }

    }

    public static TextureAtlas getAtlas() {
        return current().atlas;
    }

    public static void load() {
        AssetManagerHolder.getAssetManager().load(atlasPath, TextureAtlas.class);
    }

    private static AtlasHolder current() {
        if (instance == null) {
            instance = new AtlasHolder();
        }

        return instance;
    }
}
