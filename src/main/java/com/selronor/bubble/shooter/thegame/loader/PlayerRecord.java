/*
 * A plain holder pairing a player's name and id with their profile; the constructor stores the
 * references as given.
 */
package com.selronor.bubble.shooter.thegame.loader;

import com.selronor.bubble.shooter.thegame.PlayerProfile;

public final class PlayerRecord{
    public String name;
    public String id;
    public PlayerProfile data;

    public PlayerRecord(String name, String id, PlayerProfile data){
        this.name = name;
        this.id = id;
        this.data = data;
    }
}
