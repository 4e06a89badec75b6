/*
 * Shows a scrolling list of coin packs, the player's coin balance and a back button. On
 * construction it starts a background thread that runs an inventory query. When that query
 * succeeds with a count of zero, the price of the item whose productId equals the result key is
 * credited. Clicking a pack shows a spinning overlay through setLoading and runs a query named
 * after its productId; PurchaseCallback then either credits the coins or replaces this popup with
 * an error message. dispose releases the font and background texture and waits for the load
 * thread.
 */
package com.selronor.bubble.shooter.thegame.popups;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Disposable;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.analytics.Query;
import com.selronor.bubble.shooter.core.SkinHolder;
import com.selronor.bubble.shooter.util.ui.ActorBuilder;
import com.selronor.bubble.shooter.thegame.GameConfig;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.TextureImage;
import com.selronor.bubble.shooter.thegame.screens.UiActorFactory;

import java.util.concurrent.atomic.AtomicReference;

public class ShopPopup extends FullscreenPopup implements Disposable {
    /**
     * Anchor for the coin counter; refreshCoins centers the text horizontally around x and offsets
     * it from y.
     */
    private static float coinsLabelX = 253;
    private static float coinsLabelY = 708;

	/** Coin packs offered in the shop. */
	public static final ShopItem[] items = new ShopItem[] {
		new ShopItem(40, "shop/item1", "shop.item1.40coins"),
		new ShopItem(150, "shop/item2", "shop.item2.150coins"),
		new ShopItem(350, "shop/item3", "shop.item3.350coins"),
		new ShopItem(900, "shop/item4", "shop.item4.900coins"),
		new ShopItem(2000, "shop/item5", "shop.item5.2000coins"),
		new ShopItem(3600, "shop/item6", "shop.item6.3600coins"),		
	};
	
	
	
