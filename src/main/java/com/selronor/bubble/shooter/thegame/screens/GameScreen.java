/*
 * Runs one level of the bubble shooter and moves the player between levels, retries and the map.
 * The constructor builds a GameModel and a GameLogic around it, starts the level, and wires the
 * shot bar and boost panel as HUD actors on the stage. GameLogic callbacks (won, lost, out of
 * shots, ready, swap) and popup events ("play", "restart-game", "next", "more-moves", "hide", ...)
 * drive the flow and share levelIndex, levelData, swapsUsed and swapTipPending. Each render call
 * advances the board simulation unless a blocking popup is open, then updates the effect pools. It
 * draws in layers through projections taken from a TransformTree, then draws the stage and finally
 * an overlay pass on top.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.core.AimPath;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.core.BallColor;
import com.selronor.bubble.shooter.core.Bubble;
import com.selronor.bubble.shooter.core.BubbleGrid;
import com.selronor.bubble.shooter.core.EffectPool;
import com.selronor.bubble.shooter.core.HexGrid;
import com.selronor.bubble.shooter.core.GameModel;
import com.selronor.bubble.shooter.core.Particle;
import com.selronor.bubble.shooter.core.Point;
import com.selronor.bubble.shooter.core.Shooter;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.core.CvarStore;
import com.selronor.bubble.shooter.animation.AnimationCache;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.util.ui.GameStage;
import com.selronor.bubble.shooter.util.ui.TouchState;
import com.selronor.bubble.shooter.util.ui.TransformTree;
import com.selronor.bubble.shooter.thegame.Cannon;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.GameLogic;
import com.selronor.bubble.shooter.thegame.LevelData;
import com.selronor.bubble.shooter.thegame.LevelProgress;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.SpriteDrawer;
import com.selronor.bubble.shooter.thegame.effects.BeamEffect;
import com.selronor.bubble.shooter.thegame.effects.BounceZone;
import com.selronor.bubble.shooter.thegame.effects.FloatingText;
import com.selronor.bubble.shooter.thegame.effects.PathEntity;
import com.selronor.bubble.shooter.thegame.effects.PopEffect;
import com.selronor.bubble.shooter.thegame.effects.RegionActor;
import com.selronor.bubble.shooter.thegame.effects.ShineEffect;
import com.selronor.bubble.shooter.thegame.effects.SpriteEntity;
import com.selronor.bubble.shooter.thegame.widgets.BasePanel;
import com.selronor.bubble.shooter.thegame.widgets.BobAction;
import com.selronor.bubble.shooter.thegame.widgets.BoostPanel;
import com.selronor.bubble.shooter.thegame.widgets.ImageBoundsGroup;
import com.selronor.bubble.shooter.thegame.widgets.ImageBoundsGroupAlt;
import com.selronor.bubble.shooter.thegame.widgets.ShotBar;
import com.selronor.bubble.shooter.thegame.managers.BackgroundAssets;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.GameServicesHolder;
import com.selronor.bubble.shooter.thegame.managers.InstructionsManager;
import com.selronor.bubble.shooter.thegame.managers.SchedulerHolder;
import com.selronor.bubble.shooter.thegame.popups.BasePopup;
import com.selronor.bubble.shooter.thegame.popups.BoostPopup;
import com.selronor.bubble.shooter.thegame.popups.BubbleInfoPopup;
import com.selronor.bubble.shooter.thegame.popups.BuyBomb;
import com.selronor.bubble.shooter.thegame.popups.GetMovesPopup;
import com.selronor.bubble.shooter.thegame.popups.HelpPopup;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup2;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup2Params;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup3;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup3Params;
import com.selronor.bubble.shooter.thegame.popups.LostPopup;
import com.selronor.bubble.shooter.thegame.popups.PausePopup;
import com.selronor.bubble.shooter.thegame.popups.PopupQueue;
import com.selronor.bubble.shooter.thegame.popups.RatePopup;
import com.selronor.bubble.shooter.thegame.popups.SimplePopups;
import com.selronor.bubble.shooter.thegame.popups.VictoryPopup;
import com.selronor.bubble.shooter.thegame.popups.YesNoPopup;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Registered as the shot bar's button listener and as the GameLogic's game listener, so most
 * control flow reaches this class through onButton, onPopupEvent and the GameLogic callbacks
 * rather than through render.
 */
public class GameScreen extends ScreenNavigable implements BasePanel.ButtonListener, GameLogic.GameListener {

    /**
     * The board model (grid, shooter, aim path, bubble list) that both this screen and the
     * GameLogic work on; the GameLogic receives it in its constructor and launcher.logic points
     * back to it.
     */
    private final GameModel launcher;
    private final GameLogic level;

    /**
     * Zero-based index of the level being played; the HUD label shows levelIndex + 1, and the
     * instruction lookups, the difficulty branches and the analytics all use this value.
     */
    int levelIndex;
    private LevelData levelData;

    /**
     * Seven aim-line particle regions, indexed by the *_INDEX constants; render picks one each
     * frame from the colour of the loaded bubble.
     */
    private final TextureRegion[] aimParticleRegions;

    private final SpriteBatch batch;

    /**
     * Number of "restart-game" events handled for the current level; it is reset to zero when the
     * screen is built and when "next" moves on to another level.
     */
    int restarts;

    private Texture background;

    private ShotBar shotBar;

    private BoostPanel boostPanel;

    /**
     * Tree of projection matrices: identity is a child of the root (id 0), side and top views are
     * children of identity, and the board is a child of the side view, so
     * transformBetween(boardId, rootId) composes the board scroll with the fitted 480x800 view.
     */
    private TransformTree transforms;

    private int identityId;
    private int sideViewId;
    private int topViewId;
    private int boardId;
    private int rootId;

    /**
     * Swaps made since the level started or restarted; onLevelLost reads it to decide whether the
     * next attempt should teach swapping again.
     */
    private int swapsUsed;

    /**
     * When true, the next "play" or onReady shows the swap instruction and tip; onLevelLost sets
     * it, and showSwapTip and onLevelWon clear it.
     */
    private boolean swapTipPending;

    /**
     * Sum of the clamped render steps; it is the clock used to time taps and holds in the touch
     * tracker.
     */
    private float elapsedTime;
    /**
     * Lets show() open the boost popup or start play only the first time the screen is shown, not
     * after each return from the background.
     */
    private boolean firstShow;
    private TextureRegion roofRegion;
    private TextureRegion handRegion;

    /**
     * Order matters here: the GameLogic must exist before the transform providers read it, and the
     * level is started before the ShotBar is built because the ShotBar takes level.shotsLeft and
     * the stored highscore as its starting values.
     */
    public GameScreen(int levelIndex, LevelData levelData) {
        super(new SpriteBatch());

        aimParticleRegions = new TextureRegion[7];
        launcher = new GameModel();
        level = new GameLogic(launcher);

        // The stage's batch is the SpriteBatch passed to super; render draws both the board and
        // the stage with it, and dispose releases it.
        batch = (SpriteBatch) stage.getBatch();

        restarts = 0;
        firstShow = true;
        transforms = new TransformTree();
        swapsUsed = 0;

        rootId = 0;
        // Builds the projection hierarchy; the board provider hangs under the side view so the
        // board's scroll and scale are applied inside the fitted screen area.
        identityId = transforms.addChild(rootId, new IdentityMatrixProvider(this));
        sideViewId = transforms.addChild(identityId, new SideViewMatrixProvider(this));
        topViewId = transforms.addChild(identityId, new TopViewMatrixProvider(this));
        boardId = transforms.addChild(sideViewId, new BoardMatrixProvider());

        // The same reset steps (clearing unlocks, resetting effect pools, startLevel, refresh) run
        // again on "restart-game" and, in part, on "next", so a change here usually belongs there
        // too.
        PlayerProfile.getInstance().clearUnlocked();
        EffectsManager.resetPools();

        this.levelIndex = levelIndex;
        this.levelData = levelData;
        launcher.logic = level;

        // The boolean passed to startLevel is true only for level indices below
        // GameConfig.startRows; the same test is repeated on restart and on "next".
        boolean colorPrepare = levelIndex < GameConfig.startRows;
        level.startLevel(levelData, colorPrepare);

        background = BackgroundAssets.getWorldBackground(levelIndex);
        background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        roofRegion = AtlasHolder.region("misc/roof");
        handRegion = AtlasHolder.region("misc/hand");

        shotBar = new ShotBar(levelIndex, level.shotsLeft, PlayerProfile.getInstance().getHighscore(levelIndex));
        BasePanel panel = shotBar;
        // Array.contains with identity true compares references, so this screen is added to the
        // panel's listeners at most once.
        if (!panel.listeners.contains(this, true)) {
            panel.listeners.add(this);
        }
        // The boost panel's listener is the GameLogic itself; the subclass only adds handling for
        // the buy-bomb action.
        boostPanel = new HintPopupListener(level);

        // The GameLogic reports HUD changes to the shot bar and game events to this screen; both
        // listeners are set before refresh runs.
        level.hudListener = shotBar;
        level.gameListener = this;
        level.refresh();

        touchState = new TouchState();

        // Registers the GameLogic for profile changes such as the ProgressChanged dispatched in
        // onLevelWon; dispose removes it again.
        PlayerProfile.addObserver(level);

        aimParticleRegions[RED_INDEX] = AtlasHolder.region("misc/aimline_particle_red");
        aimParticleRegions[GREEN_INDEX] = AtlasHolder.region("misc/aimline_particle_green");
        aimParticleRegions[BLUE_INDEX] = AtlasHolder.region("misc/aimline_particle_blue");
        aimParticleRegions[CYAN_INDEX] = AtlasHolder.region("misc/aimline_particle_cyan");
        aimParticleRegions[MAGENTA_INDEX] = AtlasHolder.region("misc/aimline_particle_magenta");
        aimParticleRegions[YELLOW_INDEX] = AtlasHolder.region("misc/aimline_particle_yellow");
        aimParticleRegions[DEFAULT_INDEX] = AtlasHolder.region("misc/aimline_particle");

        analytics().setCategory("opened_game_level").setLongParam(levelIndex).send();

        // Shot bar and boost panel are stage actors, so they are drawn by stage.draw after the
        // board pass and they block board touches wherever they are hit.
        stage.addActor(shotBar);
        stage.addActor(boostPanel);

        restarts = 0;
        swapTipPending = false;
    }

