/*
 * Builds the UI skin from a JSON file and a texture atlas taken from the shared asset manager, on
 * the first call to getSkin. load only queues the atlas, so the asset manager must finish loading
 * it before getSkin is first called. dispose frees the skin and clears the holder, so the next
 * getSkin builds a new one.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class SkinHolder {
    private static String skinPath = "data/navigator_skin.json";
    private static String atlasPath = "data/skin.atlas";
    private static SkinHolder instance = null;
    private Skin skin;

    protected SkinHolder() {
        TextureAtlas atlas = AssetManagerHolder.getAssetManager().get(atlasPath, TextureAtlas.class);
        this.skin = new Skin(Gdx.files.internal(skinPath), atlas);
    }

    public static void dispose() {
        if (instance != null) {
            if (instance.skin != null) {
                instance.skin.dispose();
            }

            instance = null;
        }

    }

    public static Skin getSkin() {
        if (instance == null) {
            instance = new SkinHolder();
        }

        return instance.skin;
    }

    public static void load() {
        AssetManagerHolder.getAssetManager().load(atlasPath, TextureAtlas.class);
    }
}
