// Stand-in for the Facebook library (sign-in service and game server): a graph answer holding JSON.
package de.talvevex.gdxfacebook.b;

import com.badlogic.gdx.utils.JsonValue;

public class o extends r {

	private final JsonValue json;

	o(JsonValue json) {
		this.json = json;
	}

	/** The answer's JSON. */
	public JsonValue a() {
		return json;
	}
}
