// Stand-in for the Baidu map SDK's MKPoiResult, written from the app's calls.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKPoiResult {
	private final ArrayList<MKPoiInfo> m_pois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		m_pois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return m_pois;
	}
}
