// Stand-in for the Facebook library (sign-in service and game server): the access token of a session.
package de.talvevex.gdxfacebook.b;

public class e {

	private final String token;

	e(String token) {
		this.token = token;
	}

	/** The token string. */
	public String a() {
		return token;
	}
}
