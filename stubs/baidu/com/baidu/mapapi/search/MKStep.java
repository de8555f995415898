// Stand-in for the Baidu map SDK's MKStep, written from the app's calls.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKStep {
	private final GeoPoint m_pt;
	private final String m_sContent;

	MKStep(GeoPoint pt, String sContent) {
		m_pt = pt;
		m_sContent = sContent;
	}

	public GeoPoint getPoint() {
		return m_pt;
	}

	public String getContent() {
		return m_sContent;
	}
}
