/*
 * Carries the skin drawable name that InstructionPopup2 shows as its background.
 */
package com.selronor.bubble.shooter.thegame.popups;

public class InstructionPopup2Params {
	public String bg;

	public InstructionPopup2Params() {}

	public InstructionPopup2Params(String bg) {
		this.bg = bg;
	}
}
