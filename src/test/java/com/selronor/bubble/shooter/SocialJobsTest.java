/*
 * Plays the social features end to end on the running game: Facebook log in and out, the highscore
 * strip, the lives inbox, sending and asking for lives, and invites. Each test calls start with a
 * login state and a life count; it resets the session, sets a known profile with progress on two
 * levels, installs a Recorder as analytics tracker and opens a new MenuScreen. Recorder writes
 * event categories and actions into events and counts flushes, and noTracker removes it after
 * every test. Actors are found by searching the current stage, images by drawable name and popups
 * by class name, with waits until a popup has no actions left.
 */
package com.selronor.bubble.shooter;

import static com.selronor.bubble.shooter.GameHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.analytics.Event;
import com.selronor.bubble.shooter.analytics.Query;
import com.selronor.bubble.shooter.analytics.Tracker;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.thegame.LevelProgress;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.popups.BasePopup;
import com.selronor.bubble.shooter.thegame.screens.BaseScreen;
import com.selronor.bubble.shooter.thegame.screens.GameScreen;
import com.selronor.bubble.shooter.thegame.screens.MapScreen;
import com.selronor.bubble.shooter.thegame.screens.MenuScreen;
import com.selronor.bubble.shooter.thegame.screens.loading.LoadingScreen;

import de.talvevex.gdxfacebook.b.g;
import de.talvevex.gdxfacebook.b.h;
import de.talvevex.gdxfacebook.b.j;
import de.talvevex.gdxfacebook.core.FacebookApi;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Jobs 6 and 22-25: Facebook log in/out, highscore strip, inbox, send/ask lives, invite. */
public class SocialJobsTest {

    /**
     * Filled by the inner Recorder with every category and action it receives; JUnit makes a new
     * test instance per test, so the list starts empty each time.
     */
    final List<String> events = new ArrayList<>();
    int flushes;

    /** The menu as on a fresh start, logged in or out, with a known profile and a recording tracker. */
    void start(boolean loggedIn, float lives) throws Exception {
        GameHarness.start();
        // MapScreen's static initialFacebookCheck is set to true through reflection, so every test
        // starts with it set whatever an earlier test changed.
        Field once = MapScreen.class.getDeclaredField("initialFacebookCheck");
        once.setAccessible(true);
        once.set(null, true);
        waitFor("loading", () -> game.getScreen() != null && !(game.getScreen() instanceof LoadingScreen));
        exec(() -> {
            // Logging out and resetting the session first keeps a login from an earlier test from
            // carrying over; a logged-in start then asks the new session for publish permission
            // with no callback.
            Facebook.getSession().logout();
            Facebook.resetSession();
            if (loggedIn) Facebook.getSession().requestPublishPermission(null);
            PlayerProfile p = PlayerProfile.getInstance();
            // Lives are set directly, and levels 0 and 1 get 3 and 1 stars with scores 500 and
            // 100, so the local highscore total is 500 + 100 = 600, as job22 expects.
            p.lives = lives;
            p.levelProgress.clear();
            p.levelProgress.put("0", new LevelProgress(3, 500));
            p.levelProgress.put("1", new LevelProgress(1, 100));
            p.lastCompletedLevel = 1;
            p.setCurrentLevel(0, true);
            // A new Recorder per start means events and flushes count only this test's calls.
            Analytics.setTracker(new Recorder());
            ScreenNavigator.setScreen(new MenuScreen());
        });
        waitFor("menu", () -> game.getScreen() instanceof MenuScreen);
    }

    @After
    public void noTracker() {
        Analytics.setTracker(null);
    }

    void toMap(boolean keepSendLives) {
        tap(img("mainMenu/play_btn"));
        waitFor("map", () -> game.getScreen() instanceof MapScreen);
        // The map may open with a SendLivesPopup; unless the caller keeps it, it is closed with
        // its x button.
        if (!keepSendLives && run(() -> popup() != null)) {
            shown("SendLivesPopup");
            tap(img("sendLives/x-btn"));
        }
        // The map counts as ready when no popup is up and input goes to an InputMultiplexer, which
        // level() reads from.
        if (!keepSendLives) waitFor("map input", () -> popup() == null && Gdx.input.getInputProcessor() instanceof InputMultiplexer);
    }

