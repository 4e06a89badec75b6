/*
 * Builds a 300 by 36 loading bar group from two atlas regions: a chain image stretched to the full
 * size, with a ProgressFill over it whose drawn width LoadingScreen animates.
 */
package com.selronor.bubble.shooter.thegame.screens.loading;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public final class LoadingBar extends Group {
    
    float progress;
    private Image chain;
    private TextureAtlas atlas;
    ProgressFill fill;

    public LoadingBar(TextureAtlas atlas) {
        
        super();
        
        this.setSize(300, 36);
        
        this.atlas = atlas;
        
        chain = new Image(this.atlas.findRegion("chain"));
        
        chain.setSize(getWidth(), getHeight());
        
        this.addActor(chain);
        
        fill = new ProgressFill(this.atlas.findRegion("loading_bar"));
        
        fill.setSize(getWidth(), getHeight());
          
        // Added after the chain, so the fill is drawn on top of it.
        this.addActor(fill);        
    }
    
}
