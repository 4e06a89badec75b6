/*
 * Wraps a Facebook client library behind one lazily created static session, covering login with
 * publish and read permissions, the friend list, avatars, scores and app-request inbox entries.
 * Each operation builds a Graph request and handles the result in a listener. Those listener
 * methods fill shared session state: the friends list, the friendsById map, topFriends and
 * localUser. Several methods, such as getTopFriends and getAvatar, return the cached state at
 * once, and their requests update it later. resetSession disposes of the session and drops it, so
 * the next getSession builds a new one.
 */
package com.selronor.bubble.shooter.thegame.managers;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.selronor.bubble.shooter.analytics.Analytics;
import com.selronor.bubble.shooter.analytics.Event;
import com.selronor.bubble.shooter.math.MathHelper;
import com.selronor.bubble.shooter.util.ui.ObjectCallback;
import com.selronor.bubble.shooter.thegame.PlayerProfile;
import com.selronor.bubble.shooter.thegame.Settings;
import com.selronor.bubble.shooter.thegame.loader.HttpUtil;
import com.selronor.bubble.shooter.thegame.loader.RemoteImage;

import de.talvevex.gdxfacebook.b.d;
import de.talvevex.gdxfacebook.b.g;
import de.talvevex.gdxfacebook.b.h;
import de.talvevex.gdxfacebook.b.i;
import de.talvevex.gdxfacebook.b.j;
import de.talvevex.gdxfacebook.b.k;
import de.talvevex.gdxfacebook.b.m;
import de.talvevex.gdxfacebook.b.o;
import de.talvevex.gdxfacebook.b.r;
import de.talvevex.gdxfacebook.b.s;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

public class Facebook {

	/**
	 * Created by getSession on first use and set back to null by resetSession.
	 */
	private static FacebookSession session;

	public interface BooleanCallback {
		void onResult(boolean success);
	}

	public interface PlayerProfileProxy {
		boolean isLoggedIn();

		String getFacebookId();

		String getEnvironment();
	}

	public interface FacebookSession extends Disposable, PlayerProfileProxy {
		void requestPublishPermission(BooleanCallback callback);

		void submitScore();

		void refreshFriends();

		void loadFriends(ObjectCallback callback);

		void loadInbox(ObjectCallback inboxCallback);

		Array<FacebookUser> getTopFriends();

		void sendRequest(String message, String requestId, Array<String> top,
				BooleanCallback object);

		String getEnvironment();

		FacebookUser getLocalUser();

		String getLocalUserName();

		void logout();

		void inviteFriends();

		RemoteImage getAvatar(String friendFbId);

		boolean isLoggedIn();
	}

	/**
	 * One app request from the user's inbox; all fields are fixed at construction.
	 */
	public static final class InboxRequest {
		public final String fromId;
		public final String fromName;
		public final String requestId;
		public final String data;

		/**
		 * The argument order is name before id, the reverse of the field order; loadInbox passes
		 * them in this order.
		 */
		public InboxRequest(String fromName, String fromId, String requestId,
				String data) {
			this.fromId = fromId;
			this.fromName = fromName;
			this.requestId = requestId;
			this.data = data;
		}

		public final void deleteRequest() {
			String token = m.a().a().a();
			// The DELETE goes through the library (nothing goes to the network); nothing reports
			// whether it succeeded.
			k request = new k();
			request.d("DELETE");
			request.c(requestId);
			// The value read into token is attached as the access_token parameter, and the request
			// id is used as the target of the DELETE.
			request.b("access_token", token);
			m.a().a(request, new g() {
				@Override
				public void a(r result) {
				}

				@Override
				public void a(i error) {
				}

				@Override
				public void a(Throwable t) {
				}

				@Override
				public void a() {
				}
			});
		}
	}

	/**
	 * A Facebook user with id, name, best known score and a large-size avatar. dispose only
	 * releases the avatar texture, so the object can still be reused, as fetchLocalUser does.
	 */
	public static final class FacebookUser implements Disposable {
		public String fbId = "";
		public String name = "";
		public long score = 0;
		public final RemoteImage avatar = new RemoteImage();

		private FacebookUser() {
			avatar.setLargeSize();
		}

		/**
		 * Names of up to nine characters are kept whole; longer ones are cut at the first space,
		 * e.g. "Aaaaa Bbbbbbb" (13 characters) becomes "Aaaaa", and a long name with no space
		 * comes back unchanged.
		 */
		public static String firstName(String name) {
			if (name.length() > 9) {
				return name.split(" ")[0];
			} else {
				return name;
			}
		}

