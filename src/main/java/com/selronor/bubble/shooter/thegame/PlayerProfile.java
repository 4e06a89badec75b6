/*
 * Holds the player's coins, lives, per-level progress, item counts and unlocked ids, and tells
 * registered listeners when some of them change. getInstance loads the profile for the last user
 * through Settings, or builds a fresh one, on its first call and caches it in a static field.
 * addCoins, addItem, addLives and setCurrentLevel each change state and then hand an event object
 * to dispatchToObservers, which calls one PlayerListener method on every non-null listener. The
 * events are inner classes, so they read the profile's fields at the moment of dispatch rather
 * than copying them. read and write map a subset of the fields to JSON keys for libgdx Json.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.selronor.bubble.shooter.math.MathHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerProfile implements Json.Serializable {
    /**
     * Static, so the listener list is shared by all profile instances and outlives any one of
     * them; entries are compared by identity.
     */
    private static Array observers = new Array();
    /**
     * Starts at 200 for a new profile and is saved under the key coinNum.
     */
    public volatile int coins = 200;
    public int currentLevel;
    public int highestLevel;
    /**
     * Capped at 5 by addLives; fractions are kept here, while listeners only see the truncated
     * int.
     */
    public float lives = 5F;
    /**
     * Keyed by the level index written as a decimal string, so level 12 lives under "12". Once
     * read finds a progress key, this ConcurrentHashMap is replaced by a HashMap.
     */
    public Map<String, LevelProgress> levelProgress;
    /**
     * -1 until a loaded save supplies a value.
     */
    public int lastCompletedLevel;
    public Map items;
    public Set unlockedIds;
    private static PlayerProfile instance;

    public PlayerProfile() {
        items = new HashMap();
        lastCompletedLevel = -1;
        unlockedIds = new HashSet();
        levelProgress = new ConcurrentHashMap();
    }

    /**
     * Returns early if this exact listener object is already registered, so registering twice does
     * not double its notifications.
     */
    public static void addObserver(PlayerListener playerlistener) {
        for (Iterator iterator = observers.iterator(); iterator.hasNext();) {
            PlayerListener playerlistener1 = (PlayerListener) iterator.next();
            if (playerlistener1 == playerlistener) {
                return;
            }
        }

        observers.add(playerlistener);
    }

    public static void dispatchToObservers(PlayerEvent playerevent) {
        // Uses its own ArrayIterator rather than observers.iterator(), and drops null entries as
        // it meets them.
        Array.ArrayIterator arrayiterator = new Array.ArrayIterator(observers);
        do {
            if (!arrayiterator.hasNext()) {
                break;
            }
            PlayerListener playerlistener = (PlayerListener) arrayiterator.next();
            if (playerlistener != null) {
                playerevent.dispatch(playerlistener);
            } else {
                arrayiterator.remove();
            }
        } while (true);
    }

    /**
     * Only the first call loads or creates a profile. Later calls return the cached object even if
     * the last user in Settings has changed since then.
     */
    public static PlayerProfile getInstance() {
        if (instance == null) {
            // The save key is "GAME_USER_" followed by the last user's id.
            PlayerProfile playerprofile = (PlayerProfile) Settings.loadObject((new StringBuilder()).append("GAME_USER_").append(Settings.getLastUser()).toString(), PlayerProfile.class);
            new StringBuilder().append("LOADING?").append(playerprofile);
            MathHelper.doNothing();
            instance = playerprofile != null ? playerprofile : new PlayerProfile();
            // a freshly created profile starts with three mines
            if (playerprofile == null) {
                instance.addItem("MINE", 3);
            }
        }
        return instance;
    }

    /**
     * Removes every entry that is this listener by identity; a listener that is not registered
     * leaves the list unchanged.
     */
    public static void removeObserver(PlayerListener playerlistener) {
        for (Iterator iterator = observers.iterator(); iterator.hasNext();) {
            if (iterator.next() == playerlistener) {
                iterator.remove();
            }
        }

    }

    /**
     * A negative amount subtracts, and nothing stops the total going below zero; listeners receive
     * the new total.
     */
    public final void addCoins(int i) {
        coins = coins + i;
        dispatchToObservers(new CoinsEvent());
    }

    /**
     * Zero or negative amounts are ignored and send no event. A key that is absent counts as 0, so
     * adding 2 to 3 MINE stores 5, and adding 2 to an unknown item stores 2.
     */
    public final void addItem(String s, int i) {
        if (i > 0) {
            int j = getItemCount(s);
            items.put(s, Integer.valueOf(j + i));
            dispatchToObservers(new ItemAddEvent(s, i));
        }
    }

    /**
     * Lives can only rise to the cap; a negative f lowers them with no floor. Example: 4.5 + 0.3
     * gives 4.8, and (int) stays 4, so no event; a further 0.3 would give 5.1, which is capped to
     * 5.0, so (int) goes from 4 to 5 and an event fires.
     */
    public final void addLives(float f) {
        float f1 = lives;
        lives = Math.min(lives + f, 5F);
        if ((int) f1 != (int) lives) {
            dispatchToObservers(new LivesEvent());
        }
    }

    public final boolean isUnlocked(String s) {
        return unlockedIds.contains(s);
    }

    public final void clearUnlocked() {
        unlockedIds.clear();
    }

    /**
     * A level with no stored progress reports 0 stars.
     */
    public final int getStarCount(int i) {
        LevelProgress levelprogress = getLevelProgress(i);
        return levelprogress != null ? levelprogress.starNum : 0;
    }

    /**
     * A level counts as completed only when it has at least one star.
     */
    public final boolean isLevelCompleted(int i) {
        LevelProgress levelprogress = getLevelProgress(i);
        return levelprogress != null && levelprogress.starNum > 0;
    }

    public final int getHighscore(int i) {
        LevelProgress levelprogress = getLevelProgress(i);
        int j;
        if (levelprogress != null) {
            j = levelprogress.highscore;
        } else {
            j = 0;
        }
        return j;
    }

    public final int getItemCount(String s) {
        int i;
        Integer integer = (Integer) items.get(s);
        if (integer != null) {
            i = integer.intValue();
        } else {
            i = 0;
        }
        return i;
    }

    public final LevelProgress getLevelProgress(int i) {
        return (LevelProgress) levelProgress.get(Integer.toString(i));
    }

    /**
     * Sums highscore over every stored level into a long; with no progress stored it returns 0.
     */
    public final long getTotalHighscore() {
        long l = 0L;
        LevelProgress levelprogress;
        for (Iterator iterator = levelProgress.entrySet().iterator(); iterator.hasNext(); l = levelprogress.highscore + l) {
            levelprogress = (LevelProgress) ((java.util.Map.Entry)iterator.next()).getValue();
        }

        return l;
    }

    /**
     * highestLevel is updated before the event is dispatched and currentLevel after it. LevelEvent
     * compares against highestLevel at dispatch time, so when flag is true it compares i with
     * itself and listeners get false; when flag is false they get true only if i is above the
     * stored highest.
     */
    public final void setCurrentLevel(int i, boolean flag) {
        if (flag) {
            highestLevel = i;
        }
        dispatchToObservers(new LevelEvent(i));
        currentLevel = i;
    }

    /**
     * A missing key keeps the field's value from the constructor, so an older or partial save
     * still loads.
     */
    @Override
    public void read(Json json, JsonValue jsonvalue){
        // Each key falls back to the current field value, and the keys match those in write.
        coins = ((Integer) json.readValue("coinNum", Integer.class, Integer.valueOf(coins), jsonvalue)).intValue();
        lives = ((Float) json.readValue("lives", Float.class, Float.valueOf(lives), jsonvalue)).floatValue();
        lastCompletedLevel = ((Integer) json.readValue("lastCompletedLevelIdx", Integer.class, Integer.valueOf(lastCompletedLevel), jsonvalue)).intValue();
        // A missing key keeps the ConcurrentHashMap from the constructor.
        levelProgress = (Map<String, LevelProgress>) json.readValue("progress", (Class) HashMap.class, levelProgress, jsonvalue);
        items = (Map) json.readValue("items", (Class) HashMap.class, items, jsonvalue);
    }

    @Override
    public void write(Json json){
        // Only these five fields are saved; currentLevel, highestLevel and unlockedIds start over
        // after each load.
        json.writeValue("coinNum", Integer.valueOf(coins), Integer.class);
        json.writeValue("lives", Float.valueOf(lives), Float.class);
        json.writeValue("lastCompletedLevelIdx", Integer.valueOf(lastCompletedLevel), Integer.class);
        // HashMap.class is passed as the known type, so the map's class name is not written; read
        // uses the same type.
        json.writeValue("progress", levelProgress, HashMap.class);
        json.writeValue("items", items, HashMap.class);
    }

    /**
     * Each event class calls exactly one of these methods.
     */
    public interface PlayerListener {

        void onUnlocked(String s);
        void onCoinsChanged(int i);
        void onCleared();
        void onItemAdded();
        void onLivesChanged(int i);
        void onNewHighest(boolean flag);
        void onReset();
    }

    public static interface PlayerEvent {

        void dispatch(PlayerListener playerlistener);
    }

    /**
     * Reads coins when dispatched, so it reports the total as it stands then.
     */
    final class CoinsEvent implements PlayerEvent {

        @Override
        public final void dispatch(PlayerListener playerlistener) {
            playerlistener.onCoinsChanged(coins);
        }
    }


    final class ItemAddEvent implements PlayerEvent {
        final String key;
        final int amount;

        @Override
        public final void dispatch(PlayerListener playerlistener) {
            playerlistener.onItemAdded();
        }


        ItemAddEvent(String s, int i) {
            key = s;
            amount = i;
        }
    }

    final class LivesEvent implements PlayerEvent {
        @Override
        public final void dispatch(PlayerListener playerlistener) {
            // Passes the whole-number part of lives, e.g. 4.8 is reported as 4.
            playerlistener.onLivesChanged((int) lives);
        }

    }

    final class LevelEvent implements PlayerEvent {
        final int level;

        @Override
        public final void dispatch(PlayerListener playerlistener) {
            // Compares against highestLevel as it stands when dispatched.
            playerlistener.onNewHighest(level > highestLevel);
        }

        LevelEvent(int i) {
            level = i;
        }
    }


    /**
     * Public inner events need an enclosing profile to be created, e.g. getInstance().new
     * ItemEvent(key); this one calls onCleared.
     */
    public final class ItemEvent implements PlayerEvent {
        final String key;
        @Override
        public final void dispatch(PlayerListener playerlistener) {
            playerlistener.onCleared();
        }

        public ItemEvent(String s) {
            key = s;
        }
    }


    /**
     * Passes its stored key to onUnlocked.
     */
    public final class UnlockedNotifier implements PlayerEvent {
        final String key;

        @Override
        public final void dispatch(PlayerListener playerlistener) {
            playerlistener.onUnlocked(key);
        }

        public UnlockedNotifier(String s) {
            key = s;
        }
    }


    /**
     * Calls onReset on each listener.
     */
    public final class ProgressChanged implements PlayerEvent {

        @Override
        public final void dispatch(PlayerListener playerlistener) {
            playerlistener.onReset();
        }

        public ProgressChanged() {
        }
    }

}
