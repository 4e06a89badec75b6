/*
 * Main menu screen. buildUi assembles the background, rotating rays, a floating wheel of music,
 * sound and help buttons, the wobbling play button and the Facebook button. It then scales every
 * top-level actor by the graphics scale and registers for popup events. render keeps the Facebook
 * button image in sync with the session and turns the rays. Facebook login shows a loading popup,
 * then replaces it with a success or error message when the permission callback arrives.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.screen.ScreenNavigator;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.BackgroundAssets;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.MusicManager;
import com.selronor.bubble.shooter.thegame.popups.BasePopup;
import com.selronor.bubble.shooter.thegame.popups.PopupManager;
import com.selronor.bubble.shooter.thegame.popups.SimplePopups;

/**
 * Main menu screen.
 */
public class MenuScreen extends ScreenNavigable {

    /**
     * Refreshed from the Facebook session on every render.
     */
    private boolean fbLoggedIn;
    private Image spinner;
    private Skin skin;

    /**
     * Menu screen ray speed.
     */
    private float spinSpeed = 10;

    /**
     * Elapsed screen time.
     */
    private float elapsed = 0;

    /**
     * Facebook button look depends on the logged in status.
     */
    private Image facebookButton;

    /**
     * Called from the ScreenNavigable constructor before this class's field initializers run, so
     * it must not rely on spinSpeed or elapsed, and fields it assigns must not have initializers
     * of their own.
     */
    @Override
    protected final void buildUi(Stage stage) {
        // Snapshot only; the Facebook button image is chosen again from the live session below and
        // on every frame.
        fbLoggedIn = Facebook.getSession().isLoggedIn();
        skin = SkinHolder.getSkin();
        MusicManager.play("menu", false);
        Image backgroundGroup = UiActorFactory.createButtonImage(skin, "mainMenu/background");
        backgroundGroup.setPosition(240, 400, Align.center);
        backgroundGroup.setAlign(Align.bottom | Align.center);
        stage.addActor(backgroundGroup);

        Image backgroundBubbles = new Image(skin, "mainMenu/bubbles");
        backgroundBubbles.setSize(480, 800);
        backgroundBubbles.setScaling(Scaling.fit);
        backgroundBubbles.setAlign(Align.top | Align.center);
        stage.addActor(backgroundBubbles);


        Image logo = UiActorFactory.createButtonImage(skin, "mainMenu/logo");
        logo.setScale(0.8f);
        logo.setPosition((480 - logo.getWidth()) / 2, 550);

        spinner = BackgroundAssets.createImage(BackgroundAssets.mainMenuRaysPath);
        spinner.setScale(0.7f);
        spinner.setOrigin(Align.center);
        // The spinner's origin is at its centre, so the rotation applied in render turns it in
        // place.
        spinner.setPosition(0, 380);

        stage.addActor(spinner);

        stage.addActor(logo);

        // This local shadows the field with the same skin for the wheel and later buttons.
        Skin skin = this.skin;
        Group wheel = new Group();

        Image bg = new Image(skin, "mainMenu/wheel");
        wheel.addActor(bg);
        // The group takes the wheel image's size so its centre origin is meaningful.
        wheel.setSize(bg.getWidth(), bg.getHeight());


        wheel.setOrigin(Align.center);
        wheel.setScale(0.8f);

        ImageButton musicButton = new ImageButton(skin, "music-main-menu");
        musicButton.setPosition(142, 84);
        musicButton.setChecked(Settings.isMusicOn());
        musicButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The setting is flipped rather than read from the button's checked state, so
                // button and setting stay in step only while every toggle passes through here.
                Settings.setMusicOn(!Settings.isMusicOn());
                // Volume is 1 when music is on and 0 when off.
                MusicManager.setVolume(Settings.isMusicOn() ? 1 : 0);
                MusicManager.resume();
                analytics().setBoolParam("music", Settings.isMusicOn()).send();

            }
        });

        ImageButton soundButton = new ImageButton(skin, "sound-main-menu");
        soundButton.setPosition(13, 84);
        soundButton.setChecked(Settings.isSoundOn());
        soundButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Settings.setSoundOn(!Settings.isSoundOn());
                analytics().setBoolParam("sound", Settings.isSoundOn()).send();
            }
        });

        ImageButton helpButton = new ImageButton(skin, "info-main-menu");
        helpButton.setPosition(79, 151);
        helpButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                Analytics.getTracker();
                ScreenNavigator.setScreen(new HelpScreen());
            }
        });

        wheel.addActor(soundButton);
        wheel.addActor(musicButton);
        wheel.addActor(helpButton);
        // Replaces the centred origin set above, so the wheel's scale and rotation now pivot at
        // (40, 40).
        wheel.setOrigin(40, 40);

        stage.addActor(wheel);
        // WheelSpinAction never finishes, so the wheel keeps moving while the screen lives.
        wheel.addAction(Actions.forever(new WheelSpinAction()));

        Image cloud = new Image(skin, "mainMenu/single-cloud");
        cloud.setPosition(-20, -40);

        stage.addActor(cloud);

        Image playBtn = UiActorFactory.createButtonImage(skin, "mainMenu/play_btn");
        playBtn.setSize(playBtn.getWidth() * 0.7f, playBtn.getHeight() * 0.7f);

        playBtn.setAlign(Align.bottom | Align.center);
        // Centres the play button horizontally on the 480-wide layout, then shifts it 15 to the
        // right.
        playBtn.setPosition((480 - playBtn.getWidth()) / 2 + 15, 390);
        playBtn.addListener(new PlayButtonListener());
        playBtn.addAction(Actions.forever(new ActorEffects.WobbleAction()));

        Image bubble = new Image(skin, "mainMenu/bubble-under-map-button");
        bubble.setSize(bubble.getWidth() * 0.9f, bubble.getHeight() * 0.9f);
        // Placed relative to the play button's centre, so the play button must be sized and
        // positioned first.
        bubble.setPosition(playBtn.getX(Align.center) - 3, playBtn.getY(Align.center) + 2, Align.center);
        stage.addActor(bubble);
        // The bubble is added before the play button so it draws underneath it.
        stage.addActor(playBtn);


        String fbButtonPath = Facebook.getSession().isLoggedIn() ? "mainMenu/fb-logout-btn" : "mainMenu/fb-login-btn";
        facebookButton = UiActorFactory.createButtonImage(skin, fbButtonPath);
        facebookButton.setOrigin(Align.center);
        facebookButton.setSize(facebookButton.getWidth() * 0.6f, facebookButton.getHeight() * 0.6f);
        facebookButton.setPosition(395, 267);
        facebookButton.addAction(Actions.forever(new ActorEffects.WobbleAction()));
        facebookButton.setRotation(-15);
        facebookButton.addListener(new FacebookLoginListener());
        stage.addActor(facebookButton);

        // Runs after every actor has been added; actors added to the stage later are not scaled.
        UiActorFactory.scaleActors(stage.getActors(), GameConfig.gfxScale);

        new PopupManager(this.stage).addListener(this);

        // When the stored flag is set, permission is requested again on entry with no callback, so
        // no popup follows.
        if (Settings.getPreferences().getBoolean("LOGGED_INTO_FB", false)) {
            Facebook.getSession().requestPublishPermission(null);
        }
    }

    @Override
    public final void onPopupEvent(BasePopup popup, String eventName) {
        // Only the hide event is handled; it removes the topmost popup.
        if (eventName.equals("hide")) {
            popups.hideTop();
        }
    }

    @Override
    protected final void onBackPressed() {
        // Back on the main menu quits the application.
        Gdx.app.exit();
    }

    @Override
    public void render(float deltaTime) {
        super.render(deltaTime);
        fbLoggedIn = Facebook.getSession().isLoggedIn();
        if (fbLoggedIn) {
            // Setting the drawable every frame picks up session changes made outside this screen,
            // such as the logout in FacebookLoginListener.
            facebookButton.setDrawable(skin, "mainMenu/fb-logout-btn");
        } else {
            facebookButton.setDrawable(skin, "mainMenu/fb-login-btn");
        }
        // At 10 degrees per second the rays complete a turn every 36 seconds.
        spinner.setRotation(spinner.getRotation() + spinSpeed * deltaTime);

        // Screen-wide clock read by WheelSpinAction for the wheel's position.
        elapsed += deltaTime;
    }

    @Override
    public void show() {
        // The tracker is disabled before super.show, so the tracker is already disabled when the
        // base class sends the show_screen event.
        Analytics.getTracker().setEnabled(false);

        super.show();
    }

    final class FacebookLoginListener extends ClickListener {
        @Override
        public final void clicked(InputEvent event, float x, float y) {
            Facebook.FacebookSession session = Facebook.getSession();
            // Logged in: log out immediately, with no popup. Otherwise show a loading popup that
            // the callback replaces with a message.
            if (session.isLoggedIn()) {
                session.logout();
            } else {
                MenuScreen.this.popups.show(SimplePopups.createLoadingPopup());
                session.requestPublishPermission(new Facebook.BooleanCallback() {
                    @Override
                    public final void onResult(boolean success) {
                        if (success) {
                            MenuScreen.this.popups.replace(SimplePopups.createMessagePopup("fb/connected-msg"));
                        } else {
                            MenuScreen.this.popups.replace(SimplePopups.createMessagePopup("fb/error-msg"));
                        }
                    }
                });
            }
        }
    }

    // -- Wheel animation action.
    final class WheelSpinAction extends Action {
        float time = 0;
        /**
         * A random phase per action keeps the motion from starting at the same point each time the
         * menu is built.
         */
        float phase = MathHelper.randomFloat() * 5;

        @Override
        public final boolean act(float delta) {
            // Position depends on the screen's elapsed time, not this action's own time, and is
            // offset 10 to the left.
            actor.setPosition(MathHelper.cosine(phase + elapsed * 0.8f) * 3 - 10, MathHelper.sine(phase + elapsed * 1.6f) * 4);
            // Math.sin keeps the rotation within plus or minus 5 degrees.
            actor.setRotation((float) Math.sin(time * 0.5f + phase) * 5);
            time += delta;
            return false;
        }
    }

    final class PlayButtonListener extends ClickListener {
        @Override
        public final void clicked(InputEvent event, float x, float y) {
            ScreenNavigator.setScreen(new MapScreen());
        }
    }
}