		/**
		 * Compares with the session's local user, so calling this creates the session if none
		 * exists yet.
		 */
		public String getDisplayName() {
			return isSameUser(Facebook.getSession().getLocalUser()) ? "You"
					: firstName(name);
		}

		FacebookUser(String fbID, String name) {
			this.fbId = fbID;
			this.name = name;
			avatar.setLargeSize();
		}

		@Override
		public String toString() {
			return "User: " + name + ", fbID: " + fbId;
		}

		/**
		 * Matches by identity or equal fbId; null never matches, and two users that both have an
		 * empty fbId count as the same.
		 */
		public boolean isSameUser(FacebookUser user) {
			boolean result = false;
			if ((user != null)) {
				if ((this == user) || (fbId.equals(user.fbId))) {
					result = true;
				}
			}
			return result;
		}

		@Override
		public void dispose() {
			avatar.releaseTexture();
		}
	}

	public static Array<String> getPermissions() {
		Array<String> permissions = new Array<String>();
		permissions.add("public_profile");
		permissions.add("user_friends");
		return permissions;
	}

	/**
	 * On first access the constructor also starts fetching the local user if already logged in.
	 */
	public static FacebookSession getSession() {
		if (session == null) {
			session = new FacebookSessionImpl();
		}
		return session;
	}

	/**
	 * Disposing releases the local user's and friends' avatar textures before the reference is
	 * dropped.
	 */
	public static void resetSession() {
		if (session != null) {
			session.dispose();
		}
		session = null;
	}

	static final class FacebookSessionImpl implements FacebookSession {

		d api;
		/**
		 * friendsLoaded is set by a successful friends response and reset by clearFriends.
		 * fetchingFriends is true while a friends request is outstanding and is polled by
		 * loadFriends.
		 */
		private volatile boolean friendsLoaded = false;
		private volatile boolean fetchingFriends = false;

		private final Array<FacebookUser> friends = new Array<FacebookUser>(50);
		/**
		 * Keyed by fbId and also holds localUser, so avatar and score lookups find the player as
		 * well as friends.
		 */
		private final AbstractMap<String, FacebookUser> friendsById = new ConcurrentHashMap<String, FacebookUser>(
				50);
		/**
		 * At most three users, taken in response order from the latest scores response.
		 */
		private final Array<FacebookUser> topFriends = new Array<FacebookUser>(3);

		public final FacebookUser localUser = new FacebookUser();
		/**
		 * Returned by getAvatar for any id not in friendsById.
		 */
		private final RemoteImage defaultAvatar = new RemoteImage();

		public FacebookSessionImpl() {
			h config = new h();
			config.b = "YOUR_FACEBOOK_APP_ID";
			config.a = ".facebookSessionData";
			config.c = "v2.9";

			// The config fields are set before api is built from them, and isLoggedIn needs api,
			// so the login check must come after.
			api = m.a(config);
			if (isLoggedIn()) {
				fetchLocalUser();
			}
		}

		/**
		 * Marks a fetch as running and requests me/friends; every listener outcome clears
		 * fetchingFriends. On success it rebuilds the friend list, queues a picture request for
		 * each friend, reports to the callback if there is one, and then refreshes the top
		 * friends.
		 */
		private void requestFriends(final ObjectCallback callback) {
			fetchingFriends = true;
			k request = new k();
			request.c("me/friends");
			request.k();
			g listener = new g() {

				@Override
				public void a(i exception) {
					System.err.println("Friends error: " + exception.a());
					fetchingFriends = false;
				}

				@Override
				public void a() {
					fetchingFriends = false;
				}

				@Override
				public void a(r result) {
					o res = (o) result;
					// Clearing also empties friendsById, so localUser is put back first, and only
					// when its id is already known.
					clearFriends();
					if (!"".equals(localUser.fbId)) {
						friendsById.put(localUser.fbId, localUser);
					}
					JsonValue data = res.a().get("data");
					if ((data != null) && (data.isArray())) {
						JsonValue child = data.child();
						while (child != null) {

							final FacebookUser user = new FacebookUser(
									child.getString("id"),
									child.getString("name"));
							friends.add(user);
							friendsById.put(user.fbId, user);
							// The picture request uses redirect=0, so the response JSON carries
							// the image URL under data, which HttpUtil then downloads into this
							// user's avatar.
							if (!user.avatar.loaded) {
								k request = new k();
								request.d("GET");
								request.c(user.fbId + "/picture");
								request.b("redirect", "0");
								request.b("type", "small");
								request.k();
								g listener = new g() {

									@Override
									public void a(i exception) {
										System.err.println("Avatar error: "
												+ exception.a());
									}

									@Override
									public void a() {
									}

									@Override
									public void a(r result) {
										o res = (o) result;
										JsonValue avatar = res.a().get("data");
										if (avatar != null) {
											String url = avatar
													.getString("url");
											HttpUtil.httpGet(url,
													user.avatar);
										}
									}

									@Override
									public void a(Throwable t) {
										System.err.println("Avatar error: "
												+ t.getMessage());
									}
								};
								m.a().a(request, listener);
							}
							child = child.next;
						}
					}
					// friendsLoaded is set before the callback runs, while fetchingFriends is
					// cleared only after it returns.
					friendsLoaded = true;
					if (callback != null) {
						callback.onResult(friends, friendsLoaded);
					}
					fetchingFriends = false;
					// Sends a scores request whose response refills topFriends; the returned copy
					// is discarded here.
					getTopFriends();
				}

				@Override
				public void a(Throwable throwable) {
					fetchingFriends = false;
				}

			};
			api.a(request, listener);
		}

