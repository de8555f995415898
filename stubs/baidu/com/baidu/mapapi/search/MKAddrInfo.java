// Stand-in for the Baidu map SDK's MKAddrInfo, written from the app's calls: type 0 answers geocode, 1 reverseGeocode.
package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKAddrInfo {
	public int type;
	public GeoPoint geoPt;
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
