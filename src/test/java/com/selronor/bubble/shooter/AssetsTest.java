/*
 * Checks that assets named in code actually load: sprite and loading-screen atlas regions, skin
 * drawables and styles, textures, fonts, MP3 sounds and music, and the level file. Problems are
 * collected in failures instead of thrown, so one run lists every missing asset, and the single
 * assertion expects the list to be empty. checkAll needs a GL context. It runs on the render
 * thread of an already running LWJGL3 application if that finishes within 20 seconds, and
 * otherwise inside a tiny window opened only for the check.
 */
package com.selronor.bubble.shooter;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Json;
import com.selronor.bubble.shooter.rle.RleAtlas;
import com.selronor.bubble.shooter.rle.RleFrame;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.MP3Decoder;
import javazoom.jl.decoder.OutputBuffer;
import org.junit.Test;

/**
 * Loads every atlas region, skin resource and file the code names (names built from variables
 * are expanded over their ranges), inside a real LWJGL3 window (run under xvfb-run).
 */
public class AssetsTest {
    /**
     * Each type becomes the sprite region "bubbles/<type>_bub_idle", which gives 24 names.
     */
    static final String[] TYPES = {"red", "green", "blue", "magenta", "cyan", "yellow", "red_duck", "green_duck",
        "blue_duck", "magenta_duck", "cyan_duck", "yellow_duck", "air", "sponge", "vent", "soap", "foam", "magic",
        "mold", "rainbow", "rainbow_boost", "mine", "row_clearing", "gravity"};
    /**
     * Sprite-atlas region names checked as written; checkAll adds the per-colour and per-type
     * names to them.
     */
    static final String[] SPRITES = {"effects/score", "effects/score1", "effects/score2", "effects/score3",
        "effects/score4", "effects/rating2", "effects/rating3", "effects/rating4", "effects/star", "effects/smoke",
        "effects/duck", "misc/roof", "misc/hand", "misc/aimline_particle", "misc/mine_eye_glow", "cannon_back",
        "cannon_front", "effects/electro_ring", "effects/mine_explode", "misc/tap", "bubbles/foam_disperse",
        "bubbles/rainbow_bub_fade_out", "bubbles/soap_bub_blink", "bubbles/magic_bub_effect",
        "bubbles/mold_bub_look_left", "bubbles/mold_bub_look_right", "bubbles/mold_bub_blink",
        "bubbles/mold_bub_form", "bubbles/foam_bub_form", "bubbles/foam_bub_from_soap"};
    /**
     * Skin drawable names; getDrawable throws for an unknown name, and the loop in checkAll
     * records that as a failure.
     */
    static final String[] DRAWABLES = {"mainMenu/background", "mainMenu/bubbles", "mainMenu/logo", "mainMenu/wheel",
        "mainMenu/single-cloud", "mainMenu/play_btn", "mainMenu/bubble-under-map-button", "mainMenu/fb-login-btn",
        "mainMenu/fb-logout-btn", "buttons/back_btn", "buttons/x", "buttons/ok-btn", "buttons/invite",
        "levels/level-btn-open", "levels/level-btn-current", "levels/level-btn-closed", "levels/invite-btn",
        "levels/receive-btn", "levels/msg-heart", "levels/foam", "levels/plus-btn", "levels/coin", "levels/lives",
        "info/help_bg", "info/help_items", "hidden", "highscores/refreshing", "highscores/avatar", "highscores/frame",
        "highscores/fb-btn", "fb/login-msg", "fb/ok-btn", "fb/cancel-btn", "fb/connected-msg", "fb/error-msg",
        "getLives/bg", "getLives/coin-btn", "getLives/friends-btn", "getLives/x-btn", "getMoves/bg",
        "getMoves/end-game-btn", "getMoves/buy-btn", "getCoinsPopup/bg", "getCoinsPopup/get-coins-btn",
        "getCoinsPopup/x", "boosts/boost_menu_plus_btn", "boosts/boost_menu_bg", "boosts/boost_menu_gold",
        "boosts/boost_menu_play_btn", "boosts/boost_menu_bomb", "boosts/aimline", "boosts/v", "boosts/+1",
        "boosts/x8", "store2/bg", "shop/shop_bg", "pause/pause_popup_bg", "pause/menu-btn", "pause/play-btn",
        "pause/replay-btn", "pause/pause_text", "quit/bg", "quit/play-on-btn", "quit/end-game-btn", "rate/bg",
        "rate/rate-btn", "rate/later-btn", "endLevel/win-bg", "endLevel/lose-bg", "endLevel/x-btn",
        "endLevel/next-btn", "endLevel/one-star", "endLevel/replay-btn", "endLevel/return-btn", "sendLives/bg",
        "sendLives/send-lives-bg", "instructions/instructions_bg", "instructions/swap", "tips/skip", "tips/hand",
        "tips/swap", "hud_background", "shot_countdown_box", "stars_off", "stars_on", "worlds/first-world-duck",
        "worlds/alaska-duck", "worlds/japan-duck", "worlds/eygpt-duck", "worlds/carribean-duck",
        "worlds/indian-duck"};
    /**
     * LabelStyle names, looked up with skin.optional, which yields null when absent, so check
     * records them.
     */
    static final String[] LABELS = {"level-number", "fb-name-lab", "game_end_bubbles_used", "game_end_score",
        "boost_coins", "boost_price", "boost_count_lab", "lives-pp-coin-lab", "lives-pp-num-lab", "instr_text",
        "instr_title", "map-coin-num-lab", "map-life-timer-lab", "map-life-num-lab", "hud-field", "num_of_shoots",
        "inventory_qty_lab"};
    /**
     * ImageButtonStyle names, checked the same way as the label styles.
     */
    static final String[] BUTTONS = {"music-main-menu", "sound-main-menu", "info-main-menu", "hidden", "x_btn",
        "boost-menu-bubble", "pause"};
    /**
     * Paths under data/; each texture is created and disposed at once, only to prove that it
     * loads.
     */
    static final String[] TEXTURES = {"black.png", "backgrounds/layer_background.png", "backgrounds/map_loop.png",
        "backgrounds/main_menu_background.png", "backgrounds/main_menu_foreground.png",
        "backgrounds/main_menu_rays.png", "backgrounds/worlds_menu_background.png",
        "backgrounds/levels_menu_background.png", "backgrounds/first-world-bg.png", "backgrounds/alaska-bg.png",
        "backgrounds/japan-bg.png", "backgrounds/eygpt-bg.png", "backgrounds/carribean-bg.png",
        "backgrounds/indian-bg.png", "effects/bolt_thick.png", "effects/bolt_thin.png", "effects/bolt_glow.png",
        "effects/dark_overlay.png"};
    /**
     * Base names that become data/sounds/<name>.mp3.
     */
    static final String[] AUDIO = {"bub_pop1", "bub_pop2", "bub_pop3", "bub_park", "cannon_pop", "enter_world",
        "enter_level", "btn_click", "swap", "star", "bomb_boom", "combo", "electric", "mold_laugh", "mold_stick",
        "money", "score_count", "vent_shred", "star0", "star1", "star2", "foam", "bzzt1", "bzzt2", "bzzt3", "win",
        "lose", "suspense", "ticktock"};
    /** Special bubbles of the rule table that the levels must place somewhere. */
    static final String[] SPECIALS = {"RED_DUCK", "GREEN_DUCK", "BLUE_DUCK", "MAGENTA_DUCK", "CYAN_DUCK",
        "YELLOW_DUCK", "AIR", "SPONGE", "VENT", "SOAP", "FOAM", "MAGIC", "MOLD", "RAINBOW", "RAINBOW_BOOST", "MINE",
        "ROW_CLEARING", "GRAVITY"};

