// Stand-in for the Baidu map SDK's MKSearchListener, written from the app's calls.
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo res, int iError);

	void onGetBusDetailResult(MKBusLineResult res, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult res, int iError);

	void onGetPoiDetailSearchResult(int iType, int iError);

	void onGetPoiResult(MKPoiResult res, int iType, int iError);

	void onGetShareUrlResult(MKShareUrlResult res, int iType, int iError);

	void onGetSuggestionResult(MKSuggestionResult res, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult res, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult res, int iError);
}
