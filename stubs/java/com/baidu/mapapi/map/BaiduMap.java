// Stand-in for the Baidu map SDK's BaiduMap: records the overlays, the map status and the info window instead of drawing them.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus mapStatus = new MapStatus(null, 12f);
	private InfoWindow infoWindow;

	BaiduMap() {
	}

	/** A MarkerOptions gives a Marker. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker(((MarkerOptions) options).getPosition()) : new Overlay();
		overlays.add(overlay);
		return overlay;
	}

	public MapStatus getMapStatus() {
		return mapStatus;
	}

	public void animateMapStatus(MapStatusUpdate update) {
		if (update != null && update.status != null) {
			mapStatus = update.status;
		}
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	void release() {
		overlays.clear();
		infoWindow = null;
	}

	/** Not called by the app: the overlays added so far. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** Not called by the app: the info window last shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
