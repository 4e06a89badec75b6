/*
 * Builds a full-screen list of friends in which every row starts selected, lets the player toggle
 * rows one by one or all at once, and on accept sends a single "ask" request to the ids of the
 * selected friends. Row state lives in friendRows, which the select-all and accept listeners read
 * in table order. The close button, the accept button and requestClose all end by notifying
 * listeners with "hide".
 */
package com.selronor.bubble.shooter.thegame.popups;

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
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.Facebook.FacebookUser;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public class RequestLifesPopup extends FullscreenPopup {
	public RequestLifesPopup(Array<FacebookUser> friends) {
		final Skin skin = SkinHolder.getSkin();
		final Image back = new Image(skin, "sendLives/bg");
		// The background is scaled by GameConfig.gfxScale before anything is aligned to it, so the
		// buttons, pane and offsets below are measured against the scaled size.
		back.setSize(back.getWidth() * GameConfig.gfxScale, back.getHeight() * GameConfig.gfxScale);
		ActorBuilder.of(back).centerAt(240, 400);
		addActor(back);
		ActorBuilder.of(UiActorFactory.createButtonImage(skin, "sendLives/x-btn")).alignTopTo(back, 40).alignRightTo(back, 10).addTo(this).actor.addListener(new CloseListener());
		ActorBuilder.of(UiActorFactory.createButtonImage(skin, "sendLives/accept-btn")).centerX(240).alignBottomTo(back, 60).addTo(this).actor.addListener(new AcceptListener());
		
		// The table field is initialized before the constructor body runs, so it already exists
		// here even though it is declared at the end of the class.
		final ScrollPane pane = new ScrollPane(table, skin);
		// The pane is 320 shorter than the scaled background, which leaves room above for the
		// header and below for the accept button; for example, a background 1000 tall gives a pane
		// 680 tall.
		pane.setBounds(0, 0, 400, back.getHeight() - 320); //image height already includes the scaling
		pane.setFadeScrollBars(false);
		ActorBuilder.of(pane).alignTopTo(back, 150).alignLeftTo(back, 30).addTo(this);
		
		// The select-all checkbox starts checked to match every row starting selected and
		// SelectAllListener starting with checked set to true.
		final Image checkbox = (Image) ActorBuilder.ofImage(skin, "sendLives/cb-checked").centerAt(64, 110).addTo(this).actor;
		checkbox.addListener(new SelectAllListener(checkbox));
		
		final Skin friendSkin = SkinHolder.getSkin();
		Facebook.getSession();
		
		// This keeps friendRows in step with the table rows added below, one entry per row in the
		// same order.
		friendRows.clear();
		for (FacebookUser f : friends) {
			final FriendRow row = new FriendRow(friendSkin, f);
			friendRows.add(row);
			// The avatar sits at (88, 50) inside the row, between the checkbox at x 30 and the
			// name label 140 from the left edge.
			ActorBuilder.of(new HighscoreAvatar(f)).centerAt(88, 50).addTo(row.group);
			// An empty friends array leaves both the table and friendRows empty, so accept then
			// sends nothing.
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
	 * A plain Group reports a size of zero, so this one reports its background image's size to let
	 * the Table size each row's cell by that image.
	 */
	final class FriendRowGroup extends Group {
		final Image image;
		FriendRowGroup(Image image) { 
			this.image = image; 
		}
		@Override public float getHeight() { return image.getHeight(); }
		@Override public float getWidth() { return image.getWidth(); }
	}
	
	final class FriendRow {
		public boolean selected;
		public Group group;
		public FacebookUser friend;
		
		public FriendRow(Skin skin, FacebookUser friend) {
			final Image image = new Image(skin, "sendLives/friend-bg");
			final FriendRowGroup group = new FriendRowGroup(image);
			group.addActor(image);
			ActorBuilder.ofLabel(skin, "fb-name-lab", friend.getDisplayName()).centerVerticallyOn(image).alignLeftTo(image, 140).addTo(group);
			// The name "cb" is how setSelected finds this checkbox again.
			ActorBuilder.ofImage(skin, "sendLives/cb-checked").named("cb").centerAt(30, 50).addTo(group);
			group.addListener(new FriendToggleListener());
			
			this.selected = true;
			this.group = group;
			this.friend = friend;
		}
		
		/**
		 * Keeps the flag and the checkbox image in step, looking up the "cb" child by name on each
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
	}
	
	final class CloseListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			notifyListeners("hide");
		}
	}
	
	/**
	 * checked tracks only the select-all box and not the rows; for example, if checked is true and
	 * the player unticks two rows, the next click sets checked to false and unticks every row.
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
	
	/**
	 * Collects the fbId of each selected row, sends a request only when at least one id exists,
	 * records the count, and hides the popup in every case.
	 */
	final class AcceptListener extends ClickListener {
		@Override
		public void clicked(InputEvent event, float x, float y) {
			final Array<String> ids = new Array<String>();
			for (FriendRow row : friendRows) {
				if (row.selected)
					ids.add(row.friend.fbId);
			}
			if (ids.size > 0) {
				// No callback is passed, so nothing here depends on whether the request succeeds.
				Facebook.getSession().sendRequest("I need a life!", "ask", ids, null);
				getAnalytics().setCategory("requested_life").setLongParam(ids.size).send();
			}
			notifyListeners("hide");
		}
	}
	
	private final Table table = new Table();

}
