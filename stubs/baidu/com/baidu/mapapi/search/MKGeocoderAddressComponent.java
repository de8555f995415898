// Stand-in for the Baidu map SDK's MKGeocoderAddressComponent, written from the app's calls.
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
