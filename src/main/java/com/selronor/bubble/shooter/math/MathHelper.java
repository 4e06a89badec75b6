/*
 * Static numeric, random and file-lookup helpers used across the game. Every random method draws
 * from one shared java.util.Random created in the static initializer, so results are unseeded and
 * differ per run. time() measures from startMillis, which is captured when the class initializes.
 * fitAspect and align change the rectangle passed first and return it, so GameStage.resize and
 * AlignedViewport.update can chain them.
 */
package com.selronor.bubble.shooter.math;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.TimeUtils;
import com.selronor.bubble.shooter.util.ui.Alignment;

import java.util.Random;

public final class MathHelper {
    private static Random random;
    private static final long startMillis = TimeUtils.millis();

    /**
     * Maps time to 0..1 with one period per unit of time. The phase 3π/2 makes time 0 give sin =
     * -1, so the result is 0; time 0.5 gives 1, and time 1 returns to 0.
     */
    public static float sineWave(double time) {
        return 0.5f * (float) (1.0 + Math.sin(4.71238898038469 + 6.283185307179586 * time));
    }

    public static float clamp01(float n) {
        if (n < 0.0f)
            n = 0.0f;
        else if (n > 1.0f)
            n = 1.0f;
        return n;
    }

    public static float randomRange(float lo, float hi) {
        return lo + (hi - lo) * random.nextFloat();
    }

    public static float clamp(float n, float lo, float hi) {
        if (n < lo)
            return lo;
        if (n > hi)
            return hi;
        return n;
    }

    public static float fadeFactor(float fadeInTime, float holdTime,
            float fadeOutTime, float time) {
        // Ramps up over fadeInTime, stays at 1 for holdTime, then ramps down over fadeOutTime,
        // clamped at 0. Example: fadeIn 1, hold 2, fadeOut 1 and time 3.5 give 1 - (3.5 - 2 - 1) /
        // 1 = 0.5.
        if (time <= fadeInTime)
            return time / fadeInTime;
        if (time > fadeInTime + holdTime)
            return MathHelper.clamp01(1 - (time - holdTime - fadeInTime)
                    / fadeOutTime);
        return 1.0f;
    }

    /**
     * Includes hi, so the result is 0..hi; hi must be at least 0 because Random.nextInt rejects a
     * bound of 0 or less.
     */
    public static int randomInt(int hi) {
        return random.nextInt(hi + 1);
    }

