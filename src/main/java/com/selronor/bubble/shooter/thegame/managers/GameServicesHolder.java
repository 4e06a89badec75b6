/*
 * Static slot for the shared RleAtlas, from which BubbleLayouts reads its frame count.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.selronor.bubble.shooter.rle.RleAtlas;

public final class GameServicesHolder {

    public static RleAtlas services;
}
