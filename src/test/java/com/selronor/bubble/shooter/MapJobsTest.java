/*
 * Checks the level map, starting a level, the lives popup, the coin shop, the boost popup and the
 * rate prompt by tapping skin images on the running game through GameHarness. Each test first
 * calls map, which signs out, sets coins, lives, completed levels and items on the player profile,
 * and rebuilds the map screen, so tests do not rely on the profile state left by others. Popups
 * are followed through the current screen's PopupQueue manager: shown waits until the named popup
 * is on a stage and nothing animates. Private screen fields such as mapStage, popups, scrollPane
 * and level are read by name through GameHarness.field.
 */
package com.selronor.bubble.shooter;

import static com.selronor.bubble.shooter.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.selronor.bubble.shooter.core.BubbleGrid;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.thegame.GameLogic;
import com.selronor.bubble.shooter.thegame.LevelProgress;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.GameServicesHolder;
import com.selronor.bubble.shooter.thegame.popups.*;
import com.selronor.bubble.shooter.thegame.screens.BaseScreen;
import com.selronor.bubble.shooter.thegame.screens.GameScreen;
import com.selronor.bubble.shooter.thegame.screens.MapScreen;
import com.selronor.bubble.shooter.thegame.screens.MenuScreen;
import java.util.ArrayList;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 7-11 and 21: level map, starting a level, lives popup, coin shop, boost popup, rate prompt. */
public class MapJobsTest {

    @BeforeClass
    public static void startGame() {
        start();
        waitFor("menu", () -> game.getScreen() instanceof MenuScreen);
    }


    static Group root() {
        // Assumes the current screen is a BaseScreen and returns the root of its stage.
        return ((BaseScreen) game.getScreen()).stage.getRoot();
    }

    static List<Actor> images(Group group, String name) {
        List<Actor> found = new ArrayList<>();
        // The predicate always returns false, so find visits every actor and the list gathers all
        // matches in depth-first order; drawables are compared by reference with the skin's.
        find(group, a -> {
            if (a instanceof Image && ((Image) a).getDrawable() == SkinHolder.getSkin().getDrawable(name)) found.add(a);
            return false;
        });
        return found;
    }

    /** The first image of that name on the screen's stage, or else on the map's stage. */
    static Actor image(String name) {
        // Looks on the screen's own stage first and then on the map stage; if neither holds the
        // image, get(0) throws and the test fails, and a screen without a mapStage field fails in
        // field.
        return run(() -> {
            List<Actor> found = images(root(), name);
            if (found.isEmpty()) found = images(mapStage().getRoot(), name);
            return found.get(0);
        });
    }

    static Stage mapStage() {
        return (Stage) field(game.getScreen(), "mapStage");
    }

    static BasePopup popup() {
        return ((PopupQueue) field(game.getScreen(), "popups")).manager.currentPopup;
    }

    static boolean idle() {
        // The manager's animating flag is private, so it is read through field.
        return !(boolean) field(((PopupQueue) field(game.getScreen(), "popups")).manager, "animating");
    }

    /** Waits until a popup of the named class (or none, for null) is up and no popup animates. */
    static void shown(String type) {
        // The "" + type turns a null type into a readable message; the getStage check makes sure
        // the popup has actually been added.
        waitFor("" + type, () -> idle() && (popup() == null ? type == null
                : popup().getClass().getSimpleName().equals(type) && popup().getStage() != null));
    }

    /** The profile state a test needs, signed out of Facebook, then the map built from it. */
    static void map(int coins, float lives, int lastCompleted) {
        exec(() -> {
            // Signing out first makes the friends path in job09 go through the login popup.
            Facebook.getSession().logout();
            PlayerProfile p = PlayerProfile.getInstance();
            // addCoins gets the difference, possibly negative, so coins end up exactly at the
            // given value.
            p.addCoins(coins - p.coins);
            p.lives = lives;
            p.lastCompletedLevel = lastCompleted;
            p.levelProgress.clear();
            // Levels 0 through lastCompleted get 1 + i % 3 stars and score 100; map(0, 5, 1) thus
            // gives the first two levels 1 and 2 stars.
            for (int i = 0; i <= lastCompleted; i++) p.levelProgress.put(Integer.toString(i), new LevelProgress(1 + i % 3, 100));
            p.items.clear();
            ScreenNavigator.setScreen(new MapScreen());
        });
        waitFor("map", () -> game.getScreen() instanceof MapScreen);
        // Waits for no popup, so a test starts on a quiet map.
        shown(null);
    }

