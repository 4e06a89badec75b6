/*
 * Builds and runs the level-selection map: a vertically scrolling pane of level buttons over a
 * shifting background on its own stage, plus the inherited stage as an overlay holding the lives
 * panel and social buttons. buildUi creates both stages, scrolls to the player's next level,
 * registers this screen as a PlayerProfile observer and starts inbox and friend loads. The
 * Facebook callbacks then swap entries in the shared popups manager, usually replacing a loading
 * popup shown just before. render routes input, moves the background with the scroll position and
 * draws the map stage beneath the overlay; dispose unregisters the observer and releases the map
 * stage.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.LevelData;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.BubbleLayouts;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.GameServicesHolder;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.popups.BasePopup;
import com.selronor.bubble.shooter.thegame.popups.EmptyPopup;
import com.selronor.bubble.shooter.thegame.popups.GetLivesPopup;
import com.selronor.bubble.shooter.thegame.popups.IncomingBoxPopup;
import com.selronor.bubble.shooter.thegame.popups.RequestLifesPopup;
import com.selronor.bubble.shooter.thegame.popups.SendLivesPopup;
import com.selronor.bubble.shooter.thegame.popups.SimplePopups;
import com.selronor.bubble.shooter.thegame.widgets.LivesPanel;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.util.ui.GameStage;
import com.selronor.bubble.shooter.util.ui.ObjectCallback;
import com.selronor.bubble.shooter.util.ui.AlignedViewport;
import com.selronor.bubble.shooter.util.ui.Alignment;

import java.lang.ref.WeakReference;

public class MapScreen extends ScreenNavigable implements PlayerProfile.PlayerListener {

    /**
     * Being static, this survives screen rebuilds; it is cleared only by the first buildUi that
     * finds a logged-in session, so that automatic send-lives friend load runs once per class
     * load.
     */
    private static boolean initialFacebookCheck = true;

    /**
     * Created in buildUi, so render and resize depend on buildUi having run first.
     */
    private Stage mapStage;

    private Table rootTable;

    private Group topBar;

    /**
     * Region over the layout texture whose V coordinates render rewrites every frame from the
     * scroll position.
     */
    private TextureRegion mapBackground;

    private Image messageHeart;

    private Actor receiveButton;

    /**
     * Holds the overlay stage ahead of the map stage, so overlay actors see touch events first.
     */
    private InputMultiplexer inputMultiplexer;

    private LevelScrollPane scrollPane;

    float scrollOffset = 0;

    /**
     * Holds the screen only through a WeakReference, so the listener itself does not keep a
     * replaced screen reachable.
     */
    static final class LevelClickListener extends ClickListener {

        final WeakReference<MapScreen> screenRef;

        final int levelIndex;

        LevelClickListener(MapScreen screen, int levelIndex) {
            this.screenRef = new WeakReference<MapScreen>(screen);
            this.levelIndex = levelIndex;
        }

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // With at least one life the level starts from its frame data, which needs no screen;
            // with none the get-lives popup is shown only if the screen is still reachable.
            if (PlayerProfile.getInstance().lives >= 1) {
                SoundManager.playSound("enter_level");
                ScreenNavigator.setScreen(new GameScreen(levelIndex, new LevelData(GameServicesHolder.services.getFrame(levelIndex))));
            } else {
                MapScreen screen = screenRef.get();
                if (screen != null) {
                    screen.popups.show(new GetLivesPopup());
                }
            }
        }

    }

    /**
     * On success the number of inbox entries is passed to setCurrentLevel with false. The cast
     * runs before success is checked, so obj must be null or an Array even on failure.
     */
    final class LivesAcceptedCallback implements ObjectCallback {
        @Override
        public void onResult(Object obj, boolean success) {
            Array acceptedLives = (Array) obj;
            if (success) {
                int recievedLives = acceptedLives.size;
                MathHelper.doNothing();
                PlayerProfile.getInstance().setCurrentLevel(recievedLives, false);
            }
        }
    }

    final class FacebookLoginCallback implements Facebook.BooleanCallback {
        @Override
        public void onResult(boolean success) {
            // Swaps the login popup for a loading popup; RequestLivesCallback later replaces that
            // loading popup with the result.
            if (success) {
                popups.replace(SimplePopups.createLoadingPopup());
                setupOverlay();
            }
        }

    }

    final class SendLivesCallback implements ObjectCallback {
        @Override
        public void onResult(Object obj, boolean success) {
            Array friends = (Array) obj;
            // success is tested first, so friends is only read on success; an empty friend list
            // shows nothing.
            if (success && friends.size > 0) {
                popups.replaceTimed(new SendLivesPopup(friends), 1f, 0f);
            }
        }
    }

    final class RequestLivesCallback implements ObjectCallback {
        @Override
        public void onResult(Object obj, boolean success) {
            Array friends = (Array) obj;
            // Both outcomes use replace, which removes the loading popup shown before
            // setupOverlay.
            if (success) {
                popups.replace(new RequestLifesPopup(friends));
            } else {
                popups.replace(SimplePopups.createMessagePopup("fb/error-msg"));
            }
        }
    }

    final class InviteClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // A login popup is shown only when needed; on successful login it is hidden before the
            // invite starts.
            if (!Facebook.getSession().isLoggedIn()) {
                BasePopup login = SimplePopups.createFacebookLoginPopup(new Facebook.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            popups.hideTop();
                            Facebook.getSession().inviteFriends();
                        }
                    }
                });
                popups.show(login);
            } else {
                Facebook.getSession().inviteFriends();
            }
        }
    }

    final class IncomingBoxCallback implements ObjectCallback {
        @Override
        public void onResult(Object obj, boolean success) {
            Array friends = (Array) obj;
            // On success the inbox popup replaces the placeholder and highestLevel is set to
            // currentLevel.
            if (success) {
                popups.replace(new IncomingBoxPopup(friends));
                PlayerProfile profile = PlayerProfile.getInstance();
                profile.highestLevel = profile.currentLevel;
            } else {
                popups.replace(SimplePopups.createMessagePopup("fb/error-msg"));
            }
        }
    }

    final class MessagesClickListener extends ClickListener {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The analytics event is sent on every click, before the login state is checked.
            analytics().setCategory("check_incoming_messages").send();
            if (Facebook.getSession().isLoggedIn()) {
                // EmptyPopup holds the top slot so IncomingBoxCallback's replace has something to
                // swap out.
                popups.show(new EmptyPopup());
                Facebook.getSession().loadInbox(new IncomingBoxCallback());
            } else {
                BasePopup login = SimplePopups.createFacebookLoginPopup(new Facebook.BooleanCallback() {
                    @Override
                    public void onResult(boolean success) {
                        if (success) {
                            // The login popup is replaced by a loading popup, which
                            // IncomingBoxCallback then replaces in turn.
                            popups.replace(SimplePopups.createLoadingPopup());
                            Facebook.getSession().loadInbox(new IncomingBoxCallback());
                        }
                    }
                });
                popups.show(login);
            }
        }
    }

    private void setupOverlay() {
        // RequestLivesCallback handles the result by replacing whatever popup is on top.
        Facebook.getSession().loadFriends(new RequestLivesCallback());
    }

    @Override
    public void onPopupEvent(BasePopup popup, String event) {
        // The checks are separate ifs, not else-if; event must be non-null because equals is first
        // called on it.
        if (event.equals("hide")) {
            popups.hideTop();
        }

        if (event.equals("open-send-lives")) {
            // Logged in: loading popup then friend load; otherwise FacebookLoginCallback runs the
            // same steps after a successful login.
            if (Facebook.getSession().isLoggedIn()) {
                BasePopup loading = SimplePopups.createLoadingPopup();
                popups.show(loading);
                setupOverlay();
            } else {
                BasePopup loginPopup = SimplePopups.createFacebookLoginPopup(new FacebookLoginCallback());
                popups.show(loginPopup);
            }
        }
        if ("show-store".equals(event)) {
            SimplePopups.openShop(popups);
        }
    }


    @Override
    protected void buildUi(Stage stage) {
        BubbleLayouts.LayoutData layout = BubbleLayouts.getLayout();

        float screenH = Gdx.graphics.getHeight();
        float screenW = Gdx.graphics.getWidth();

        // Window height over width in pixels, used later to pick invite button offsets for 16:9,
        // 3:2 and 4:3 screens.
        float tallerThanWidth = (screenH / screenW);

        // The map stage scales to fill the width and anchors bottom-left, separately from the
        // overlay stage.
        mapStage = new GameStage(new AlignedViewport(Scaling.fillX, Alignment.HorizontalAlign.LEFT, Alignment.VerticalAlign.BOTTOM));
        rootTable = new Table();
        MusicManager.play("menu", false);

        final Skin skin = SkinHolder.getSkin();

        // LevelGroup reports the layout's size as its own, so the scroll pane's range follows the
        // layout.
        LevelGroup levels = new LevelGroup(layout);


        // Each layout position gets one item in one of three states: completed is open, the one
        // after lastCompletedLevel is current, and every other is closed and untouchable. For
        // example, with lastCompletedLevel 4, index 5 is current, wobbles and is labelled "6".
        for (int i = 0; i < layout.positions.size; i++) {
            PlayerProfile profile = PlayerProfile.getInstance();
            Image levelButtom;
            Group levelItem = new Group();
            if (profile.isLevelCompleted(i)) {
                levelButtom = UiActorFactory.createButtonImage(skin, "levels/level-btn-open");
            } else {
                boolean current = i == profile.lastCompletedLevel + 1;
                if (current) {
                    levelButtom = UiActorFactory.createButtonImage(skin, "levels/level-btn-current");
                } else {
                    levelButtom = UiActorFactory.createButtonImage(skin, "levels/level-btn-closed");
                    levelButtom.setTouchable(Touchable.disabled);
                }
            }

            levelButtom.setName("button");
            // Centers the button on the group origin, so the group position set below is the
            // button center; the label sits half a button lower.
            levelButtom.setPosition(-levelButtom.getWidth() / 2, -levelButtom.getHeight() / 2);

            Label labelText = new Label(Integer.toString(i+1), skin, "level-number");
            labelText.setTouchable(Touchable.disabled);

            labelText.setPosition(-labelText.getWidth() / 2, -labelText.getHeight() / 2 - levelButtom.getHeight() / 2);

            levelItem.addActor(levelButtom);
            levelItem.addActor(labelText);

            if (profile.isLevelCompleted(i)) {
                Image stars = null;
                // The image name is built from the count, so 2 gives "levels/2_stars"; a count of
                // zero or less uses "levels/0_stars".
                if (profile.getStarCount(i) > 0) {
                    stars = new Image(skin, "levels/" + profile.getStarCount(i) + "_stars");
                } else {
                    stars = new Image(skin, "levels/0_stars");
                }
                stars.setTouchable(Touchable.disabled);

                stars.setPosition(-stars.getWidth() / 2, 8);
                levelItem.addActor(stars);
            }
            if (i == PlayerProfile.getInstance().lastCompletedLevel + 1) {
                levelItem.addAction(Actions.forever(new ActorEffects.WobbleAction()));
            }

            levelItem.setPosition(((Vector2) layout.positions.get(i)).x, ((Vector2) layout.positions.get(i)).y);
            // The listener goes on the named button child only; closed buttons are touch-disabled,
            // so clicks reach only open and current levels.
            levelItem.findActor("button").addListener(new LevelClickListener(this, i));
            levels.addActor(levelItem);
        }

        levels.setBounds(0, 0, 480, 1276);
        scrollPane = new LevelScrollPane(levels);
        scrollPane.setBounds(0, 0, 480, 1276);
        scrollPane.setOverscroll(false, false);
        scrollPane.setFlingTime(0.33f);

        // Counts the levels to bring into view: lastCompletedLevel + 2, floored at 0 and capped by
        // the frame count. With lastCompletedLevel 4 this gives 6, so position index 5, the
        // current level, is used.
        int lastCompletedInc = PlayerProfile.getInstance().lastCompletedLevel + 2;
        int lastCompleted = Math.max(0, lastCompletedInc);

        int forwardCount = Math.min(lastCompleted, GameServicesHolder.services.countFrames());

        Vector2 lastPosition = (Vector2) layout.positions.get(forwardCount - 1);
        float targetHeight = layout.packedSize;
        // Worked example: packedSize 3000 and y 500 give 3000 - 500 - 900 = 1600.
        float targetScroll = targetHeight - lastPosition.y - 900;
        scrollPane.setScrollY(targetScroll);
        // This clamped call is the one that counts: the range is 0 to packedSize minus the pane
        // height, so 1600 stays as it is when packedSize is 3000 and the height is 1276, since the
        // upper bound is 1724.
        scrollPane.setScrollY(MathHelper.clamp(targetScroll, 0, layout.packedSize - scrollPane.getHeight()));
        scrollPane.updateVisualScroll();

        // Width 480 and one full texture height; render overwrites the vertical coordinates every
        // frame.
        mapBackground = new TextureRegion(layout.texture, 0, -800, 480, layout.texture.getHeight());
        Image bg = new Image(mapBackground);
        bg.setSize(bg.getWidth(), bg.getHeight());

        mapStage.addActor(bg);
        mapStage.addActor(scrollPane);

        rootTable.setFillParent(true);
        rootTable.top().left();

        stage.addActor(rootTable);

        topBar = new LivesPanel(popups);
        // Pins the lives panel to the top edge of an 800-unit-high stage.
        topBar.setPosition(0, 800 - topBar.getHeight());
        stage.addActor(topBar);


        // Ratios are matched within 0.0001. A 1920x1080 portrait window gives 1.777… and so invY
        // -20; every other ratio uses 50. invX is -27 for 3:2, -60 for 4:3 and 0 otherwise.
        float invY = Math.abs(tallerThanWidth - (16 / 9f)) < 0.0001 ? -20 : 50;
        float invX = 0;
        invX = Math.abs(tallerThanWidth - (3 / 2f)) < 0.0001 ? -27 : invX;
        invX = Math.abs(tallerThanWidth - (4 / 3f)) < 0.0001 ? -60 : invX;
        ActorBuilder invite = ActorBuilder.of(UiActorFactory.createButtonImage(skin, "levels/invite-btn")).placeBelow(topBar, invY);
        invite.actor.setX(invX);
        Actor inviteActor = invite.addTo(stage).actor;
        inviteActor.addListener(new InviteClickListener());
        // ----------
        // Alignment
        // ----------
        receiveButton = ActorBuilder.of(UiActorFactory.createButtonImage(skin,
            "levels/receive-btn")).placeBelow(inviteActor, 10).alignLeftTo(inviteActor, 0).addTo(stage).actor;
        // Sits 10 units below the invite button and left-aligned to it; clicks open the inbox
        // flow.
        receiveButton.addListener(new MessagesClickListener());

        // Fixed at 20x20 and centered below the receive button; onNewHighest animates it and
        // restores this placement.
        messageHeart = (Image) ActorBuilder.ofImage(skin, "levels/msg-heart").setSize(20, 20).placeBelowCentered(receiveButton).addTo(stage).actor;
        messageHeart.setTouchable(Touchable.disabled);

        // Scaling runs after all overlay placement and covers only the overlay stage, not the map
        // stage.
        UiActorFactory.scaleActors(stage.getActors(), GameConfig.gfxScale);

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(mapStage);

        // Removed again in dispose, so profile events stop reaching a disposed screen.
        PlayerProfile.addObserver(this);


        // The inbox is loaded on every build, with LivesAcceptedCallback handling the result.
        Facebook.getSession().loadInbox(new LivesAcceptedCallback());


        // Logged-out builds leave the flag set, so a later build can still run the friend load.
        if (initialFacebookCheck) {
            if (Facebook.getSession().isLoggedIn()) {
                initialFacebookCheck = false;
                Facebook.getSession().loadFriends(new SendLivesCallback());
            }
        }
    }

    @Override
    public void onNewHighest(boolean changed) {
        MathHelper.doNothing();
        if (changed) {
            // One loop is two 20-unit hops of 0.5 s each, one 2-unit hop of 0.2 s and a 1 s pause,
            // 2.2 s in all, repeated forever.
            SequenceAction a1 = Actions.sequence(Actions.moveBy(0, 20, 0.25f, Interpolation.pow2Out), Actions.moveBy(0, -20, 0.25f, Interpolation.pow2));
            SequenceAction a2 = Actions.sequence(Actions.moveBy(0, 2, 0.1f, Interpolation.pow2Out), Actions.moveBy(0, -2, 0.1f, Interpolation.pow2));
            messageHeart.addAction(Actions.forever(Actions.sequence(Actions.repeat(2, a1), a2, Actions.delay(1))));
        } else {
            // Clearing actions mid-hop would leave the heart displaced, so its size and position
            // are reset as well.
            messageHeart.clearActions();
            ActorBuilder.of(messageHeart).setSize(20, 20).placeBelowCentered(receiveButton);
        }
    }

    @Override
    public void onUnlocked(String item) {
    }

    @Override
    public void onCoinsChanged(int coins) {
    }

    @Override
    public void onLivesChanged(int lives) {
    }

    @Override
    public void dispose() {
        // The observer is removed before the map stage is released, so no callback reaches a
        // disposed stage.
        PlayerProfile.removeObserver(this);
        if (mapStage != null) {
            mapStage.dispose();
        }
        // Nulled after disposal so a second dispose call skips it.
        mapStage = null;
        super.dispose();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        ScreenNavigator.setScreen(new MenuScreen());
    }

    @Override
    public void show() {
        Analytics.getTracker().setEnabled(true);
        super.show();
    }

    /**
     * Only weakly reachable layout data: the size falls back to 0 if it has been collected.
     */
    final class LevelGroup extends Group {
        final WeakReference<BubbleLayouts.LayoutData> dataRef;

        LevelGroup(BubbleLayouts.LayoutData data) {
            this.dataRef = new WeakReference<BubbleLayouts.LayoutData>(data);
        }

        @Override
        public float getHeight() {
            BubbleLayouts.LayoutData data = dataRef.get();
            return data == null ? 0 : data.packedSize;
        }

        @Override
        public float getWidth() {
            BubbleLayouts.LayoutData data = dataRef.get();
            return data == null ? 0 : data.width;
        }
    }

    @Override
    public void onItemAdded() {
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void render(float delta) {
        // While a popup shows, only the overlay stage gets input, so map buttons cannot be pressed
        // behind it.
        InputProcessor input = popups.manager.isShowingPopup() ? stage : inputMultiplexer;
        // The processor is set only when it differs, not every frame.
        if (input != Gdx.input.getInputProcessor()) {
            Gdx.input.setInputProcessor(input);
        }

        // One clear for both stages; the map stage is drawn first so the overlay lands on top.
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        mapStage.act(delta);
        stage.act(delta);

        // --- hax for infinite background scrolling ---

        float v = (scrollPane.getScrollY() / BubbleLayouts.getLayout().texture.getHeight());
        // The region always spans one texture height in V, shifted by the fractional part of
        // scrollY over the texture height. For example, scrollY 1500 with height 1024 gives v
        // 1.4648, so V is 0.4648 and V2 is 1.4648.
        mapBackground.setV(v % 1);
        mapBackground.setV2((v % 1) + 1);

        // Each stage applies its own viewport before drawing, because the two use different
        // scaling.
        mapStage.getViewport().apply();
        mapStage.draw();


        stage.getViewport().apply();
        stage.draw();

    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Passing true re-centers the map stage camera on the new size.
        mapStage.getViewport().update(width, height, true);
    }

    public final class LevelScrollPane extends ScrollPane {
        public LevelScrollPane(Actor widget) {
            super(widget);
        }

        @Override
        public void setScrollY(float pixels) {
            scrollY(pixels);
            visualScrollY(pixels);
        }
    }
}