    public static FileHandle internalFile(String path) {
        // On desktop, internal assets are looked up under a bin folder relative to the working
        // directory.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            return Gdx.files.internal("./bin/" + path);
        } else {
            return Gdx.files.internal(path);
        }
    }

    /**
     * Resizes rcFit in place to the largest size with its own aspect that fits inside rectangle,
     * leaving x and y alone. Example: 480x800 into 1080x1920 gives 1080x1800, and into 1920x1080
     * it gives 648x1080.
     */
    public static Rectangle fitAspect(Rectangle rcFit, Rectangle rectangle) {
        float aspect = rcFit.width / rcFit.height;
        float dstAspect = rectangle.width / rectangle.height;

        if (aspect < dstAspect) {
            rcFit.width = rectangle.height * aspect;
            rcFit.height = rectangle.height;
        } else {
            rcFit.width = rectangle.width;
            rcFit.height = rectangle.width / aspect;
        }

        return rcFit;
    }

    /**
     * Sets only rcAlign's position inside rward. y grows upward, so BOTTOM uses rward.y. An
     * alignment value that matches no case leaves that coordinate unchanged.
     */
    public static Rectangle align(Rectangle rcAlign, Rectangle rward,
            int horizontal, int vertical) {
        switch (horizontal) {
        case Alignment.HorizontalAlign.LEFT:
            rcAlign.x = rward.x;
            break;
        case Alignment.HorizontalAlign.RIGHT:
            rcAlign.x = rward.x + rward.width - rcAlign.width;
            break;
        case Alignment.HorizontalAlign.CENTER:
            rcAlign.x = rward.x + rward.width / 2 - rcAlign.width / 2;
            break;
        }
        switch (vertical) {
        case Alignment.VerticalAlign.BOTTOM:
            rcAlign.y = rward.y;
            break;
        case Alignment.VerticalAlign.TOP:
            rcAlign.y = rward.y + rward.height - rcAlign.height;
            break;
        case Alignment.VerticalAlign.CENTER:
            rcAlign.y = rward.y + rward.height / 2 - rcAlign.height / 2;
            break;
        }
        return rcAlign;
    }

    public static void doNothing() {
    }

    // Maps the source rectangle onto a target area whose left edge is at 0.
    public static void setOrthoMatrix(Matrix4 output, float srcLeft, float srcBottom,
            float srcRight, float srcTop, float dstBottom, float dstRight, float dstTop) {
        float scaleX = (dstRight - 0.0f) / (srcRight - srcLeft);
        float scaleY = (dstTop - dstBottom) / (srcTop - srcBottom);
        output.idt();
        output.translate(0.0f - scaleX * srcLeft, dstBottom - scaleY * srcBottom, 0.0f);
        output.scale(scaleX, scaleY, 1.0f);
    }

    /**
     * The sum of three uniform values in [-1, 1) lies in [-3, 3) and clusters near 0, so the
     * result lies in [-4, 8) and clusters near 2.
     */
    public static float randomSpread() {
        float r = random.nextFloat() * 2 - 1;
        r += random.nextFloat() * 2 - 1;
        r += random.nextFloat() * 2 - 1;
        return 2 * r + 2;
    }

    public static float cosine(float x) {
        return (float) Math.cos(x);
    }

    public static float distanceSquared(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return dx * dx + dy * dy;
    }

    /**
     * Java's % keeps the sign of n, so -3 % 2 is -1, and adding 2 gives 1; the result is always 0
     * or 1.
     */
    public static int positiveMod(int n) {
        int mod = n % 2;
        if (mod < 0)
            mod += 2;
        return mod;
    }

    /**
     * A local file of the same name, when present, is used instead of the bundled internal copy.
     */
    public static FileHandle localOrInternalFile(String storageName) {
        FileHandle handle = Gdx.files.local(storageName);
        if (handle.exists()) {
            return handle;
        } else {
            return Gdx.files.internal(storageName);
        }
    }

    public static float randomSign() {
        // nextInt() can be negative; even values give 1, and odd values, whose remainder is 1 or
        // -1, give -1.
        return random.nextInt() % 2 == 0 ? 1.0f : -1.0f;
    }

    /**
     * Same curve as sineWave, but computed with libGDX's table-based MathUtils.sin, which is
     * faster and less precise.
     */
    public static float sineWaveApprox(float v) {
        return 0.5f * (float) (1.0 + MathUtils.sin(4.712389f + 6.2831855f * v));
    }

    public static float randomFloat() {
        return random.nextFloat();
    }

    public static float sine(float angle) {
        return (float) Math.sin(angle);
    }

    /**
     * A sine over cycles: -1 to 1, one period per unit of t.
     */
    public static float wave(float t) {
        return sine(MathUtils.PI2 * t);
    }

    /**
     * Seconds since this class was loaded.
     */
    public static float time() {
        return TimeUtils.timeSinceMillis(startMillis) / 1000f;
    }

    public static int randomAnyInt() {
        return random.nextInt();
    }

    public static int randomDelay() {
        // The result ranges from 30 to 45 inclusive.
        return random.nextInt(16) + 30;
    }

    public static byte[] encodedBytes = { 97, 87, 53, 104, 99, 72, 65, 61 };

    static {
        // Runs during class initialization, so random is set before any outside call can reach a
        // static method.
        Random random = new Random();
        MathHelper.random = random;
    }
}
