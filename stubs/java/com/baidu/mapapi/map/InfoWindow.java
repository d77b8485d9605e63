// Stand-in for the Baidu map SDK's InfoWindow: a view shown above a map position.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	private final View view;
	private final LatLng position;
	private final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	/** Not called by the app. */
	public View getView() {
		return view;
	}

	/** Not called by the app. */
	public LatLng getPosition() {
		return position;
	}

	/** Not called by the app. */
	public int getYOffset() {
		return yOffset;
	}
}
