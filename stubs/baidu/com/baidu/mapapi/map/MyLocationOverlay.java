// Stand-in for the Baidu map SDK's MyLocationOverlay: draws my position's marker.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MyLocationOverlay extends Overlay {
	private LocationData m_data;
	private Drawable m_marker;

	public MyLocationOverlay(MapView mapView) {
	}

	public void setData(LocationData data) {
		m_data = data;
	}

	public void setMarker(Drawable marker) {
		m_marker = marker;
	}

	protected boolean dispatchTap() {
		return false;
	}

	private GeoPoint point() {
		return new GeoPoint((int) (m_data.latitude * 1E6), (int) (m_data.longitude * 1E6));
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		// Only the marker is drawn, without the accuracy circle Baidu's overlay draws from
		// LocationData.
		if (m_data != null) {
			drawMarker(canvas, markerRect(view, point(), m_marker, OverlayItem.ANCHOR_CENTER), m_marker);
		}
	}

	@Override
	boolean tap(MapView view, float x, float y) {
		return m_data != null && inside(markerRect(view, point(), m_marker, OverlayItem.ANCHOR_CENTER), x, y) && dispatchTap();
	}
}
