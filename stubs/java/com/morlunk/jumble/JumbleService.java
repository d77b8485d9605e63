// Stand-in for the Jumble (Mumble client) library's JumbleService (app's fork): an in-process voice "server" with channels, users, mute and talk state, text messages and observers; no network, no audio.
package com.morlunk.jumble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.morlunk.jumble.model.IChannel;
import com.morlunk.jumble.model.IMessage;
import com.morlunk.jumble.model.IUser;
import com.morlunk.jumble.model.Server;
import com.morlunk.jumble.model.TalkState;
import com.morlunk.jumble.util.JumbleException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Start it with action com.morlunk.jumble.CONNECT and the Server in extra "server" (or call
 * connect() once a server is known): on the next main-looper turn it is CONNECTED, with a root
 * channel holding one sub-channel per name of setServerChannels, and a session user named as the
 * server's user, in the root channel. Everything observers are told is posted on the main looper.
 */
public class JumbleService extends Service implements IJumbleService {
	public static final String ACTION_CONNECT = "com.morlunk.jumble.CONNECT";
	/** The sub-channel the server has unless a test names others with setServerChannels. */
	public static final String DEFAULT_CHANNEL = "meeting";

	/** The fork's flag for "do not send the microphone"; there is no audio here, so it is only kept. */
	public static boolean isMuted;

	private static volatile List<String> serverChannels = Arrays.asList(DEFAULT_CHANNEL);

	public enum ConnectionState {
		DISCONNECTED, CONNECTING, CONNECTED, CONNECTION_LOST
	}

	public class JumbleBinder extends Binder {
		public JumbleService getService() {
			return JumbleService.this;
		}
	}

	private final JumbleBinder binder = new JumbleBinder();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<IJumbleObserver> observers = new CopyOnWriteArrayList<IJumbleObserver>();
	private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	private volatile ConnectionState state = ConnectionState.DISCONNECTED;
	private JumbleException error;
	private Server server;
	private int transmitMode;
	private Channel root;
	private User self;
	private int nextSession = 1;
	private int attempt;

	/** Test hook, not called by the app: the sub-channels of the root channel at the next connect. */
	public static void setServerChannels(String... names) {
		serverChannels = Arrays.asList(names);
	}

