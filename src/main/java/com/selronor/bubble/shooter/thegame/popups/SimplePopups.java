/*
 * Static factories for small full-screen popups: a spinning loading indicator, a Facebook login
 * prompt, an image message with an OK button, and a helper that opens the shop. openShop first
 * shows the loading popup and then replaces it with a newly built ShopPopup. The message and login
 * popups hide themselves through "hide" notifications, while the loading popup ignores close
 * requests.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.managers.Facebook;
import com.selronor.bubble.shooter.thegame.managers.Facebook.BooleanCallback;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

public final class SimplePopups {
	
    /**
     * The spinner is built without being added anywhere; EmptyPopup adds it, and the popup cannot
     * be closed through requestClose.
     */
    public static BasePopup createLoadingPopup() {
    	Image spinner = (Image) ActorBuilder.ofImage(SkinHolder.getSkin(), "highscores/refreshing")
    			.centerAt(240, 400)
    			.centerOrigin()
    			.dim()
    			.actor;
    	spinner.setRotation(0);
    	spinner.addAction(Actions.forever(Actions.rotateBy(-360, .7f)));
    	return new EmptyPopup(spinner);
    }

    public static BasePopup createFacebookLoginPopup(BooleanCallback callback) {
    	return new FacebookLogin(SkinHolder.getSkin(), callback);
    }
    
	public static BasePopup createMessagePopup(String image) {
		return new FacebookPopup(SkinHolder.getSkin(), image);
	}
	
    /**
     * The loading popup is shown first, and the ShopPopup built next replaces it once its
     * constructor has loaded its font and texture.
     */
    public static void openShop(PopupQueue queue) {
    	queue.show(createLoadingPopup());
    	queue.replace(new ShopPopup(queue));
    	
    }
	
	/**
	 * Holds a single image and ignores close requests, so it leaves the screen only when something
	 * else replaces or hides it.
	 */
	static class EmptyPopup extends FullscreenPopup {
		final Image image;
		
		public EmptyPopup(Image img) {
			image = img;
			addActor(image);
		}
		
		@Override
		public void requestClose() {		
		}
	}
	
	/**
	 * message names a skin drawable used as the message box, and the OK button sits 40 above its
	 * bottom edge.
	 */
	static class FacebookPopup extends FullscreenPopup {
		final Skin skin;
		final String message;
		
		FacebookPopup(Skin skin, String msg) {
			this.skin = skin;
			message = msg;
			Actor msgBox = ActorBuilder.ofImage(skin, message).centerAt(240, 400).addTo(this).actor;
			ActorBuilder.of(UiActorFactory.createButtonImage(skin, "buttons/ok-btn")).centerHorizontallyOn(msgBox).alignBottomTo(msgBox, 40).addTo(this)
				.actor.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) { notifyListeners("hide"); }
				});
		}
		
		@Override
		public void requestClose() { notifyListeners("hide"); }
	}
	
	static class FacebookLogin extends FullscreenPopup {
		final Skin skin;
		final BooleanCallback callback;
		
		/**
		 * OK asks the Facebook session for publish permission with the given callback and leaves
		 * the popup open, while cancel hides it without calling the callback.
		 */
		public FacebookLogin(Skin skin, final BooleanCallback callback) {
			this.skin = skin;
			this.callback = callback; 
			
			final Actor msg = ActorBuilder.ofImage(skin, "fb/login-msg").centerAt(240, 400).addTo(this).actor;
			final Actor ok = ActorBuilder.of(UiActorFactory.createButtonImage(skin, "fb/ok-btn")).alignLeftTo(msg, 70).alignBottomTo(msg, 50).addTo(this).actor;
			ok.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) { Facebook.getSession().requestPublishPermission(callback); }
			});
			ActorBuilder.of(UiActorFactory.createButtonImage(skin, "fb/cancel-btn")).alignRightTo(msg, 70).centerVerticallyOn(ok).addTo(this)
				.actor.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) { notifyListeners("hide"); }
				});
		}
		
		@Override
		public void requestClose() { notifyListeners("hide"); }
	}
	

}
