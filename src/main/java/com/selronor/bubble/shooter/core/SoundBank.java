/*
 * Gathers already-loaded Sound assets from the shared AssetManager under short keys made from
 * their file names, and disposes all of them together.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Disposable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SoundBank implements Disposable {

    private final Map<String, Sound> sounds;

    public SoundBank(String basePath, String... names) {
        AssetManager manager = AssetManagerHolder.getAssetManager();
        sounds = new ConcurrentHashMap<>(15);

        for (int i = 0; i < names.length; i++) {
            String assetName = names[i];
            // The key drops everything from the last dot onward, so "pop.wav" becomes "pop". Two
            // files that differ only in extension share one key, and the later file wins.
            sounds.put(assetName.substring(0, assetName.lastIndexOf(".")),
                manager.get(basePath + names[i], Sound.class));
        }
    }

    /**
     * Returns null for a key that isn't in the bank.
     */
    public final Sound getSound(String key) {
        return sounds.get(key);
    }

    @Override
    public final void dispose() {
        for (Sound audio : sounds.values())
            audio.dispose();
    }

}
