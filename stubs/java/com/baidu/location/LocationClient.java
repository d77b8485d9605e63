// Stand-in for the Baidu location SDK's LocationClient: start() delivers one fix, the settable default location, on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static final BDLocation BEIJING = new BDLocation(39.9042, 116.4074, "北京", "北京", "131", "北京市东城区东长安街");
	private static volatile BDLocation defaultLocation = BEIJING;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private volatile boolean started;

	public LocationClient(Context context) {
	}

	/**
	 * Test hook, not called by the app: the fix every later start() delivers. Null makes start()
	 * deliver null, which the app treats as "no fix".
	 */
	public static void setDefaultLocation(BDLocation location) {
		defaultLocation = location;
	}

	/** Test hook, not called by the app: back to Beijing (39.9042, 116.4074, 北京, city code 131). */
	public static void resetDefaultLocation() {
		defaultLocation = BEIJING;
	}

	public void registerLocationListener(BDLocationListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** Posts one fix to the listeners, unless stop() comes first. The scan span is not repeated. */
	public void start() {
		started = true;
		final BDLocation location = defaultLocation;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				List<BDLocationListener> targets;
				synchronized (listeners) {
					targets = new ArrayList<BDLocationListener>(listeners);
				}
				for (BDLocationListener listener : targets) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
