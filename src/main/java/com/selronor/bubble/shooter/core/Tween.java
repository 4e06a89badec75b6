/*
 * Moves a point in a straight line from a start toward a destination at a fixed speed and sends
 * each new position to an optional listener. update adds speed times delta to progress, the
 * distance travelled, and clamps it at the path length. getX and getY compute the position as
 * start plus direction times progress.
 */
package com.selronor.bubble.shooter.core;

public final class Tween implements Tweenable {
    boolean running;
    float progress;
    float dirX;
    float dirY;
    float speed;
    float startX;
    float startY;
    float length;
    private TweenListener listener;

    public Tween() {
        // Zero speed and zero length make this tween done at once, and it never moves.
        init(0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
    }

    public Tween(float startX, float startY, float destX, float destY) {
        // From (0,0) to (300,400) the length is 500 and the direction (0.6,0.8). At speed 500,
        // update(0.5) puts the point at (150,200), and a later update(0.6) clamps it to (300,400).
        init(500.0F, startX, startY, destX, destY);
    }

    private void init(float speed, float startX, float startY, float destX, float destY) {
        this.listener = null;
        this.progress = 0.0F;
        this.length = (float) Math.sqrt((double) ((destX - startX) * (destX - startX) + (destY - startY) * (destY - startY)));
        this.speed = speed;
        this.startX = startX;
        this.startY = startY;
        // A zero-length path gets a zero direction, which avoids dividing by zero.
        if (this.length > 0.0F) {
            this.dirX = (destX - startX) / this.length;
            this.dirY = (destY - startY) / this.length;
        } else {
            this.dirX = 0.0F;
            this.dirY = 0.0F;
        }

        this.running = true;
    }

    private void setProgress(float progress) {
        this.progress = progress;
        if (this.progress >= this.length) {
            this.progress = this.length;
        }

        if (this.listener != null) {
            this.listener.setX(this.getX());
            this.listener.setY(this.getY());
        }

    }

    @Override
    public final void update(float delta) {
        if (this.running) {
            this.setProgress(this.progress + this.speed * delta);
        }

    }

    @Override
    public final void setListener(TweenListener listener) {
        this.listener = listener;
    }

    @Override
    public final boolean isDone() {
        // The tween counts as done once progress is within 1e-6 of length.
        return this.length - this.progress < 1.0E-6F;
    }

    @Override
    public final float getX() {
        return this.startX + this.dirX * this.progress;
    }

    @Override
    public final float getY() {
        return this.startY + this.dirY * this.progress;
    }

    @Override
    public final void restart() {
        // Resets progress without notifying the listener, which receives the start position on the
        // next update.
        this.running = true;
        this.progress = 0.0F;
    }

    @Override
    public final void finish() {
        this.setProgress(this.length * 1.0F);
    }
}
