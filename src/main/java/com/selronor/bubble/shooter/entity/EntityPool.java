/*
 * Keeps at most capacity live GameObjects in insertion order, recycling them through a libGDX Pool
 * while subclasses create new instances. obtain() evicts the oldest live object when full,
 * update() steps each object and drops those that report dead or pass the camera test, and clear()
 * drops all of them. activeCount mirrors the list length, so every removal path decrements it,
 * releases the object and unlinks it together.
 */
package com.selronor.bubble.shooter.entity;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.PooledLinkedList;
import com.selronor.bubble.shooter.util.ui.GameStage;

public abstract class EntityPool {

    private Pool<GameObject> pool;
    public PooledLinkedList<GameObject> items;

    private int activeCount = 0;
    private int capacity;

    public EntityPool(int capacity) {
        this.capacity = capacity;

        // Capacity serves as both the initial size and the maximum number of free objects the pool
        // keeps.
        pool = new Pool<GameObject>(capacity, capacity) {
            @Override
            protected final GameObject newObject() {
                return EntityPool.this.newEntity();
            }
        };

        items = new PooledLinkedList<GameObject>(capacity);
    }

    protected abstract GameObject newEntity();

    /**
     * Disposes the object before handing it back to the pool, so objects waiting in the pool have
     * already been disposed.
     */
    private void release(GameObject e) {
        if (GameStage.isInstanceOf(e, Disposable.class)) {
            ((Disposable) e).dispose();
        }
        pool.free(e);
    }

    public final GameObject obtain() {
        // At capacity the head of the list, the oldest object obtained, is released and unlinked
        // before the new one is added.
        if (activeCount >= capacity) {
            GameObject t;
            items.iter();
            t = items.next();
            release(t);
            items.remove();
            activeCount--;
        }

        activeCount++;
        GameObject t = pool.obtain();
        items.add(t);

        return t;
    }

    final public void update(float delta, Rectangle cameraBounds) {
        items.iter();
        GameObject e;
        while(true) {
            e = items.next();
            if (e == null) break;

            e.update(delta);

            // Removal happens during iteration through the list's own remove(), which unlinks the
            // entry last returned by next().
            if (e.isDead() || cameraBounds != null && e.overlaps(cameraBounds, -100f)) {
                activeCount--;
                release(e);
                items.remove();
            }
        }
    }

    public final void clear() {
        GameObject e;
        items.iter();
        while(true) {
            e = items.next();
            if (e == null) break;

            activeCount--;
            release(e);
            items.remove();
        }
    }

    /**
     * Continues an iteration started by items.iter(); it returns null once the list is exhausted.
     */
    public final GameObject next() {
        return items.next();
    }
}
