// Stand-in for the Baidu map SDK's MKTransitRoutePlan, written from the app's calls.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKTransitRoutePlan {
	private final ArrayList<MKLine> m_lines;
	private final int m_iDistance;

	MKTransitRoutePlan(ArrayList<MKLine> lines, int iDistance) {
		m_lines = lines;
		m_iDistance = iDistance;
	}

	public int getNumLines() {
		return m_lines.size();
	}

	public MKLine getLine(int iIndex) {
		return m_lines.get(iIndex);
	}

	public int getDistance() {
		return m_iDistance;
	}
}