		@Override
		public RemoteImage getAvatar(String friendFbId) {
			RemoteImage result = defaultAvatar;
			if (friendsById.containsKey(friendFbId)) {
				final FacebookUser user = friendsById.get(friendFbId);
				if (!user.avatar.loaded) {
					k request = new k();
					request.d("GET");
					request.c(user.fbId + "/picture");
					request.b("redirect", "0");
					request.b("type", "small");
					request.k();
					g listener = new g() {

						@Override
						public void a(i exception) {
							System.err.println("Avatar error: "
									+ exception.a());
						}

						@Override
						public void a() {
						}

						@Override
						public void a(r result) {
							o res = (o) result;
							JsonValue avatar = res.a().get("data");
							if (avatar != null) {
								String url = avatar.getString("url");
								HttpUtil.httpGet(url, user.avatar);
							}
						}

						@Override
						public void a(Throwable t) {
							System.err
									.println("Avatar error: " + t.getMessage());
						}
					};
					m.a().a(request, listener);
				}
				result = user.avatar;
			}
			return result;
		}

		/**
		 * Analytics event tagged with this class's canonical name, used for the login, invite and
		 * logout events.
		 */
		Event newEvent() {
			Event event = Analytics.getTracker().newEvent();
			event.setStringParam(getClass().getCanonicalName());
			return event;
		}

		/**
		 * Requests "me"; on success it stores id and name, requests that id's picture, and
		 * registers localUser in friendsById. The listener's error methods do nothing, so
		 * localUser keeps its previous values.
		 */
		void fetchLocalUser() {
			k request = new k();
			request.c("me");
			request.k();
			g listener = new g() {

				@Override
				public void a(i exception) {
				}

				@Override
				public void a() {
				}

				@Override
				public void a(r result) {
					o res = (o) result;
					JsonValue json = res.a();
					localUser.fbId = json.getString("id");
					localUser.name = json.getString("name");

					// The previous avatar texture is released before a picture is requested for
					// the possibly new id.
					localUser.dispose();

					if (!localUser.avatar.loaded) {
						k request = new k();
						request.d("GET");
						request.c(localUser.fbId + "/picture");
						request.b("redirect", "0");
						request.b("type", "small");
						request.k();
						g listener = new g() {

							@Override
							public void a(i exception) {
								System.err.println("Avatar error: "
										+ exception.a());
							}

							@Override
							public void a() {
							}

							@Override
							public void a(r result) {
								o res = (o) result;
								JsonValue avatar = res.a().get("data");
								if (avatar != null) {
									String url = avatar.getString("url");
									HttpUtil.httpGet(url, localUser.avatar);
								}
							}

							@Override
							public void a(Throwable t) {
								System.err.println("Avatar error: "
										+ t.getMessage());
							}
						};
						m.a().a(request, listener);
					}

					friendsById.put(localUser.fbId, localUser);
				}

				@Override
				public void a(Throwable throwable) {
				}

			};
			api.a(request, listener);
		}

		/**
		 * localUser is never disposed here because the session keeps and reuses it. All three
		 * collections are emptied and friendsLoaded is reset.
		 */
		void clearFriends() {
			for (FacebookUser user : friends) {
				if (!user.isSameUser(localUser)) {
					user.dispose();
				}
			}
			friends.clear();
			friendsById.clear();
			topFriends.clear();
			friendsLoaded = false;
		}

