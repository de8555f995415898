// Stand-in for the Baidu map SDK's MapController: centres, zooms and moves its MapView.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MapController {
	private final MapView m_view;

	MapController(MapView view) {
		m_view = view;
	}

	public void setCenter(GeoPoint pt) {
		m_view.moveTo(pt, m_view.getZoomLevel());
	}

	public void animateTo(GeoPoint pt) {
		m_view.moveTo(pt, m_view.getZoomLevel());
	}

	public void setZoom(int iLevel) {
		m_view.moveTo(m_view.getMapCenter(), iLevel);
	}

	public void enableClick(boolean bEnable) {
		m_view.m_bClick = bEnable;
	}
}
