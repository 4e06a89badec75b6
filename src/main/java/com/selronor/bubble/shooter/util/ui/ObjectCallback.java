/*
 * Callback receiving an untyped result together with a success flag.
 */
package com.selronor.bubble.shooter.util.ui;

public interface ObjectCallback {
    void onResult(Object result, boolean success);
}
