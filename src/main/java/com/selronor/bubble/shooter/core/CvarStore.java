/*
 * Builds a single Settings object of tuning values the first time get is called. It merges every
 * .json file under data/cvars into that object, then reads each known key with its default.
 */
package com.selronor.bubble.shooter.core;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.selronor.bubble.shooter.math.MathHelper;

public final class CvarStore {

    public static CvarStore instance;

    private Settings settings;

    private CvarStore() {
        load();
        init();
    }

    /** Loads cvars from disk, if any. */
    private void load() {
        FileHandle settingFileDir = MathHelper.internalFile("data/cvars/");

        settings = new Settings();

        // Read files ending with .json and load them into the map
        for (FileHandle file : settingFileDir.list(".json")) {
            // putAll replaces existing keys, so a key defined in more than one file takes the
            // value from the file listed last.
            Settings s = new Json().fromJson(Settings.class, file);
            settings.values.putAll(s.values);
        }
    }

    /** Initializes all cvars and their values. */
    private void init() {
        MathHelper.doNothing();

        // The values returned here are discarded.
        settings.getFloat("cannon_track_speed", 500f);
        settings.getFloat("cannon_ang_vel_damp", 0.85f);
        settings.getFloat("shot_speed", 850.f);
        settings.getFloat("gfx_scale", 1f);
        settings.getBool("show_dev_options");
        settings.getBool("show_dev_info");
        settings.getBool("unlock_all");

        new StringBuilder("SCALE = ").append(settings.getFloat("gfx_scale", 1f));
        MathHelper.doNothing();
    }

    public static Settings get() {
        if (instance == null)
            instance = new CvarStore();
        return instance.settings;
    }

}
