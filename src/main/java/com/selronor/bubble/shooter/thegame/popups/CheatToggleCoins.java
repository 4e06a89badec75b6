/*
 * Cheat that, when its HelpPopup tap sequence completes, brings the player's coins to zero by
 * adding their negation.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.selronor.bubble.shooter.thegame.PlayerProfile;

final class CheatToggleCoins extends HelpPopup.CheatCode {
    CheatToggleCoins(int... sequence) {
        super(sequence);
    }
    @Override
    public final void apply() {
        PlayerProfile.getInstance().addCoins(-PlayerProfile.getInstance().coins);
    }
}
