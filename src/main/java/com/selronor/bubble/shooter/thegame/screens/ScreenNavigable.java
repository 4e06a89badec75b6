/*
 * Screen base that creates a popup queue on its stage, then has the subclass build its UI, both
 * during construction. The queue is disposed before the base screen releases the stage.
 */
package com.selronor.bubble.shooter.thegame.screens;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.selronor.bubble.shooter.thegame.popups.PopupManager;
import com.selronor.bubble.shooter.thegame.popups.PopupQueue;

/**
 * Screen that hosts a popup queue and builds its ui on construction.
 */
public abstract class ScreenNavigable extends BaseScreen implements PopupManager.PopupStageListener {

    protected final PopupQueue popups;

    public ScreenNavigable() {
        // The queue is created before buildUi, so subclasses can use popups while building.
        popups = new PopupQueue(stage, this);
        // buildUi runs before the subclass's own field initializers.
        buildUi(stage);
    }

    public ScreenNavigable(Batch batch) {
        super(batch);
        popups = new PopupQueue(stage, this);
        buildUi(stage);
    }

    @Override
    public void dispose() {
        if (popups != null) {
            // The queue is disposed first, while the stage it was created with has not yet been
            // disposed.
            popups.dispose();
        }
        super.dispose();
    }

    protected abstract void buildUi(Stage stage);
}