		@Override
		public void loadFriends(final ObjectCallback callback) {
			// Captured before waiting: if a fetch was running at entry, or friends are already
			// loaded, the callback gets the cached list and flag even if the wait ran out.
			// Otherwise a new request is sent, and the callback is called only from its success
			// handler. The callback must not be null on the cached path.
			final boolean oldWasFetching = fetchingFriends;
			// wait up to five seconds for a running friends request
			for (int i = 0; fetchingFriends && (i < 100); i++) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
			}
			if (friendsLoaded || oldWasFetching) {
				callback.onResult(friends, friendsLoaded);
			} else {
				requestFriends(callback);
			}
		}

		@Override
		public void requestPublishPermission(final BooleanCallback callback) {
			Array<String> permissions = new Array<String>();
			permissions.add("publish_actions");
			g listener = new g() {

				@Override
				public void a(i exception) {
					System.err.println("FacebookLoginWrite: " + exception.a());
					Settings.setLoggedIntoFacebook(false);
					newEvent().setBoolParam("login_fb", false).send();
					if (callback != null) {
						callback.onResult(false);
					}
				}

				@Override
				public void a() {
					Settings.setLoggedIntoFacebook(false);
					newEvent().setBoolParam("login_fb", false).send();
					if (callback != null) {
						callback.onResult(false);
					}
				}

				@Override
				public void a(r result) {
					Array<String> permissions = Facebook.getPermissions();
					g listener = new g() {

						@Override
						public void a(i exception) {
							System.err.println("FacebookLoginRead: "
									+ exception.a());
							Settings.setLoggedIntoFacebook(false);
							newEvent().setBoolParam("login_fb", false).send();
							if (callback != null) {
								callback.onResult(false);
							}
						}

						@Override
						public void a() {
							Settings.setLoggedIntoFacebook(false);
							newEvent().setBoolParam("login_fb", false).send();
							if (callback != null) {
								callback.onResult(false);
							}
						}

						@Override
						public void a(r result) {
							fetchLocalUser();
							Settings.setLoggedIntoFacebook(true);
							newEvent().setBoolParam("login_fb", true).send();
							if (callback != null) {
								callback.onResult(true);
							}
						}

						@Override
						public void a(Throwable throwable) {
							System.err.println("FacebookLoginRead: "
									+ throwable.getMessage());
							Settings.setLoggedIntoFacebook(false);
							newEvent().setBoolParam("login_fb", false).send();
							if (callback != null) {
								callback.onResult(false);
							}
						}
					};
					api.a(s.a, permissions, listener);
				}

				@Override
				public void a(Throwable throwable) {
					System.err.println("FacebookLoginWrite: "
							+ throwable.getMessage());
					Settings.setLoggedIntoFacebook(false);
					newEvent().setBoolParam("login_fb", false).send();
					if (callback != null) {
						callback.onResult(false);
					}
				}

			};
			api.a(s.b, permissions, listener);
		}

		@Override
		public void sendRequest(String message, String target,
				Array<String> filters, final BooleanCallback callback) {
			filters.toString(",");
			MathHelper.doNothing();
			j request = new j();
			request.a(message);
			request.a(filters);
			request.b(target);
			g listener = new g() {

				@Override
				public void a() {
					if (callback != null) {
						callback.onResult(false);
					}
				}

				@Override
				public void a(i exception) {
					System.err.println("SendRequest error: " + exception.a());
					if (callback != null) {
						callback.onResult(false);
					}
				}

				@Override
				public void a(r result) {
					if (callback != null) {
						callback.onResult(true);
					}
				}

				@Override
				public void a(Throwable t) {
					System.err.println("UpdateScores error: " + t.getMessage());
					if (callback != null) {
						callback.onResult(false);
					}
				}
			};
			api.a(request, listener);
		}

		@Override
		public void refreshFriends() {
			// No callback, so the response only updates cached state; unlike loadFriends, this
			// does not check fetchingFriends first.
			requestFriends(null);
		}

		@Override
		public void loadInbox(final ObjectCallback callback) {
			if (isLoggedIn()) {
				k request = new k();
				request.d("GET");
				request.c("me/apprequests");
				request.k();
				g listener = new g() {
					@Override
					public void a(i exception) {
						System.err.println("Inbox: " + exception.a());
						callback.onResult(null, false);
					}

					@Override
					public void a() {
						callback.onResult(null, false);
					}

					@Override
					public void a(r result) {
						o res = (o) result;
						JsonValue json = res.a();
						Array<Object> inbox = new Array<Object>();
						JsonValue data = json.get("data");
						JsonValue node = data.child();
						while (node != null) {
							JsonValue aplication = node.get("application");
							// Keeps entries without an application field, or whose application id
							// equals the configured app id.
							if ((aplication == null)
									|| ("YOUR_FACEBOOK_APP_ID".equals(aplication
											.getString("id")))) {
								JsonValue from = node.get("from");
								String reqData = "";
								if (node.has("data")) {
									reqData = node.getString("data");
								}
								InboxRequest req = new InboxRequest(
										FacebookUser.firstName(from
												.getString("name")), from
												.getString("id"), node
												.getString("id"), reqData);
								// requests without data are deleted instead of listed
								if (reqData.isEmpty()) {
									req.deleteRequest();
								} else {
									inbox.add(req);
								}
							}
							node = node.next;
						}
						callback.onResult(inbox, true);
					}

					@Override
					public void a(Throwable throwable) {
						System.err.println("Inbox: " + throwable.getMessage());
						callback.onResult(null, false);
					}
				};
				m.a().a(request, listener);
			}
		}

