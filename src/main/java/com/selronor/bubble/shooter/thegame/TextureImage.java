/*
 * An Image that keeps the Texture it was built from, so dispose can release it. dispose then
 * clears the reference, so later calls do nothing.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Disposable;

public final class TextureImage extends Image implements Disposable {
    private Texture texture;

    public TextureImage (Texture texture) 
    {
        super(texture);
        this.texture = texture;
    }

    @Override
	public void dispose()
    {
        if (texture != null) 
        {
            texture.dispose();
            texture = null;
        }
    }
}