    @Test
    public void job06LogInAndOutFromTheMenuButton() throws Exception {
        start(false, 5);
        // The same Image actor is kept across both taps, so the button must change its drawable in
        // place rather than be replaced.
        Image button = (Image) img("mainMenu/fb-login-btn");
        tap(button);
        shown("FacebookPopup");
        assertTrue(img("fb/connected-msg") != null);
        // Login must show both in the session and in the stored LOGGED_INTO_FB flag.
        assertTrue(run(() -> Facebook.getSession().isLoggedIn() && Settings.getPreferences().getBoolean("LOGGED_INTO_FB", false)));
        assertEquals("Local Player", run(() -> Facebook.getSession().getLocalUserName()));
        frames(2);
        // Drawables are compared through toString, the same name img() matches on.
        assertEquals("mainMenu/fb-logout-btn", run(() -> button.getDrawable().toString()));
        tap(img("buttons/ok-btn"));
        waitFor("message closed", () -> popup() == null);

        tap(button);
        frames(2);
        // The true default makes a missing LOGGED_INTO_FB count as still logged in, so it fails
        // the check.
        assertFalse(run(() -> Facebook.getSession().isLoggedIn() || Settings.getPreferences().getBoolean("LOGGED_INTO_FB", true)));
        assertEquals("mainMenu/fb-login-btn", run(() -> button.getDrawable().toString()));
    }

