// Stand-in for the Jumble (Mumble client) library's Server: the voice server to connect to, Parcelable so it travels in the connect Intent.
package com.morlunk.jumble.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Server implements Parcelable {
	private final String host;
	private final int port;
	private final String username;
	private final String password;

	public Server(String host, int port, String username, String password) {
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public String getHost() {
		return host;
	}

	/** Not called by the app: the name the session user gets. */
	public String getUsername() {
		return username;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(host);
		out.writeInt(port);
		out.writeString(username);
		out.writeString(password);
	}

	public static final Parcelable.Creator<Server> CREATOR = new Parcelable.Creator<Server>() {
		@Override
		public Server createFromParcel(Parcel in) {
			return new Server(in.readString(), in.readInt(), in.readString(), in.readString());
		}

		@Override
		public Server[] newArray(int size) {
			return new Server[size];
		}
	};
}
