// Stand-in for the Baidu map SDK's MKPlanNode, written from the app's calls.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPlanNode {
	public GeoPoint pt;
	public String name;
}