    /**
     * Written by the check runnable and read by the final assertion; order follows the order of
     * the checks.
     */
    final List<String> failures = new ArrayList<String>();

    /**
     * For lookups that return null instead of throwing, such as findRegion and skin.optional.
     */
    void check(String what, Object value) {
        if (value == null) failures.add(what);
    }

    @Test
    public void everyAssetTheCodeNamesLoads() throws Exception {
        // Any Throwable from checkAll, for example a missing atlas file, becomes one failure entry
        // so the assertion reports it; the checks after the throwing one do not run.
        Runnable checks = new Runnable() {
            @Override
            public void run() {
                try {
                    checkAll();
                } catch (Throwable t) {
                    failures.add(t.toString());
                }
            }
        };
        boolean done = false;
        if (Gdx.app instanceof Lwjgl3Application) {
            // a game window of another test (GameHarness) is running: check on its render thread
            final CountDownLatch latch = new CountDownLatch(1);
            Gdx.app.postRunnable(() -> { checks.run(); latch.countDown(); });
            // await returns false on timeout, which leaves done false and falls back to a private
            // window.
            done = latch.await(20, TimeUnit.SECONDS);
        }
        if (!done) {
            // Audio is off because the MP3 checks read and decode frames directly and never play
            // them.
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setWindowedMode(48, 80);
            config.disableAudio(true);
            // The Lwjgl3Application constructor runs the loop until exit, so checks have finished
            // before the assertion below.
            new Lwjgl3Application(new ApplicationAdapter() {
                @Override
                public void create() {
                    checks.run();
                    Gdx.app.exit();
                }
            }, config);
            // Clears the static so a later test does not post work to this exited application.
            Gdx.app = null;
        }
        assertEquals("missing or broken assets", new ArrayList<String>(), failures);
    }

