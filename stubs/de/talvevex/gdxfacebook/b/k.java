// Stand-in for the Facebook library (sign-in service and game server): a graph request.
package de.talvevex.gdxfacebook.b;

import com.badlogic.gdx.utils.ObjectMap;

public class k {

	String node = "";
	String method = "GET";
	final ObjectMap<String, String> params = new ObjectMap<String, String>();
	boolean token;

	/** The graph node, e.g. "me/friends". */
	public k c(String node) {
		this.node = node;
		return this;
	}

	/** The HTTP method. */
	public k d(String method) {
		this.method = method;
		return this;
	}

	/** A request parameter. */
	public k b(String key, String value) {
		params.put(key, value);
		return this;
	}

	/** Sends the request with the current session's access token. */
	public k k() {
		token = true;
		return this;
	}
}
