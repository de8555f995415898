// Stand-in for the Baidu map SDK's LocationData, written from the app's calls.
package com.baidu.mapapi.map;

public class LocationData {
	public double latitude;
	public double longitude;
	public float accuracy;
	public float direction;
	public float speed;
}
