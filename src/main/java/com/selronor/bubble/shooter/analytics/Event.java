/*
 * Base for chainable analytics events: every setter returns an Event so calls can be strung
 * together before send().
 */
package com.selronor.bubble.shooter.analytics;

import java.util.Locale;

public abstract class Event {

    public abstract Event setCategory(String cat);
    public abstract Event setAction(String cat);

    public abstract Event setStringParam(String v);
    public abstract Event setLongParam(long v);

    /**
     * Joins name and on/off into the category, e.g. ("sound", true) gives "sound_on"; Locale.US
     * keeps the formatting independent of the device locale.
     */
    public final Event setBoolParam(String name, boolean val) {
        return setCategory(String.format(Locale.US,
                "%s_%s", name, val ? "on":"off"));
    }

    public abstract void send();

}
