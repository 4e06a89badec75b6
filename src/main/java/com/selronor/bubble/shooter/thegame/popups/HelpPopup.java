/*
 * Shows a scrollable help image, with an optional close button, and lays nine invisible tap
 * targets over its rows that act as a hidden key pad. Each tap sends its row index to
 * onKeyEntered, which steps every CheatCode in cheatCodes forward or back to the start. The first
 * code whose whole sequence is matched is applied, the "money" sound plays, a "used_cheat"
 * analytics event is sent and every code's progress returns to zero.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.managers.SoundManager;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

import java.util.Iterator;

public class HelpPopup extends FullscreenPopup {

    /**
     * Raw Array of CheatCode in insertion order; because onKeyEntered stops at the first completed
     * code, earlier entries win when two codes finish on the same tap.
     */
    private Array cheatCodes;

    public HelpPopup(boolean showCloseButtonOverTop) {
        super();

        Skin skin = SkinHolder.getSkin();

        Image bg = new Image(skin, "info/help_bg");
        UiActorFactory.scaleImage(bg);
        bg.setPosition(0, 40);

        Image close = UiActorFactory.createButtonImage(skin, "buttons/x");
        UiActorFactory.scaleImage(close);
        close.setPosition(bg.getX() + bg.getWidth() - close.getWidth() - 10, bg.getY() + bg.getHeight() - close.getHeight() - 10);

        close.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyListeners("hide");
            }
        });

        addActor(bg);
        // The background is always added, but the close button only appears when requested.
        if (showCloseButtonOverTop) {
            addActor(close);
        }

        Group list = new Group();

        Image textImage = new Image(skin, "info/help_items");
        list.addActor(textImage);
        list.setSize(textImage.getWidth(), textImage.getHeight());

        // The list's size is set from the help image so the ScrollPane knows the scrollable
        // extent.
        ScrollPane scrollPane = new ScrollPane(list, SkinHolder.getSkin());
        scrollPane.setPosition(53, 145);
        scrollPane.setSize(textImage.getWidth() + 15, 530);
        scrollPane.setScrollingDisabled(false, false);
        scrollPane.setFadeScrollBars(false);
        addActor(scrollPane);

        // invisible tap targets over the help rows; their indices feed the cheat sequences
        for (int i = 0; i < 9; i++)
        {
            // Each target carries its index as user object; the click handler reads it back
            // through toString and parseInt.
            Image item = new Image(skin, "hidden");
            item.setUserObject(Integer.valueOf(i));
            item.setSize(345, 50);
            // Rows are 65 apart, from y 728 for index 0 down to y 208 for index 8.
            item.setPosition(15, 728 - i * 65);
            item.addListener(new ClickListener(){

                @Override
                public final void clicked(InputEvent event, float x, float y) {
                    onKeyEntered(Integer.parseInt(event.getListenerActor().getUserObject().toString()));
                }
            });

            list.addActor(item);

        }
        Array lst = new Array();

        // Codes share prefixes: 1,2,3,3,2 then 1 or 2 picks the coin cheat, and 4,5,6,6 then 1, 2
        // or 3 picks the experiment group.
        lst.add(new CheatAddCoins(1, 2, 3, 3, 2, 1));
        lst.add(new CheatToggleCoins(1, 2, 3, 3, 2, 2));
        lst.add(new CheatExpGroup0(4, 5, 6, 6, 1));
        lst.add(new CheatExpGroup1(4, 5, 6, 6, 2));
        lst.add(new CheatExpGroup2(4, 5, 6, 6, 3));

        this.cheatCodes = lst;
    }

    @Override
    public final void requestClose() {
        this.notifyListeners("hide");
    }

    public final void onKeyEntered(int v) {
        int cnt = 0;
        for (Iterator it = this.cheatCodes.iterator(); it.hasNext();)
        {
            CheatCode cc = (CheatCode) it.next();
            // A mismatch resets to 0 without checking whether the tap starts the sequence again,
            // so taps 1,2,1 leave the coin code at 0, not 1. The length check guards a position
            // that was set from outside the range.
            if ((cc.position >= cc.sequence.length) || (cc.sequence[cc.position] != v))
            {
               cc.position = 0;
            }
            else
            {
                // For a six-key code, five matching taps take position to 5, the last index; the
                // sixth matching tap applies the cheat.
                if (cc.position != cc.sequence.length - 1) {
                    cc.position += 1;
                } else {
                    cc.apply();
                    SoundManager.playSound("money");
                    this.getAnalytics().setCategory("used_cheat").send();
                    cnt = 1;
                    // The break leaves later codes unstepped for this tap, which is harmless
                    // because all of them are reset just below.
                    break;
                }
            }

        }

        // Clears partial progress in every other code so no stale prefix carries over after a
        // cheat fires.
        if (cnt != 0) {
            for (Iterator it = this.cheatCodes.iterator(); it.hasNext();) {
               CheatCode cc = (CheatCode) it.next();
               cc.position = 0;
            }
        }
    }

    /**
     * The sequence is held as given, and position is the index of the next expected key;
     * onKeyEntered reads and writes both directly.
     */
    abstract static class CheatCode {
        public int[] sequence;
        public int position;

        public CheatCode(int... sequence) {
            this.sequence = sequence;
        }

        public abstract void apply();
    }
}
