/*
 * Stage that sends actors added through addActor into one root group. On resize it scales and
 * positions that group so a 480x800 design area fits the screen with its aspect kept, aligned by
 * the stored alignment (center and top in the no-argument and Batch constructors). dispose walks
 * the whole actor tree depth-first, clearing every actor and disposing those that implement
 * Disposable, before disposing the stage itself.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.SnapshotArray;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.selronor.bubble.shooter.math.MathHelper;

public final class GameStage extends Stage {
    private int horizontalAlign;
    private int verticalAlign;
    private final Group rootGroup;

    public GameStage() {
        super(new ScreenViewport());
        this.rootGroup = new Group();
        this.horizontalAlign = Alignment.HorizontalAlign.CENTER;
        this.verticalAlign = Alignment.VerticalAlign.TOP;
        // Calls the Stage version directly, since the override below forwards to rootGroup.
        super.addActor(this.rootGroup);
    }

    private void disposeTree(Group root) {
        SnapshotArray<Actor> children = root.getChildren();
        // begin returns a snapshot that stays valid if clear or dispose changes the children. It
        // can be longer than the child count, with null slots, which is why each entry is
        // null-checked; end must follow to release it.
        Actor[] actors = children.begin();
        for (Actor actor : actors) {
            if (actor != null) {
                if (actor instanceof Group) {
                    // Recursing first means a group's descendants are handled before the group
                    // itself is cleared.
                    this.disposeTree((Group) actor);
                }
                // Clearing the actor removes its actions, listeners and children after they are
                // processed and before it is disposed.
                actor.clear();
                if (Disposable.class.isInstance(actor)) {
                    ((Disposable) actor).dispose();
                }
            }
        }
        children.end();
    }

    public GameStage(Viewport viewport) {
        super(viewport);
        this.rootGroup = new Group();
        super.addActor(this.rootGroup);
    }

    /**
     * Class.isInstance returns false for a null object.
     */
    public static boolean isInstanceOf(Object actor, Class class1) {
        return class1.isInstance(actor);
    }

    public GameStage(Batch batch) {
        super(new ScreenViewport(), batch);
        this.rootGroup = new Group();
        this.horizontalAlign = Alignment.HorizontalAlign.CENTER;
        this.verticalAlign = Alignment.VerticalAlign.TOP;
        super.addActor(this.rootGroup);
    }

    public final void setAlignment(int horizontal, int vertical) {
        this.horizontalAlign = horizontal;
        this.verticalAlign = vertical;
    }

    @Override
    public final void addActor(Actor actor) {
        this.rootGroup.addActor(actor);
    }

    public final void resize(int screenWidth, int screenHeight) {
        Rectangle rcScreen = new Rectangle(0, 0, screenWidth, screenHeight);
        // Example: a 1080x1920 screen fits 480x800 to 1080x1800; centered and top-aligned this
        // gives x 0 and y 120, and a scale of 1080/480 = 2.25.
        Rectangle rcFit = MathHelper.fitAspect(new Rectangle(0.0f, 0.0f,
                480.0f, 800.0f), rcScreen);
        Rectangle rcAlign = MathHelper.align(rcFit, rcScreen,
                this.horizontalAlign, this.verticalAlign);
        this.rootGroup.setScale(rcAlign.getWidth() / 480.0f);
        this.rootGroup.setPosition(rcAlign.x, rcAlign.y);
        Viewport viewport = this.getViewport();
        viewport.update(screenWidth, screenHeight, true);
    }

    @Override
    public final void dispose() {
        // Starts at the stage root, which also covers rootGroup and anything added with
        // super.addActor.
        this.disposeTree(this.getRoot());
        super.dispose();
        super.clear();
    }
}
