// Stand-in for the Baidu map SDK's MKDrivingRouteResult, written from the app's calls: one plan.
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKDrivingRouteResult {
	private final List<MKRoutePlan> m_plans;

	MKDrivingRouteResult(MKRoutePlan plan) {
		m_plans = Collections.singletonList(plan);
	}

	public int getNumPlan() {
		return m_plans.size();
	}

	public MKRoutePlan getPlan(int iIndex) {
		return m_plans.get(iIndex);
	}
}