    /**
     * Atlases and skin are opened first and disposed before the audio and level checks, which need
     * no GL objects. A missing file here throws and ends the whole method.
     */
    void checkAll() throws Exception {
        TextureAtlas sprites = new TextureAtlas(Gdx.files.internal("data/sprites.atlas"));
        List<String> names = new ArrayList<String>(Arrays.asList(SPRITES));
        // Six plain colours each add an aim-line particle and a pop animation, which gives 12
        // names.
        for (String c : new String[] {"red", "green", "blue", "cyan", "magenta", "yellow"}) {
            names.add("misc/aimline_particle_" + c);
            names.add("bubbles/" + c + "_bub_pop");
        }
        for (String t : TYPES) names.add("bubbles/" + t + "_bub_idle");
        for (String n : names) check("sprites.atlas " + n, sprites.findRegion(n));

        TextureAtlas loading = new TextureAtlas(Gdx.files.internal("data/loading_screen.atlas"));
        for (String n : new String[] {"background", "chain", "loading_bar"}) check("loading " + n, loading.findRegion(n));

        Json json = new Json();
        // The Item cast and the field reflection below need these map values to be the classes the
        // JSON describes; a mismatch throws and is reported through the catch in checks.
        Map<?, ?> items = json.fromJson(LinkedHashMap.class, Gdx.files.internal("data/items.json"));
        Map<?, ?> instr = json.fromJson(LinkedHashMap.class, Gdx.files.internal("data/instructions.json"));
        Skin skin = new Skin(Gdx.files.internal("data/navigator_skin.json"), new TextureAtlas(Gdx.files.internal("data/skin.atlas")));
        names = new ArrayList<String>(Arrays.asList(DRAWABLES));
        // Adds levels/0_stars to levels/3_stars (four names), three highscore names, three store
        // buttons and six shop items.
        for (int i = 0; i <= 3; i++) names.add("levels/" + i + "_stars");
        for (int i = 1; i <= 3; i++) names.add("highscores/" + i);
        for (int i = 1; i <= 3; i++) names.add("store2/btn" + i);
        for (int i = 1; i <= 6; i++) names.add("shop/item" + i);
        // Two prefixes times five names gives 10 drawables; sendLives/bg is already in DRAWABLES,
        // so only receiveLives/bg is added separately.
        for (String p : new String[] {"receiveLives/", "sendLives/"}) {
            for (String n : new String[] {"x-btn", "accept-btn", "friend-bg", "cb-checked", "cb-unchecked"}) names.add(p + n);
        }
        names.add("receiveLives/bg");
        // Icon names of the MINE and aimline entries in items.json, under boosts/; a missing key
        // gives null and a NullPointerException, which ends checkAll.
        for (String i : new String[] {"MINE", "aimline"}) names.add("boosts/" + ((com.selronor.bubble.shooter.thegame.Item) items.get(i)).icon);
        for (String b : new String[] {"rainbow", "vent", "foam", "soap", "mold", "magic", "bg1", "bg2", "new-bubbles", "ducks-and-moves", "swap"}) {
            names.add("instructions/" + b);
        }
        for (Object o : instr.values()) {
            // every entry is one of the three classes GameScreen.showPopupFor takes, naming skin art
            String f = o.getClass().getSimpleName().equals("BubbleInfoPopup") ? "imageName" : "bg";
            Object v = o.getClass().getField(f).get(o);
            names.add(f.equals("bg") ? (String) v : "instructions/" + v);
        }
        for (String n : names) {
            // Each name is tried on its own, so one unknown drawable does not hide the others.
            try {
                skin.getDrawable(n);
            } catch (RuntimeException e) {
                failures.add("skin drawable " + n);
            }
        }
        check("skin region stars_on", skin.getRegion("stars_on"));
        for (String n : LABELS) check("LabelStyle " + n, skin.optional(n, Label.LabelStyle.class));
        for (String n : BUTTONS) check("ImageButtonStyle " + n, skin.optional(n, ImageButton.ImageButtonStyle.class));
        check("ScrollPaneStyle default", skin.optional("default", ScrollPane.ScrollPaneStyle.class));
        // The music toggle must show different art when checked; an absent checked image, or one
        // identical to the up image, counts as a failure.
        ImageButton music = new ImageButton(skin, "music-main-menu");
        music.setChecked(true);
        if (music.getStyle().imageChecked == null || music.getStyle().imageChecked == music.getStyle().imageUp) {
            failures.add("music toggle has no distinct checked image");
        }

        for (String t : TEXTURES) new Texture(Gdx.files.internal("data/" + t)).dispose();
        new BitmapFont(Gdx.files.internal("data/fonts/coins_font.fnt")).dispose();
        new BitmapFont(Gdx.files.internal("data/fonts/combo.fnt")).dispose();
        sprites.dispose();
        loading.dispose();
        skin.dispose();

        names = new ArrayList<String>();
        for (String s : AUDIO) names.add("data/sounds/" + s + ".mp3");
        names.add("data/music/game.mp3");
        names.add("data/music/menu.mp3");
        // Only the first frame of each file is read and decoded, enough to show the stream parses;
        // a null header means no frame was found.
        for (String n : names) {
            // decoded the way the lwjgl3 backend's Mp3 classes do
            Bitstream in = new Bitstream(Gdx.files.internal(n).read());
            Header h = in.readFrame();
            if (h == null) {
                failures.add("mp3 " + n);
                continue;
            }
            MP3Decoder decoder = new MP3Decoder();
            // Mono frames get a one-channel buffer, and every other mode gets two.
            decoder.setOutputBuffer(new OutputBuffer(h.mode() == Header.SINGLE_CHANNEL ? 1 : 2, false));
            decoder.decodeFrame(h, in);
            in.close();
        }

        // Each frame of the level file is one level.
        RleAtlas levels = RleAtlas.load("data/levels.wad");
        Set<String> used = new HashSet<String>();
        for (int i = 0; i < levels.countFrames(); i++) {
            RleFrame f = levels.getFrame(i);
            // A level with fewer than 7 weights is a failure.
            if (f.weights.length < 7) failures.add("level " + i + " has " + f.weights.length + " weights");
            // Pixel value 0 places nothing; a value p names strings[p - 1], so used gathers every
            // name placed by any level.
            for (int p : f.pixels) if (p > 0) used.add(f.strings[p - 1]);
        }
        // Requires at least six levels.
        if (levels.countFrames() < 6) failures.add("only " + levels.countFrames() + " levels");
        // Every special bubble must be placed by some level, not necessarily the same one.
        for (String s : SPECIALS) if (!used.contains(s)) failures.add("no level places " + s);
    }
}
