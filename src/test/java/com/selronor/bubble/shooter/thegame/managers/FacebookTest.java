/*
 * Runs the game's Facebook session in a headless application with a fresh preferences folder, and
 * each test starts logged out. Callbacks write into the single-element answer and result arrays,
 * because lambdas cannot assign locals. The assertions right after each call require those
 * callbacks to have run before the call returned. Logging in means asking for publish permission;
 * tests then check the stored settings, friends, top friends and inbox against fixed data.
 */
package com.selronor.bubble.shooter.thegame.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.selronor.bubble.shooter.GameHarness;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.managers.Facebook.FacebookUser;
import com.selronor.bubble.shooter.thegame.managers.Facebook.InboxRequest;

import de.talvevex.gdxfacebook.b.g;
import de.talvevex.gdxfacebook.b.h;
import de.talvevex.gdxfacebook.b.i;
import de.talvevex.gdxfacebook.b.k;
import de.talvevex.gdxfacebook.b.m;
import de.talvevex.gdxfacebook.b.o;
import de.talvevex.gdxfacebook.b.r;
import de.talvevex.gdxfacebook.b.s;
import de.talvevex.gdxfacebook.core.FacebookApi;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Facebook sessions against the library stand-in and its graph data file (stubs/). */
public class FacebookTest {

	private final boolean[] answer = new boolean[1];
	private final Object[] result = new Object[1];

	@BeforeClass
	public static void app() {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		config.preferencesDirectory = GameHarness.freshHeadlessPrefs();
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
	}

	@AfterClass
	public static void exit() {
		Facebook.resetSession();
		Gdx.app.exit();
	}

	@Before
	public void signedOut() {
		// A stored session of an earlier run ends here.
		Facebook.getSession().logout();
		// logout ends the stored login and resetSession drops the cached session, so the next
		// getSession builds a new one.
		Facebook.resetSession();
	}

	private Facebook.FacebookSession login() {
		Facebook.FacebookSession session = Facebook.getSession();
		// The outcome is left in answer[0]; the session is returned whether or not the login
		// succeeded.
		session.requestPublishPermission(success -> answer[0] = success);
		return session;
	}

	@Test
	public void logsInAndOut() {
		assertFalse(Facebook.getSession().isLoggedIn());
		Facebook.FacebookSession session = login();
		assertTrue(answer[0]);
		assertTrue(session.isLoggedIn());
		// With a default of false, this passes only if the preference is stored as true.
		assertTrue(Settings.getPreferences().getBoolean("LOGGED_INTO_FB", false));
		assertEquals("Local Player", session.getLocalUserName());
		assertEquals("100000000000001", Settings.getFacebookId());
		// Kept to compare with what a new session reports after resetSession.
		String token = m.a().a().a();
		assertNotNull(token);

		// The login is stored: a new session starts logged in with the same token and user.
		Facebook.resetSession();
		assertTrue(Facebook.getSession().isLoggedIn());
		assertEquals(token, m.a().a().a());
		assertEquals("Local Player", Facebook.getSession().getLocalUserName());

		Facebook.getSession().logout();
		assertFalse(Facebook.getSession().isLoggedIn());
		// With a default of true, this passes only if the preference is stored as false, not
		// merely absent.
		assertFalse(Settings.getPreferences().getBoolean("LOGGED_INTO_FB", true));
		Facebook.resetSession();
		// A new session after logout stays logged out, so the stored login is gone as well.
		assertFalse(Facebook.getSession().isLoggedIn());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void loadsFriendsAndRanksTopFriends() {
		Facebook.FacebookSession session = login();
		// friends is kept only when loaded is true; otherwise result[0] is null and reading size
		// below throws.
		session.loadFriends((friends, loaded) -> result[0] = loaded ? friends : null);
		Array<FacebookUser> friends = (Array<FacebookUser>) result[0];
		assertEquals(4, friends.size);
		assertEquals("Anna Berg", friends.get(0).name);

		// Ranked by the server's scores; a score of someone who is no friend is left out.
		Array<FacebookUser> top = session.getTopFriends();
		assertEquals(3, top.size);
		assertEquals("Bartholomew Stone", top.get(0).name);
		assertEquals(5200, top.get(0).score);
		// The local user's own entry sits between the two friends by score, and it is the same
		// object that getLocalUser returns.
		assertSame(session.getLocalUser(), top.get(1));
		assertEquals("Anna Berg", top.get(2).name);
		assertEquals(3000, top.get(2).score);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void parsesInboxAndDeletesRequestsWithoutData() {
		// The inbox lists two requests in the order given, each with its sender's name, sender id
		// and data.
		login().loadInbox((inbox, ok) -> result[0] = ok ? inbox : null);
		Array<InboxRequest> inbox = (Array<InboxRequest>) result[0];
		assertEquals(2, inbox.size);
		assertEquals("Anna Berg", inbox.get(0).fromName);
		assertEquals("send", inbox.get(0).data);
		assertEquals("Bartholomew", inbox.get(1).fromName);
		assertEquals("100000000000003", inbox.get(1).fromId);
		assertEquals("ask", inbox.get(1).data);

		// The request without data is gone from the server; the other app's request stays.
		k request = new k();
		request.c("me/apprequests");
		request.k();
		// Only the overload taking r stores a value; if another one runs instead, result[0] still
		// holds the inbox and the JsonValue cast below throws ClassCastException.
		m.a().a(request, new g() {
			public void a(r res) {
				result[0] = ((o) res).a().get("data");
			}

			public void a(i error) {
			}

			public void a(Throwable t) {
			}

			public void a() {
			}
		});
		String ids = ((JsonValue) result[0]).toString();
		// The ids are checked as text prefixes among the entries left in data.
		assertFalse(ids.contains("500000000000003_"));
		assertTrue(ids.contains("500000000000004_"));
	}

	@Test
	public void refusedOrFailedLoginLeavesPlayerLoggedOut() {
		// The cast needs getSession to return a FacebookSessionImpl, whose api field is replaced
		// below.
		Facebook.FacebookSessionImpl session = (Facebook.FacebookSessionImpl) Facebook.getSession();
		h config = new h();
		config.a = ".facebookRefusedSession";
		for (final boolean refused : new boolean[] { true, false }) {
			// The override answers through the callback with a() when refused and with an
			// exception otherwise; it calls no other overload.
			session.api = new FacebookApi(config) {
				@Override
				public void a(s mode, Array<String> permissions, g callback) {
					if (refused) {
						callback.a();
					} else {
						callback.a(new IllegalStateException("offline"));
					}
				}
			};
			// The flag and answer start as true, so the assertions show that each failure path
			// resets both.
			Settings.setLoggedIntoFacebook(true);
			answer[0] = true;
			session.requestPublishPermission(success -> answer[0] = success);
			assertFalse(answer[0]);
			assertFalse(session.isLoggedIn());
			assertFalse(Settings.getPreferences().getBoolean("LOGGED_INTO_FB", true));
		}
		// Drops the session that holds the replaced api, so later tests get a new one.
		Facebook.resetSession();
	}
}
