/*
 * Callback receiving a byte array together with a success flag.
 */
package com.selronor.bubble.shooter.util.ui;

public interface BytesCallback {
    void onData(byte[] data, boolean success);
}
