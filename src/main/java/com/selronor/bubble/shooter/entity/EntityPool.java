package com.selronor.bubble.shooter.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.PooledLinkedList;
import com.selronor.bubble.shooter.util.ui.GameStage;

/**
 * Keeps at most capacity live entities and recycles them through a libGDX Pool.
 */
public abstract class EntityPool {

    private Pool<GameObject> pool;
    public PooledLinkedList<GameObject> active;

    private int activeCount = 0;
    private int capacity;

    public EntityPool(int capacity) {
        this.capacity = capacity;

        pool = new Pool<GameObject>(capacity, capacity) {
            @Override
            protected final GameObject newObject() {
                return EntityPool.this.newEntity();
            }
        };

        active = new PooledLinkedList<GameObject>(capacity);
    }

    public abstract GameObject newEntity();

    private void release(GameObject e) {
        // Entities that are Disposable are disposed before being returned to the pool.
        if (GameStage.isInstanceOf(e, Disposable.class)) {
            ((Disposable) e).dispose();
        }
        pool.free(e);
    }

    public final GameObject obtain() {
        // When full, the oldest active entity is evicted to make room for the new one.
        if (activeCount >= capacity) {
            GameObject t;
            active.iter();
            t = active.next();
            release(t);
            active.remove();
            activeCount--;
        }

        activeCount++;
        GameObject t = pool.obtain();
        active.add(t);

        return t;
    }

    final public void updateAll(float delta, Rectangle cameraBounds) {
        active.iter();
        GameObject e;
        while(true) {
            e = active.next();
            if (e == null) break;

            e.update(delta);

            // An entity is removed when it is dead or when it overlaps the camera bounds, using a
            // bounding box scale of -100.
            if (e.isDead() || cameraBounds != null && e.overlaps(cameraBounds, -100f)) {
                activeCount--;
                release(e);
                // remove() drops the node most recently returned by next(), so it must follow
                // next() within the same iteration.
                active.remove();
            }
        }
    }

    public final void clear() {
        GameObject e;
        active.iter();
        while(true) {
            e = active.next();
            if (e == null) break;

            activeCount--;
            release(e);
            active.remove();
        }
    }

    /**
     * Continues an iteration started by active.iter(); it returns null once the list is exhausted.
     */
    public final GameObject nextActive() {
        return active.next();
    }
}
