/*
 * An image that fills itself from downloaded bytes in two steps. onData decodes the bytes into a
 * Pixmap and parks it in a shared cache under this image's id. The next act turns it into a
 * texture, sets it as the drawable and disposes the pixmap. Images queued in pending receive the
 * same drawable at that moment.
 */
package com.selronor.bubble.shooter.thegame.loader;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.selronor.bubble.shooter.util.ui.BytesCallback;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class RemoteImage extends Image implements BytesCallback{
    /**
     * Shared by all instances and keyed by id; an entry lives only from onData until the following
     * act consumes it.
     */
    public static final AbstractMap<Integer, Pixmap> PIXMAP_CACHE = new ConcurrentHashMap(50);

    private static volatile int nextId = 0;

    public volatile boolean loaded = false;
    public volatile boolean wantsSize = false;

    public final Queue<WeakReference<RemoteImage>> pending = new ConcurrentLinkedQueue();

    private Texture texture = null;

    public int id = nextId++;

    public static void clearCache(){
        for(Pixmap pixmap : PIXMAP_CACHE.values()){
            pixmap.dispose();
        }

        PIXMAP_CACHE.clear();
    }

    @Override
    public final void onData(byte[] bytes, boolean success){
        if(success){
            if(bytes != null){
                Pixmap pixmap = new Pixmap(bytes, 0, bytes.length);

                // Releasing first matters: it resets loaded to false, so loaded has to be set
                // after it.
                releaseTexture();

                PIXMAP_CACHE.put(id, pixmap);

                loaded = true;
            }
        }
    }

    @Override
    public final void act(float delta){
        super.act(delta);

        // Turn a received pixmap into the drawable of this image and of any images waiting for it.

        Pixmap pixmap = PIXMAP_CACHE.get(id);

        if(pixmap != null){
            texture = new Texture(pixmap);

            TextureRegion region = new TextureRegion(texture);
            TextureRegionDrawable drawable = new TextureRegionDrawable(region);

            setDrawable(drawable);

            PIXMAP_CACHE.remove(id);
            pixmap.dispose();

            if(wantsSize){
                setLargeSize();
            }

            // Queued images are held weakly, and entries whose image has been collected are
            // skipped. They follow this image's wantsSize, not their own.
            while(pending.peek() != null){
                RemoteImage image = pending.poll().get();

                if(image != null){
                    image.setDrawable(drawable);

                    if(wantsSize){
                        image.setLargeSize();
                    }
                }
            }
        }
    }

    public final void releaseTexture(){
        if(texture != null){
            texture.dispose();
            texture = null;
            loaded = false;
        }
    }

    public final void setLargeSize(){
        // wantsSize lets act re-apply the 55 by 55 size after the texture arrives.
        setSize(55f, 55f);

        wantsSize = true;
    }
}
