/*
 * Builds an avatar widget the size of the frame image: the remote image is centered inside, with
 * the frame drawn over it. If the remote image is neither loaded nor found in
 * RemoteImage.PIXMAP_CACHE, it first shows the skin's placeholder avatar drawable.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.loader.RemoteImage;
import com.selronor.bubble.shooter.thegame.managers.Facebook;

public final class HighscoreAvatar extends Group
{
	private final Image avatarImage = new Image(SkinHolder.getSkin(), "highscores/avatar");
	private final Image frameImage = new Image(SkinHolder.getSkin(), "highscores/frame");

	public HighscoreAvatar(final RemoteImage image)
	{
		setSize(frameImage.getWidth(), frameImage.getHeight());

		Image i;
		
		if ((i = avatarImage) != null)                					
			if (!(image.loaded) && !(RemoteImage.PIXMAP_CACHE.containsKey(image.id)))				
				image.setDrawable(i.getDrawable());
		
		// The size is set before positioning, because the centering offsets below use the image's
		// final width and height.
		image.setLargeSize();
		
		addActor(image);		
		image.setPosition((frameImage.getWidth() - image.getWidth()) / 2f,
						  (frameImage.getHeight() - image.getHeight()) / 2f);
		
		// Added after the image so the frame draws on top, anchored at the group's origin.
		addActor(frameImage);
		frameImage.setPosition(0, 0);
	}

	public HighscoreAvatar(final Facebook.FacebookUser user)
	{
		this(user.avatar);
	}
}
