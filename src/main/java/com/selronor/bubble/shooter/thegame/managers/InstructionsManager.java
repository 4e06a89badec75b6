package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.selronor.bubble.shooter.core.Point;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.thegame.popups.BubbleInfoPopup;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup2Params;
import com.selronor.bubble.shooter.thegame.popups.InstructionPopup3Params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads instructions once and caches them for every later call.
 */
public final class InstructionsManager {

    private static Map instructionCache;

    public static Object getInstruction(Point point) {
        if (instructionCache == null) {
            FileHandle file;
            // On WebGL only internal files are read. Other platforms go through
            // localOrInternalFile.
            if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
                file = Gdx.files.internal("data/instructions.json");
            } else {
                file = MathHelper.localOrInternalFile("data/instructions.json");
            }
            if (file.exists()) {
                Json json = new Json();
                instructionCache = json.fromJson(LinkedHashMap.class, file);
            } else {
                // When the file is missing, the cache stays an empty map, so every lookup returns
                // null. The popups below are built only for what their constructors do.
                instructionCache = new LinkedHashMap();
                new InstructionPopup2Params("instructions/bg1");
                new InstructionPopup2Params("instructions/bg2");
                new InstructionPopup2Params("instructions/new-bubbles");
                new InstructionPopup3Params("instructions/ducks-and-moves");
                new InstructionPopup3Params("instructions/swap");
                new BubbleInfoPopup("RAINBOW BUBBLE!", "rainbow", "Gets the color of the\n bubble that hits it.");
                new BubbleInfoPopup("VENT BUBBLE!", "vent", "Shreds any bubble\n that hits it.");
                new BubbleInfoPopup("FOAM BUBBLE!", "foam", "Gets the color of a\nbubble popped next to it.");
                new BubbleInfoPopup("SOAP BUBBLE!", "soap", "Turns itself and the bubble\n that hits it into foam.");
                new BubbleInfoPopup("MOLD BUBBLE!", "mold", "Turns any bubble that\n hits it into mold.");
                new BubbleInfoPopup("ELECTRIC BUBBLE!", "magic", "Pops all bubbles of\n the color that hit it.");
            }
        }
        // For example, point.x 0 looks up key "1".
        return instructionCache.get(Integer.toString(point.x + 1));    // instruction keys are one-based
    }
}
