// Stand-in for the Facebook library (sign-in service and game server): the installer of the API.
package de.talvevex.gdxfacebook.b;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;

import de.talvevex.gdxfacebook.android.AndroidFacebookFactory;
import de.talvevex.gdxfacebook.core.FacebookApi;

public final class m {

	private static d api;

	/** Installs and returns the API: on Android through the project's AndroidFacebookFactory. */
	public static d a(h config) {
		api = Gdx.app.getType() == ApplicationType.Android ? new AndroidFacebookFactory().create(config)
				: new FacebookApi(config);
		return api;
	}

	/** The installed API. */
	public static d a() {
		return api;
	}
}
