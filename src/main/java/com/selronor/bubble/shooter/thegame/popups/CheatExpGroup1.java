/*
 * Cheat that, when its HelpPopup tap sequence completes, sets the Settings experiment group to 1.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.selronor.bubble.shooter.thegame.Settings;

final class CheatExpGroup1 extends HelpPopup.CheatCode {
    CheatExpGroup1(int... sequence) {
        super(sequence);
    }
    @Override
    public final void apply() {
        Settings.setExpGroup(1);
    }
}
