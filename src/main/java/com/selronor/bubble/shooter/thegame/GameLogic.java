/*
 * Runs one level of a bubble shooter on top of a shared GameModel. startLevel fills the grid from
 * the level's pixel data, sets the shot budget and the star thresholds, and installs a Launcher
 * and Physics into the model. Each frame, update reads touch input according to the current State,
 * swaps or fires bubbles, scrolls the shooter toward the lowest occupied row, detects a win or a
 * block, and pays out the points gathered by the last shot. The model reports hits through
 * onBubbleCollide, which dispatches on bubble type. The end of the level is reported later,
 * through callbacks queued on an EffectPool that then call the GameListener.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.analytics.Event;
import com.selronor.bubble.shooter.analytics.Tracker;
import com.selronor.bubble.shooter.core.AtlasHolder;
import com.selronor.bubble.shooter.core.BallColor;
import com.selronor.bubble.shooter.core.Bubble;
import com.selronor.bubble.shooter.core.BubbleBoard;
import com.selronor.bubble.shooter.core.BubbleGrid;
import com.selronor.bubble.shooter.core.ColorMask;
import com.selronor.bubble.shooter.core.EffectPool;
import com.selronor.bubble.shooter.core.FloodListener;
import com.selronor.bubble.shooter.core.GameModel;
import com.selronor.bubble.shooter.core.HexGrid;
import com.selronor.bubble.shooter.core.ModelListener;
import com.selronor.bubble.shooter.core.Physics;
import com.selronor.bubble.shooter.core.Shooter;
import com.selronor.bubble.shooter.core.Tween;
import com.selronor.bubble.shooter.core.Tweenable;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.TouchState;
import com.selronor.bubble.shooter.thegame.widgets.BoostPanel;
import com.selronor.bubble.shooter.thegame.effects.RegionActor;
import com.selronor.bubble.shooter.thegame.managers.EffectsManager;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.motion.FoamBubble;
import com.selronor.bubble.shooter.thegame.motion.MoldBubble;
import com.selronor.bubble.shooter.thegame.motion.BaseBubble;
import com.selronor.bubble.shooter.thegame.motion.BaseBubble.BubbleType;
import com.selronor.bubble.shooter.thegame.motion.BubbleFactory;
import com.selronor.bubble.shooter.thegame.motion.ColoredBubble;
import com.selronor.bubble.shooter.thegame.screens.ActorEffects;

import java.util.Locale;

/**
 * Receives callbacks from the model, the boost panel and the player profile, and owns the
 * per-level counters that those callbacks and update share.
 */
