package com.selronor.bubble.shooter;

import com.badlogic.gdx.Files.FileType;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.selronor.bubble.shooter.thegame.MainGame;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the real MainGame once per test JVM in an LWJGL3 window (under Xvfb in CI) and lets tests
 * act on the render thread and drive the input processor.
 */
public final class GameHarness {

    public static MainGame game;

    /** The tests' own preferences folder, in the build folder, so a test run leaves the player's alone. */
    public static final String PREFS = "target/test-prefs/";

    /** Empties the tests' preferences folder, so an application started on it starts fresh. */
    public static String freshPrefs() {
        new FileHandle(new File(PREFS)).deleteDirectory();
        return PREFS;
    }

    /** freshPrefs for a headless application, which takes its preferences folder from the home folder. */
    public static String freshHeadlessPrefs() {
        return Paths.get(System.getProperty("user.home")).relativize(Paths.get(freshPrefs()).toAbsolutePath()) + "/";
    }

    public static synchronized MainGame start() {
        if (game == null) {
            game = new MainGame();
            Thread thread = new Thread(() -> {
                Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
                config.setWindowedMode(480, 800);
                config.setPreferencesConfig(freshPrefs(), FileType.Local);
                new Lwjgl3Application(game, config);
            });
            thread.setDaemon(true);
            thread.start();
            long end = System.currentTimeMillis() + 60000;
            while (Gdx.app == null || Gdx.graphics == null || Gdx.graphics.getFrameId() < 2) {
                if (System.currentTimeMillis() > end) throw new AssertionError("game did not start");
                sleep(50);
            }
        }
        return game;
    }

    /** Runs the call on the render thread and returns its result. */
    public static <T> T run(Callable<T> call) {
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable t) {
                result[1] = t;
            }
            done.countDown();
        });
        try {
            if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("render thread stuck");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (result[1] != null) throw new AssertionError(result[1]);
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    public static void exec(Runnable action) {
        run(() -> {
            action.run();
            return null;
        });
    }

    /** Waits, frame by frame, until the condition (checked on the render thread) holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!run(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            sleep(30);
        }
    }

    /** The first actor under root that matches, depth first. */
    public static Actor find(Group root, Predicate<Actor> match) {
        for (Actor actor : root.getChildren()) {
            if (match.test(actor)) return actor;
            if (actor instanceof Group) {
                Actor found = find((Group) actor, match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the centre of the actor through the input processor, as a player's click does. */
    public static void tap(Actor actor) {
        exec(() -> {
            Stage stage = actor.getStage();
            Vector2 p = stage.stageToScreenCoordinates(actor.localToStageCoordinates(
                    new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
            Gdx.input.getInputProcessor().touchDown((int) p.x, (int) p.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) p.x, (int) p.y, 0, 0);
        });
    }

    /** Drags through the input processor from one screen point to another, then releases. */
    public static void drag(int x0, int y0, int x1, int y1) {
        exec(() -> Gdx.input.getInputProcessor().touchDown(x0, y0, 0, 0));
        for (int i = 1; i <= 5; i++) {
            int step = i;
            exec(() -> Gdx.input.getInputProcessor().touchDragged(x0 + (x1 - x0) * step / 5, y0 + (y1 - y0) * step / 5, 0));
        }
        exec(() -> Gdx.input.getInputProcessor().touchUp(x1, y1, 0, 0));
    }

    /** Presses and releases a key through the input processor. */
    public static void key(int keycode) {
        exec(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
    }

    /** Lets the game render the given number of frames. */
    public static void frames(int count) {
        long target = run(() -> Gdx.graphics.getFrameId()) + count;
        waitFor(count + " frames", () -> Gdx.graphics.getFrameId() >= target);
    }

    /** Reads a field, private ones too, of an object (or a static one of a class). */
    public static Object field(Object o, String name) {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
