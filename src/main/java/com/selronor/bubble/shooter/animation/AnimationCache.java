/*
 * Builds FrameSets from atlas regions on first request and memoizes them by path, fps and third
 * argument, so repeated lookups share one FrameSet instance.
 */
package com.selronor.bubble.shooter.animation;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.core.AtlasHolder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AnimationCache {

    public static AnimationCache instance;

    private final Map<String, FrameSet> animations = new ConcurrentHashMap<String, FrameSet>(15);

    private AnimationCache() {}

    public static FrameSet getAnimation(String path, float fps, int flip) {
        if (instance == null) {
            instance = new AnimationCache();
        }

        // The key joins all three inputs, e.g. ("pop", 12f, 2) gives "pop_12.0_2", so the same
        // path at another fps gets its own FrameSet.
        String key = path + "_" + fps + "_" + flip;

        FrameSet animation = instance.animations.get(key);
        if (animation != null) {
            return animation;
        }

        Array<TextureAtlas.AtlasRegion> rg = AtlasHolder.getAtlas().findRegions(path);
        // Fails fast when the atlas has no region with this name.
        if (rg.size <= 0) throw new RuntimeException("Animation " + path + " doesn't exist!");

        // The third argument becomes the FrameSet's play mode; fps is turned into seconds per
        // frame.
        animation = new FrameSet(1f / fps, rg, flip);
        instance.animations.put(key, animation);

        return animation;
    }

}
