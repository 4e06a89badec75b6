/*
 * Checks ItemsManager.canPurchase for a missing id, too few coins, enough coins and a stack at its
 * maximum, using two items put straight into the shared singleton's items map. Every public Gdx
 * field is saved before a headless application starts and written back afterwards. The test items
 * are removed in the finally block, so Gdx and the singleton are left as they were found.
 */
package com.selronor.bubble.shooter.thegame.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.selronor.bubble.shooter.thegame.Item;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/** Whether an item can be bought, for each state BoostPopup tells apart with ItemType. */
public class ItemsManagerTest {

    /**
     * Puts the item into the shared ItemsManager singleton under its id, replacing any item
     * already there, so each caller must remove it again, as the finally block does.
     */
    private static Item item(String id, int price, int maxQuantity, boolean isBoost) {
        Item item = new Item();
        item.id = id;
        item.price = price;
        item.maxQuantity = maxQuantity;
        item.isBoost = isBoost;
        ItemsManager.getInstance().items.put(id, item);
        return item;
    }

    @Test
    public void purchaseAllowedOnlyWhenAvailable() throws Exception {
        Map<Field, Object> gdx = new HashMap<>(); // put back for tests that run a game in this JVM
        // Reads every public static field of Gdx by reflection (a null receiver works because they
        // are static) so they can be written back later.
        for (Field f : Gdx.class.getFields()) gdx.put(f, f.get(null));
        // Creating a HeadlessApplication assigns the Gdx static fields, which is why the snapshot
        // has to be taken before this line.
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {});
        try {
            item("test-stack", 50, 3, false);
            item("test-boost", 80, 1, true);
            PlayerProfile profile = new PlayerProfile();

            // NOT_FOUND
            assertFalse(ItemsManager.canPurchase("no-such-item", profile));
            // NOT_ENOUGH_COINS: refused, and nothing is taken
            profile.coins = 49;
            // 49 is one coin below the cheaper price of 50, so both items, priced 50 and 80, are
            // refused.
            assertFalse(ItemsManager.canPurchase("test-stack", profile));
            assertFalse(ItemsManager.canPurchase("test-boost", profile));
            assertEquals(49, profile.coins);
            // AVAILABLE
            profile.coins = 100;
            // 100 covers either price, 50 or 80, on its own.
            assertTrue(ItemsManager.canPurchase("test-stack", profile));
            assertTrue(ItemsManager.canPurchase("test-boost", profile));
            // OWNED: a stacked item at its maximum
            profile.items.put("test-stack", 3);
            // 3 equals the maxQuantity of test-stack and the coins are still 100, so this refusal
            // comes from the quantity alone.
            assertFalse(ItemsManager.canPurchase("test-stack", profile));
        } finally {
            ItemsManager.getInstance().items.remove("test-stack");
            ItemsManager.getInstance().items.remove("test-boost");
            app.exit();
            // Writes the saved Gdx fields back after app.exit(), so the values set by the headless
            // application do not outlive this test.
            for (Map.Entry<Field, Object> e : gdx.entrySet()) e.getKey().set(null, e.getValue());
        }
    }
}
