// Stand-in for the Facebook library (sign-in service and game server): the config (b.h in Facebook.java).
package de.talvevex.gdxfacebook.core;

public class FacebookConfig {
	/** Name of the preferences file that keeps the session. */
	public String a;
	/** The app id. */
	public String b;
	/** The Graph API version. */
	public String c;
}
