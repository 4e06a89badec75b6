/*
 * Presets a YesNoPopup with the rate drawables and forwards the given choice listener.
 */
package com.selronor.bubble.shooter.thegame.popups;

public class RatePopup extends YesNoPopup {
	public RatePopup(ChoiceListener listener) {
		super("rate/bg", "rate/rate-btn", "rate/later-btn", 50, listener);
	}
}
