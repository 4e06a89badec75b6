/*
 * Owns the shared effect textures and font, and the pools that hand out effect entities.
 * getInstance() builds the single instance on first use. Its constructor loads the bolt, overlay
 * and font files and sets up eight EntityPools, each of which fixes the class it creates through
 * its newEntity override. The static spawn methods take an entity from the matching pool and write
 * its start state, and resetPools() clears six of the pools. The constructor creates Textures and
 * a BitmapFont, so the first call that reaches getInstance() must run where libGDX graphics are
 * available.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.entity.EntityPool;
import com.selronor.bubble.shooter.entity.GameObject;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.animation.AnimationPlayer;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.effects.BeamEffect;
import com.selronor.bubble.shooter.thegame.effects.BounceZone;
import com.selronor.bubble.shooter.thegame.effects.FloatingText;
import com.selronor.bubble.shooter.thegame.effects.PathEntity;
import com.selronor.bubble.shooter.thegame.effects.PopEffect;
import com.selronor.bubble.shooter.thegame.effects.RegionActor;
import com.selronor.bubble.shooter.thegame.effects.ShineEffect;
import com.selronor.bubble.shooter.thegame.effects.SpriteEntity;

public final class EffectsManager {

    public static EffectsManager instance;

    /**
     * Stays null until initBoltEffect() runs. Each call to that method replaces it with a new
     * ShineEffect over the dark overlay texture.
     */
    public ShineEffect lightningBolt;
    public final TextureRegion scoreRegion;
    public final Texture darkOverlayTexture;
    public final Texture boltThickTexture;
    public final Texture boltThinTexture;
    public final Texture boltGlowTexture;
    public EntityPool electroPool;
    public EntityPool flashPool;
    public EntityPool starPool;
    public EntityPool sparklePool;
    public EntityPool foamPool;
    public EntityPool scorePopPool;
    public EntityPool bombPool;
    public EntityPool bubblePool;
    public BitmapFont comboFont;

    /**
     * Shared update listener for SpriteEntity particles. On each update it maps the sprite's age
     * to one value and writes it to both angle and originY.
     */
    public SpriteEntity.Listener particleUpdater = new SpriteEntity.Listener() {
        @Override
        public final void onUpdate(SpriteEntity sprite) {
            // The value is 0.6 at age 0 and rises by 0.2 per 0.3 of age until the clamp holds it
            // at 0.8. For example, age 0.15 gives 0.7, and any age from 0.3 up gives 0.8.
            float fade = MathHelper.clamp(0.19999999f * sprite.age / 0.3f + 0.6f, 0f, 0.8f);
            sprite.angle = sprite.originY = fade;
        }
    };

    private EffectsManager() {
        this.scoreRegion = AtlasHolder.region("effects/score");

        // The three bolt textures use Linear filtering for smooth scaling and Repeat wrapping.
        // With Repeat, texture coordinates past the 0..1 range tile the image instead of
        // stretching its edge pixels.
        boltThickTexture = new Texture(Gdx.files.internal("data/effects/bolt_thick.png"));
        boltThickTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        boltThickTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        boltThinTexture = new Texture(Gdx.files.internal("data/effects/bolt_thin.png"));
        boltThinTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        boltThinTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        boltGlowTexture = new Texture(Gdx.files.internal("data/effects/bolt_glow.png"));
        boltGlowTexture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        boltGlowTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        darkOverlayTexture = new Texture(Gdx.files.internal("data/effects/dark_overlay.png"));

        comboFont = new BitmapFont(Gdx.files.internal("data/fonts/combo.fnt"));

        // Each newEntity override decides the class a pool creates, and the casts in the spawn
        // methods rely on it. electroPool makes BeamEffect, starPool makes BounceZone, sparklePool
        // makes RegionActor and scorePopPool makes PopEffect.
        electroPool = new EntityPool(400) {
            @Override
            protected final GameObject newEntity() {
                return new BeamEffect();
            }
        };
        flashPool = new EntityPool(10) {
            @Override
            protected final GameObject newEntity() {
                return new PathEntity();
            }
        };
        starPool = new EntityPool(400) {
            @Override
            protected final GameObject newEntity() {
                return new BounceZone();
            }
        };
        sparklePool = new EntityPool(30) {
            @Override
            protected final GameObject newEntity() {
                return new RegionActor();
            }
        };
        foamPool = new EntityPool(30) {
            @Override
            protected final GameObject newEntity() {
                return new SpriteEntity();
            }
        };
        bubblePool = new EntityPool(100) {
            @Override
            protected final GameObject newEntity() {
                return new SpriteEntity();
            }
        };
        scorePopPool = new EntityPool(30) {
            @Override
            protected final GameObject newEntity() {
                return new PopEffect();
            }
        };
        bombPool = new EntityPool(2) {
            @Override
            protected final GameObject newEntity() {
                return new FloatingText();
            }
        };
    }

    /**
     * Unlike the other spawners, this is an instance method. It sets only the timer, the position
     * and the count on the obtained PopEffect.
     */
    public final void spawnScorePop(float cx, float cy) {
        final PopEffect pop = (PopEffect) scorePopPool.obtain();
        pop.timeLeft = PopEffect.DURATION;
        pop.x = cx;
        pop.y = cy;
        pop.count = 100;
    }

    /**
     * Every visible property is rewritten on the pooled actor. The origin uses integer halves of
     * the region size, so a 33-pixel-wide region gets an origin x of 16.
     */
    public static RegionActor spawnSparkle(TextureRegion region, float cx, float cy) {
        final RegionActor sparkle = (RegionActor) getInstance().sparklePool.obtain();
        sparkle.clear();
        sparkle.removed = false;
        sparkle.region = region;
        sparkle.setWidth(region.getRegionWidth());
        sparkle.setHeight(region.getRegionHeight());
        sparkle.setPosition(cx, cy);
        sparkle.setOrigin(region.getRegionWidth() / 2, region.getRegionHeight() / 2);
        sparkle.setScale(1f);
        sparkle.setRotation(0f);
        sparkle.setColor(1f, 1f, 1f, 1f);
        return sparkle;
    }

    /**
     * Clears the electro, flash, foam, score-pop, bomb and bubble pools. starPool and sparklePool
     * are not touched here.
     */
    public static void resetPools() {
        EffectsManager effectsManager = getInstance();
        effectsManager.electroPool.clear();
        effectsManager.flashPool.clear();
        effectsManager.foamPool.clear();
        effectsManager.scorePopPool.clear();
        effectsManager.bombPool.clear();
        effectsManager.bubblePool.clear();
    }

    public static void spawnStars(float cx, float cy) {
        EffectsManager em = getInstance();
        // The loop bound is MathHelper.randomDelay(), and it is called again before each pass.
        for (int i = 0; i < MathHelper.randomDelay(); i++) {
            BounceZone star = (BounceZone) em.starPool.obtain();
            // Each star's bounds are a 45 by 45 box centred on (cx, cy). For example, cx = 100 and
            // cy = 200 give a box from (77.5, 177.5) to (122.5, 222.5), and the start point is
            // offset into it by randomFloat() times 45 on each axis.
            float left = cx - 22.5f;
            float bottom = cy - 22.5f;
            star.bounds.set(left, bottom, 45f, 45f);
            float range = MathHelper.randomRange(BounceZone.RANGE, BounceZone.AMPLITUDE);
            star.velocity = range;
            float x = left + MathHelper.randomFloat() * 45f;
            float y = bottom + MathHelper.randomFloat() * 45f;
            float spread = MathHelper.randomSpread();
            star.x = x;
            star.y = y;
            star.radius = spread;
            float width = MathHelper.randomRange(BounceZone.MAX_WIDTH, BounceZone.MIN_WIDTH);
            float angle = MathHelper.randomRange(0f, (float) Math.PI);
            star.velX = MathHelper.cosine(angle) * width;
            star.velY = width * MathHelper.sine(angle);
            float speedFactor = MathHelper.randomRange(0.9f, 1f);
            star.baseSpeed = speedFactor;
        }
    }

    public static void spawnBolt(float cx, float cy, float toX, float toY) {
        EffectsManager em = getInstance();
        BeamEffect bolt = (BeamEffect) em.electroPool.obtain();
        float length = (float) Math.sqrt((toX - cx) * (toX - cx) + (toY - cy) * (toY - cy));
        bolt.startX = cx;
        bolt.startY = cy;
        bolt.endX = toX;
        bolt.endY = toY;
        float dx = toX - cx;
        float dy = toY - cy;
        dx /= length;
        dy /= length;
        dx *= length;
        dy *= length;
        bolt.headX = cx + dx;
        bolt.headY = cy + dy;
        bolt.age = 0;
        // Duration and the animation's start time are drawn separately, each as randomFloat()
        // times 60. A new AnimationPlayer is allocated for every bolt.
        bolt.duration = MathHelper.randomFloat() * 60f;
        bolt.path = new AnimationPlayer(AnimationCache.getAnimation("effects/electro_ring", 20f, 2));
        bolt.path.stateTime = MathHelper.randomFloat() * 60f;
    }

    /**
     * Creates the singleton lazily. Every static spawner and resetPools() go through here, so
     * whichever runs first pays for loading all the textures and the font.
     */
    public static EffectsManager getInstance() {
        if (instance == null) {
            instance = new EffectsManager();
        }
        return instance;
    }

    public static void initBoltEffect() {
        EffectsManager em = getInstance();
        em.lightningBolt = new ShineEffect(em.darkOverlayTexture);
    }
}
