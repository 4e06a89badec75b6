/*
 * Carries the skin drawable name that InstructionPopup3 shows as its background.
 */
package com.selronor.bubble.shooter.thegame.popups;

public class InstructionPopup3Params {
	public String bg;

	public InstructionPopup3Params() {}

	public InstructionPopup3Params(String bg) {
		this.bg = bg;
	}
}