    /**
     * Picks the popup from the runtime type of the data: BubbleInfoPopup data replaces the current
     * popup, InstructionPopup2Params opens on top after a 0.45 fade, and any other object is cast
     * to InstructionPopup3Params, so callers may pass only these three types.
     */
    private void showPopupFor(Object data) {
        if (data instanceof BubbleInfoPopup) {
            popups.replaceTimed(new InstructionPopup((BubbleInfoPopup) data), 0.0f, 0.45f);
        } else if (data instanceof InstructionPopup2Params) {
            popups.showTimed(new InstructionPopup2((InstructionPopup2Params) data), 0.0f, 0.45f);
        } else {
            popups.showTimed(new InstructionPopup3((InstructionPopup3Params) data), 0.0f, 0.0f);
        }
    }

    /**
     * Group.findActor searches the whole actor tree under the root, so tips nested in groups are
     * found too; an unknown name does nothing, and a duration of 0 still removes the actor only
     * when the stage next acts.
     */
    private void fadeOutActor(final String name, float duration) {
        Group root = stage.getRoot();
        Actor actor = root.findActor(name);
        if (actor != null) {
            Action fadeOutActions = Actions.sequence(
                    Actions.alpha(0, duration),
                    Actions.removeActor()
            );

            actor.addAction(fadeOutActions);
        }
    }

    /**
     * Delayed task that opens the more-moves popup; it holds the screen through a WeakReference so
     * a queued task does not keep a left screen reachable, and it does nothing once the screen is
     * gone or has no popup queue.
     */
    static final class MovesListener extends EffectPool.Effect {

        final WeakReference<GameScreen> screenRef;

        MovesListener(GameScreen gameScreen) {
            this.screenRef = new WeakReference<GameScreen>(gameScreen);
        }

        @Override
        public final void onTick(int points) {
            GameScreen screen = screenRef.get();
            if (screen == null || screen.popups == null) return;

            // Shows more moves popup
            screen.popups.showTimed(new GetMovesPopup(), 0.5f, 0.45f);
        }
    }

    /**
     * Levels below GameConfig.bubbleRadius are lost as soon as shots run out; later levels get a
     * GetMovesPopup 0.15 seconds later, where "more-moves" adds shots and "hide" loses the level.
     * The return value is 0 on both paths.
     */
    @Override
    public final int onNoShotsLeft() {
        MathHelper.doNothing();
        if (levelIndex < GameConfig.bubbleRadius) {
            level.loseLevel();
        } else {
            SchedulerHolder.getScheduler().add(new MovesListener(this), 0.15f);
        }

        return 0;
    }

    /**
     * Costs one life, replaces the current popup with LostPopup (given both the callback's target
     * and the level data's target score) and hides the HUD. If the player never swapped during
     * this attempt, swapTipPending makes the next attempt show the swap instruction.
     */
    @Override
    public final void onLevelLost(int score, int targetScore) {
        PlayerProfile profile = PlayerProfile.getInstance();
        PlayerProfile.getInstance().addLives(-1.0f);
        int levelIndex = this.levelIndex;
        int target = levelData.targetScore();
        profile.getHighscore(this.levelIndex);
        popups.replace(new LostPopup(levelIndex, targetScore, target, score));
        shotBar.hide();
        String SWAP_TIP = "tap-to-swap";
        fadeOutActor(SWAP_TIP, 0.5f);
        swapTipPending = swapsUsed <= 0;
        System.gc();
    }

    /**
     * Saves the result before any popup opens: LevelProgress is created under the level index as a
     * string key or updated, and lastCompletedLevel only moves forward and only when at least one
     * star was earned. Observers are then told the progress changed.
     */
    @Override
    public final void onLevelWon(int score, int nextLevel, int stars) {
        PlayerProfile profile = PlayerProfile.getInstance();
        int levelIndex = this.levelIndex;
        int stars2 = level.getStars();
        int points = level.score;
        LevelProgress levelProgress = profile.getLevelProgress(levelIndex);

        if (levelProgress == null) {
            LevelProgress obj = new LevelProgress(stars2, points);
            profile.levelProgress.put(Integer.toString(levelIndex), obj);
        } else {
            levelProgress.update(stars2, points);
        }

        if (stars2 > 0) {
            profile.lastCompletedLevel = Math.max(profile.lastCompletedLevel, levelIndex);
        }

        PlayerProfile.dispatchToObservers(profile.new ProgressChanged());

        BasePopup popup;

        // Until the player has agreed to rate (the stored index is then at least 0), every tenth
        // level from 10 on shows RatePopup first; for example, with nothing stored, level index 20
        // gets RatePopup while 21 gets VictoryPopup directly.
        int lastRateLevel = Settings.getPreferences().getInteger("LAST_RATE_LEVEL_INDEX", -1);
        Facebook.getSession().submitScore();

        if (lastRateLevel >= 0) {
            Analytics.getTracker();
            int levelIndex2 = this.levelIndex;
            int p = levelData.targetScore();
            profile.getHighscore(this.levelIndex);
            popup = new VictoryPopup(levelIndex2, nextLevel, p, score, stars);
        } else {
            if (this.levelIndex % 10 == 0 && this.levelIndex > 0) {
                // RateListener's constructor takes nextLevel, score, profile and stars in that
                // order, and onResult passes them back to VictoryPopup in the same order as the
                // direct VictoryPopup calls here.
                RatePopup ratePopup = new RatePopup(new RateListener(nextLevel, score, profile, stars));
                // Shifts the rate popup up by 50 stage units.
                ratePopup.moveBy(0, 50);
                popup = ratePopup;
            } else {
                int levelIndex2 = this.levelIndex;
                int p = levelData.targetScore();
                profile.getHighscore(this.levelIndex);
                popup = new VictoryPopup(levelIndex2, nextLevel, p, score, stars);
            }
        }

        // Replaces whichever popup is showing, hides the HUD and removes the swap tip;
        // swapTipPending is cleared so a won level never carries the swap lesson into the next
        // one.
        popups.replace(popup);
        shotBar.hide();
        String SWAP_TIP = "tap-to-swap";
        fadeOutActor(SWAP_TIP, 0.5f);
        swapTipPending = false;
        System.gc();
    }

    /**
     * Left empty because the constructor adds the shot bar and boost panel to the stage itself.
     */
    @Override
    protected final void buildUi(Stage stageToBuild) {
    }

