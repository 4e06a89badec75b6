/*
 * Loads the item catalogue from data/items.json once, keyed by item id, and answers lookups and
 * purchase checks against it. If the file is missing or the parse result is null, the map is left
 * empty, and getItem() then returns null for every id.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.Item;
import com.selronor.bubble.shooter.thegame.PlayerProfile;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemsManager {

    public enum ItemType {
        NOT_FOUND, OWNED, NOT_ENOUGH_COINS, AVAILABLE
    }

    private static ItemsManager instance;

    public Map<String, Item> items;

    private ItemsManager() {
        FileHandle file = Gdx.files.internal("data/items.json");
        if (file.exists()) {
            Json json = new Json();
            items = json.fromJson(LinkedHashMap.class, Item.class, file);
        }
        if (items == null) {
            items = new LinkedHashMap();
        }
        MathHelper.doNothing();
    }

    public static Item getItem(String id) {
        ItemsManager manager = getInstance();
        return (Item) manager.items.get(id);
    }

    public static ItemsManager getInstance() {
        if (instance == null) {
            instance = new ItemsManager();
        }
        return instance;
    }

    /**
     * The checks run in order. An unknown id or too few coins gives false. A boost the profile has
     * not unlocked is allowed without looking at the quantity cap. Otherwise the owned count must
     * be below maxQuantity, so with a cap of 3 and 3 owned the method returns false.
     */
    public static boolean canPurchase(String id, PlayerProfile profile) {
        Item item = (Item) getInstance().items.get(id);
        if (item == null) return false;
        if (profile.coins < item.price) return false;
        if (item.isBoost) {
            if (!profile.isUnlocked(id)) return true;
        }
        if (profile.getItemCount(id) >= item.maxQuantity) return false;
        return true;
    }
}
