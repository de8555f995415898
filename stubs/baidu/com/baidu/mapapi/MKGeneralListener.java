// Stand-in for the Baidu map SDK's MKGeneralListener, written from the app's calls.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
