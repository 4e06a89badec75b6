/*
 * Looks up the instruction popup data for a level. It loads all entries once and keeps them in a
 * static map for the rest of the run. The first call reads data/instructions.json if it exists and
 * otherwise fills the map with built-in popup parameter objects. Each later call only does a map
 * lookup. Callers receive an Object and must cast it to whatever type is stored under that key.
 */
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

public final class InstructionsManager {

    private static Map instructionCache;

    public static Object getInstruction(Point point) {
        if (instructionCache == null) {
            FileHandle file;
            // On WebGL only the internal asset is checked. Other platforms go through
            // MathHelper.localOrInternalFile for the same path.
            if (Gdx.app.getType() == Application.ApplicationType.WebGL) {
                file = Gdx.files.internal("data/instructions.json");
            } else {
                file = MathHelper.localOrInternalFile("data/instructions.json");
            }
            if (file.exists()) {
                Json json = new Json();
                // A file that exists but cannot be parsed makes Json.fromJson throw, and the
                // built-in entries are not used as a fallback.
                instructionCache = json.fromJson(LinkedHashMap.class, file);
            } else {
                // When the file is missing, the built-in entries are cached under the same one-based
                // level keys as the bundled file; the swap tip, which it lacks, comes last.
                instructionCache = new LinkedHashMap();
                instructionCache.put("2", new InstructionPopup2Params("instructions/bg1"));
                instructionCache.put("10", new InstructionPopup2Params("instructions/bg2"));
                instructionCache.put("9", new InstructionPopup2Params("instructions/new-bubbles"));
                instructionCache.put("1", new InstructionPopup3Params("instructions/ducks-and-moves"));
                instructionCache.put("11", new InstructionPopup3Params("instructions/swap"));
                instructionCache.put("8", new BubbleInfoPopup("RAINBOW BUBBLE!", "rainbow", "Gets the color of the\n bubble that hits it."));
                instructionCache.put("6", new BubbleInfoPopup("VENT BUBBLE!", "vent", "Shreds any bubble\n that hits it."));
                instructionCache.put("4", new BubbleInfoPopup("FOAM BUBBLE!", "foam", "Gets the color of a\nbubble popped next to it."));
                instructionCache.put("3", new BubbleInfoPopup("SOAP BUBBLE!", "soap", "Turns itself and the bubble\n that hits it into foam."));
                instructionCache.put("7", new BubbleInfoPopup("MOLD BUBBLE!", "mold", "Turns any bubble that\n hits it into mold."));
                instructionCache.put("5", new BubbleInfoPopup("ELECTRIC BUBBLE!", "magic", "Pops all bubbles of\n the color that hit it."));
            }
        }
        // Levels without an entry give null. For example, point.x = 7 looks up "8", which is the
        // rainbow entry in the built-in set.
        return instructionCache.get(Integer.toString(point.x + 1));    // instruction keys are one-based
    }
}
