// Stand-in for the Facebook library (sign-in service and game server), written from its callers in
// Facebook.java and AndroidFacebookFactory.java. Nothing goes to the network: one local stand-in user
// signs in, and graph requests are answered from the graph.json data file shipped beside this package.
package de.talvevex.gdxfacebook.b;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter.OutputType;

import de.talvevex.gdxfacebook.core.FacebookConfig;

import java.util.UUID;

/**
 * The API (core.FacebookApi is this type under its public name). The session token is kept in the
 * preferences file the config names, so a sign-in survives a restart until sign-out.
 */
public abstract class d {

	private static final String GRAPH = "/de/talvevex/gdxfacebook/graph.json";

	private final Preferences sessionData;
	private final JsonValue graph;
	private String token;

	protected d(FacebookConfig config) {
		sessionData = Gdx.app.getPreferences(config.a);
		graph = new JsonReader().parse(d.class.getResourceAsStream(GRAPH));
		token = sessionData.getString("token", null);
	}

	/** Signs in the stand-in user, who grants every permission asked for in either mode. */
	public void a(s mode, Array<String> permissions, g callback) {
		if (token == null) {
			token = "standin-" + UUID.randomUUID();
			sessionData.putString("token", token);
			sessionData.flush();
		}
		callback.a(new r());
	}

	/** Signs out: the session and its token end. */
	public void b_() {
		token = null;
		sessionData.remove("token");
		sessionData.flush();
	}

	/** Whether a session is open. */
	public boolean c() {
		return token != null;
	}

	/** The access token of the current session (its string is null when signed out). */
	public e a() {
		return new e(token);
	}

	/** Answers a graph request from the data file; POST and DELETE change it for this run only. */
	public void a(k request, g callback) {
		if (request.token && token == null) {
			callback.a(new i("No active session"));
			return;
		}
		if ("POST".equals(request.method)) {
			if ("me/scores".equals(request.node)) {
				putScore(Long.parseLong(request.params.get("score")));
			}
			callback.a(new o(json("{\"success\":true}")));
			return;
		}
		if ("DELETE".equals(request.method)) {
			for (JsonValue req = graph.get("me/apprequests").get("data").child; req != null; req = req.next) {
				if (request.node.equals(req.getString("id"))) {
					req.remove();
					callback.a(new o(json("{\"success\":true}")));
					return;
				}
			}
		}
		JsonValue node = "GET".equals(request.method) ? graph.get(request.node) : null;
		if (node == null) {
			callback.a(new i("Unknown graph node: " + request.node));
		} else if (request.node.endsWith("/scores")) {
			callback.a(new o(ranked(node)));
		} else {
			callback.a(new o(json(node.toJson(OutputType.json))));
		}
	}

	/** Sends a game request: the stand-in delivers nothing and answers success. */
	public void a(j request, g callback) {
		if (token == null) {
			callback.a(new i("No active session"));
			return;
		}
		callback.a(new o(json("{\"request\":\"" + UUID.randomUUID() + "\",\"to\":"
				+ new Json(OutputType.json).toJson(request.recipients.toArray(String.class))
				+ "}")));
	}

	private void putScore(long score) {
		JsonValue me = graph.get("me");
		for (JsonValue node : graph) {
			if (node.name.endsWith("/scores")) {
				JsonValue entry = null;
				for (JsonValue item : node.get("data")) {
					if (me.getString("id").equals(item.get("user").getString("id"))) {
						entry = item;
					}
				}
				if (entry == null) {
					entry = json("{\"user\":" + me.toJson(OutputType.json) + ",\"score\":0}");
					node.get("data").addChild(entry);
				}
				entry.get("score").set(score, null);
			}
		}
	}

	/** The scores node with its entries ordered by score, highest first, as the game server ranks them. */
	private static JsonValue ranked(JsonValue scores) {
		Array<JsonValue> entries = new Array<JsonValue>();
		for (JsonValue item : scores.get("data")) {
			entries.add(item);
		}
		entries.sort((x, y) -> Long.compare(y.getLong("score"), x.getLong("score")));
		StringBuilder out = new StringBuilder("{\"data\":[");
		for (int n = 0; n < entries.size; n++) {
			out.append(n > 0 ? "," : "").append(entries.get(n).toJson(OutputType.json));
		}
		return json(out.append("]}").toString());
	}

	private static JsonValue json(String text) {
		return new JsonReader().parse(text);
	}
}