    /**
     * Each branch tests a different event string, so an event runs at most one branch. source can
     * be null, because showBoostOrHint sends "play" with no popup.
     */
    @Override
    public final void onPopupEvent(BasePopup source, String event) {
        // Opens a VictoryPopup with fixed numbers on top of the current popup, without recording
        // any progress.
        if (event.equals("debug_win")) {
            int levelIndex = this.levelIndex;
            int stars = 5;
            int score = 10;
            int shotBonus = 3;
            int targetScore = 300;
            VictoryPopup victoryPopup = new VictoryPopup(levelIndex, stars, score, targetScore, shotBonus);

            BasePopup basePopup = victoryPopup;

            popups.show(basePopup);

        }
        if (event.equals("exit-screen")) {

            analytics().setCategory("quit_game_level").send();
            // A life is taken on leaving unless the exit comes from the victory, lost or boost
            // popup; in the code here LostPopup is only opened by onLevelLost, which has already
            // taken that life.
            if (source instanceof VictoryPopup == false) {
                if (source instanceof LostPopup == false) {
                    if (source instanceof BoostPopup == false) {
                        PlayerProfile.getInstance().addLives(-1.0f);
                    }
                }
            }
            ScreenNavigator.setScreen(new MapScreen());
        }

        if (event.equals("help")) {
            boolean x = true;
            BasePopup popup = new HelpPopup(x);
            popups.show(popup);
            analytics().setCategory("opened_ingame_help").send();
        }

        // Starts actual play after the boost popup or, on early levels, straight away. It closes
        // every popup and picks the first state from how far down the board is filled.
        if (event.equals("play")) {
            popups.hideAll();
            GameLogic logic = level;
            BubbleGrid bubbleGrid = logic.model.grid;

            // Finds the lowest row that still holds bubbles
            int row;
            // Scans upward from the last row to the lowest row with a positive count, stopping at
            // row 0 even if it is empty; if that row is below row 12 the level opens in LAUNCHING,
            // otherwise in AIMING. For example, bubbles down to row 15 give LAUNCHING, and down to
            // row 9 give AIMING.
            for (row = bubbleGrid.grid.rows - 1; row > 0 && bubbleGrid.rowCounts[row] <= 0; row--) {
            }
            logic.state = row > 12 ? GameLogic.State.LAUNCHING : GameLogic.State.AIMING;
            // Starting straight in AIMING skips the launch scroll, which is what settles the model.
            logic.model.settled = logic.state == GameLogic.State.AIMING;

            if (level.state != GameLogic.State.LAUNCHING) {
                // Instructions are keyed by a Point built from the level index twice. When none
                // exists but swapTipPending is set, the swap instruction is shown instead; with
                // neither, the swap tip (or just the shot bar) appears at once.
                Object data = InstructionsManager.getInstruction(new Point(levelIndex, levelIndex));
                if (data != null || swapTipPending) {
                    Object data2 = InstructionsManager.getInstruction(new Point(levelIndex, levelIndex));
                    if (data2 == null) {
                        data2 = new InstructionPopup3Params("instructions/swap");
                    }

                    showPopupFor(data2);

                    // On the first level the shot bar appears with the instruction popup;
                    // otherwise showSwapTip shows it once the popup sends "hide".
                    if (levelIndex == 0) {
                        shotBar.show();
                    }

                } else {
                    showSwapTip();
                }
            }
            // During the launch scroll a "tap-to-skip" hint is shown, centred at (240, 400) in
            // stage units, fading in over 0.5 seconds after a 0.5 second delay; onReady and
            // onTapBoost fade it out.
            if (level.state == GameLogic.State.LAUNCHING) {
                MathHelper.doNothing();
                GameStage gameStage = stage;
                Image image = new Image(SkinHolder.getSkin(), "tips/skip");
                Group group = new ImageBoundsGroup(image);
                group.addActor(image);
                AnimatedActor anim = new AnimatedActor(AnimationCache.getAnimation("misc/tap", 10.0f, 2));
                ActorBuilder.of(anim).moveTo(80.0f, 10.0f).addTo(group);

                Image imageHand = new Image(SkinHolder.getSkin(), "tips/hand");
                ActorBuilder.of(imageHand).moveTo(84.0f, -40.0f).addTo(group);

                group.setColor(1.0f, 1.0f, 1.0f, 0.0f);

                float fadeInDuration = 0.5f;
                group.addAction(Actions.sequence(Actions.delay(fadeInDuration), Actions.fadeIn(fadeInDuration)));
                group.setName("tap-to-skip");
                float fx = 240;
                float tw = group.getWidth();
                float fy = 400;
                float th = group.getHeight();
                group.setPosition(fx - tw / 2f, fy - th / 2f);

                // Untouchable actors are skipped by stage.hit, so render still treats touches on
                // the hint as board touches.
                group.setTouchable(Touchable.disabled);
                gameStage.addActor(group);
            }
        }

        // Accepting the offer adds 8 shots, reloads both the current and next shooter slots with
        // special bubbles, and returns the logic to AIMING so play resumes at once.
        if (event.equals("more-moves")) {
            popups.hideTop();
            GameLogic logic = level;
            int s = 8;
            logic.setShots(logic.shotsLeft + s, true);
            logic.model.shooter.setCurrent(logic.createSpecialBubble());
            logic.model.shooter.setNext(logic.createSpecialBubble());
            logic.state = GameLogic.State.AIMING;
            analytics().setCategory("ingame_more_moves").send();
        }
        // After an instruction popup closes, the swap tip (and shot bar) is shown; closing the
        // more-moves popup without buying counts as losing the level.
        if (event.equals("hide")) {
            if (source instanceof InstructionPopup || source instanceof InstructionPopup2 || source instanceof InstructionPopup3) {
                showSwapTip();
            }
            if (source instanceof GetMovesPopup) {
                level.loseLevel();
            }
            popups.hideTop();
        }
        if ("show-store".equals(event)) {
            SimplePopups.openShop(popups);
        }
        // Repeats the level setup from the constructor on the same GameLogic, clears queued popups
        // and removes both tips at once. swapTipPending is left as onLevelLost set it, so the
        // retry can show the swap lesson.
        if (event.equals("restart-game")) {

            restarts++;
            // Restarts from anywhere but the lost popup log the shots the player still had.
            if (source instanceof LostPopup == false) {
                int shotsLeft1 = level.shotsLeft;
                analytics().setCategory("restarted_level_with_remaining_shorts").setLongParam(shotsLeft1).send();
            }

            popups.pendingPopups.clear();
            PlayerProfile.getInstance().clearUnlocked();
            EffectsManager.resetPools();

            boolean colorPrepare = levelIndex < GameConfig.startRows;
            level.startLevel(levelData, colorPrepare);
            level.refresh();

            boostPanel.refresh();
            shotBar.reset(PlayerProfile.getInstance().getHighscore(levelIndex), level.shotsLeft);

            shotBar.hideAnimated(0.0f);
            showBoostOrHint(false);

            fadeOutActor("tap-to-swap", 0.0f);
            fadeOutActor("tap-to-skip", 0.0f);

            swapsUsed = 0;
        }

        // The source must be a VictoryPopup, since it is cast without a check; the star animations
        // are cleared before the popup goes away.
        if (event.equals("next")) {

            VictoryPopup victoryPopup = (VictoryPopup) source;
            if (victoryPopup.starImages != null) {
                int i = 0;
                while (i < victoryPopup.starImages.length) {
                    Actor actor = victoryPopup.starImages[i];
                    if (actor != null) {
                        actor.getActions().clear();
                    }
                    i++;
                }
            }

            // Moves on only while another frame exists: with 100 frames, indices 0 to 98 load the
            // next level in place, and index 99 returns to the map.
            if (levelIndex + 1 < GameServicesHolder.services.countFrames()) {

                int nextLevel = levelIndex + 1;
                restarts = 0;

                LevelData nextData = new LevelData(GameServicesHolder.services.getFrame(nextLevel));
                analytics().setCategory("opened_game_level").setLongParam(nextLevel).send();

                PlayerProfile.getInstance().clearUnlocked();

                // Swaps the level in place on the same screen and GameLogic instead of building a
                // new GameScreen, so every field that depends on the level is refreshed here by
                // hand.
                this.levelIndex = nextLevel;
                this.levelData = nextData;
                boolean colorPrepare = nextLevel < GameConfig.startRows;
                level.startLevel(nextData, colorPrepare);

                background = BackgroundAssets.getWorldBackground(nextLevel);
                background.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                level.refresh();

                shotBar.levelLabel.setText(String.valueOf(nextLevel + 1));
                shotBar.setWorld(BackgroundAssets.getDuckName(nextLevel));

                boostPanel.refresh();

                showBoostOrHint(false);

                int itemCount = PlayerProfile.getInstance().getHighscore(nextLevel);
                // The shots the level really starts with, as on restart (the target times the
                // experiment multiplier).
                int shots = level.shotsLeft;
                shotBar.reset(itemCount, shots);

                EffectsManager effectsManager = EffectsManager.getInstance();
                // Clears the overlay bubble effects so the sprites from the victory do not fly
                // over the new level.
                effectsManager.bubblePool.clear();
            } else {
                ScreenNavigator.setScreen(new MapScreen());
            }
        }
    }

