/*
 * Registers every background texture with the shared AssetManager and fetches them by path once
 * loaded. loadBackgrounds must be called, and loading must finish, before getTexture,
 * getWorldBackground or createImage ask for an asset. World backgrounds and duck names are
 * parallel arrays indexed by chapter. An out-of-range chapter falls back to index 0 in both
 * lookups.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selronor.bubble.shooter.core.AssetManagerHolder;

public final class BackgroundAssets {

	public static String levelsMenuBackgroundPath = "data/backgrounds/levels_menu_background.png";
	public static String mainMenuBackgroundPath = "data/backgrounds/main_menu_background.png";
	public static String mainMenuForegroundPath = "data/backgrounds/main_menu_foreground.png";
	public static String mainMenuRaysPath = "data/backgrounds/main_menu_rays.png";
	public static String worldsMenuBackgroundPath = "data/backgrounds/worlds_menu_background.png";
	public static String mapLoopPath = "data/backgrounds/map_loop.png";
	/**
	 * File names relative to data/backgrounds/, indexed by chapter; position i must match position
	 * i in duckNames.
	 */
	private static final String[] worldBackgroundFiles = {
			"first-world-bg.png",
			"alaska-bg.png",
			"japan-bg.png",
			"eygpt-bg.png",
			"carribean-bg.png",
			"indian-bg.png"
	};
	
	private static final String[] duckNames = {
			"first-world-duck",
			"alaska-duck",
			"japan-duck",
			"eygpt-duck",
			"carribean-duck",
			"indian-duck"
	};
	
	static {
		// ensure every world has a duck
		if (worldBackgroundFiles.length != duckNames.length) {
			// Thrown from the static initializer, so the first use of the class fails if a chapter
			// has no matching duck.
			throw new RuntimeException("Worlds and ducks does not match.");
		}
	}

	public static Texture getTexture(String name) {
		// The name must be exactly the path passed to load; AssetManager.get throws if that asset
		// was never queued or is not loaded yet.
		return AssetManagerHolder.getAssetManager().get(name, Texture.class);
	}
	
	/**
	 * Out-of-range chapters get the first duck instead of an exception; for example, -1 or 6 with
	 * six entries both return index 0.
	 */
	public static String getDuckName(int chapter) {
		if ((chapter < 0) || (chapter >= duckNames.length)) {
			return duckNames[0];
		}
		return duckNames[chapter];
	}

	public static void loadBackgrounds() {
		// create setup for textures
		TextureLoader.TextureParameter parameter = new TextureLoader.TextureParameter();

		// Linear filtering for both minification and magnification, with no mipmaps.
		parameter.minFilter = Texture.TextureFilter.Linear;
		parameter.magFilter = Texture.TextureFilter.Linear;
		parameter.genMipMaps = false; // no mipmap
		AssetManager assetManager = AssetManagerHolder.getAssetManager();
		assetManager.load(mainMenuBackgroundPath, Texture.class, parameter);
		assetManager.load(mainMenuForegroundPath, Texture.class, parameter);
		assetManager.load(mainMenuRaysPath, Texture.class, parameter);

		assetManager.load(worldsMenuBackgroundPath, Texture.class,
				parameter);
		assetManager.load(levelsMenuBackgroundPath, Texture.class,
				parameter);

		for (int i = 0; i < worldBackgroundFiles.length; i++) {
			// The prefix and file are built the same way as in getWorldBackground, so the queued
			// key and the lookup key match exactly.
			assetManager.load("data/backgrounds/" + getWorldBackgroundFile(i),
					Texture.class, parameter);
		}

		// map
		parameter.wrapV = Texture.TextureWrap.Repeat;
		// The map loop is queued with vertical Repeat wrapping so it can tile up and down.
		assetManager.load(mapLoopPath, Texture.class, parameter);
	}

	public static Texture getWorldBackground(int chapter) {
		return getTexture("data/backgrounds/"
				+ getWorldBackgroundFile(chapter));
	}

	private static String getWorldBackgroundFile(int chapter) {
		// Same fallback as getDuckName: an invalid chapter shows the first world's background.
		if ((chapter < 0) || (chapter >= worldBackgroundFiles.length)) {
			return worldBackgroundFiles[0];
		}
		return worldBackgroundFiles[chapter];
	}
	
	/**
	 * Wraps the loaded texture in a scene2d Image; the same preconditions as getTexture apply.
	 */
	public static Image createImage(String name) {
        Texture texure = getTexture(name);
        Image image = new Image(texure);
        return image;
    }


}
