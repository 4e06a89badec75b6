/*
 * Shows the same friend list as the life-request popup, with an extra invite button, and sends a
 * "send" request to the selected friends. The number of ids sent is capped by the player's current
 * lives, and lives are deducted only when the request callback reports success. Row state in
 * friendRows drives both the select-all toggle and the send listener, and closing, sending or
 * requestClose all notify listeners with "hide".
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.HighscoreAvatar;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.Facebook.FacebookUser;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class SendLivesPopup extends FullscreenPopup {
	public SendLivesPopup(Array<FacebookUser> friends) {
		final Skin skin = SkinHolder.getSkin();
		final Image back = new Image(skin, "sendLives/send-lives-bg");
		back.setSize(back.getWidth() * GameConfig.gfxScale, back.getHeight() * GameConfig.gfxScale);
		ActorBuilder.of(back).centerAt(240, 400);
		addActor(back);
		ActorBuilder.of(UiActorFactory.createButtonImage(skin, "sendLives/x-btn")).alignTopTo(back, 40).alignRightTo(back, 10).addTo(this).actor.addListener(new CloseListener());
		// The accept actor is kept so the invite button can be placed 3 units above it before the
		// send listener is attached.
		final Actor acceptActor = ActorBuilder.of(UiActorFactory.createButtonImage(skin, "sendLives/accept-btn")).centerX(240).alignBottomTo(back, 60).addTo(this).actor;
		ActorBuilder.of(UiActorFactory.createButtonImage(skin, "buttons/invite")).centerX(240).above(acceptActor, 3).addTo(this).actor.addListener(new InviteListener());
		acceptActor.addListener(new SendListener());
		
		final ScrollPane pane = new ScrollPane(table, skin);
		// The pane is 360 shorter than the scaled background, 40 more than in the request popup,
		// which leaves room for the invite button stacked above accept.
		pane.setBounds(0, 0, 400, back.getHeight() - 360); //image height already includes the scaling
		pane.setFadeScrollBars(false);
		ActorBuilder.of(pane).alignTopTo(back, 150).alignLeftTo(back, 30).addTo(this);
		
		final Image checkbox = (Image) ActorBuilder.ofImage(skin, "sendLives/cb-checked").centerAt(64, 110).addTo(this).actor;
		checkbox.addListener(new SelectAllListener(checkbox));
		
		final Skin friendSkin = SkinHolder.getSkin();
		Facebook.getSession();
		
		friendRows.clear();
		for (FacebookUser f : friends) {
			final FriendRow row = new FriendRow(friendSkin, f);
			friendRows.add(row);
			ActorBuilder.of(new HighscoreAvatar(f)).centerAt(88, 50).addTo(row.group);
			table.add(row.group);
			table.row();
		}		
		
	}

	@Override
	public void requestClose() {
		notifyListeners("hide");
	}
	

	private final Array<FriendRow> friendRows = new Array<FriendRow>();
	
	/**
	 * Opens the friend invite flow and records an "invite_friend" action, leaving the popup open.
	 */
	final class InviteListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			Facebook.getSession().inviteFriends();
			getAnalytics().setAction("invite_friend").send();
		}
	}
	
	/**
	 * Pairs a friend with its row actor and a selection flag, which starts true to match the
	 * select-all checkbox.
	 */
	final class FriendRow {
		public boolean selected;
		public Group group;
		public FacebookUser friend;
		
		public FriendRow(Skin skin, FacebookUser friend) {
			final Image image = new Image(skin, "sendLives/friend-bg");
			final Group group = new FriendRowGroup(image);
			group.addActor(image);
			ActorBuilder.ofLabel(skin, "fb-name-lab", friend.getDisplayName()).centerVerticallyOn(image).alignLeftTo(image, 140).addTo(group);
			ActorBuilder.ofImage(skin, "sendLives/cb-checked").named("cb").centerAt(30, 50).addTo(group);
			group.addListener(new FriendToggleListener());
			
			this.selected = true;
			this.group = group;
			this.friend = friend;
		}
		
		/**
		 * Updates the flag and swaps the "cb" child's drawable, which is found by name on each
		 * call.
		 */
		public void setSelected(boolean value) {
			selected = value;
			((Image)group.findActor("cb")).setDrawable(SkinHolder.getSkin(), value ? "sendLives/cb-checked" : "sendLives/cb-unchecked");
		}
		
		final class FriendToggleListener extends ClickListener {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				setSelected(!selected);
			}
		}

		
		/**
		 * Reports the background image's size so the Table gives each row a cell of that size
		 * rather than the zero size of a plain Group.
		 */
		final class FriendRowGroup extends Group {
			final Image image;
			FriendRowGroup(Image image) { 
				this.image = image; 
			}
			@Override public float getHeight() { return image.getHeight(); }
			@Override public float getWidth() { return image.getWidth(); }
		}
	}
	
	final class CloseListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			notifyListeners("hide");
		}
	}
	
	/**
	 * Flips its own state on each click and applies it to every row, overriding any rows toggled
	 * individually.
	 */
	final class SelectAllListener extends ClickListener {
		boolean checked;
		final Image checkbox;
		
		SelectAllListener(Image checkbox) {
			this.checkbox = checkbox;
			this.checked = true;
		}
		
		@Override
		public void clicked(InputEvent event, float x, float y) {
			checked = !checked;
			final Skin skin = SkinHolder.getSkin();
			checkbox.setDrawable(skin, checked ? "sendLives/cb-checked" : "sendLives/cb-unchecked");
			for (FriendRow row : friendRows) {
				row.setSelected(checked);
			}
		
		}
	}
	
	final class SendListener extends ClickListener {
		
		@Override
		public void clicked(InputEvent event, float x, float y) {
			// At most one id per row is collected, so the array is presized to the row count.
			final Array<String> ids = new Array<String>(friendRows.size);
			// Lives are truncated to an int and serve as a budget for how many selected friends
			// may receive one.
			int lives = (int)PlayerProfile.getInstance().lives;		
			for (FriendRow row : friendRows) {
				// Only ticked rows use up the life budget.
				if (row.selected) {
					// The old value is compared before decrementing; with 2 lives and three
					// selected rows, the first two are added (2, then 1) and the third breaks at
					// 0. With zero or fewer lives no id is sent.
					if (lives-- <= 0)
						break;
					ids.add(row.friend.fbId);
				}
			}
			if (ids.size > 0) {
				// ids is final so the callback can deduct exactly ids.size lives, and only when
				// success is true.
				Facebook.getSession().sendRequest("Take my life!", "send", ids, new Facebook.BooleanCallback() {
					@Override
					public void onResult(boolean success) {
						if (success) {
							PlayerProfile.getInstance().addLives(-ids.size);
						}
					}
					
				});
			}
			// The action is recorded and the popup hides whether or not any id was sent, and
			// before the request callback arrives.
			getAnalytics().setAction("send_life_to_friends").setLongParam(ids.size).send();			
			notifyListeners("hide");
		}
		
	}
	
	private final Table table = new Table();
}
