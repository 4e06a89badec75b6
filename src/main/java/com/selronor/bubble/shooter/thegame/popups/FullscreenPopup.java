/*
 * Popup base whose reported size is fixed at 480 by 800.
 */
package com.selronor.bubble.shooter.thegame.popups;

public abstract class FullscreenPopup extends BasePopup {

@Override public float getWidth() { return 480f; }

@Override public float getHeight() { return 800f; }

}
