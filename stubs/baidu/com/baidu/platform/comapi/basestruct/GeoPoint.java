// Stand-in for the Baidu map SDK's GeoPoint, written from the app's calls.
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {
	private int m_iLat;
	private int m_iLng;

	public GeoPoint(int iLatE6, int iLngE6) {
		m_iLat = iLatE6;
		m_iLng = iLngE6;
	}

	public int getLatitudeE6() {
		return m_iLat;
	}

	public int getLongitudeE6() {
		return m_iLng;
	}

	public void setLatitudeE6(int iLatE6) {
		m_iLat = iLatE6;
	}

	public void setLongitudeE6(int iLngE6) {
		m_iLng = iLngE6;
	}
}
