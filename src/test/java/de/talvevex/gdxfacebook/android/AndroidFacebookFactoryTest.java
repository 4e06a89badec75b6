/*
 * Under Robolectric, builds an AndroidApplication activity and makes it Gdx.app. It then checks
 * that AndroidFacebookFactory returns an AndroidFacebookConnector listed in the activity's
 * androidEventListeners. It also checks that m.a(config) creates such a connector through the same
 * factory, with the installed one added last to that list.
 */
package de.talvevex.gdxfacebook.android;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.utils.Array;

import de.talvevex.gdxfacebook.b.h;
import de.talvevex.gdxfacebook.b.m;
import de.talvevex.gdxfacebook.core.FacebookApi;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidFacebookFactoryTest {

	@Test
	@SuppressWarnings("unchecked")
	public void createsConnectorRegisteredForActivityResults() throws Exception {
		AndroidApplication activity = Robolectric.buildActivity(AndroidApplication.class).get();
		Gdx.app = activity;
		h config = new h();
		// Names the preferences file the API opens through Gdx.app to keep the session token.
		config.a = ".facebookSessionData";

		FacebookApi api = new AndroidFacebookFactory().create(config);
		assertTrue(api instanceof AndroidFacebookConnector);
		// androidEventListeners is private, so it is read by reflection to see what the factory
		// registered.
		Field listeners = AndroidApplication.class.getDeclaredField("androidEventListeners");
		listeners.setAccessible(true);
		assertTrue(((Array<Object>) listeners.get(activity)).contains(api, true));

		// On Android the library installs its API through this factory.
		assertTrue(m.a(config) instanceof AndroidFacebookConnector);
		// peek returns the last element, so the connector installed by m.a must be the most
		// recently added listener.
		assertSame(m.a(), ((Array<Object>) listeners.get(activity)).peek());
	}
}
