// Stand-in for the Baidu map SDK's OverlayItem, written from the app's calls.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class OverlayItem {
	static final int ANCHOR_TOPLEFT = 0, ANCHOR_CENTER = 1, ANCHOR_BOTTOM = 2;

	private final GeoPoint m_pt;
	private final String m_sTitle;
	private final String m_sSnippet;
	Drawable m_marker;
	int m_iAnchor = ANCHOR_TOPLEFT;

	public OverlayItem(GeoPoint pt, String sTitle, String sSnippet) {
		m_pt = pt;
		m_sTitle = sTitle;
		m_sSnippet = sSnippet;
	}

	public GeoPoint getPoint() {
		return m_pt;
	}

	public String getTitle() {
		return m_sTitle;
	}

	public String getSnippet() {
		return m_sSnippet;
	}

	public void setMarker(Drawable marker) {
		m_marker = marker;
	}
}
