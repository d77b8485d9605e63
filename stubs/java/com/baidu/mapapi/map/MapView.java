// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout (no tiles) holding one BaiduMap.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap();
	private boolean zoomControlsShown = true;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
	}

	/** Releases the map: its overlays and info window are dropped. */
	public void onDestroy() {
		map.release();
	}

	/** Not called by the app: what showZoomControls last set. */
	public boolean isZoomControlsShown() {
		return zoomControlsShown;
	}
}