    /**
     * The queue is kept so a failed purchase can replace this popup with an error message.
     */
    ShopPopup(PopupQueue queue) {
    	this.host = queue;
    	
    	font = new BitmapFont(Gdx.files.internal("data/fonts/coins_font.fnt"));
    	final Skin skin = SkinHolder.getSkin();
    	
    	background = new TextureImage(new Texture(Gdx.files.internal("data/backgrounds/layer_background.png")));
    	background.setSize(480, 800);
    	// The overlay is fully transparent and is only added while loading, between the popup's
    	// content and the spinner.
    	background.setColor(1, 1, 1, 0);
    	loadingIcon = (Image) ActorBuilder.ofImage(skin, "highscores/refreshing")
    			.centerAt(240, 400)
    			.centerOrigin()
    			.addTo(this).dim()
    			.actor;
    	layout = new GlyphLayout(font, "");
		coinsLabel = new Label("", skin, "boost_coins");

    	
    	final Image back = UiActorFactory.createButtonImage(skin, "buttons/back_btn");
    	UiActorFactory.scaleImage(back);
    	GameConfig.positionForAspect(back);
    	// Hiding is posted to run on the render thread later, not inside the click handling
    	// itself.
    	back.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() { notifyListeners("hide"); }
				});
			}
		});
    	
    	final Image shop = new Image(skin, "shop/shop_bg");
    	shop.setSize(shop.getWidth() * GameConfig.gfxScale, shop.getHeight() * GameConfig.gfxScale);
    	shop.setPosition(5, 25);
    	addActor(shop);
    	
    	buildItemList();
    	
    	addActor(coinsLabel);
    	addActor(back);
    	
    	// Everything added so far except the back button moves up 50, including the shop image,
    	// the item pane, the coin label and the spinner.
    	for (Actor actor : getChildren()) {
    		if (actor != back) {
    			actor.moveBy(0,50);
    		}
    	}
    	
    	refreshCoins();
    	
    	//query the store in the background
		setLoading(true);
		// The thread is stored before it starts so dispose can find it; its posted runnable clears
		// the loading state and the reference on the render thread after the query's run call
		// returns.
		loadThread.set(new Thread(new Runnable() {
			@Override
			public void run() {
				Analytics.getTracker().newQuery().run(new InventoryCallback());
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						setLoading(false);
						loadThread.set(null);
					}
				});
			}
		}));
		loadThread.get().start();
    }
    
    final class InventoryCallback implements Query.Listener {
		@Override
		public void onResult(boolean success, Query.Result result) {
			// Failure, a null result or a non-zero count credits nothing and skips the refresh.
			if (!success || result == null || result.count != 0)
				return;
			
			// Only the first item whose productId equals the key is credited.
			for (ShopItem item : items) {
				if (item.productId.equals(result.key)) {
					PlayerProfile.getInstance().addCoins(item.price);
					break;
				}
			}
			
			refreshCoins();
		}
    }
    
    private void buildItemList() {
    	final Skin skin = SkinHolder.getSkin();
    	
    	final Table table = new Table();
    	float width = 0;
    	float height = 0;
    	for (final ShopItem item : items) {
    		final Image img = UiActorFactory.createButtonImage(skin, item.imagePath);
    		img.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					setLoading(true);
					Analytics.getTracker().newQuery().runNamed(item.productId, new PurchaseCallback(item));
				}
			});
    		// Every cell is fixed at 319 by 88, while width and height keep the size of the last
    		// image added and are used for the table and pane sizes below.
    		table.add(img).size(319, 88);
    		width = img.getWidth();
    		height = img.getHeight();
    		table.row();
    	}
    	
    	// The table is sized to three rows' height, scaled by gfxScale.
    	table.setSize(GameConfig.gfxScale * width, 3 * height * GameConfig.gfxScale);
    	
    	final ScrollPane pane = new ScrollPane(table, SkinHolder.getSkin());
    	pane.setPosition(72 + 1, 70);
    	// The pane is 25 wider than the table and six unscaled rows plus 20 tall; with an image
    	// height of 88 that is 548.
    	pane.setSize(table.getWidth() + 25, (height * 6) + 20);
    	pane.setScrollingDisabled(false, false);
    	pane.setFadeScrollBars(false); 
    	addActor(pane);
    }
    
    final class PurchaseCallback implements Query.Listener {
    	final ShopItem item;
    	
    	PurchaseCallback(ShopItem item) { this.item = item; }
    	
		@Override
		public void onResult(boolean success, Query.Result result) {
			// The overlay is cleared first so the error popup or the updated counter appears
			// without the spinner on top.
			setLoading(false);
			// A result whose key differs from this item's productId counts as a failure, the same
			// as an unsuccessful or null result.
			if (!success || result == null || !item.productId.equals(result.key)) {
				BasePopup popup = SimplePopups.createMessagePopup("fb/error-msg");
				host.replace(popup);
				getAnalytics().setLongParam(item.price).setCategory("coins_buy_error").send();				
				return;
			}
			
			getAnalytics().setLongParam(item.price).setCategory("coins_bought").setAction(result.key).send();
			PlayerProfile.getInstance().addCoins(item.price);
			refreshCoins();
		}
    	
    }
    
    /**
     * The text is measured with the coin font so the label can be centered on the anchor; for
     * example, a width of 40 puts x at 253 + 5 - 20 = 238 and y at 693.
     */
    private void refreshCoins() {
    	String text = Integer.toString(PlayerProfile.getInstance().coins);
    	layout.setText(font, text);
		coinsLabel.setText(text);
    	coinsLabel.setPosition(coinsLabelX + 5 - layout.width / 2, coinsLabelY - 15);
    }
    	
    @Override
    public void requestClose() {
        notifyListeners("hide");
    }
    
    /**
     * Both actors are removed before being added again so each appears only once and is drawn
     * above every other child; the rotation resets to 0 and then turns -360 degrees every 0.7
     * seconds indefinitely.
     */
    public void setLoading(boolean loading) {
    	if (loading) {
    		background.remove();
    		loadingIcon.remove();
        	loadingIcon.setRotation(0);
        	loadingIcon.addAction(Actions.forever(Actions.rotateBy(-360, .7f)));
        	addActor(background);
        	addActor(loadingIcon);
    	} else {
    		// Clearing the actions stops the endless rotation so it does not pile up with the next
    		// setLoading(true).
    		loadingIcon.clearActions();
    		background.remove();
    		loadingIcon.remove();
    	}
    }
    

	/**
	 * Releases the font and background texture, drops the queue reference and waits for the store
	 * query thread; an interrupt while waiting is ignored.
	 */
	@Override
	public void dispose() {
		if (font != null)
			font.dispose();
		if (background != null)
			background.dispose();
		host = null;
		// getAndSet takes the thread reference once, so a second dispose call finds null and does
		// not join again.
		Thread th = loadThread.getAndSet(null);
		if (th != null) {
			try { th.join(); } catch (InterruptedException e) { };
		}
	}

	/**
     * Describes a shop item for purchase with a price.
     */
	public static final class ShopItem {
		/** Price in Coins currency */
		public final int price;
		/** Location of button image */
		public final String imagePath;
		/** Product ID on the store server */
		public final String productId;
		
		public ShopItem(int price, String path, String productId) {
			this.price = price;
			this.imagePath = path;
			this.productId = productId;
		}
	}
    
    /** Queue that shows this popup */
    private PopupQueue host;
    /** Font for the coin labal */
    private BitmapFont font;
    /** Background that spawns when loading is needed */
    private TextureImage background;
	/** Loading spinner */
	private Image loadingIcon;
	/** Glyph layout for centering the counter */
	private GlyphLayout layout;
	/** Coins amount label */
	private Label coinsLabel;

	/** Background thread running the initial store query */ 
	private final AtomicReference<Thread> loadThread = new AtomicReference<Thread>(null);
}