		@Override
		public String getEnvironment() {
			// Always reports the fixed value "TEST".
			return "TEST";
		}

		@Override
		public String getLocalUserName() {
			return localUser.name;
		}

		@Override
		public void dispose() {
			localUser.dispose();
			clearFriends();
		}

		@Override
		public void inviteFriends() {
			// Only records an analytics event and flushes the tracker; no request is sent.
			newEvent().setCategory("invite_fb_friend").send();
			Analytics.getTracker().flush();
		}

		@Override
		public boolean isLoggedIn() {
			return api.c();
		}

		@Override
		public void logout() {
			// The event is sent before the api logout, and the Settings flag is cleared last.
			newEvent().setCategory("logout_fb").send();
			api.b_();
			Settings.setLoggedIntoFacebook(false);
		}

		@Override
		public FacebookUser getLocalUser() {
			return localUser;
		}

		@Override
		public String getFacebookId() {
			return localUser.fbId;
		}

		@Override
		public void submitScore() {
			// Posts the greater of the profile's total highscore and localUser.score; for example,
			// 1200 against 1500 posts 1500. Nothing is sent when logged out, and the response is
			// only logged.
			long newScore = Math.max(PlayerProfile.getInstance()
					.getTotalHighscore(), localUser.score);
			if (isLoggedIn()) {
				k request = new k();
				request.d("POST");
				request.c("me/scores");
				request.b("score", String.valueOf(newScore));
				request.k();
				g listener = new g() {

					@Override
					public void a(i exception) {
						System.err.println("UpdateScores error: "
								+ exception.a());
					}

					@Override
					public void a() {
					}

					@Override
					public void a(r result) {
						o res = (o) result;
						System.err.println("UpdateScores result: "
								+ res.a().toString());
					}

					@Override
					public void a(Throwable throwable) {
						System.err.println("UpdateScores error: "
								+ throwable.getMessage());
					}
				};
				m.a().a(request, listener);
			}
		}

		@Override
		public Array<FacebookUser> getTopFriends() {
			Array<FacebookUser> result = new Array<FacebookUser>(topFriends);
			if (result.size <= 0) {
				localUser.score = PlayerProfile.getInstance()
						.getTotalHighscore();
				result.add(localUser);
			}
			if (isLoggedIn()) {
				k request = new k();
				request.d("GET");
				request.c("YOUR_FACEBOOK_APP_ID/scores");
				request.k();
				g listener = new g() {

					@Override
					public void a(i exception) {
						System.err.println("UpdateScores error: "
								+ exception.a());
					}

					@Override
					public void a() {
					}

					@Override
					public void a(r result) {
						o res = (o) result;
						JsonValue json = res.a();
						JsonValue data = json.get("data");
						topFriends.clear();
						JsonValue node = data.child();
						while (node != null) {
							node.toString();
							JsonValue user = node.get("user");
							long score = node.getLong("score");
							JsonValue app = node.get("application");
							if ((app == null)
									|| ("YOUR_FACEBOOK_APP_ID".equals(app
											.getString("id")))) {
								String uid = user.getString("id");
								// Only users already in friendsById count, which includes
								// localUser once fetched, so scores are dropped if friends are not
								// loaded yet.
								FacebookUser userFb = friendsById.get(uid);
								if (userFb != null) {
									// Keeps the higher score, e.g. reported 800 against known 950
									// stays 950; the first three matches fill topFriends.
									userFb.score = Math.max(score, userFb.score);
									if (topFriends.size < 3) {
										topFriends.add(userFb);
									}
								}
							}
							node = node.next;
						}
					}

					@Override
					public void a(Throwable throwable) {
						System.err.println("UpdateScores error: "
								+ throwable.getMessage());
					}
				};
				m.a().a(request, listener);
			}
			return result;
		}
	}
}
