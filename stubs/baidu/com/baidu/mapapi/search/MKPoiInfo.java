// Stand-in for the Baidu map SDK's MKPoiInfo, written from the app's calls.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKPoiInfo {
	public String name;
	public String address;
	public String phoneNum;
	public String uid;
	public GeoPoint pt;
	public boolean hasCaterDetails;
}
