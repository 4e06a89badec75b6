/*
 * Fluent wrapper around one scene2d Actor. A static factory creates the actor (a label, a number
 * label or an image) or wraps an existing one, and each instance method changes the actor's
 * position, size, name, color or parent and returns the same builder for chaining. Positions are
 * in the parent's coordinates, with the origin at the actor's bottom-left and y growing upward.
 * Placement methods read the actor's current width and height, so setSize must come before any
 * centering or alignment that depends on size.
 */
package com.selronor.bubble.shooter.util.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.Disposable;

public final class ActorBuilder implements Disposable {
    public Actor actor;

    /**
     * Puts the actor's vertical middle at y; for example, height 40 and y 100 give setY(80).
     */
    private ActorBuilder centerY(float y) {
        this.actor.setY(y - this.actor.getHeight() / 2);
        return this;
    }

    /**
     * Moves the rotation and scale pivot to the actor's center using the current size, so call it
     * after sizing.
     */
    public final ActorBuilder centerOrigin() {
        this.actor.setOrigin(this.actor.getWidth() / 2,
                this.actor.getHeight() / 2);
        return this;
    }

    public final ActorBuilder centerX(float x) {
        this.actor.setX(x - this.actor.getWidth() / 2);
        return this;
    }

    public final ActorBuilder centerAt(float x, float y) {
        return this.centerX(x).centerY(y);
    }

    public final ActorBuilder above(Actor actor, float dy) {
        this.actor.setY(actor.getY() + actor.getHeight() + dy);
        return this;
    }

    /**
     * Sets the left edge to actor.x + dx and the top edge dy below the other actor's top;
     * centerSelf then moves it left by half its own width and up by half its height. Example:
     * other at (100, 200) with size 50x40, this 20x10, dx = dy = 0: x goes from 100 to 90 and y
     * from 230 to 235.
     */
    public final ActorBuilder centerOn(Actor actor, float dx, float dy) {
        this.alignLeftTo(actor, dx);
        this.alignTopTo(actor, dy);
        this.centerSelf();
        return this;
    }

    public final ActorBuilder addTo(Group group) {
        group.addActor(this.actor);
        return this;
    }

    public static ActorBuilder ofNumber(Skin skin, String style, int n) {
        return ActorBuilder.of(new Label(Integer.toString(n), skin, style));
    }

    public static ActorBuilder ofLabel(Skin skin, String style, String text) {
        return ActorBuilder.of(new Label(text, skin, style));
    }

    /**
     * For CENTER, dx or dy is a plain offset added after centering. For LEFT, RIGHT, TOP and
     * BOTTOM it is a margin that moves the actor inward: right, left, down or up. A value that
     * matches no case leaves that axis unchanged.
     */
    public final ActorBuilder alignTo(Actor actor, int horizontal,
            int vertical, float dx, float dy) {
        switch (horizontal) {
        case Alignment.HorizontalAlign.CENTER:
            this.centerHorizontallyOn(actor).actor.moveBy(dx, 0.0f);
            break;
        case Alignment.HorizontalAlign.LEFT:
            this.alignLeftTo(actor, dx);
            break;
        case Alignment.HorizontalAlign.RIGHT:
            this.alignRightTo(actor, dx);
            break;
        }
        switch (vertical) {

        case Alignment.VerticalAlign.CENTER: {
            this.centerVerticallyOn(actor).actor.moveBy(0.0f, dy);
            break;
        }
        case Alignment.VerticalAlign.TOP: {
            this.alignTopTo(actor, dy);
            break;
        }
        case Alignment.VerticalAlign.BOTTOM: {
            this.alignBottomTo(actor, dy);
            break;
        }
        }
        return this;
    }

    public final ActorBuilder addTo(Stage stage) {
        stage.addActor(this.actor);
        return this;
    }

    public final ActorBuilder named(String name) {
        this.actor.setName(name);
        return this;
    }

    @Override
    public final void dispose() {
        // Only the wrapped actor is disposed, and only when it implements Disposable; the builder
        // keeps its reference afterwards.
        if (this.actor != null) {
            if (GameStage.isInstanceOf(this.actor, Disposable.class)) {
                ((Disposable) this.actor).dispose();
            }
        }
    }

    public final ActorBuilder dim() {
        Color col = this.actor.getColor();
        // Keeps RGB and sets alpha to 0.8, replacing any earlier alpha instead of scaling it.
        this.actor.setColor(col.r, col.g, col.b, 0.8f);
        return this;
    }

    public final ActorBuilder shift(float dx, float dy) {
        this.actor.moveBy(dx, dy);
        return this;
    }

    public final ActorBuilder placeBelowCentered(Actor actor) {
        // Centers on both axes, then nudges the actor 2 units left and 6 units up.
        this.centerHorizontallyOn(actor).centerVerticallyOn(actor);
        this.actor.moveBy(-2.0f, 6.0f);
        return this;
    }

    public final ActorBuilder rightOf(Actor actor, float dx) {
        this.actor.setX(actor.getX() + actor.getWidth() + dx);
        return this;
    }

    public final ActorBuilder centerSelf() {
        this.actor.setX(this.actor.getX() - this.actor.getWidth() / 2);
        this.actor.setY(this.actor.getY() + this.actor.getHeight() / 2);
        return this;
    }

    public final ActorBuilder moveTo(float x, float y) {
        this.actor.setPosition(x, y);
        return this;
    }

    public final ActorBuilder centerHorizontallyOn(Actor actor) {
        return this.centerX(actor.getX() + actor.getWidth() / 2);
    }

    public final ActorBuilder alignBottomTo(Actor actor, float margin) {
        this.actor.setY(actor.getY() + margin);
        return this;
    }

    public static ActorBuilder ofImage(Skin skin, String resource) {
        return ActorBuilder.of(new Image(skin, resource));
    }

    /**
     * There is no null check, so a null actor makes every instance method except dispose throw.
     */
    public static ActorBuilder of(Actor actor) {
        ActorBuilder builder = new ActorBuilder();
        builder.actor = actor;
        return builder;
    }

    public final ActorBuilder setSize(float width, float height) {
        this.actor.setSize(width, height);
        return this;
    }

    public final ActorBuilder centerVerticallyOn(Actor actor) {
        return this.centerY(actor.getY() + actor.getHeight() / 2);
    }

    public final ActorBuilder alignLeftTo(Actor actor, float margin) {
        this.actor.setX(actor.getX() + margin);
        return this;
    }

    public final ActorBuilder alignRightTo(Actor actor, float margin) {
        // Puts the right edge margin units inside the other actor's right edge; for example, other
        // x 0 and width 100, this width 30, margin 10 give x 60.
        this.actor.setX(actor.getX() + actor.getWidth() - this.actor.getWidth()
                - margin);
        return this;
    }

    public final ActorBuilder alignTopTo(Actor actor, float margin) {
        this.actor
                .setY(actor.getY() + actor.getHeight() - this.actor.getHeight()
                        - margin);
        return this;
    }

    public final ActorBuilder placeBelow(Actor actor, float dy) {
        // The top edge ends dy below the other actor's bottom edge.
        this.actor.setY(actor.getY() - this.actor.getHeight() - dy);
        return this;
    }
}
