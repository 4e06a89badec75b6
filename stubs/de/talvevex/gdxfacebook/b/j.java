// Stand-in for the Facebook library (sign-in service and game server): a game request (app request).
package de.talvevex.gdxfacebook.b;

import com.badlogic.gdx.utils.Array;

public class j {

	String message;
	Array<String> recipients = new Array<String>();
	String data;

	/** The message shown to the recipients. */
	public j a(String message) {
		this.message = message;
		return this;
	}

	/** The recipients' ids. */
	public j a(Array<String> recipients) {
		this.recipients = recipients;
		return this;
	}

	/** The data the request carries. */
	public j b(String data) {
		this.data = data;
		return this;
	}
}
