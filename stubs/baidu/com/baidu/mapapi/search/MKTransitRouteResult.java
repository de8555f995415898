// Stand-in for the Baidu map SDK's MKTransitRouteResult, written from the app's calls: one plan.
package com.baidu.mapapi.search;

import java.util.Collections;
import java.util.List;

public class MKTransitRouteResult {
	private final List<MKTransitRoutePlan> m_plans;

	MKTransitRouteResult(MKTransitRoutePlan plan) {
		m_plans = Collections.singletonList(plan);
	}

	public int getNumPlan() {
		return m_plans.size();
	}

	public MKTransitRoutePlan getPlan(int iIndex) {
		return m_plans.get(iIndex);
	}
}