	@Override
	@SuppressWarnings("deprecation")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CONNECT.equals(intent.getAction())) {
			server = intent.getParcelableExtra("server");
			transmitMode = intent.getIntExtra("transmit_mode", 0);
			connect();
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED) {
			disconnect();
		}
		super.onDestroy();
	}

	public void connect() {
		final int generation = ++attempt;
		users.clear();
		root = null;
		self = null;
		if (server == null) {
			lose(new JumbleException("no server to connect to", JumbleException.JumbleDisconnectReason.OTHER_ERROR));
			return;
		}
		error = null;
		state = ConnectionState.CONNECTING;
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onConnecting();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (generation != attempt || state != ConnectionState.CONNECTING) {
					return;
				}
				root = new Channel(0, "Root");
				for (String name : serverChannels) {
					root.subchannels.add(new Channel(root.subchannels.size() + 1, name));
				}
				self = newUser(server.getUsername(), root);
				state = ConnectionState.CONNECTED;
				for (IJumbleObserver o : observers) {
					o.onUserConnected(self);
				}
				onConnectionSynchronized();
				for (IJumbleObserver o : observers) {
					o.onConnected();
				}
			}
		});
	}

	public void disconnect() {
		attempt++;
		boolean wasUp = state == ConnectionState.CONNECTING || state == ConnectionState.CONNECTED;
		state = ConnectionState.DISCONNECTED;
		users.clear();
		self = null;
		root = null;
		if (wasUp) {
			onConnectionDisconnected(null);
			post(new Notice() {
				void tell(IJumbleObserver o) {
					o.onDisconnected(null);
				}
			});
		}
	}

	/** Called once the connection is up, before observers hear onConnected. */
	public void onConnectionSynchronized() {
	}

	/** Called when the connection ends; e is null for a disconnect() asked for. */
	public void onConnectionDisconnected(JumbleException e) {
	}

	public void cancelReconnect() {
		// Never reconnects by itself, so there is nothing to cancel.
	}

	@Override
	public boolean isConnectionEstablished() {
		return state == ConnectionState.CONNECTED;
	}

	@Override
	public ConnectionState getConnectionState() {
		return state;
	}

	@Override
	public JumbleException getConnectionError() {
		return error;
	}

	@Override
	public boolean isReconnecting() {
		return false;
	}

	@Override
	public Server getConnectedServer() {
		return server;
	}

	@Override
	public int getSession() {
		return self == null ? -1 : self.session;
	}

	@Override
	public IUser getSessionUser() {
		return self;
	}

	@Override
	public IChannel getRootChannel() {
		return root;
	}

	@Override
	public int getTransmitMode() {
		return transmitMode;
	}

	@Override
	public void moveUserToChannel(int session, int channelId) {
		final User user = users.get(session);
		Channel channel = find(root, channelId);
		if (user == null || channel == null) {
			return;
		}
		user.channel = channel;
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onUserStateUpdated(user);
			}
		});
	}

	/** The message is "sent" to the channel and, as for any message, logged back to the observers. */
	@Override
	public IMessage sendChannelTextMessage(int channelId, String text, boolean tree) {
		final Message message = new Message(text);
		if (isConnectionEstablished()) {
			post(new Notice() {
				void tell(IJumbleObserver o) {
					o.onMessageLogged(message);
				}
			});
		}
		return message;
	}

	@Override
	public void setSelfMuteDeafState(boolean mute, boolean deaf) {
		final User user = self;
		if (user == null) {
			return;
		}
		user.selfMuted = mute || deaf;
		user.selfDeafened = deaf;
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onUserStateUpdated(user);
			}
		});
	}

	@Override
	public void requestAvatar(int session) {
		// Users have no avatars here.
	}

	public void logWarning(final String warning) {
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onLogWarning(warning);
			}
		});
	}

	@Override
	public void registerObserver(IJumbleObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void unregisterObserver(IJumbleObserver observer) {
		observers.remove(observer);
	}

	/** Test hook, not called by the app: another user joins the named channel (the root channel if none has that name). */
	public IUser addRemoteUser(String name, String channelName) {
		if (root == null) {
			throw new IllegalStateException("not connected");
		}
		Channel channel = root;
		for (Channel c : root.subchannels) {
			if (c.name.equals(channelName)) {
				channel = c;
			}
		}
		final User user = newUser(name, channel);
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onUserConnected(user);
			}
		});
		return user;
	}

	/** Test hook, not called by the app: a user leaves the server. */
	public void removeUser(int session, final String reason) {
		final User user = users.remove(session);
		if (user != null) {
			post(new Notice() {
				void tell(IJumbleObserver o) {
					o.onUserRemoved(user, reason);
				}
			});
		}
	}

	/** Test hook, not called by the app: another user mutes or unmutes itself. */
	public void setSelfMuted(int session, boolean mute) {
		final User user = users.get(session);
		if (user != null) {
			user.selfMuted = mute;
			post(new Notice() {
				void tell(IJumbleObserver o) {
					o.onUserStateUpdated(user);
				}
			});
		}
	}

	/** Test hook, not called by the app: a user starts or stops talking. */
	public void setTalkState(int session, TalkState talkState) {
		final User user = users.get(session);
		if (user != null) {
			user.talkState = talkState;
			post(new Notice() {
				void tell(IJumbleObserver o) {
					o.onUserTalkStateUpdated(user);
				}
			});
		}
	}

	/** Test hook, not called by the app: someone else's text message arrives in the channel. */
	public void receiveChannelMessage(String text) {
		final Message message = new Message(text);
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onMessageLogged(message);
			}
		});
	}

	/** Test hook, not called by the app: the connection drops with this error (state CONNECTION_LOST). */
	public void loseConnection(JumbleException e) {
		attempt++;
		users.clear();
		self = null;
		root = null;
		lose(e);
	}

	/** Test hook, not called by the app: the registered observers, e.g. to call the fork's onping/onVolume/onAudioException. */
	public List<IJumbleObserver> getObservers() {
		return new ArrayList<IJumbleObserver>(observers);
	}

	private void lose(final JumbleException e) {
		error = e;
		state = ConnectionState.CONNECTION_LOST;
		onConnectionDisconnected(e);
		post(new Notice() {
			void tell(IJumbleObserver o) {
				o.onDisconnected(e);
			}
		});
	}

	private User newUser(String name, Channel channel) {
		User user = new User(nextSession++, name, channel);
		users.put(user.session, user);
		return user;
	}

	private static Channel find(Channel channel, int id) {
		if (channel == null || channel.id == id) {
			return channel;
		}
		for (Channel c : channel.subchannels) {
			Channel found = find(c, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Tells every observer registered when it runs, on the main looper. */
	private abstract class Notice implements Runnable {
		abstract void tell(IJumbleObserver o);

		@Override
		public void run() {
			for (IJumbleObserver o : observers) {
				tell(o);
			}
		}
	}

	private void post(Notice notice) {
		handler.post(notice);
	}

	private static class Channel implements IChannel {
		final int id;
		final String name;
		final List<Channel> subchannels = new ArrayList<Channel>();

		Channel(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public int getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public List<IChannel> getSubchannels() {
			return new ArrayList<IChannel>(subchannels);
		}
	}

	private static class User implements IUser {
		final int session;
		final String name;
		Channel channel;
		TalkState talkState = TalkState.PASSIVE;
		boolean selfMuted;
		boolean selfDeafened;

		User(int session, String name, Channel channel) {
			this.session = session;
			this.name = name;
			this.channel = channel;
		}

		@Override
		public int getSession() {
			return session;
		}

		@Override
		public int getUserId() {
			return session;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public IChannel getChannel() {
			return channel;
		}

		@Override
		public TalkState getTalkState() {
			return talkState;
		}

		@Override
		public byte[] getTexture() {
			return null;
		}

		@Override
		public byte[] getTextureHash() {
			return null;
		}

		@Override
		public boolean isSelfMuted() {
			return selfMuted;
		}

		@Override
		public boolean isSelfDeafened() {
			return selfDeafened;
		}

		@Override
		public boolean isMuted() {
			return false;
		}

		@Override
		public boolean isLocalMuted() {
			return false;
		}
	}

	private static class Message implements IMessage {
		private final String text;

		Message(String text) {
			this.text = text;
		}

		@Override
		public String getMessage() {
			return text;
		}
	}
}
