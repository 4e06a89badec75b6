/*
 * Creates the Android Facebook API by casting the running libGDX application to
 * AndroidApplication, so it only works on that backend, and registers the connector for Android
 * events before returning it.
 */
package de.talvevex.gdxfacebook.android;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import de.talvevex.gdxfacebook.core.FacebookApi;
import de.talvevex.gdxfacebook.core.FacebookConfig;
import de.talvevex.gdxfacebook.core.FacebookFactory;

public class AndroidFacebookFactory implements FacebookFactory {

	@Override
	public final FacebookApi create(FacebookConfig facebookConfig) {

		AndroidApplication androidApplication = (AndroidApplication) Gdx.app;

		AndroidFacebookConnector androidConnector = new AndroidFacebookConnector(androidApplication, facebookConfig);

		androidApplication.addAndroidEventListener(androidConnector);

		return androidConnector;
	}

}