public final class GameLogic implements Disposable, ModelListener, BoostPanel.BoostListener,
        PlayerProfile.PlayerListener {

    /**
     * Told about changes to shots, score and stars, so the HUD can redraw.
     */
    public HudListener hudListener;
    /**
     * Told the outcome of the level, and told about readiness, tap boosts, swaps and running out
     * of shots.
     */
    public GameListener gameListener;

    /**
     * Set by the "moves" unlock. While it is set, running out of shots does not block the game.
     * Once winTime passes 1 s, the settle branch grants 8 shots a single time and clears the flag;
     * startLevel also clears it.
     */
    private boolean movesMode = false;
    public GameModel model;
    /**
     * Queues delayed callbacks. It advances by dt in every update that is not READY, and
     * startLevel clears it, so no callback from an earlier level fires in the next one.
     */
    private EffectPool timer;

    public int score;

    /**
     * Ordinary colours found on the board when the level starts; WinCallback cycles through them
     * to colour its celebration bubbles.
     */
    private Array activeSpecials;

    /**
     * The shotsLeft value seen at the previous trackStreak call, or -1 before the first call of a
     * level.
     */
    private int lastShots = -1;

    /**
     * Holds one of the State constants; it decides which branch of update runs.
     */
    public int state;
    /**
     * Seconds of non-READY updates since the level started. During LAUNCHING, scrolling waits
     * until it exceeds idleThreshold, unless the goal is below 700.
     */
    private float idleTime;
    /**
     * Adds up dt only while AIMING; it is used for the movesMode bonus.
     */
    private float winTime;

    /**
     * Multiplies scrollRate during LAUNCHING. A tap raises it to 4.5, and startLevel sets it back
     * to 1.
     */
    private float speedFactor;

    private int streak, comboCount;
    /**
     * Count gathered for the current shot. onShotDone clears it, and update's payout converts it
     * into score.
     */
    private int pendingScore;

    private Sway wobble;
    /**
     * The four thresholds built from level weights 3 to 6, which getStars interpolates between.
     */
    private IntValues ratings;

    /**
     * Integer state codes; getValues returns a copy, so callers cannot change VALUES.
     */
    public static final class State {

        public static final int READY = 1;
        public static final int LAUNCHING = 2;
        public static final int AIMING = 3;
        public static final int BLOCKED = 4;
        public static final int ADJUSTING = 5;
        public static final int LOST = 6;

        private static final int[] VALUES = {READY, LAUNCHING, AIMING, BLOCKED, ADJUSTING, LOST};

        public static int[] getValues() {
            return VALUES.clone();
        }

        protected State() {
        }
    }

    /**
     * The model must not be null. The shooter, physics and grid contents are only set up later, by
     * startLevel.
     */
    public GameLogic(GameModel model) {
        this.model = model;

        speedFactor = 1;
        model.settled = false;
        idleTime = 0;
        winTime = 0;

        timer = new EffectPool();
    }

    /**
     * Creates an analytics event tagged with the canonical name of the runtime class; callers add
     * a category and send it.
     */
    protected Event createAnalyticsEvent() {
        Event event = Analytics.getTracker().newEvent();
        event.setStringParam(this.getClass().getCanonicalName());
        return event;
    }

    /**
     * A boost is allowed only while aiming, and only when its type differs from the bubble already
     * attached. getType is compared with the enum ordinal, so the two must use the same numbering.
     * An unknown type name makes BubbleType.valueOf throw IllegalArgumentException.
     */
    @Override
    public boolean canUse(String type) {
        return ((state == State.AIMING) &&
                (BubbleType.valueOf(type).ordinal() != model.shooter.attachedBubble.getType()));
    }

    /**
     * Each call raises the combo multiplier used in the payout; the multiplier stops growing at
     * comboCount 2, where min(2 * 0.5, 1) is 1.
     */
    @Override
    public void incrementCombo() {
        comboCount++;
    }

    /**
     * The streak grows only when shotsLeft has dropped by exactly one since the last call. For
     * example, lastShots 10 and shotsLeft 9 gives streak + 1, while shotsLeft 7 resets it to 1.
     * The argument is always added to pendingScore.
     */
    @Override
    public void trackStreak(int shots) {
        if (shotsLeft == lastShots - 1) {
            streak++;
            if (streak > maxStreakBonus && hudListener != null) {
            }
        } else {
            streak = 1;
        }
        lastShots = shotsLeft;
        pendingScore += shots;
    }

    @Override
    public void onNewHighest(boolean relative) {
    }

    /**
     * Applies an unlock by its string id: "moves" enables the bonus shots, "aimline" lengthens the
     * aim preview to 15 segments with length 10000, and "MINE" gives the player one MINE item. Any
     * other id is ignored.
     */
    @Override
    public void onUnlocked(String id) {
        if (id.equals("moves")) {
            movesMode = true;
        } else if (id.equals("aimline")) {
            System.out.println("ZOMGLOL!");
            model.physics.aimSegments = 15;
            model.physics.aimLength = 10000;
        } else if (id.equals("MINE")) {
            PlayerProfile.getInstance().addItem("MINE", 1);
        }
    }

    @Override
    public void onItemAdded() {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onCoinsChanged(int coins) {

    }

    @Override
    public void onLivesChanged(int lives) {

    }

    @Override
    public void onReset() {

    }

    /**
     * Replaces the bubble currently in the shooter with a new bubble of the named boost type.
     */
    @Override
    public void onUsed(String type) {
        model.shooter.setCurrent(BubbleFactory.create(BubbleType.valueOf(type), 0, 0));
    }

    @Override
    public boolean isAiming() {
        return (state == State.AIMING);
    }

    /**
     * Picks a random colour still present on the grid, or returns null when no ordinary colour
     * remains.
     */
    public BaseBubble createSpecialBubble() {
        BubbleType type = pickSpecial();
        if (type != null) {
            return BubbleFactory.create(type, 0, 0);
        }
        return null;
    }

    /**
     * Starting a level clears the queued callbacks, so no win or loss callback from the previous
     * level can fire.
     */
    public void startLevel(LevelData level, boolean freeAim) {
        MusicManager.play("game", true);
        movesMode = false;
        timer.clear();

        // The model is sized from the source height, and from the width plus targetScore plus 20,
        // with a third argument of 465 / height (46.5 for a height of 10).
        model.prepare(level.source.height, level.source.width + level.targetScore() + 20,
                465f / level.source.height);
        model.settled = false;
        model.freeAim = freeAim;

        // shotLimit keeps the unscaled target for getStars and LostCallback, while shotsLeft is
        // scaled and truncated. For example, a target of 30 with multiplier 1.2 gives 36 shots.
        shotLimit = level.targetScore();
        shotsFired = 0;
        shotsLeft = (int) (level.targetScore() * ExperimentGroups.getExpMultiplier());
        totalShots = shotsLeft;
        ratings = new IntValues((int) level.source.weights[3],
                (int) level.source.weights[4],
                (int) level.source.weights[5],
                (int) level.source.weights[6]);

        // Each pixel value v is a 1-based index into the level's strings, and 0 means an empty
        // cell. Pixel i * height + j becomes the bubble at column j and row i; for example, with
        // height 10, i = 2 and j = 3 read pixel 23.
        for (int i = 0; i < level.source.width; i++) {
            for (int j = 0; j < level.source.height; j++) {
                int v = level.source.pixels[i * level.source.height + j];
                String key = (v > 0) ? level.source.strings[v - 1] : null;
                BubbleType type = LevelData.parseType(key);
                if (type != null) {
                    Bubble bubble = BubbleFactory.create(type, 0, 0);
                    bubble.setPosition(model.grid.cellX(j, i), model.grid.cellY((float) i));
                    // Each bubble is added to the model's bubble list and to its grid cell, so
                    // both views agree.
                    model.bubbles.addFirst(bubble);
                    model.grid.setBubble(j, i, bubble);
                }
            }
        }

        this.level = new Cannon();
        score = 0;
        streak = 0;
        lastShots = -1;
        speedFactor = 1f;

        wobble = new Sway();
        Tween left = new Tween(0, 0, 0, 0);
        Tween right = new Tween(55, -10, 55, -10);
        // The shooter starts centred horizontally at launchY. Its spread of 160 leaves 10 degrees
        // blocked at each side of the aim range, and its reach of 64 sets the dead zone around it.
        Launcher shooter = new Launcher(model.grid.width() * 0.5f, launchY, left, right);

        shooter.autoAim = true;
        shooter.spread = 160;

        shooter.setCurrent(createSpecialBubble());
        shooter.setNext(createSpecialBubble());

        shooter.reach = 64;

        // The level may name the first two bubbles; when it does not, each falls back to a random
        // colour on the board.
        BubbleType next = level.secondaryType();
        if (next == null) {
            next = pickSpecial();
        }
        BubbleType curr = level.primaryType();
        if (curr == null) {
            curr = pickSpecial();
        }
        shooter.setCurrent(createSpecial(curr));
        shooter.setNext(createSpecial(next));

        Physics physics = new Physics();
        physics.bounces = 5;

        model.shooter = shooter;
        this.model.physics = physics;
        // While slow motion is on, physics runs at 1 / slowScale speed; the first held touch while
        // aiming turns slow motion off.
        if (model.slowMotion) {
            model.physics.timeScale = 1f / GameModel.slowScale;
        }

        state = State.READY;
        idleTime = 0;
        winTime = 0;

        // Only ordinals below SPECIAL1 are collected, so SPECIAL1, whose count decides the win, is
        // never chosen.
        activeSpecials = new Array<BallColor>();
        for (int i = 0; i < BallColor.SPECIAL1.ordinal(); i++) {
            if (this.model.grid.countOf(BallColor.fromIndex(i)) > 0) {
                activeSpecials.add(BallColor.fromIndex(i));
            }
        }

        // Asks the JVM to collect the garbage left by loading; the JVM may ignore the request.
        System.gc();
    }

    public float getBoardWidth() {
        return model.grid.width();
    }

    @Override
    public Rectangle getBounds() {
        // The rectangle is 800 units tall, spans the grid's width, and ends at the shooter's y.
        return new Rectangle(0, model.shooter.y - 800, model.grid.width(), 800);
    }

    /**
     * The HUD is sent the score before these points are added. The points wait in pendingScore
     * until update's payout turns them into score.
     */
    @Override
    public void addScore(int points) {
        if (hudListener != null) {
            hudListener.onScoreChanged(score);
        }
        pendingScore += points;
    }

    /**
     * Sends the current shots, stars and score to the HUD again.
     */
    public void refresh() {
        setShots(shotsLeft, false);
        setScore(score);
    }

    /**
     * Stars are sent again here because getStars depends on shotsLeft.
     */
    public void setShots(int shots, boolean fromWin) {
        shotsLeft = shots;
        if (hudListener != null) {
            hudListener.onShotsChanged(shotsLeft, fromWin);
            hudListener.onStarsChanged(getStars());
        }
    }

    /**
     * lostLevelCount is static, so it counts losses across all instances. LOST stops the scroll
     * and win checks in update, and LostCallback reports the loss after loseDelay seconds.
     */
    public void loseLevel() {
        createAnalyticsEvent()
                .setCategory("lost_level")
                .send();
        lostLevelCount++;
        state = State.LOST;
        MusicManager.playLose();
        if (hudListener != null) {
            hudListener.onStarsChanged(0);
        }
        timer.add(new LostCallback(), loseDelay);
    }

    @Override
    public void update(TouchState touchState, float dt) {
        // In READY nothing runs, including the timer and the idle counters.
        if (state == State.READY) {
            return;
        }

        switch (state) {
            case State.LAUNCHING:
                // Only the first tap while launching raises the speed, because the check is for a
                // value below 4.5.
                if (touchState.isTapped() && speedFactor < 4.5f) {
                    speedFactor = 4.5f;
                    gameListener.onTapBoost();
                }
                break;
            case State.AIMING:
                Shooter shooter = model.shooter;
                float x = touchState.position.x;
                float y = touchState.position.y;

                model.outOfReach = !isNearCannon(x, y);

                // Without a held touch and with freeAim off, the aim is moved to a point 70 units
                // below the shooter's own position.
                if (!touchState.isHeld() && !model.freeAim) {
                    shooter.moveTo(shooter.x, shooter.y - 70);
                }

                if (touchState.isHeld() && state == State.AIMING) {
                    model.slowMotion = false;
                }

                // While a touch is held outside the cannon circle, the aim follows the finger.
                if (touchState.isHeld() && !isNearCannon(x, y)) {
                    shooter.moveTo(x, y);
                }

                // A release handles two cases: a release on the cannon swaps the current and next
                // bubbles, and any other release may fire.
                if ((touchState.justTapped && touchState.cancelled)
                        && !touchState.active) {

                    float dx = shooter.x - x;
                    float dy = shooter.y - y;
                    float cellSize = model.grid.grid.cellSize;
                    if (shooter.next != null && isNearCannon(x, y)) {
                        Bubble temp = shooter.attachedBubble;
                        shooter.setCurrent(shooter.next);
                        shooter.setNext(temp);
                        SoundManager.playSound("swap");

                        if (gameListener != null) {
                            gameListener.onSwap();
                        }
                    } else {
                        Vector2 pos =
                                new Vector2(x - shooter.x, y - shooter.y);
                        // With a spread of 160, each wall is (180 - 160) / 2 = 10 degrees.
                        // Vector2.angle gives degrees from 0 to 360, so a shot is allowed only
                        // between 190 and 350 degrees, and only outside the 64-unit reach
                        // (pos.dot(pos) must be at least 4096). A finger straight below the
                        // shooter gives 270 and is accepted.
                        float leftWall = (180 - shooter.spread) / 2;
                        float rightWall = (180 - shooter.spread) / 2;

                        float yaw = pos.angle();
                        boolean skip = ((pos.dot(pos) < shooter.reach * shooter.reach
                                || (yaw < 180 + leftWall)
                                || (yaw > 360 - rightWall)));

                        // The touch must also be more than one cell away from the shooter,
                        // measured by the same offset squared.
                        if (!skip && dx * dx + dy * dy > cellSize * cellSize) {
                            shooter.aimAt(x, y);

                            if (model.canFire()) {
                                shotsFired++;
                                model.fire();
                            }
                        }
                    }
                }
                break;
        }

        timer.update(dt);

        // The settle logic runs only when the state is AIMING and model.advance() returns false.
        if (state != State.AIMING || model.advance()) {
            // Keep playing
        } else {
            // The level is won when no SPECIAL1 bubble remains on the grid. With shots left,
            // WinCallback spends them one tick at a time; with none left, ShotCallback reports
            // after endDelay.
            if (model.grid.countOf(BallColor.SPECIAL1) == 0) {
                int shots = shotsFired;
                int rem = shotsLeft;
                state = State.ADJUSTING;
                model.shooter.setCurrent(null);
                model.shooter.setNext(null);
                MusicManager.playWin();
                if (shotsLeft > 0) {
                    timer.add(new WinCallback(this, rem, shots), 1f, 0.1f, shotsLeft);
                } else {
                    timer.add(new ShotCallback(shots), endDelay);
                }
            } else if (shotsLeft <= 0 && !movesMode) {
                // No shots left
                state = State.BLOCKED;
                if (gameListener != null) {
                    gameListener.onNoShotsLeft();
                }
            }

            if (movesMode && winTime > 1f) {
                setShots(shotsLeft + 8, true);
                movesMode = false;
            }
        }

        if (!(state == State.LOST || state == State.ADJUSTING)) {
            Shooter shooter = model.shooter;
            BubbleBoard board = model.boardLogic;

            float height = 0;
            // Rows are scanned from the highest index down, so height becomes the cell y of the
            // last row that holds any bubble.
            for (int row = board.board.grid.rows - 1; row >= 0; row--) {
                if (board.board.rowCounts[row] > 0) {
                    height = board.board.cellY((float) row);
                    break;
                }
            }
            // Example: a last row at y 200 gives a goal of max(500, 600) = 600, and one at y 450
            // gives 750.
            float goal = Math.max(height + 300, 600);

            if (state == State.LAUNCHING) {
                // During launch, the shooter moves at 200 units/s, or at 900 after a tap boost.
                // When it reaches the goal the game becomes playable: the state turns to AIMING
                // and onReady fires.
                if (idleTime > idleThreshold || goal < 700) {
                    if (shooter.y < goal) {
                        shooter.setY(shooter.y + scrollRate * speedFactor * dt);
                    } else {
                        state = State.AIMING;
                        model.settled = true;
                        if (gameListener != null) {
                            gameListener.onReady();
                        }
                    }
                }
            } else {
                // Otherwise the shooter eases 3% of the remaining distance per frame, capped at
                // 300 units/s. Example: goal 700, y 600 and dt 1/60 give an offset of 3 under a
                // cap of 5, so it moves 3.
                float offset = (goal - shooter.y) * scrollSpeed;
                float step = (offset > 0) ? MathHelper.clamp(offset, 0, maxScrollStep * dt)
                        : MathHelper.clamp(offset, -maxScrollStep * dt, 0);
                shooter.setY(step + shooter.y);
            }
        }

        // This advance is skipped while the player holds a touch during aiming.
        if (!touchState.isHeld() || state != State.AIMING) {
            model.advance();
        }

        Bubble current = model.shooter.attachedBubble;
        Bubble next = model.shooter.next;

        // A queued bubble whose colour is gone from the grid is replaced with a random colour that
        // remains, or with null once none remain.
        if (current != null && !current.colors.isEmpty()) {
            if (model.grid.countOf(current.colors.firstColor()) == 0) {
                model.shooter.setCurrent(createSpecialBubble());
            }
        }
        if (next != null && !next.colors.isEmpty()) {
            if (model.grid.countOf(next.colors.firstColor()) == 0) {
                model.shooter.setNext(createSpecialBubble());
            }
        }

        if (!model.advance() && model.tracking) {
            // Example: pendingScore 8 with comboCount 1 gives 8 * 0.5 + 8 = 12. STAR_THRESHOLDS is
            // checked from 20 down, and 12 >= 12 gives 3 stars, so the score rises by 12 * 100 +
            // 300 = 1500.
            int bonus = (int) (pendingScore * Math.min(comboCount * 0.5f, 1f) + pendingScore);
            int stars = 0;
            for (int i = 0; i < STAR_THRESHOLDS.length; i++) {
                if (bonus >= STAR_THRESHOLDS[i]) {
                    stars = STAR_THRESHOLDS.length - i;
                    break;
                }
            }
            // Each cleared bubble, with the combo bonus, is worth basePoints (the 100 its score pop
            // shows), and each star adds a flat 100 points on top. The shot is paid only once.
            model.tracking = false;
            setScore(score + bonus * basePoints + stars * 100);

            // The rating image is indexed by the star count (2 to 4) and placed 100 units above
            // the last hit point. It shrinks from 3.3 to 1 while fading in, then wobbles, spins,
            // slides and removes itself. scaleEffect and fadeEffect are single shared instances,
            // so their fields are reset before each use.
            if (stars > 1) {
                TextureAtlas.AtlasRegion image = ratingRegions[stars];
                RegionActor effect = EffectsManager.spawnSparkle(image, lastX -
                        image.getRegionWidth() / 2 + 0, lastY - image.getRegionHeight() /
                        2 + 100);
                effect.setScale(3.3f);
                effect.setColor(1, 1, 1, 0);
                // Wobbles the scale between 0.9 and 1.1 once every 0.1 s (freq 10), the
                // amplitude damped by 0.95 each frame (WobbleAction's speed).
                scaleEffect.ampX = 0.1f;
                scaleEffect.ampY = 0.1f;
                scaleEffect.freqX = 10f;
                scaleEffect.freqY = 10f;
                scaleEffect.speed = 0.95f;
                scaleEffect.time = 0;
                scaleEffect.phaseX = 0;
                scaleEffect.phaseY = 0;
                fadeEffect.reset();
                effect.addAction(Actions.delay(0.3f, Actions.sequence(
                        Actions.parallel(
                                Actions.scaleTo(1.0f, 1.0f, 0.4f),
                                Actions.fadeIn(0.2f)),
                        Actions.parallel(
                                scaleEffect,
                                fadeEffect,
                                Actions.delay(0, Actions.sequence(
                                        ActorEffects.fadeAndSlide(0.5f, -10, -40, 1.3f),
                                        Actions.removeActor())))
                )));
            }

            // The score image is indexed by stars 1 to 4 and stays hidden for 0.3 s before it
            // slides out.
            if (stars > 0) {
                TextureAtlas.AtlasRegion image = scoreRegions[stars];
                RegionActor effect = EffectsManager
                        .spawnSparkle(image, lastX - image.getRegionWidth() / 2 -
                                5 + 0, lastY - image.getRegionHeight() / 2 -
                                50 + 100);
                effect.setVisible(false);
                effect.addAction(Actions.sequence(
                        Actions.delay(0.3f, Actions.show()),
                        ActorEffects.fadeAndSlide(0.5f, -10, -40, 1.3f),
                        Actions.removeActor()));
            }
        }

        if (state == State.AIMING) {
            winTime += dt;
        }

        idleTime += dt;
    }

    /**
     * The cannon is a circle of radius dangerRadius centred 55 units right of and 10 units below
     * the shooter point. Example: a touch at (x + 55, y + 60) is 70 away from the centre, so it
     * counts as near.
     */
    private boolean isNearCannon(float x, float y) {
        float dx = model.shooter.x + 55 - x;
        float dy = model.shooter.y - 10 - y;
        return (dx * dx + dy * dy) < dangerRadius * dangerRadius;
    }

    /**
     * Every finished shot costs one shot, which also refreshes the stars. Below 2 shots the next
     * preview is cleared, and the per-shot counters used by the payout start over.
     */
    @Override
    public void onShotDone() {
        setShots(shotsLeft - 1, false);
        Shooter shooter = model.shooter;
        SoundManager.playSound("cannon_pop");
        if (shotsLeft < 2) {
            shooter.setNext(null);
        }
        pendingScore = 0;
        comboCount = 0;
    }

    /**
     * The shot is placed in its cell and a flood fill runs by its colour mask. A group of 3 or
     * more has every marked cell detached and set falling, and each unmarked bubble touching the
     * group is linked to the landed bubble. Afterwards, its six neighbours are handled: SOAP ones
     * turn to foam and wrap the shot, and each neighbour is hit.
     */
    private void popCluster(final Bubble bubble, final int col, final int row) {
        final BubbleGrid grid = model.boardLogic.board;
        final BubbleBoard board = model.boardLogic;
        board.board.setBubble(col, row, bubble);
        bubble.onLand();
        if (board.board.bubbleAt(col, row) != null) {
            final Bubble parent = board.board.bubbleAt(col, row);
            final ColorMask mask = parent.colors;
            final FloodListener flooder = new FloodListener(board, mask);
            int size = board.flood.floodFill(board.board.grid.view, col, row, true, flooder);
            if (size >= 3) {
                boolean[][] array = board.flood.marked;
                for (int dy = 0; dy < board.board.grid.rows; dy++) {
                    for (int dx = 0; dx < board.board.grid.columns; dx++) {
                        Bubble it = board.board.bubbleAt(dx, dy);
                        boolean keep = false;
                        if (array[dx][dy]) {
                            board.board.setBubble(dx, dy, null);
                            board.board.attach(it, dx, dy);
                            it.falling = true;
                        } else if (it != null) {
                            // The neighbour offsets depend on row parity. Even rows look at dx - 1
                            // and dx in the rows above and below, and odd rows look at dx and dx +
                            // 1.
                            if (dy % 2 == 0) {
                                keep = board.flood.isMarked(dx - 1, dy - 1) ||
                                        board.flood.isMarked(dx, dy - 1) ||
                                        board.flood.isMarked(dx - 1, dy) ||
                                        board.flood.isMarked(dx + 1, dy) ||
                                        board.flood.isMarked(dx - 1, dy + 1) ||
                                        board.flood.isMarked(dx, dy + 1);
                            } else {
                                keep = board.flood.isMarked(dx, dy - 1) ||
                                        board.flood.isMarked(dx + 1, dy - 1) ||
                                        board.flood.isMarked(dx - 1, dy) ||
                                        board.flood.isMarked(dx + 1, dy) ||
                                        board.flood.isMarked(dx, dy + 1) ||
                                        board.flood.isMarked(dx + 1, dy + 1);
                            }
                            if (keep) {
                                it.linkTo(parent);
                            }
                        }
                    }
                }
                // The listener receives the size of the group, and then bubbles left unsupported
                // are removed.
                if (board.listener != null) {
                    board.listener.onDrop(size);
                }
                board.removeFloating();
            }
        }
        if (grid.bubbleAt(col, row) != null) {
            for (int i = 0; i < 6; i++) {
                Bubble ot = grid.neighborBubble(col, row, i);
                if (ot != null) {
                    switch (BubbleType.fromIndex(ot.getType())) {
                        // A SOAP neighbour becomes FOAM, and the shot becomes a FoamBubble that
                        // keeps the shot's own type as innerType.
                        case SOAP:
                            BaseBubble special = BubbleFactory.create(BubbleType.FOAM,
                                    0, 0);
                            special.playAnimation("from_soap", 15, 0);
                            SoundManager.playSound("foam");
                            ot.replaceWith(special);
                            FoamBubble foam = new FoamBubble(BubbleType.FOAM, 0, 0);
                            foam.innerType = BubbleType.fromIndex(bubble.getType());
                            foam.playAnimation("form", 15, 0);
                            bubble.replaceWith(foam);
                            break;
                    }
                    // The neighbour is fetched again because replaceWith may have changed what
                    // sits in that cell.
                    grid.neighborBubble(col, row, i).onHit(bubble);
                }
            }
        }
    }

    /**
     * Counts showInterstitialAd calls across all instances.
     */
    private static int frameCounter = 0;

    private void setScore(int score) {
        this.score = score;
        if (hudListener != null) {
            hudListener.onScoreChanged(this.score);
        }
    }

    /**
     * Returns null only when the list is empty. The list starts empty, with room for
     * BallColor.count() colours, and then adds the colours still present on the board.
     */
    private BubbleType pickSpecial() {
        Array<BallColor> array = new Array<BallColor>(
                BallColor.count()
        );

        // Ordinals below SPECIAL1 are the ordinary colours; the count of each is read from the
        // grid.
        int max = BallColor.SPECIAL1.ordinal();
        for (int i = 0; i < max; i++) {
            if (model.grid.countOf(BallColor.fromIndex(i)) > 0) {
                array.add(BallColor.fromIndex(i));
            }
        }

        return (array.size > 0) ? ColoredBubble.typeFor(
                array.get(MathHelper.randomInt(array.size - 1))
        ) : null;
    }

    private static BaseBubble createSpecial(BubbleType type) {
        return (type != null) ? BubbleFactory.create(type, 0, 0) : null;
    }

    /**
     * Going over shotLimit gives 1 star. Otherwise shotsLeft is placed between the ascending
     * thresholds as a fraction from 0 to 1, and the stars are the rounded-up fraction times
     * (length - 1), with a minimum of 1. Example with thresholds {5, 10, 15, 20} and 12 shots
     * left: the bucket is 1, so sc = 1/3 + (2/5) * (1/3) ≈ 0.467, and ceil(1.4) gives 2 stars.
     */
    public int getStars() {
        int stars;
        if (shotsFired > shotLimit) {
            stars = 1;
        } else {
            float sc = 0;
            int value = shotsLeft;
            if (value > ratings.values[0]) {
                if (value >= ratings.values[ratings.values.length - 1]) {
                    sc = 1;
                } else {
                    int bucket = ratings.values.length - 1;
                    while (bucket >= 0 && ratings.values[bucket] > value) {
                        bucket--;
                    }
                    float lowerBound = ratings.values[bucket];
                    float upperBound = ratings.values[bucket + 1];
                    sc = bucket / (float) (ratings.values.length - 1);
                    sc += ((value - lowerBound) / (upperBound - lowerBound)) *
                            (1f / (ratings.values.length - 1));
                    sc = MathHelper.clamp(sc, 0, 1);
                }
            }
            stars = Math.max(1, (int) Math.ceil(sc * (ratings.values.length - 1)));
        }
        return stars;
    }

    /**
     * The bomb is removed, then the cell it hit and its six hex neighbours are shot with star
     * effects. Bubbles in the box of offsets -3 to 2 around it are pushed outward by 100000 /
     * distance. For example, a bubble 50 units away gains 2000 units/s.
     */
    private void detonate(final Bubble bomb, final int col, final int row) {
        BubbleBoard board = model.boardLogic;
        bomb.remove();
        SoundManager.playSound("bomb_boom");
        if (model.grid.bubbleAt(col, row) != null) {
            board.shootAt(col, row);
            EffectsManager.spawnStars(model.grid.cellX(col, row),
                    model.grid.cellY((float) row));
        }
        for (int i = 0; i < 6; i++) {
            int tx = HexGrid.neighborColumn(col, row, i),
                    ty = HexGrid.neighborRow(row, i);
            if (model.grid.bubbleAt(tx, ty) != null) {
                board.shootAt(tx, ty);
                EffectsManager.spawnStars(model.grid.cellX(tx, ty),
                        model.grid.cellY((float) ty));
            }
        }
        for (int dy = -3; dy < 3; dy++) {
            for (int dx = -3; dx < 3; dx++) {
                Bubble b = model.grid.bubbleAt(col + dx, row + dy);
                if (b != null) {
                    float cx = b.x - bomb.x;
                    float cy = b.y - bomb.y;
                    float m = (float) Math.sqrt(cx * cx + cy * cy);
                    b.velX += (cx / (m * m)) * 100000;
                    b.velY += (cy / (m * m)) * 100000;
                }
            }
        }
    }

    /**
     * The collision point is recorded for the score popups. The method returns false only for AIR
     * hits, and every other path returns true.
     */
    @Override
    public boolean onBubbleCollide(Bubble playerBubble, final Bubble bubble, final int col,
                                   final int row) {
        BubbleBoard board = model.boardLogic;
        lastX = playerBubble.x;
        lastY = playerBubble.y;

        BubbleType type = (playerBubble != null ?
                BubbleType.fromIndex(playerBubble.getType()) : null);

        // A MINE shot detonates at the cell under the bubble it hit, or at col and row when it hit
        // no bubble. An AIR bubble absorbs the mine without a blast.
        if (type == BubbleType.MINE) {
            if (bubble != null) {
                if (bubble.getType() == BubbleType.AIR.ordinal()) {
                    board.nearestCell(bubble.x, bubble.y);
                    return false;
                }
                detonate(playerBubble, model.grid.columnAt(bubble.x, bubble.y),
                        model.grid.rowAt(bubble.y));
            } else {
                detonate(playerBubble, col, row);
            }
        } else if (bubble != null) {
            switch (BubbleType.fromIndex(bubble.getType())) {
                // The shot is caught in the mine's blast; it does not go on to the vent code below.
                case MINE:
                    detonate(bubble, model.grid.columnAt(bubble.x, bubble.y),
                            model.grid.rowAt(bubble.y));
                    playerBubble.remove();
                    return true;
                // MAGIC draws a bolt to every bubble that has the shot's first colour. It then
                // drops all of those bubbles anywhere on the board and removes bubbles left
                // unsupported. The shot itself is consumed.
                case MAGIC:
                    EffectsManager.initBoltEffect();
                    float sx = bubble.x, sy = bubble.y;
                    BallColor color = playerBubble.colors.firstColor();
                    BubbleGrid grid = model.grid;
                    SoundManager.playSound("electric");
                    EffectsManager.spawnBolt(sx, sy, sx, sy);
                    for (int y = 0; y < grid.grid.rows; y++) {
                        for (int x = 0; x < grid.columnsInRow(y); x++) {
                            Bubble b = grid.bubbleAt(x, y);
                            if (b != null && b.colors.has(color)) {
                                EffectsManager.spawnBolt(sx, sy, grid.cellX(x, y),
                                        grid.cellY((float) y));
                            }
                        }
                    }
                    board.nearestCell(bubble.x, bubble.y);
                    for (int dy = 0; dy < board.board.grid.rows; dy++) {
                        for (int dx = 0; dx < board.board.grid.columns; dx++) {
                            Bubble its = board.board.bubbleAt(dx, dy);
                            if (its != null) {
                                if (its.colors.has(color)) {
                                    board.board.setBubble(dx, dy, null);
                                    board.board.attach(its, dx, dy);
                                    its.falling = true;
                                }
                            }
                        }
                    }
                    board.removeFloating();
                    playerBubble.remove();
                    return true;
                // The AIR check and this case only snap to the nearest cell, then return false.
                case AIR:
                    board.nearestCell(bubble.x, bubble.y);
                    return false;
                // ROW_CLEARING draws bolts across the full width in both directions and drops
                // every bubble in the row the hit bubble sits in.
                case ROW_CLEARING:
                    BubbleGrid grid2 = board.board;
                    int id = board.board.rowAt(bubble.y);
                    EffectsManager.initBoltEffect();
                    SoundManager.playSound("electric");
                    EffectsManager.spawnBolt(0, bubble.y, grid2.width(), bubble.y);
                    EffectsManager.spawnBolt(grid2.width(), bubble.y, 0, bubble.y);
                    for (int x = 0; x < grid2.grid.columns; x++) {
                        Bubble b = grid2.bubbleAt(x, id);
                        if (b != null) {
                            grid2.setBubble(x, id, null);
                            grid2.attach(b, x, id);
                            b.falling = true;
                        }
                    }
                    playerBubble.remove();
                    board.removeFloating();
                    return true;
                // A non-mine shot sticks in the cell at one tenth of its speed and is wrapped in a
                // MoldBubble that keeps the shot's type.
                case MOLD:
                    if (playerBubble.getType() != BubbleType.MINE.ordinal()) {
                        SoundManager.playSound("mold_stick");
                        playerBubble.velX *= 0.1;
                        playerBubble.velY *= 0.1;
                        model.grid.setBubble(col, row, playerBubble);

                        MoldBubble mold = new MoldBubble(BubbleType.MOLD, 0f, 0f);
                        mold.innerType = BubbleType.fromIndex(playerBubble.getType());
                        mold.playAnimation("form", 15, 0);
                        playerBubble.replaceWith(mold);
                    } else {
                        playerBubble.velX *= 0.1;
                        playerBubble.velY *= 0.1;
                        popCluster(playerBubble, col, row);
                    }
                    return true;
                case VENT:
                    break;
                // An ordinary hit slows the shot to one tenth of its speed and runs the cluster
                // pop.
                default:
                    playerBubble.velX *= 0.1;
                    playerBubble.velY *= 0.1;
                    popCluster(playerBubble, col, row);
                    return true;
            }
            // Only the VENT case reaches this point.
            if (playerBubble.getType() != BubbleType.MINE.ordinal()) {
                // Only a coloured shot has the silent pop; any other shot (a boost) is removed.
                if (playerBubble instanceof ColoredBubble) {
                    ((ColoredBubble) playerBubble).popSilently();
                } else {
                    playerBubble.remove();
                }
                SoundManager.playSound("vent_shred");
            } else {
                playerBubble.velX *= 0.1;
                playerBubble.velY *= 0.1;
                popCluster(playerBubble, col, row);
            }
            return true;
        } else {
            popCluster(playerBubble, col, row);
            return true;
        }
        return true;
    }

    /**
     * After dispose, model and both listeners are null, so the instance must not be updated again.
     */
    @Override
    public void dispose() {
        if (timer != null) {
            timer.dispose();
        }

        timer = null;
        model = null;
        gameListener = null;
        hudListener = null;
    }

    /**
     * Every third call (3, 6, 9 and so on) starts an analytics session, and only when a tracker
     * exists.
     */
    static public void showInterstitialAd() {
        ++frameCounter;
        if (frameCounter % 3 == 0) {
            Tracker tr = Analytics.getTracker();
            if (tr != null) {
                tr.startSession();
            }
        }
    }

    public static interface HudListener {

        void onShotsChanged(int shots, boolean fromWin);

        void onScoreChanged(int score);

        void onStarsChanged(int stars);

    }

    public static interface GameListener {

        /**
         * The shots argument is shotLimit - shotsLeft.
         */
        void onLevelLost(int score, int shots);

        /**
         * The shots argument is the number of shots fired, and the stars come from getStars at the
         * time of the call.
         */
        void onLevelWon(int sc, int shots, int stars);

        void onReady();

        void onTapBoost();

        /**
         * Called when the grid still holds SPECIAL1 bubbles, shotsLeft is 0 or below, and
         * movesMode is off.
         */
        int onNoShotsLeft();

        void onSwap();

    }

    /**
     * Refills the shooter with a random colour still on the board while shots remain, and with
     * null once they run out.
     */
    final class Launcher extends Shooter {

        Launcher(float x, float y, Tweenable aim, Tweenable loading) {
            super(x, y, aim, loading);
        }

        @Override
        public Bubble getNextBubble() {
            return (shotsLeft > 0) ? createSpecialBubble() : null;
        }
    }

    /**
     * The constructor stores its second argument (the remaining shots) in shot and its third
     * (shotsFired) in count. shot goes into the analytics text, and count is reported as the shots
     * in onLevelWon.
     */
    final class WinCallback extends EffectPool.Effect {

        private final GameLogic owner;
        private final int count;
        private final int shot;

        WinCallback(GameLogic owner, int shots, int shot) {
            this.owner = owner;
            this.shot = shots;
            this.count = shot;
        }

        /**
         * Each tick fires a celebration bubble from the shooter, adds 500 points and sends the
         * tick index to the HUD as the shot count. The tick with index 0 sends the won_level event
         * and schedules the report.
         */
        @Override
        public void onTick(int i) {
            ColoredBubble bubble =
                    (ColoredBubble) BubbleFactory.create(
                            ColoredBubble.typeFor((BallColor) owner.activeSpecials.get(i % owner.activeSpecials.size)),
                            owner.model.shooter.x, owner.model.shooter.y);

            // The angle lies within 0.2 rad of -π/2, and the speed is between 700 and 800. A y
            // acceleration of +1000 works against that initial direction.
            float dir = MathHelper.randomRange(-1.7707964f, -1.3707963f);
            float speed = MathHelper.randomRange(700, 800);
            bubble.launched = true;
            bubble.setVelocity(MathHelper.cosine(dir) * speed,
                    MathHelper.sine(dir) * speed);
            bubble.accelX = 0;
            bubble.accelY = 1000;

            owner.model.bubbles.addFirst(bubble);

            owner.hudListener.onShotsChanged(i, false);
            owner.setScore(score + 500);

            SoundManager.playSound("cannon_pop");
            if (i == 0 && gameListener != null) {
                createAnalyticsEvent()
                        .setCategory("won_level")
                        .setAction(String.format(Locale.getDefault(),
                                "rem_shots: %d, score: %d", shot, score))
                        .setLongParam(score)
                        .send();
                owner.timer.add(new ContinueCallback(), endDelay);
            }
        }

        /**
         * Reports the win endDelay seconds after the last celebration tick, and may start an
         * analytics session.
         */
        final class ContinueCallback extends EffectPool.Effect {

            @Override
            public void onTick(int i) {
                gameListener.onLevelWon(score, count, getStars());
                showInterstitialAd();
            }

        }

    }

    /**
     * Used when a win leaves no shots. It reports shotsFired as the shot count.
     */
    final class ShotCallback extends EffectPool.Effect {

        final int id;

        ShotCallback(int i) {
            id = i;
        }

        @Override
        public void onTick(int i) {
            gameListener.onLevelWon(score, id, getStars());
            showInterstitialAd();
        }

    }

    final class LostCallback extends EffectPool.Effect {

        @Override
        public void onTick(int i) {
            // Example: a shotLimit of 30 with 0 shots left reports 30.
            gameListener.onLevelLost(score, shotLimit - shotsLeft);
            showInterstitialAd();
        }

    }

    /**
     * The fraction of the remaining scroll distance covered each frame after launch.
     */
    public static float scrollSpeed = 0.03F;
    /**
     * The maximum scroll speed after launch, in units per second.
     */
    public static float maxScrollStep = 300;
    /**
     * Descending, so stars = length - i. A bonus of 20 or more gives 4 stars, 12 gives 3, 6 gives
     * 2, 1 gives 1, and 0 gives none.
     */
    private static int STAR_THRESHOLDS[] = {20, 12, 6, 1};
    public static int maxStreakBonus = 2;
    /**
     * Points paid per unit of combo-adjusted bonus in the payout.
     */
    public static int basePoints = 100, pointsStep = 100;
    public static int bonusPoints = 100;
    public static float loseDelay = 3;
    /**
     * The launch scroll speed in units per second, before speedFactor.
     */
    public static float scrollRate = 200;
    public static float idleThreshold = 0.6f;
    public static float launchY = 600;
    public static float dangerRadius = 80;
    public static float endDelay = 2;
    public static int lostLevelCount = 0;
    private int shotLimit, shotsFired;
    private int totalShots;
    /**
     * Indexed by star count. Only counts above 1 are looked up, so the first two entries are not
     * read.
     */
    private final TextureAtlas.AtlasRegion[] ratingRegions = {
            AtlasHolder.region(null),
            AtlasHolder.region(null),
            AtlasHolder.region("effects/rating2"),
            AtlasHolder.region("effects/rating3"),
            AtlasHolder.region("effects/rating4")
    };
    /**
     * Indexed by star count from 1 to 4 when a score popup is shown.
     */
    private final TextureAtlas.AtlasRegion[] scoreRegions = {
            AtlasHolder.region(null),
            AtlasHolder.region("effects/score1"),
            AtlasHolder.region("effects/score2"),
            AtlasHolder.region("effects/score3"),
            AtlasHolder.region("effects/score4")
    };
    public Cannon level;
    public int shotsLeft;
    /**
     * Both actions are shared by every rating popup and reset before each one is added.
     */
    private final ActorEffects.WobbleAction scaleEffect = new ActorEffects.WobbleAction();
    private final SpinAction fadeEffect = new SpinAction();
    private float lastX, lastY;

    /**
     * On each act call the spin amplitude shrinks by 0.91 and the rotation follows sine(time * 30)
     * times that amplitude. After 10 frames the amplitude is about 20 * 0.389 ≈ 7.8. act always
     * returns false, so the action lasts until the actor is removed.
     */
    final class SpinAction extends Action {

        float time, spin;

        SpinAction() {
            reset();
        }

        public final void reset() {
            time = 0f;
            spin = 20;
        }

        @Override
        public final boolean act(float dt) {
            spin = spin * 0.91f;
            actor.setRotation(MathHelper.sine(time * 30) * spin);
            time += dt;
            return false;
        }

    }

    final class Sway {

        private float amp = 0.02f, ang = 0;

        private Sway() {
        }

    }

}
