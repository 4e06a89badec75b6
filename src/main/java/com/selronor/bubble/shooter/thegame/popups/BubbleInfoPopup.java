package com.selronor.bubble.shooter.thegame.popups;

/**
 * Params holder for InstructionPopup: a title, an image under "instructions/" and a text.
 */
public class BubbleInfoPopup {
	public String title;
	public String imageName;
	public String text;

	public BubbleInfoPopup() {}

	public BubbleInfoPopup(String title, String imageName, String text) {
		this.title = title;
		this.imageName = imageName;
		this.text = text;
	}
}
