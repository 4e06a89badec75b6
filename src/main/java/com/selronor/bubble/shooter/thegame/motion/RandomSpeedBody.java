/*
 * A Body whose randomizeSpeed replaces the inherited result with a speed of 50 to 200 in either
 * direction.
 */
package com.selronor.bubble.shooter.thegame.motion;

import com.selronor.bubble.shooter.math.MathHelper;

public final class RandomSpeedBody extends Body {
    public RandomSpeedBody(Owner owner, float w, float h) {
        super(owner, w, h);
    }

    @Override
    public final void randomizeSpeed() {
        super.randomizeSpeed();
        speed = MathHelper.randomRange(50f, 200f) * MathHelper.randomSign();
    }
}