    @Test
    public void job07LevelMapShowsProgressLocksAndScrolls() {
        map(0, 5, 1);
        // Goes to the menu and back through its play button to cover that route to the map.
        exec(() -> ScreenNavigator.setScreen(new MenuScreen()));
        waitFor("menu", () -> game.getScreen() instanceof MenuScreen);
        tap(image("mainMenu/play_btn"));
        waitFor("map", () -> game.getScreen() instanceof MapScreen);
        Stage mapStage = run(MapJobsTest::mapStage);
        int levels = run(() -> GameServicesHolder.services.countFrames());
        // Levels 1 and 2 done with 1 and 2 stars, level 3 the current one, the rest locked.
        assertEquals(2, (int) run(() -> images(mapStage.getRoot(), "levels/level-btn-open").size()));
        for (String name : new String[] {"1_stars", "2_stars", "level-btn-current"}) {
            assertEquals(name, 1, (int) run(() -> images(mapStage.getRoot(), "levels/" + name).size()));
        }
        List<Actor> closed = run(() -> images(mapStage.getRoot(), "levels/level-btn-closed"));
        // All levels but the two completed ones and the current one are shown locked.
        assertEquals(levels - 3, closed.size());
        assertTrue(closed.stream().noneMatch(Actor::isTouchable));
        // A tap on a locked level starts nothing.
        tap(closed.get(0));
        frames(5);
        assertTrue(run(() -> game.getScreen() instanceof MapScreen && popup() == null));
        // Dragging scrolls the map.
        ScrollPane pane = run(() -> (ScrollPane) field(game.getScreen(), "scrollPane"));
        float before = run(pane::getScrollY);
        // Dragging 400 pixels down the screen must lower scrollY by more than 100.
        drag(240, 300, 240, 700);
        frames(10);
        assertTrue(run(pane::getScrollY) < before - 100);
    }

    @Test
    public void job08StartLevelNeedsALife() {
        // Half a life is not enough to start, so the level button opens the get-lives popup and
        // the map stays.
        map(0, 0.5f, 1);
        tap(image("levels/level-btn-current"));
        shown("GetLivesPopup");
        assertTrue(run(() -> game.getScreen() instanceof MapScreen));
        map(0, 1, 1);
        // The second open button is frame index 1, which must start straight into aiming.
        tap(run(() -> images(mapStage().getRoot(), "levels/level-btn-open").get(1)));
        waitFor("level 2", () -> game.getScreen() instanceof GameScreen && (int) field(game.getScreen(), "levelIndex") == 1);
        // Levels 1-2 start straight away, with no boost popup.
        waitFor("aiming", () -> ((GameLogic) field(game.getScreen(), "level")).state == GameLogic.State.AIMING);
    }

    @Test
    public void job09GetLivesPopupRefillsForCoinsOrAsksFriends() {
        map(200, 0.5f, 1);
        tap(image("levels/plus-btn"));
        shown("GetLivesPopup");
        // The coin refill fills lives to 5 for 50 of the 200 coins, then disables its button.
        tap(image("getLives/coin-btn"));
        assertEquals(5f, run(() -> PlayerProfile.getInstance().lives), 0.001f);
        assertEquals(150, (int) run(() -> PlayerProfile.getInstance().coins));
        assertEquals(Touchable.disabled, run(() -> ((Actor) field(popup(), "coinButton")).getTouchable()));
        // Asking friends while signed out goes through the login popup to the request popup.
        tap(image("getLives/friends-btn"));
        shown("FacebookLogin");
        tap(image("fb/ok-btn"));
        shown("RequestLifesPopup");
    }

    /** Waits until the shop's store query is over and its loading cover is gone. */
    static void shopReady() {
        shown("ShopPopup");
        // The shop shows a refreshing image while loading, so the shop is ready once no such image
        // is left in the popup.
        waitFor("shop loaded", () -> images(popup(), "highscores/refreshing").isEmpty());
    }

