/*
 * Runs PopupQueue and ScreenNavigable with no GL context. Before the tests, Gdx.gl, Gdx.gl20 and
 * Gdx.app are set to proxies that answer every call with zero or null, and each Stage gets a proxy
 * Batch. One test queues a show and two replacements back to back, then advances the stage until
 * the last popup is current. The other test checks that BACK goes to the screen when no popup is
 * open and to the popup when one is.
 */
package com.selronor.bubble.shooter.thegame.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.Test;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.selronor.bubble.shooter.thegame.popups.BasePopup;
import com.selronor.bubble.shooter.thegame.popups.PopupQueue;

/** Popup queue order and the back-key rule, with no GL context (GL and batch answer nothing). */
public class PopupRulesTest {

    /**
     * Overrides requestClose so that it only counts calls, which the back-key test then reads.
     */
    static class Popup extends BasePopup {
        int closes;
        @Override public void requestClose() { closes++; }
    }

    static class Screen extends ScreenNavigable {
        int backs;
        /**
         * Passes a proxy Batch instead of a real one, which would need GL.
         */
        Screen() { super((Batch) stub(Batch.class)); }
        @Override protected void buildUi(Stage stage) { }
        @Override protected void onBackPressed() { backs++; }
        @Override public void onPopupEvent(BasePopup popup, String event) { }
    }

    /**
     * Builds a dynamic proxy for the interface type. postRunnable runs its Runnable at once,
     * equals and hashCode use identity, and every other method returns the default of its return
     * type.
     */
    static Object stub(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, args) -> {
            if (m.getName().equals("postRunnable")) ((Runnable) args[0]).run();
            if (m.getName().equals("equals")) return self == args[0];
            if (m.getName().equals("hashCode")) return System.identityHashCode(self);
            Class<?> r = m.getReturnType();
            // A one-element array of a primitive type holds that type's default, so Array.get
            // yields it boxed, for example 0 for int or false for boolean. void is excluded
            // because no array of it exists, and such calls get null.
            return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
        });
    }

    @BeforeClass
    public static void noGlBackend() {
        // Loads the libGDX native library before any class that needs it is used.
        GdxNativesLoader.load();
        Gdx.files = new HeadlessFiles();
        Gdx.graphics = new MockGraphics();
        // gl and gl20 share one proxy, so every GL call returns 0, false or null.
        Gdx.gl = Gdx.gl20 = (GL20) stub(GL20.class);
        Gdx.app = (Application) stub(Application.class);
    }

    @Test
    public void requestsMadeDuringATransitionRunInOrder() {
        Stage stage = new Stage(new ScreenViewport(), (Batch) stub(Batch.class));
        PopupQueue queue = new PopupQueue(stage, (popup, event) -> { });
        Popup second = new Popup(), third = new Popup();
        queue.show(new Popup());
        queue.replace(second);
        queue.replace(third);
        // Advances the stage's actions by 3 seconds in total (30 × 0.1 s), giving the queued
        // transitions time to play out.
        for (int i = 0; i < 30; i++) stage.act(0.1f);
        // third was requested while the earlier transitions were still pending, so ending on it
        // shows the requests were applied in order.
        assertSame(third, queue.manager.currentPopup);
    }

    @Test
    public void backKeyClosesThePopupOrElseLeavesTheScreen() {
        Screen screen = new Screen();
        // With no popup shown, BACK reaches onBackPressed.
        screen.stage.keyDown(Input.Keys.BACK);
        assertEquals(1, screen.backs);
        Popup popup = new Popup();
        screen.popups.show(popup);
        // With a popup shown, BACK goes to that popup's requestClose, and backs stays at 1.
        screen.stage.keyDown(Input.Keys.BACK);
        assertEquals(1, popup.closes);
        assertEquals(1, screen.backs);
    }
}
