/*
 * Blank fullscreen popup whose close request does nothing.
 */
package com.selronor.bubble.shooter.thegame.popups;

public class EmptyPopup extends FullscreenPopup {

@Override public void requestClose() {}

}