    @Test
    public void job10CoinShopPurchaseStaysUnpaid() {
        map(20, 2, 1);
        // The coins "+" of the top bar (the second "+" there) opens the shop; back closes it.
        tap(run(() -> images(root(), "levels/plus-btn").get(1)));
        shopReady();
        tap(image("buttons/back_btn"));
        shown(null);
        // The get-coins prompt of a popup opens it too; with no tracker the purchase fails.
        tap(image("levels/plus-btn"));
        shown("GetLivesPopup");
        // With 20 coins, fewer than the 50 a refill costs in job09, the coin button shows the
        // get-coins prompt, which leads to the shop.
        tap(image("getLives/coin-btn"));
        tap(image("getCoinsPopup/get-coins-btn"));
        shopReady();
        // The purchase fails, an error message shows, and the coins stay at 20.
        tap(image("shop/item3"));
        shown("FacebookPopup");
        assertFalse(run(() -> images(popup(), "fb/error-msg").isEmpty()));
        assertEquals(20, (int) run(() -> PlayerProfile.getInstance().coins));
        tap(image("buttons/ok-btn"));
        shown("GetLivesPopup");
    }

    @Test
    public void job11BoostPopupBuysBoostsWithCoins() {
        map(300, 5, 1);
        tap(image("levels/level-btn-current"));
        shown("BoostPopup");
        List<Actor> slots = run(() -> imageButtons(popup()));
        tap(slots.get(0));
        // The first slot buys a mine and the second unlocks the aim line, which sets 15 aim
        // segments; together they take 240 of the 300 coins.
        assertEquals(1, (int) run(() -> PlayerProfile.getInstance().getItemCount("MINE")));
        tap(slots.get(1));
        assertTrue(run(() -> PlayerProfile.getInstance().isUnlocked("aimline")));
        assertEquals(15, (int) run(() -> ((GameLogic) field(game.getScreen(), "level")).model.physics.aimSegments));
        assertEquals(60, (int) run(() -> PlayerProfile.getInstance().coins));
        // Too few coins for another mine: the get-coins prompt leads to the shop and back.
        tap(slots.get(0));
        assertEquals(1, (int) run(() -> PlayerProfile.getInstance().getItemCount("MINE")));
        tap(image("getCoinsPopup/get-coins-btn"));
        shopReady();
        tap(image("buttons/back_btn"));
        shown("BoostPopup");
        // Waits for the get-coins prompt to leave the boost popup before pressing play.
        waitFor("prompt gone", () -> find(popup(), a -> a instanceof MoreCoinsPopup) == null);
        tap(image("boosts/boost_menu_play_btn"));
        GameLogic logic = run(() -> (GameLogic) field(game.getScreen(), "level"));
        waitFor("playing", () -> !(popup() instanceof BoostPopup) && logic.state == GameLogic.State.AIMING);
    }

    static List<Actor> imageButtons(Group group) {
        // Same full walk as images, gathering every ImageButton in depth-first order.
        List<Actor> found = new ArrayList<>();
        find(group, a -> {
            if (a instanceof ImageButton) found.add(a);
            return false;
        });
        return found;
    }

    @Test
    public void job21RatePromptOnEveryTenthLevel() {
        // Removing the stored index lets the rate prompt appear on this level.
        exec(() -> Settings.getPreferences().remove("LAST_RATE_LEVEL_INDEX"));
        // Levels 0 through 9 done makes the current level frame index 10.
        map(0, 5, 9);
        tap(image("levels/level-btn-current"));
        shown("BoostPopup");
        tap(image("boosts/boost_menu_play_btn"));
        GameLogic logic = run(() -> (GameLogic) field(game.getScreen(), "level"));
        waitFor("aiming", () -> logic.state == GameLogic.State.AIMING);
        // Every bubble gone wins the level.
        exec(() -> {
            BubbleGrid grid = logic.model.grid;
            for (int row = 0; row < grid.grid.rows; row++)
                for (int col = 0; col < grid.grid.columns; col++) grid.setBubble(col, row, null);
        });
        shown("RatePopup");
        tap(image("rate/rate-btn"));
        shown("VictoryPopup");
        // The rate popup comes before the victory popup and stores the current level index, 10.
        assertEquals(10, (int) run(() -> Settings.getPreferences().getInteger("LAST_RATE_LEVEL_INDEX", -1)));
    }
}