    @Test
    public void job22HighscoreStripOfFriendsOrThePlayerAlone() throws Exception {
        start(true, 5);
        toMap(false);
        // Tapping the map's level 3 button opens the game screen, which first shows BoostPopup.
        tap(level(3));
        waitFor("level", () -> game.getScreen() instanceof GameScreen);
        shown("BoostPopup");
        // The top three friends as the game server ranks them (the player's own server score is 4100).
        assertEquals("5200 Bartholomew 4100 You 3000 Anna Berg", strip());

        // Logging out mid-level and then losing it brings up LostPopup, whose strip is built for
        // the logged-out player.
        exec(() -> Facebook.getSession().logout());
        exec(() -> ((GameScreen) game.getScreen()).onLevelLost(50, 20));
        shown("LostPopup");
        // Logged out: the player alone with the local total highscore, and the log in button.
        assertEquals("600 You", strip());
        assertTrue(img("highscores/fb-btn") != null);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void job23InboxOfLivesSentAndAskedFor() throws Exception {
        // Three lives, so accepting one gift gives four.
        start(true, 3);
        toMap(false);
        Actor heart = img("levels/msg-heart");
        assertTrue("new requests make the heart bounce", run(() -> heart.getActions().size > 0));
        tap(img("levels/receive-btn"));
        shown("IncomingBoxPopup");
        // labels joins every label text in the inbox, so rows are checked by substring.
        String rows = labels(run(SocialJobsTest::popup));
        assertTrue(rows, rows.contains("Anna Berg gave you a life.") && rows.contains("Bartholomew needs a life!"));
        tap(img("receiveLives/accept-btn"));
        waitFor("inbox closed", () -> popup() == null);
        // lives is a float, so the boxed value is unboxed to float and then cast to int.
        assertEquals(4, (int) (float) run(() -> PlayerProfile.getInstance().lives));

        // The accepted gift is gone from the inbox; the unchecked ask stays. Closing it stills the heart.
        tap(img("levels/receive-btn"));
        shown("IncomingBoxPopup");
        rows = labels(run(SocialJobsTest::popup));
        assertFalse(rows, rows.contains("Anna Berg"));
        assertTrue(rows, rows.contains("Bartholomew needs a life!"));
        tap(img("receiveLives/x-btn"));
        waitFor("inbox closed", () -> popup() == null);
        assertEquals(0, (int) run(() -> heart.getActions().size));
    }

    @Test
    public void job24SendLivesToFriendsAndAskThemForLives() throws Exception {
        start(true, 2);
        // The recorder is installed before the map opens so the send offered on the first map is
        // captured.
        List<j> sent = recordRequests();
        // Passing true leaves the SendLivesPopup up for the test to accept.
        toMap(true);
        // The first map after logging in offers to send lives: all four friends are ticked, two lives to give.
        shown("SendLivesPopup");
        tap(img("sendLives/accept-btn"));
        waitFor("sent", () -> popup() == null);
        // With two lives to give, the send goes to two recipients and lives fall from 2 to 0.
        assertEquals("send [100000000000002, 100000000000003]", request(sent.get(0)));
        assertEquals(0, (int) (float) run(() -> PlayerProfile.getInstance().lives));

        tap(img("levels/plus-btn"));
        shown("GetLivesPopup");
        tap(img("getLives/friends-btn"));
        shown("RequestLifesPopup");
        tap(img("sendLives/accept-btn"));
        shown("GetLivesPopup");
        // Asking, the second recorded request, goes to all four friends.
        assertEquals("ask [100000000000002, 100000000000003, 100000000000004, 100000000000005]", request(sent.get(1)));
    }

    @Test
    public void job25InviteFriendsFromTheMap() throws Exception {
        start(false, 5);
        toMap(false);
        // Logged out, the invite button first shows the FacebookLogin popup, and its ok button
        // logs in.
        tap(img("levels/invite-btn"));
        shown("FacebookLogin");
        tap(img("fb/ok-btn"));
        waitFor("login closed", () -> popup() == null);
        assertTrue(run(() -> Facebook.getSession().isLoggedIn()));
        // The invite goes to the platform's tracker: its event, then a flush.
        assertTrue(events.toString(), events.contains("invite_fb_friend"));
        // One flush after the first invite; the second invite, made while logged in, adds another
        // straight away.
        assertEquals(1, flushes);
        tap(img("levels/invite-btn"));
        assertEquals(2, flushes);
    }

    // -- helpers

    static Stage stage() {
        // Not wrapped in run, so call it on the render thread, as the other helpers do inside
        // their lambdas.
        return ((BaseScreen) game.getScreen()).stage;
    }

    static Actor img(String name) {
        // Compares the name with String.valueOf of each Image's drawable; tests treat a null
        // result as the image being absent.
        return run(() -> find(stage().getRoot(), a -> a instanceof Image && name.equals(String.valueOf(((Image) a).getDrawable()))));
    }

    /** The popup on screen, if any (called on the render thread). */
    static Group popup() {
        // Returns the first BasePopup on the stage as a Group; tests treat null as no popup.
        return (Group) find(stage().getRoot(), a -> a instanceof BasePopup);
    }

    /** Waits until the named popup is up and its show animation has ended. */
    static void shown(String name) {
        // popup() is searched anew for each check in one poll, and an empty action list marks the
        // end of the show animation.
        waitFor(name, () -> popup() != null && popup().getClass().getSimpleName().equals(name)
                && popup().getActions().size == 0);
    }

    static String labels(Group group) {
        return run(() -> {
            StringBuilder text = new StringBuilder();
            // The predicate never matches, so find visits every label, depth first.
            find(group, a -> a instanceof Label && text.append(((Label) a).getText()).append(' ') == null);
            // Each label text is followed by one space and the last one is trimmed, so labels
            // reading 600 and You give "600 You".
            return text.toString().trim();
        });
    }

    /** The highscore strip of the popup on screen, as its labels read. */
    static String strip() {
        // Starts from the image drawn with highscores/1 and climbs three parents to the group
        // holding the whole strip, so the strip's nesting depth must stay the same.
        return labels(run(() -> find(popup(), a -> a instanceof Image && "highscores/1".equals(String.valueOf(((Image) a).getDrawable())))
                .getParent().getParent().getParent()));
    }

    static Actor level(int number) {
        return run(() -> {
            // The map's stage is the second processor in the multiplexer; each level label's
            // parent holds a child named button, which is returned.
            Stage map = (Stage) ((InputMultiplexer) Gdx.input.getInputProcessor()).getProcessors().get(1);
            return find(map.getRoot(), a -> a instanceof Label && ((Label) a).getText().toString().equals("" + number))
                    .getParent().findActor("button");
        });
    }

    /** Puts a recorder between the session and the library for the game requests it sends. */
    static List<j> recordRequests() throws Exception {
        List<j> sent = new ArrayList<>();
        // The replacement api is built from a fresh config whose a field is set as shown.
        h config = new h();
        config.a = ".facebookSessionData";
        Object session = run(Facebook::getSession);
        // The session's private api field is swapped on the render thread for a subclass whose a
        // method records each request and then calls super, so requests still go through the
        // library.
        Field api = session.getClass().getDeclaredField("api");
        api.setAccessible(true);
        exec(() -> {
            try {
                api.set(session, new FacebookApi(config) {
                    @Override
                    public void a(j request, g callback) {
                        sent.add(request);
                        super.a(request, callback);
                    }
                });
            } catch (IllegalAccessException e) {
                // The checked IllegalAccessException is rethrown as an AssertionError so the test
                // fails on it.
                throw new AssertionError(e);
            }
        });
        // The list fills as later taps trigger requests; callers read it afterwards.
        return sent;
    }

    static String request(j request) throws Exception {
        // Reads the private data and recipients fields by reflection and joins them with one
        // space, giving strings such as "send [...]".
        Field data = j.class.getDeclaredField("data"), to = j.class.getDeclaredField("recipients");
        data.setAccessible(true);
        to.setAccessible(true);
        return data.get(request) + " " + to.get(request);
    }

    /**
     * One object acts as tracker and as every event it creates: newEvent returns itself,
     * categories and actions go to events, other params and send are ignored, flush counts into
     * flushes, and newQuery returns null. Being an inner class lets it reach the test's fields.
     */
    final class Recorder extends Event implements Tracker {
        @Override public Event setCategory(String cat) { events.add(cat); return this; }
        @Override public Event setAction(String cat) { events.add(cat); return this; }
        @Override public Event setStringParam(String v) { return this; }
        @Override public Event setLongParam(long v) { return this; }
        @Override public void send() { }
        @Override public void startSession() { }
        @Override public void setEnabled(boolean t) { }
        @Override public void flush() { flushes++; }
        @Override public void endSession() { }
        @Override public Event newEvent() { return this; }
        @Override public Query newQuery() { return null; }
    }
}
