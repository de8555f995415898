// Stand-in for the Baidu map SDK's MKRoute, written from the app's calls.
package com.baidu.mapapi.search;

import java.util.ArrayList;

public class MKRoute {
	private final ArrayList<MKStep> m_steps;

	MKRoute(ArrayList<MKStep> steps) {
		m_steps = steps;
	}

	public int getNumSteps() {
		return m_steps.size();
	}

	public MKStep getStep(int iIndex) {
		return m_steps.get(iIndex);
	}
}
