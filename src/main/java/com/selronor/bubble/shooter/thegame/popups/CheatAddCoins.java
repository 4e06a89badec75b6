/*
 * Cheat that, once its tap sequence completes in HelpPopup, adds 1000 coins to the player profile.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.selronor.bubble.shooter.thegame.PlayerProfile;

final class CheatAddCoins extends HelpPopup.CheatCode {
    CheatAddCoins(int... sequence) {
        super(sequence);
    }
    @Override
    public final void apply() {
        PlayerProfile.getInstance().addCoins(1000);
    }
}