    private boolean paused;

    /**
     * From level index GameConfig.bubbleRadius upward a BoostPopup replaces the current popup
     * after 0.7 seconds; earlier levels skip it by sending "play" directly. finishAnimations sets
     * the popup's second timing value to 0 instead of 0.45.
     */
    private void showBoostOrHint(boolean finishAnimations) {
        if (levelIndex >= GameConfig.bubbleRadius) {
            PopupQueue popupQueue = popups;
            PlayerProfile.getInstance().getHighscore(levelIndex);
            BasePopup popup = new BoostPopup();
            float fadeInDuraton = finishAnimations ? 0.0f : 0.45f;
            popupQueue.replaceTimed(popup, 0.7f, fadeInDuraton);
        } else {
            String BUTTON_EVENT = "play";
            onPopupEvent(null, BUTTON_EVENT);
        }
    }

    /**
     * Only the "pause" id is handled; it opens the pause popup, and render stops updating the
     * board while that popup is current.
     */
    @Override
    public final void onButton(String id) {
        if (id.equals("pause")) {
            paused = true;
            PausePopup pausePopup = new PausePopup(popups);

            popups.show(pausePopup);
        }
    }

    /**
     * Shows the bobbing "tap-to-swap" hint on displayed levels 3 and 8 (indices 2 and 7) every
     * time, and on other levels only while swapTipPending is set. It then turns on the cannon sway
     * for index 0, shows the HUD and clears the pending flag.
     */
    private void showSwapTip() {
        boolean tip;

        int txtIndex = levelIndex + 1;

        if (txtIndex == 8 || txtIndex == 3) {
            tip = true;
        } else {
            tip = swapTipPending;
        }

        if (tip) {
            GameStage gameStage = stage;
            Image image = new Image(SkinHolder.getSkin(), "tips/swap");

            Group group = new ImageBoundsGroupAlt(image);

            image.addAction(new BobAction());

            AnimatedActor actor = new AnimatedActor(AnimationCache.getAnimation("misc/tap", 10.0f, 2));
            ActorBuilder.of(actor).moveTo(15.0f, -40.0f).addTo(group);

            Image hand = new Image(SkinHolder.getSkin(), "tips/hand");
            ActorBuilder.of(hand).moveTo(20.0f, -85.0f).addTo(group);

            group.setColor(1.0f, 1.0f, 1.0f, 0.0f);

            float fadeInDuration = 0.5f;

            group.addAction(Actions.sequence(Actions.delay(fadeInDuration), Actions.fadeIn(fadeInDuration)));
            group.setName("tap-to-swap");
            float fx2 = 340;
            float tw = group.getWidth();
            float fy2 = 185;
            float th = group.getHeight();
            // Centres the hint group at (340, 185) in stage units; it is untouchable so taps on it
            // still reach the board.
            group.setPosition(fx2 - tw / 2f, fy2 - th / 2f);
            group.setTouchable(Touchable.disabled);
            gameStage.addActor(group);
        }

        // Sway drives the automatic back-and-forth aiming and the hand sprite in render; only the
        // very first level turns it on.
        boolean doShowAim = levelIndex == 0;
        this.launcher.sway = doShowAim;

        shotBar.show();
        swapTipPending = false;
    }

    /**
     * Removes the skip hint and then shows either the pending swap instruction, the level's own
     * instruction or, when neither exists, the swap tip.
     */
    @Override
    public final void onReady() {
        MathHelper.doNothing();
        String SKIP_TIP = "tap-to-skip";
        fadeOutActor(SKIP_TIP, 0.5f);

        Point point = new Point(levelIndex, levelIndex);
        Object info;

        if (swapTipPending) {
            info = new InstructionPopup3Params("instructions/swap");
        } else {
            info = InstructionsManager.getInstruction(point);
        }

        if (info != null) {
            showPopupFor(info);
            return;

        }
        showSwapTip();
    }

    @Override
    public final void onTapBoost() {
        MathHelper.doNothing();
        String SKIP_TIP = "tap-to-skip";
        fadeOutActor(SKIP_TIP, 0.5f);
    }

    /**
     * Keeps a persistent swap count per Facebook id in preferences, adding one and flushing on
     * each swap. The analytics event is sent only for the first swap of an attempt and only below
     * level index 70.
     */
    @Override
    public final void onSwap() {
        String SWAP_TIP = "tap-to-swap";
        fadeOutActor(SWAP_TIP, 0.5f);

        Preferences prefs = Settings.getPreferences();
        prefs.putInteger(Settings.getFacebookId() + "GAME_SWAP_NUM",
                Settings.getPreferences().getInteger(Settings.getFacebookId() + "GAME_SWAP_NUM", 0) + 1);

        prefs.flush();

        if (swapsUsed == 0 && levelIndex < 70) {
            analytics().setCategory("swap_used").send();
        }
        swapsUsed++;
    }

    /**
     * Releases the batch that the stage also uses, detaches the GameLogic from profile
     * notifications, then lets the base class clean up.
     */
    @Override
    public void dispose() {
        batch.dispose();

        PlayerProfile.removeObserver(level);

        if (shotBar != null) {
            shotBar.dispose();
        }
        level.dispose();
        super.dispose();
    }

