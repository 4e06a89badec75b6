/*
 * Fills a highscore strip. When logged into Facebook, it adds a column for each of up to three top
 * friends. Otherwise it adds one column for the local user plus a button that asks for publish
 * permission. Each column has the rank badge and score at the top, the avatar centered vertically
 * and the name near the bottom, all within a width capped at 100.
 */
package com.selronor.bubble.shooter.thegame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public final class HighscoreList 
{
	/**
	 * i is the 1-based rank that picks the highscores/<i> badge; h is the column height, which
	 * callers take from the container.
	 */
	private static Group createHighscoreRow(final Facebook.FacebookUser user, int i, float h)
	{
		final Skin skin = SkinHolder.getSkin();
		
		Group result = new Group();		
		Group avatar = new HighscoreAvatar(user);
		
		Label nameLab = new Label(user.getDisplayName(), skin, "fb-name-lab");
	
		// The column width is the wider of avatar and name, capped at 100. For example, an 80-wide
		// avatar and a 120-wide name give 100, so the name's x is (100-120)/2+3 = -7 and it spills
		// past both edges.
		float size = Math.min(100, Math.max(avatar.getWidth(), nameLab.getWidth()));
		
		nameLab.setPosition((size - nameLab.getWidth()) / 2 + 3, 7); 
		avatar.setPosition((size - avatar.getWidth()) / 2, (h - avatar.getHeight()) / 2); 
		
		Group score = new Group();
		
		Image rankImage = new Image(skin, "highscores/" + Integer.toString(i));
		score.addActor(rankImage);
		
		Label scoreLab = new Label(String.valueOf(user.score),
								   skin, "fb-name-lab");
		
		score.addActor(scoreLab);
		
		scoreLab.setPosition(rankImage.getWidth() + 7, 5);
		// The score group ends at the label's right edge and is as tall as the taller of the badge
		// and the label.
		score.setSize(scoreLab.getX() + scoreLab.getWidth(), Math.max(rankImage.getHeight(), scoreLab.getHeight()));
		// Centered horizontally, with its top 7 px below the top of the column.
		score.setPosition((size - score.getWidth()) / 2, h - 7 - score.getHeight());
		
		result.setSize(size, h);
		result.addActor(score);
		result.addActor(avatar);
		result.addActor(nameLab);
		
		return result;
	}
	
	public static void populateHighscores(Group group)
	{
		if (Facebook.getSession().isLoggedIn())
		{
			Array<Facebook.FacebookUser> users = Facebook.getSession().getTopFriends();
			
			int x = 0;
			
			// At most three columns, spaced 125 px apart from x=0; fewer if the friend list is
			// shorter, and none if it is empty.
			for (int i = 0, last = Math.min(3, users.size); i < last; i++)
			{
				Group row = createHighscoreRow(users.get(i), i + 1, group.getHeight());
				
				row.setX(x);
				x += 125;
				
				group.addActor(row);				
			}
		}
		else 
		{			
			final Skin skin = SkinHolder.getSkin();
			
			// The player alone shows the local total highscore, as getTopFriends does with no friends.
			Facebook.getSession().getLocalUser().score = PlayerProfile.getInstance().getTotalHighscore();
			group.addActor(createHighscoreRow(Facebook.getSession().getLocalUser(), 1, group.getHeight()));
			
			// add the fb button
			final Image shareButton = UiActorFactory.createButtonImage (skin, "highscores/fb-btn");
			// Placed at x=125, where a second column would start, and centered vertically.
			shareButton.setPosition(125, (group.getHeight() - shareButton.getHeight()) / 2);			
			group.addActor(shareButton);			
			shareButton.addListener(new ClickListener()
			{
				@Override
				public void clicked(InputEvent event, float x, float y)
				{
					// The button is hidden only when permission is granted. The change is queued
					// with postRunnable so it runs on the render thread.
					Facebook.getSession().requestPublishPermission(new Facebook.BooleanCallback() 
					{						
						@Override
						public void onResult(boolean result) 
						{
							if (result)
								Gdx.app.postRunnable(new Runnable() 
								{									
									@Override
									public void run() 
									{
										shareButton.setVisible(false);										
									}
								});
						}
					});					
				}		
			});			
		}
	}

}
