// Stand-in for the Baidu map SDK's MKWalkingRouteResult, written from the app's calls: one plan.
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKWalkingRouteResult {
	private final List<MKRoutePlan> m_plans;

	MKWalkingRouteResult(MKRoutePlan plan) {
		m_plans = Collections.singletonList(plan);
	}

	public int getNumPlan() {
		return m_plans.size();
	}

	public MKRoutePlan getPlan(int iIndex) {
		return m_plans.get(iIndex);
	}
}