    @Override
    protected final void onBackPressed() {
        // With no popup open, back leaves the level through the pause popup.
        onButton("pause");
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    /**
     * Indices into aimParticleRegions; the constructor fills slots 0 to 6 and render reads them by
     * colour.
     */
    private static int RED_INDEX = 0;
    private final String tapToSkipText = "tap-to-skip";

    private final String tapToSwapText = "tap-to-swap";

    private static int GREEN_INDEX = 1;
    private static int BLUE_INDEX = 2;
    private static int CYAN_INDEX = 3;
    private static int MAGENTA_INDEX = 4;
    private static int YELLOW_INDEX = 5;
    private static int DEFAULT_INDEX = 6;

    /**
     * One frame: touch tracking, board simulation (unless a blocking popup is open), effect
     * updates, the board draw, the stage, then the overlay. The clamped step drives the
     * simulation, while the stage acts on the raw delta.
     */
    @Override
    public void render(float delta) {
        float step;
        // Caps one simulation step at 1/30 s, so after a long frame (delta 0.1 s) the game
        // advances only 0.0333 s instead of jumping.
        if (delta > 1f / 30f) {
            step = 1f / 30f;
        } else {
            step = delta;
        }

        elapsedTime += step;

        float mouseX = Gdx.input.getX();
        float mouseY = Gdx.input.getY();
        touchPosition.x = mouseX;
        touchPosition.y = mouseY;
        // The window-space pointer is unprojected into stage coordinates only for the hit test;
        // the board position is derived separately through the identity-to-board matrix.
        Vector2 stagePoint = stage.getViewport().unproject(touchPosition);
        TouchState touch = touchState;
        Matrix4 boardMatrix = transforms.transformBetween(identityId, boardId);
        boolean touched = Gdx.input.isTouched();
        // The board only takes touches that are not over a stage actor
        boolean overBoard = stage.hit(stagePoint.x, stagePoint.y, true) == null;
        float now = elapsedTime;

        // Updates the touch position (in board space) and the touch state tracker
        touch.position.set(mouseX, mouseY, 0.0f).mul(boardMatrix);
        // cancelled holds whether the pointer was already down last frame, so justTapped is
        // written only on the first frame of a touch, and only if that touch started off every
        // stage actor.
        touch.cancelled = touch.active;
        touch.active = touched;
        touch.pressed = overBoard;
        if (touched && !touch.cancelled) {
            touch.justTapped = overBoard;
        }
        // touchY records the time of the latest tap and touchX the time held since then;
        // aimRequested compares touchX with GameModel.HOLD_THRESHOLD, so a quick tap never starts
        // aiming.
        if (touch.isTapped()) {
            touch.touchY = now;
        }
        if (touched) {
            touch.touchX = now - touch.touchY;
        }

        // The board is updated only while no blocking popup is open
        BasePopup currentPopup = popups.manager.currentPopup;
        // Board updates pause while a pause, help or yes/no popup is current, except the rate
        // popup, which is a YesNoPopup but lets the board keep moving. Effects and drawing
        // continue either way.
        if (!(currentPopup instanceof PausePopup) && !(currentPopup instanceof HelpPopup)
                && (!(currentPopup instanceof YesNoPopup) || currentPopup instanceof RatePopup)) {

            GameModel ln = launcher;
            TouchState ms = touchState;
            Rectangle bounds = ln.logic.getBounds();

            // The sway bounces aimX between 50 units from each side of the board; for a 480-wide
            // grid, aimX is clamped to 430 on the right and swayVelocity changes sign.
            if (ln.sway) {
                ln.aimX += ln.swayVelocity * step;
                if (ln.aimX < 50.0f) {
                    ln.aimX = 50.0f;
                    ln.swayVelocity *= -1.0f;
                }
                if (ln.aimX > ln.grid.width() - 50.0f) {
                    ln.aimX = ln.grid.width() - 50.0f;
                    ln.swayVelocity *= -1.0f;
                }
                ln.shooter.moveTo(ln.aimX, ln.launchY());
            }
            ln.logic.update(ms, step);
            ln.aiming = ln.computeAiming();
            // Aiming starts only after the touch has been held longer than HOLD_THRESHOLD, while
            // the model allows aiming and the shooter is not orbiting.
            ln.aimRequested = ms.isHeld() && ln.canAim() && !ln.shooter.isOrbiting()
                    && ms.touchX > GameModel.HOLD_THRESHOLD;

            // The aim line fades in at 1/DISCHARGE_TIME per second while aiming is requested or
            // swaying during the aiming state, or while locked with a shot ready; otherwise it
            // fades out at 1/CHARGE_TIME. The charge is clamped to 0..1 and later used as the
            // line's alpha.
            if ((!ln.aimRequested && !ln.sway || !ln.logic.isAiming()) && (!ln.locked || !ln.shooter.canFire())) {
                ln.path.chargeRate = -1.0f / GameModel.CHARGE_TIME;
            } else {
                ln.path.chargeRate = 1.0f / GameModel.DISCHARGE_TIME;
            }

            AimPath charging = ln.path;
            charging.charge = MathHelper.clamp(charging.charge + charging.chargeRate * step, 0.0f, 1.0f);
            charging.time += step;

            // Runs only while the line is visible at all. It traces a ghost shot from the shooter
            // at 1200 units per second along the shooter's direction and records sample points for
            // the aim line.
            if (ln.path.charge > 0.0f) {
                AimPath path = ln.path;
                BubbleGrid aimGrid = ln.grid;
                float posX = ln.shooter.x;
                float posY = ln.shooter.y;
                float dirX = ln.shooter.velocity.x;
                float dirY = ln.shooter.velocity.y;
                Vector2 vel = new Vector2(dirX, dirY);
                Particle ball = new Particle(posX, posY);
                vel.nor();
                vel.scl(1200.0f);
                ball.velX = vel.x;
                ball.velY = vel.y;

                // Start a fresh run this tick.
                path.pointCount = 0;
                int bounces = 0;
                float travelled = 0.0f;
                // Keeps every n-th simulated step, where n is path.length / 20 rounded down and at
                // least 1; for a length of 100 every 5th step is stored, and for a length of 10
                // every step is.
                int sampleStep = (int) Math.floor(path.length / 20.000002f);
                int sampleEvery = sampleStep <= 0 ? 1 : sampleStep;
                int stepIndex = 0;

                // Simulates the shot until it hits a bubble, bounces too often or runs too far
                while (ball.y > aimGrid.grid.cellSize * 0.5f) {
                    float bx = ball.x;
                    float by = ball.y;
                    float hitScale = path.hitScale;
                    float radius = aimGrid.grid.cellSize * 0.5f;
                    boolean hitGrid;
                    // With a non-tiny hitScale, the ball hits when any non-popping neighbour of
                    // its current cell lies within radius * (1 + hitScale); for a 40-unit cell and
                    // hitScale 0.5 that is 30 units. Otherwise only an occupied current cell
                    // counts as a hit.
                    if (!(hitScale < 0.001f)) {
                        hitGrid = false;
                        for (int direction = 0; direction < 6; direction++) {
                            int column = HexGrid.neighborColumn(aimGrid.columnAt(bx, by), aimGrid.rowAt(by), direction);
                            aimGrid.columnAt(bx, by);
                            int row = HexGrid.neighborRow(aimGrid.rowAt(by), direction);
                            Bubble neighbor = (Bubble) aimGrid.grid.cellAt(column, row);
                            if (neighbor != null && !neighbor.popping && MathHelper.distanceSquared(bx, by, neighbor.x, neighbor.y)
                                    <= (radius * hitScale + radius) * (radius * hitScale + radius)) {
                                hitGrid = true;
                                break;
                            }
                        }
                    } else {
                        HexGrid hex = aimGrid.grid;
                        hitGrid = hex.cellAt(hex.columnAt(bx, by), hex.rowAt(by)) != null;
                    }

                    if (hitGrid || path.pointCount >= 300 || !(travelled < path.maxDistance)) {
                        break;
                    }

                    // Store only a small, evenly spaced subset of the simulation instead of every step.
                    if (stepIndex % sampleEvery == 0) {
                        path.points[path.pointCount].set(ball.x, ball.y);
                        path.pointCount++;
                    }
                    ball.update(0.016666668f);
                    travelled += 20.000002f;
                    if (ball.bounce(1.0f, -10000.0f, aimGrid.width() - 1.0f, aimGrid.height() - 1.0f,
                            aimGrid.grid.cellSize * 0.5f)) {
                        bounces++;
                        if (bounces > path.maxBounces) {
                            break;
                        }
                    }
                    stepIndex++;
                }
            }

            // The shooter's velocity is measured from its displacement since the last frame, so it
            // reflects whatever moved it during logic.update and the sway.
            Shooter ps = ln.shooter;
            ps.velocityX = (ps.x - ps.prevX) / step;
            ps.velocityY = (ps.y - ps.prevY) / step;
            ps.prevX = ps.x;
            ps.prevY = ps.y;

            // While a travel animation runs, the loaded bubble's position is offset by the
            // shooter's position after the animation's update; otherwise the bubble is pinned to
            // the shooter's centre.
            if (ps.travel != null && !ps.travel.isDone()) {
                ps.travel.update(step);
                if (ps.attachedBubble != null) {
                    ps.attachedBubble.x += ps.x;
                    ps.attachedBubble.y += ps.y;
                }
            } else if (ps.attachedBubble != null) {
                ps.attachedBubble.x = ps.centerX();
                ps.attachedBubble.y = ps.centerY();
            }

            if (ps.bounce != null) {
                ps.bounce.update(step);
                if (ps.next != null) {
                    ps.next.x += ps.x;
                    ps.next.y += ps.y;
                }
            }

            // With autoAim, the direction turns by a spin rate each frame. When orbiting, the spin
            // is damped and then re-steered toward a point 100 units straight below the shooter;
            // otherwise it steers toward the anchor. The dot with the left-hand tangent gives the
            // turn's sign and strength.
            if (ps.autoAim) {
                if (ps.isOrbiting()) {
                    ps.velocity.rotate(ps.spin * step);
                    ps.spin *= Shooter.SPIN_DAMPING;
                    ps.syncDirection();
                    float targetX = ps.x;
                    float targetY = ps.y - 100.0f;
                    float pullForce = ps.speed * 0.1f;
                    Vector2 seek = new Vector2(targetX - ps.x, targetY - ps.y);
                    Vector2 tangent = new Vector2(-ps.velocity.y, ps.velocity.x);
                    seek.nor();
                    tangent.nor();
                    ps.spin = seek.dot(tangent) * pullForce;
                    ps.velocity.rotate(ps.spin * step);
                    ps.syncDirection();
                } else {
                    float currentSpeed = ps.speed;
                    Vector2 toward = new Vector2(ps.anchor.x - ps.x, ps.anchor.y - ps.y);
                    Vector2 tangent = new Vector2(-ps.velocity.y, ps.velocity.x);
                    toward.nor();
                    tangent.nor();
                    ps.spin = currentSpeed * toward.dot(tangent);
                    ps.velocity.rotate(ps.spin * step);
                    ps.syncDirection();
                }
            } else {
                ps.moveTo(ps.anchor.x, ps.anchor.y);
                ps.syncDirection();
            }

            // Moves flying bubbles in sub-steps no longer than a fraction of a cell
            float distance = ln.grid.grid.cellSize * 0.4f;
            int nSteps = (int) (1200.0f * step / distance);
            float subStep;
            if (nSteps > 0) {
                subStep = distance / 1200.0f;
            } else {
                subStep = 0.0f;
            }
            for (int i = 0; i < nSteps; i++) {
                ln.step(subStep, bounds);
            }
            ln.step(step - subStep * nSteps, bounds);

            BubbleGrid boardGrid = ln.grid;
            // Only cells within the visible bounds, widened by one cell on each side and clamped
            // to the grid, are settled and pushed apart from their six neighbours; cells outside
            // are snapped straight to their cell positions, which keeps the cost down on tall
            // boards.
            if (boardGrid.active) {
                int minColumn = boardGrid.clampColumn(boardGrid.columnAt(bounds.x, bounds.y) - 1);
                int minRow = boardGrid.clampRow(boardGrid.rowAt(bounds.y) - 1);
                int maxColumn = boardGrid.clampColumn(boardGrid.columnAt(bounds.x + bounds.width, bounds.y + bounds.height) + 1);
                int maxRow = boardGrid.clampRow(boardGrid.rowAt(bounds.y + bounds.height) + 1);
                for (int row = 0; row < boardGrid.grid.rows; row++) {
                    for (int column = 0; column < boardGrid.grid.columns; column++) {
                        Bubble cell = (Bubble) boardGrid.grid.cellAt(column, row);
                        if (cell != null) {
                            if (column >= minColumn && row >= minRow && column <= maxColumn && row <= maxRow) {
                                boardGrid.settle(cell, column, row);
                                for (int direction = 0; direction < 6; direction++) {
                                    Bubble neighbor = (Bubble) boardGrid.grid.neighbor(column, row, direction);
                                    if (neighbor != null) {
                                        Bubble.separate(cell, neighbor, boardGrid.grid.cellSize / 2.0f, 0.5f);
                                    }
                                }
                            } else {
                                cell.setPosition(boardGrid.cellX(column, row), boardGrid.cellY((float) row));
                            }
                        }
                    }
                }
                // Pending attachments whose bubble has been removed are dropped from the list; the
                // others keep settling toward their target cell each frame.
                Iterator pendingIterator = boardGrid.pending.iterator();
                while (pendingIterator.hasNext()) {
                    BubbleGrid.PendingAttach entry = (BubbleGrid.PendingAttach) pendingIterator.next();
                    if (entry.bubble.removed) {
                        pendingIterator.remove();
                        continue;
                    }
                    boardGrid.settle(entry.bubble, entry.column, entry.row);
                }
            }

            // Keeps a bubble only while it is not removed and is either stable or no more than 200
            // units above the shooter's y; any other bubble is disposed and taken off the list.
            // The held bubble is kept but not updated here.
            ListIterator<Bubble> bubbleIterator = ln.bubbles.listIterator();
            ln.popTimer -= step;

            while (bubbleIterator.hasNext()) {
                Bubble bubbleBase = bubbleIterator.next();
                if (bubbleBase != ln.heldBubble) {
                    bubbleBase.update(step);
                }

                if (!bubbleBase.removed && (bubbleBase.stable || bubbleBase.y <= ln.shooter.y + 200.0f)) {
                    // A launched, non-popping bubble is swapped for its replacement, which takes
                    // over its position, velocity and falling flag. A falling replacement lands at
                    // once; otherwise every grid cell that pointed to the old bubble now points to
                    // the replacement.
                    if (bubbleBase.launched && !bubbleBase.popping) {
                        Bubble replacement = bubbleBase.replacement;
                        replacement.x = bubbleBase.x;
                        replacement.y = bubbleBase.y;
                        replacement.velX = bubbleBase.velX;
                        replacement.velY = bubbleBase.velY;
                        replacement.falling = bubbleBase.falling;
                        if (replacement.falling) {
                            replacement.onLand();
                        } else {
                            BubbleGrid bg = ln.grid;
                            for (int r = 0; r < bg.grid.rows; r++) {
                                for (int c = 0; c < bg.columnsInRow(r); c++) {
                                    if (bg.grid.cellAt(c, r) == bubbleBase) {
                                        bg.setBubble(c, r, replacement);
                                    }
                                }
                            }
                        }
                        bubbleIterator.set(replacement);
                    }
                    // Popping bubbles burst one at a time
                    if (bubbleBase.popping && ln.popTimer < 0.0f) {
                        bubbleBase.pop();
                        bubbleBase.popping = false;
                        ln.popTimer = CvarStore.get().getFloat("pop_interval", 0.03f);
                    }
                    continue;
                }
                bubbleBase.dispose();
                bubbleIterator.remove();
            }
        }

        // Effect pools advance even while a blocking popup stops the board; the overlay bubble
        // pool is updated with no bounds.
        Rectangle gameBounds = level.getBounds();
        EffectsManager effects = EffectsManager.getInstance();
        effects.electroPool.update(step, gameBounds);
        effects.flashPool.update(step, gameBounds);
        effects.foamPool.update(step, gameBounds);
        effects.scorePopPool.update(step, gameBounds);
        effects.bombPool.update(step, gameBounds);
        effects.starPool.update(step, gameBounds);
        effects.sparklePool.update(step, gameBounds);
        effects.bubblePool.update(step, null);
        if (effects.lightningBolt != null) {
            effects.lightningBolt.update(step);
        }

        // Once no next bubble remains to swap with, the swap hint is faded out.
        if (launcher.shooter.next == null) {
            fadeOutActor("tap-to-swap", 0.5f);
        }

        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());

        batch.setTransformMatrix(transformMatrix);
        batch.begin();

        // The background is drawn in the fitted 480x800 space and centred with integer division; a
        // 540-wide texture starts at x = -30.
        batch.setProjectionMatrix(transforms.transformBetween(sideViewId, rootId));
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        batch.draw(background, (480 - background.getWidth()) / 2, 0.0f, background.getWidth(), background.getHeight(), 0.0f, 0.0f, 1.0f, 1.0f);

        // Board space: this projection follows the cannon, so everything drawn until the next
        // projection change scrolls with the board.
        batch.setProjectionMatrix(transforms.transformBetween(boardId, rootId));
        Shooter projectile = launcher.shooter;
        AimPath path = launcher.path;
        BubbleGrid grid = launcher.grid;
        Bubble heldBubble = launcher.heldBubble;
        float cannonX = projectile.x;
        float cannonY = projectile.y;
        float angle = projectile.velocity.angle();

        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        SpriteDrawer.drawScaled(batch, roofRegion, (480 - roofRegion.getRegionWidth()) / 2 - 10, -28.0f);

        Rectangle viewport = level.getBounds();
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Bubbles are culled against the logic's bounds, widened by one cell size on every side,
        // so bubbles partly inside the view still draw.
        float margin = launcher.grid.grid.cellSize;
        int size = launcher.bubbles.size();
        for (int i = 0; i < size; i++) {
            Bubble bubble = launcher.bubbles.get(i);
            if (bubble.x > viewport.x - margin && bubble.y > viewport.y - margin
                    && bubble.x < viewport.x + viewport.width + margin
                    && bubble.y < viewport.y + viewport.height + margin) {
                bubble.draw(batch, margin);
            }
        }

        // The aim line takes the colour of the loaded bubble
        Bubble loaded = projectile.attachedBubble;
        TextureRegion particleRegion;
        if (loaded != null) {
            BallColor color = loaded.colors.firstColor();
            if (color != BallColor.NONE) {
                switch (color) {
                    case BLUE:
                        particleRegion = aimParticleRegions[BLUE_INDEX];
                        break;
                    case CYAN:
                        particleRegion = aimParticleRegions[CYAN_INDEX];
                        break;
                    case GREEN:
                        particleRegion = aimParticleRegions[GREEN_INDEX];
                        break;
                    case MAGENTA:
                        particleRegion = aimParticleRegions[MAGENTA_INDEX];
                        break;
                    case RED:
                        particleRegion = aimParticleRegions[RED_INDEX];
                        break;
                    case YELLOW:
                        particleRegion = aimParticleRegions[YELLOW_INDEX];
                        break;
                    default:
                        particleRegion = aimParticleRegions[DEFAULT_INDEX];
                        break;
                }
            } else {
                particleRegion = aimParticleRegions[DEFAULT_INDEX];
            }
        } else {
            particleRegion = aimParticleRegions[DEFAULT_INDEX];
        }

        // Aim points are drawn from firstPoint with alpha equal to the charge. Each half-size is 8
        // * (0.5 + 0.5 * sine(...)), with the phase offset by the point index modulo 3, so
        // neighbouring points pulse out of step.
        if (path.charge >= 0.0f) {
            batch.setColor(1.0f, 1.0f, 1.0f, path.charge);
            for (int i = path.firstPoint; i < path.pointCount; i++) {
                Vector2 point = path.points[i];
                float half = 8.0f * (0.5f + 0.5f * MathHelper.sine((path.time * 0.5f + i % 3 * 0.3f)));
                batch.draw(particleRegion, point.x - half, point.y - half, 2.0f * half, half * 2.0f);
            }
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        // Layer order: next bubble, cannon back frame, loaded bubble, cannon front frame, held
        // bubble, so the loaded bubble sits between the two cannon layers. Both cannon frames are
        // rotated by the shooter's angle plus 90.
        if (projectile.next != null) {
            projectile.next.draw(batch, grid.grid.cellSize);
        }
        Cannon.drawCannon(batch, level.level.backCannon.getKeyFrame(), cannonX, cannonY, 90.0f + angle);
        if (projectile.attachedBubble != null) {
            projectile.attachedBubble.draw(batch, grid.grid.cellSize);
        }
        Cannon.drawCannon(batch, level.level.frontCannon.getKeyFrame(), cannonX, cannonY, 90.0f + angle);
        if (heldBubble != null) {
            heldBubble.draw(batch, grid.grid.cellSize);
        }

        EffectsManager boardEffects = EffectsManager.getInstance();
        // Pools are walked by calling items.iter() and then next() until it returns null; here the
        // entity's angle and originY fields serve as horizontal and vertical scale factors.
        boardEffects.foamPool.items.iter();
        while (true) {
            SpriteEntity entity = (SpriteEntity) boardEffects.foamPool.next();
            if (entity == null) {
                break;
            }
            float width = entity.region.getRegionWidth() * entity.angle;
            float height = entity.region.getRegionHeight() * entity.originY;
            SpriteDrawer.drawSized(batch, entity.region, entity.x - 0.5f * width, entity.y - 0.5f * height, width, height);
        }

        boardEffects.scorePopPool.items.iter();
        while (true) {
            PopEffect pop = (PopEffect) boardEffects.scorePopPool.next();
            if (pop == null) {
                break;
            }
            float width = boardEffects.scoreRegion.getRegionWidth() * pop.currentScale();
            float height = boardEffects.scoreRegion.getRegionHeight() * pop.currentScale();
            // The alpha is clamp01(timeLeft / DURATION * 2): it stays full for the first half of
            // the effect and then falls to zero; at timeLeft = DURATION / 4 it is 0.5.
            batch.setColor(1.0f, 1.0f, 1.0f, MathHelper.clamp01(pop.timeLeft / PopEffect.DURATION * 2.0f));
            SpriteDrawer.drawSized(batch, boardEffects.scoreRegion, pop.x - 0.5f * width, pop.y - 0.5f * height, width, height);
        }

        TextureAtlas.AtlasRegion smokeRegion = AtlasHolder.region("effects/smoke");
        boardEffects.starPool.items.iter();
        while (true) {
            BounceZone smoke = (BounceZone) boardEffects.starPool.next();
            if (smoke == null) {
                break;
            }
            // Smoke is tinted grey by baseSpeed in each colour channel and drawn as a square of
            // side 2 * radius.
            batch.setColor(smoke.baseSpeed, smoke.baseSpeed, smoke.baseSpeed, 1.0f);
            SpriteDrawer.drawSized(batch, smokeRegion, smoke.x - smoke.radius, smoke.y - smoke.radius, smoke.radius * 2.0f, smoke.radius * 2.0f);
        }

        boardEffects.flashPool.items.iter();
        while (true) {
            PathEntity pathEntity = (PathEntity) boardEffects.flashPool.next();
            if (pathEntity == null) {
                break;
            }
            TextureAtlas.AtlasRegion frame = pathEntity.path.getKeyFrame();
            SpriteDrawer.drawScaled(batch, frame, pathEntity.offsetX + pathEntity.x, pathEntity.y + pathEntity.offsetY);
        }

        if (launcher.sway) {
            SpriteDrawer.drawScaled(batch, handRegion, launcher.aimX - 26.0f, launcher.launchY() - 23.0f);
        }

        // The lightning flash uses the fitted screen view so it covers the screen regardless of
        // board scroll. It is visible only while progress is under 0.4, at most 0.8 alpha, and
        // skipped when its alpha is 0.01 or less.
        batch.setProjectionMatrix(transforms.transformBetween(sideViewId, rootId));
        EffectsManager flashEffects = EffectsManager.getInstance();
        if (flashEffects.lightningBolt != null) {
            ShineEffect lightningBolt = flashEffects.lightningBolt;
            float flashAlpha;
            if (lightningBolt.progress < 0.4f) {
                flashAlpha = MathHelper.sine((lightningBolt.progress * 3.0f + MathHelper.time() * 0.1f)) * 0.8f;
            } else {
                flashAlpha = 0.0f;
            }
            batch.setColor(1.0f, 1.0f, 1.0f, flashAlpha);
            if (flashAlpha > 0.01f) {
                batch.draw(lightningBolt.texture, -1000.0f, -1000.0f, 2000.0f, 2000.0f);
            }
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }

        EffectsManager textEffects = EffectsManager.getInstance();
        textEffects.bombPool.items.iter();
        while (true) {
            FloatingText text = (FloatingText) textEffects.bombPool.next();
            if (text == null) {
                break;
            }
            BitmapFont font = text.font;
            // The three spans passed to fadeFactor add up to FloatingText.DURATION, and the time
            // argument is the elapsed time DURATION - timeLeft.
            font.setColor(1.0f, 1.0f, 1.0f, MathHelper.fadeFactor(FloatingText.FADE_TIME,
                    FloatingText.DURATION - FloatingText.FADE_TIME - FloatingText.FADE_TIME, FloatingText.FADE_TIME,
                    FloatingText.DURATION - text.timeLeft));
            text.font.draw(batch, text.text, text.x, text.y);
        }

        batch.setProjectionMatrix(transforms.transformBetween(boardId, rootId));
        EffectsManager beamEffects = EffectsManager.getInstance();
        int blendSrcFunc = batch.getBlendSrcFunc();
        int blendDstFunc = batch.getBlendDstFunc();
        // Additive blending for the beams
        batch.setBlendFunction(1, 1);
        beamEffects.electroPool.items.iter();
        while (true) {
            BeamEffect beam = (BeamEffect) beamEffects.electroPool.next();
            if (beam == null) {
                break;
            }
            // phase is the beam's remaining time; the thick and thin beams use it with different
            // scales and the same start and end points. The 43x43 head frame is centred on the
            // head by the 21.5 offsets.
            float phase = -beam.age + beam.duration;
            BeamEffect.drawBeam(batch, beam.startX, beam.startY, beam.endX, beam.endY, 1.0f,
                    MathHelper.sine((MathHelper.time() * 0.6f + phase)) * 0.5f + 1.0f, phase,
                    EffectsManager.getInstance().boltThickTexture, new Color(0.5f, 0.5f, 1.0f, 1.0f));
            BeamEffect.drawBeam(batch, beam.startX, beam.startY, beam.endX, beam.endY, 2.0f,
                    0.7f * (0.3f + MathHelper.sine((30.0f * phase))), phase * 3.0f,
                    EffectsManager.getInstance().boltThinTexture, new Color(0.7f, 0.7f, 1.0f, 1.0f));
            TextureAtlas.AtlasRegion frame = beam.path.getKeyFrame();
            batch.draw(frame, beam.headX + frame.offsetX - 21.5f, beam.headY + frame.offsetY - 21.5f, 43.0f, 43.0f);
        }

        // Restore the default blend mode for the rest of the sprite draws.
        batch.setBlendFunction(blendSrcFunc, blendDstFunc);

        EffectsManager actorEffects = EffectsManager.getInstance();
        actorEffects.sparklePool.items.iter();
        while (true) {
            RegionActor value = (RegionActor) actorEffects.sparklePool.next();
            if (value == null) {
                break;
            }
            // Sparkle actors are drawn by hand instead of by the stage; GameConfig.gfxScale scales
            // their origin and size, and invisible ones are skipped.
            if (value.isVisible()) {
                float scale = GameConfig.gfxScale;
                batch.setColor(value.getColor());
                batch.draw(value.region, value.getX(), value.getY(), value.getOriginX() * scale, value.getOriginY() * scale,
                        value.getWidth() * scale, scale * value.getHeight(), value.getScaleX(), value.getScaleY(),
                        value.getRotation());
            }
        }

        // The board batch pass ends with the side-view projection set.
        batch.setProjectionMatrix(transforms.transformBetween(sideViewId, rootId));
        batch.end();

        // The stage acts on the raw, unclamped delta, and its popups and HUD draw over the board.
        stage.act(delta);
        stage.getViewport().apply();
        stage.draw();

        // A second batch pass after the stage, in the flipped top view, so these bubble sprites
        // appear above popups and HUD.
        Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        batch.setTransformMatrix(transformMatrix);
        batch.begin();
        batch.setProjectionMatrix(transforms.transformBetween(topViewId, rootId));

        // Sprites drawn over the stage
        EffectsManager overlayEffects = EffectsManager.getInstance();
        overlayEffects.bubblePool.items.iter();
        while (true) {
            SpriteEntity entity = (SpriteEntity) overlayEffects.bubblePool.next();
            if (entity == null) {
                break;
            }
            // An overlay sprite is marked done once its age passes 1.5. Its alpha, clamp01((1 -
            // age) * 3), stays full until age 2/3 and reaches zero at age 1; at age 0.8 it is 0.6.
            // Its rotation grows by 1100 degrees per unit of age.
            if (entity.age > 1.5f) {
                entity.done = true;
            }
            float width = entity.region.getRegionWidth() * entity.angle;
            float height = entity.region.getRegionHeight() * entity.originY;
            batch.setColor(1.0f, 1.0f, 1.0f, MathHelper.clamp01((1.0f - entity.age) * 3.0f));
            batch.draw(entity.region, entity.x - 0.5f * width, entity.y - 0.5f * height, width / 2.0f, height / 2.0f,
                    width, height, 1.0f, 1.0f, entity.spin * 180.0f + entity.age * 1100.0f);
        }
        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        stage.resize(width, height);
    }

    /**
     * Reused each frame for the unprojection in render, so no Vector2 is allocated for it.
     */
    private final Vector2 touchPosition = new Vector2();

    /**
     * Identity transform set on the batch at the start of both batch passes; the projections carry
     * all of the positioning.
     */
    private final Matrix4 transformMatrix = new Matrix4();

    @Override
    public void resume() {
    }

    private TouchState touchState;

    /**
     * Input goes to the stage; the board does not get input events and instead polls Gdx.input in
     * render. Only the first show opens the boost popup (or starts play), with no fade.
     */
    @Override
    public void show() {
        Analytics.getTracker().setEnabled(true);
        Gdx.input.setInputProcessor(stage);
        if (firstShow) {
            showBoostOrHint(true);
        }
        firstShow = false;
    }

    /**
     * Projection spanning the whole window in pixels.
     */
    final class IdentityMatrixProvider implements TransformTree.MatrixSource {
        final GameScreen screen;
        Matrix4 matrix;

        IdentityMatrixProvider(GameScreen screen) {
            this.screen = screen;
            matrix = new Matrix4();
        }

        @Override
        public final Matrix4 getMatrix() {
            // Recomputed on each call from the current window size, so a resize takes effect on
            // the next frame without extra handling.
            int w = Gdx.graphics.getWidth();
            int h = Gdx.graphics.getHeight();
            MathHelper.setOrthoMatrix(matrix, -1, 1, 1, -1, 0, w, h);
            return matrix;
        }
    }

    /**
     * 480x800 view fitted into the window and centred horizontally.
     */
    final class SideViewMatrixProvider implements TransformTree.MatrixSource {
        final GameScreen screen;
        Matrix4 matrix;

        SideViewMatrixProvider(GameScreen screen) {
            this.screen = screen;
            matrix = new Matrix4();
        }

        @Override
        public final Matrix4 getMatrix() {
            float w = Gdx.graphics.getWidth();
            float h = Gdx.graphics.getHeight();
            int mw = 480;
            int mh = 800;
            Rectangle aspectRect = MathHelper.fitAspect(new Rectangle(0, 0, mw, mh), new Rectangle(0, 0, w, h));
            // Centres the fitted rectangle horizontally and pins it to y = 0; if the fitted width
            // is 960 in a 1200-pixel window, x = 120.
            aspectRect.x = (w - aspectRect.width) / 2;
            aspectRect.y = 0;
            float hh = mh;
            MathHelper.setOrthoMatrix(matrix, aspectRect.x, aspectRect.y, (aspectRect.x + aspectRect.width), (aspectRect.y + aspectRect.height), 0, mw, hh);
            return matrix;
        }
    }

    /**
     * Same fitted 480x800 view with the vertical axis flipped.
     */
    final class TopViewMatrixProvider implements TransformTree.MatrixSource {
        final GameScreen screen;
        Matrix4 matrix;

        TopViewMatrixProvider(GameScreen screen) {
            this.screen = screen;
            matrix = new Matrix4();
        }

        @Override
        public final Matrix4 getMatrix() {
            float w = Gdx.graphics.getWidth();
            float h = Gdx.graphics.getHeight();
            int mw = 480;
            int mh = 800;
            Rectangle aspectRect = MathHelper.fitAspect(new Rectangle(0, 0, mw, mh), new Rectangle(0, 0, w, h));
            aspectRect.x = (w - aspectRect.width) / 2;
            aspectRect.y = 0;
            // Same fitted rectangle as the side view, but the last arguments run from 800 to 0
            // instead of 0 to 800, which flips the vertical axis.
            MathHelper.setOrthoMatrix(matrix, aspectRect.x, aspectRect.y, (aspectRect.x + aspectRect.width), (aspectRect.y + aspectRect.height), mh, mw, 0);
            return matrix;
        }
    }

    /**
     * Scrolls the board view so that it follows the cannon.
     */
    final class BoardMatrixProvider implements TransformTree.MatrixSource {

        final Matrix4 matrix = new Matrix4();

        @Override
        public final Matrix4 getMatrix() {
            // The visible slice of the board runs from shooter.y - 590 to shooter.y + 10 and is
            // drawn into the side-view area from 10 to boardWidth + 10 across and 100 to 700
            // vertically. For a shooter at y = 1000, board rows 410 to 1010 are shown.
            float pos = level.model.shooter.y - 590.0f;

            MathHelper.setOrthoMatrix(matrix, 10.0f, 100.0f, level.getBoardWidth() + 10.0f, 700.0f, pos, level.getBoardWidth(), 600.0f + pos);
            return matrix;
        }
    }

    /**
     * Answer handler for the rate popup; whatever the player chooses, it then opens the
     * VictoryPopup that onLevelWon held back.
     */
    final class RateListener implements YesNoPopup.ChoiceListener {

        final int stars;
        final int shots;
        final PlayerProfile player;
        final int bonus;

        RateListener(int stars, int shots, PlayerProfile player, int bonus) {
            this.stars = stars;
            this.shots = shots;
            this.player = player;
            this.bonus = bonus;
        }

        @Override
        public final void onResult(boolean yesOrNo) {
            // A yes stores this level index, which makes later wins skip the rate popup, flushes
            // it to preferences and ends the analytics session.
            if (yesOrNo) {
                int levelIndex = GameScreen.this.levelIndex;
                Settings.getPreferences().putInteger("LAST_RATE_LEVEL_INDEX", levelIndex);
                Settings.flushPrefs();
                Analytics.getTracker().endSession();
            }
            int levelIndex2 = GameScreen.this.levelIndex;
            int size3 = this.stars;
            int p = GameScreen.this.levelData.targetScore();
            int score = this.shots;
            player.getHighscore(GameScreen.this.levelIndex);
            int nextLevel = this.bonus;

            BasePopup basePopup = new VictoryPopup(levelIndex2, size3, p, score, nextLevel);
            GameScreen.this.popups.replace(basePopup);
        }
    }

    /**
     * Boost panel whose listener is the GameLogic; this override opens the bomb shop only for the
     * "OPEN_BUY" / "MINE" pair, and any other action does nothing here.
     */
    final class HintPopupListener extends BoostPanel {
        HintPopupListener(BoostPanel.BoostListener listener) {
            super(listener);
        }

        @Override
        public final void onBoostAction(String type, String ope) {
            if (type.equals("OPEN_BUY") && ope.equals("MINE")) {
                BasePopup buy = new BuyBomb();
                GameScreen.this.popups.show(buy);
            }
        }
    }
}
