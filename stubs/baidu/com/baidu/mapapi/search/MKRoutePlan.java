// Stand-in for the Baidu map SDK's MKRoutePlan, written from the app's calls: one route.
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKRoutePlan {
	private final List<MKRoute> m_routes;
	private final int m_iDistance;

	MKRoutePlan(MKRoute route, int iDistance) {
		m_routes = Collections.singletonList(route);
		m_iDistance = iDistance;
	}

	public MKRoute getRoute(int iIndex) {
		return m_routes.get(iIndex);
	}

	public int getDistance() {
		return m_iDistance;
	}
}
