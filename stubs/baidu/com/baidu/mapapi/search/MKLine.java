// Stand-in for the Baidu map SDK's MKLine, written from the app's calls.
package com.baidu.mapapi.search;

public class MKLine {
	private final MKPoiInfo m_on;
	private final MKPoiInfo m_off;
	private final int m_iViaStops;
	private final String m_sTitle;

	MKLine(MKPoiInfo on, MKPoiInfo off, int iViaStops, String sTitle) {
		m_on = on;
		m_off = off;
		m_iViaStops = iViaStops;
		m_sTitle = sTitle;
	}

	public MKPoiInfo getGetOnStop() {
		return m_on;
	}

	public MKPoiInfo getGetOffStop() {
		return m_off;
	}

	public int getNumViaStops() {
		return m_iViaStops;
	}

	public String getTitle() {
		return m_sTitle;
	}
}
