// Stand-in for the Facebook library (sign-in service and game server): the Android flavour of the API.
package de.talvevex.gdxfacebook.android;

import android.content.Intent;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidEventListener;

import de.talvevex.gdxfacebook.core.FacebookApi;
import de.talvevex.gdxfacebook.core.FacebookConfig;

public class AndroidFacebookConnector extends FacebookApi implements AndroidEventListener {

	public AndroidFacebookConnector(AndroidApplication application, FacebookConfig config) {
		super(config);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The stand-in signs in without a login activity, so no result is waited for.
	}
}
