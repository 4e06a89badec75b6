// Stand-in for the Facebook library (sign-in service and game server): the API (b.d in Facebook.java);
// this class itself is the desktop stand-in, AndroidFacebookConnector its Android flavour.
package de.talvevex.gdxfacebook.core;

import de.talvevex.gdxfacebook.b.d;

public class FacebookApi extends d {

	public FacebookApi(FacebookConfig config) {
		super(config);
	}
}
