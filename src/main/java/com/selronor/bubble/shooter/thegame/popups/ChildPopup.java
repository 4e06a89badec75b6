/*
 * Covers the full 480 by 800 area with an invisible hidden-style button and forwards every command
 * both to its own listeners and to the parent popup.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.selronor.bubble.shooter.core.SkinHolder;

public class ChildPopup extends BasePopup {

public BasePopup parent;

public ChildPopup(final BasePopup parent_) {
super();

parent = parent_;

ImageButton bg = new ImageButton(SkinHolder.getSkin(), "hidden");

bg.setSize(480, 800);
bg.setPosition(0, 0);

this.addActor(bg);
}

@Override
public void requestClose() {
}

@Override
public void notifyListeners(String command) {
super.notifyListeners(command);
parent.notifyListeners(command);
}
}
