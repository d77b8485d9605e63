// Stand-in for the Baidu map SDK's MarkerOptions: a marker's position and icon.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** Not called by the app. */
	public LatLng getPosition() {
		return position;
	}

	/** Not called by the app. */
	public BitmapDescriptor getIcon() {
		return icon;
	}
}
