// Stand-in for the Baidu map SDK's MKSearch: answers from a small table of places (places.txt) on the main thread.
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Unlike the SDK, which sends each search to the Baidu online service, this stub answers every
 * search from the places.txt resource and delivers the result to the listener through a
 * main-thread Handler.
 */
public class MKSearch {
	static final int ERROR_NOT_FOUND = 100;
	private static final int NAME = 0, ADDRESS = 1, PHONE = 2, UID = 3, CITY = 4, PROVINCE = 5, LAT = 6, LNG = 7, CLASS = 8;
	private static ArrayList<String[]> s_places;

	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private MKSearchListener m_listener;

	/**
	 * The manager is ignored and true is always returned, whereas the SDK's search depends on an
	 * initialised BMapManager.
	 */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		m_listener = listener;
		return true;
	}

	/**
	 * The policy is ignored here, as in setDrivingPolicy, whereas the SDK applies the chosen
	 * policy to later route searches.
	 */
	public int setTransitPolicy(int iPolicy) {
		return 0;
	}

	public int setDrivingPolicy(int iPolicy) {
		return 0;
	}

	public int poiSearchInCity(String sCity, String sKey) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] p : places()) {
			if (p[CITY].equals(sCity) && matches(p, sKey)) {
				found.add(poi(p));
			}
		}
		return postPoi(found);
	}

	public int poiSearchNearBy(String sKey, GeoPoint pt, int iRadius) {
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		for (String[] p : places()) {
			if (matches(p, sKey) && distance(pt, point(p)) <= iRadius) {
				found.add(poi(p));
			}
		}
		return postPoi(found);
	}

	public int poiDetailSearch(String sUid) {
		int iError = ERROR_NOT_FOUND;
		for (String[] p : places()) {
			if (p[UID].equals(sUid)) {
				iError = 0;
			}
		}
		final int iResult = iError;
		return post(() -> m_listener.onGetPoiDetailSearchResult(0, iResult));
	}

	/** Finds the place of sCity (a city or province) whose name the address holds, or that holds the address. */
	public int geocode(String sAddress, String sCity) {
		MKAddrInfo info = null;
		for (String[] p : places()) {
			if ((p[CITY].equals(sCity) || p[PROVINCE].equals(sCity)) && (sAddress.contains(p[NAME]) || p[NAME].contains(sAddress))) {
				info = addr(p, 0, point(p));
				break;
			}
		}
		return postAddr(info);
	}

	/** The city and province of the place nearest to pt. */
	public int reverseGeocode(GeoPoint pt) {
		String[] best = null;
		for (String[] p : places()) {
			if (best == null || distance(pt, point(p)) < distance(pt, point(best))) {
				best = p;
			}
		}
		return postAddr(best == null ? null : addr(best, 1, new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6())));
	}

	/**
	 * The city is ignored, and any two points give two made-up lines through the midpoint, unlike
	 * the SDK's transit search.
	 */
	public int transitSearch(String sCity, MKPlanNode start, MKPlanNode end) {
		MKTransitRouteResult res = null;
		if (hasPoints(start, end)) {
			GeoPoint[] pts = cut(start.pt, end.pt, 2);
			String[] stops = {"起点站", "中转站", "终点站"};
			ArrayList<MKLine> lines = new ArrayList<MKLine>();
			for (int i = 0; i < 2; i++) {
				lines.add(new MKLine(stop(stops[i], pts[i]), stop(stops[i + 1], pts[i + 1]), Math.max(1, distance(pts[i], pts[i + 1]) / 800), (i + 1) + "路"));
			}
			res = new MKTransitRouteResult(new MKTransitRoutePlan(lines, distance(start.pt, end.pt)));
		}
		final MKTransitRouteResult r = res;
		return post(() -> m_listener.onGetTransitRouteResult(r, r == null ? ERROR_NOT_FOUND : 0));
	}

	/**
	 * Both nodes must carry points here, or the result is ERROR_NOT_FOUND, whereas the SDK can
	 * also resolve a node by its name and city.
	 */
	public int drivingSearch(String sStartCity, MKPlanNode start, String sEndCity, MKPlanNode end) {
		final MKRoutePlan plan = route(start, end, "驾车");
		return post(() -> m_listener.onGetDrivingRouteResult(plan == null ? null : new MKDrivingRouteResult(plan), plan == null ? ERROR_NOT_FOUND : 0));
	}

	public int walkingSearch(String sStartCity, MKPlanNode start, String sEndCity, MKPlanNode end) {
		final MKRoutePlan plan = route(start, end, "步行");
		return post(() -> m_listener.onGetWalkingRouteResult(plan == null ? null : new MKWalkingRouteResult(plan), plan == null ? ERROR_NOT_FOUND : 0));
	}

	/** A straight route from start to end cut into four steps; the last step is the arrival. */
	private static MKRoutePlan route(MKPlanNode start, MKPlanNode end, String sHow) {
		if (!hasPoints(start, end)) {
			return null;
		}
		GeoPoint[] pts = cut(start.pt, end.pt, 4);
		ArrayList<MKStep> steps = new ArrayList<MKStep>();
		for (int i = 0; i < pts.length; i++) {
			String sText = i == pts.length - 1 ? "到达" + (end.name != null ? end.name : "终点")
					: (i == 0 ? "从起点出发，" : "继续") + sHow + "前行" + distance(pts[i], pts[i + 1]) + "米";
			steps.add(new MKStep(pts[i], sText));
		}
		return new MKRoutePlan(new MKRoute(steps), distance(start.pt, end.pt));
	}

	private static boolean hasPoints(MKPlanNode start, MKPlanNode end) {
		return start != null && end != null && start.pt != null && end.pt != null;
	}

	/** n+1 evenly spaced points from a to b. */
	private static GeoPoint[] cut(GeoPoint a, GeoPoint b, int n) {
		GeoPoint[] pts = new GeoPoint[n + 1];
		for (int i = 0; i <= n; i++) {
			pts[i] = new GeoPoint(a.getLatitudeE6() + (int) ((long) (b.getLatitudeE6() - a.getLatitudeE6()) * i / n),
					a.getLongitudeE6() + (int) ((long) (b.getLongitudeE6() - a.getLongitudeE6()) * i / n));
		}
		return pts;
	}

	/** Metres between two points on a flat earth (111195 m a degree). */
	static int distance(GeoPoint a, GeoPoint b) {
		double dLat = (b.getLatitudeE6() - a.getLatitudeE6()) / 1e6;
		double dLng = (b.getLongitudeE6() - a.getLongitudeE6()) / 1e6 * Math.cos(Math.toRadians((a.getLatitudeE6() + b.getLatitudeE6()) / 2e6));
		return (int) Math.round(Math.hypot(dLat, dLng) * 111195);
	}

	private static boolean matches(String[] p, String sKey) {
		return sKey == null || p[NAME].contains(sKey) || p[CLASS].contains(sKey);
	}

	private static GeoPoint point(String[] p) {
		return new GeoPoint((int) Math.round(Double.parseDouble(p[LAT]) * 1e6), (int) Math.round(Double.parseDouble(p[LNG]) * 1e6));
	}

	private static MKPoiInfo poi(String[] p) {
		MKPoiInfo poi = stop(p[NAME], point(p));
		poi.address = p[ADDRESS];
		poi.phoneNum = p[PHONE];
		poi.uid = p[UID];
		poi.hasCaterDetails = p[CLASS].equals("餐饮");
		return poi;
	}

	private static MKPoiInfo stop(String sName, GeoPoint pt) {
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = sName;
		poi.pt = pt;
		return poi;
	}

	private static MKAddrInfo addr(String[] p, int iType, GeoPoint pt) {
		MKAddrInfo info = new MKAddrInfo();
		info.type = iType;
		info.geoPt = pt;
		info.addressComponents.city = p[CITY];
		info.addressComponents.province = p[PROVINCE];
		return info;
	}

	private int postPoi(ArrayList<MKPoiInfo> found) {
		final MKPoiResult res = found.isEmpty() ? null : new MKPoiResult(found);
		return post(() -> m_listener.onGetPoiResult(res, 0, res == null ? ERROR_NOT_FOUND : 0));
	}

	private int postAddr(final MKAddrInfo info) {
		return post(() -> m_listener.onGetAddrResult(info, info == null ? ERROR_NOT_FOUND : 0));
	}

	/** Results reach the listener later, on the main thread; -1 when init gave no listener. */
	private int post(Runnable r) {
		if (m_listener == null) {
			return -1;
		}
		m_handler.post(r);
		return 0;
	}

	private static synchronized ArrayList<String[]> places() {
		if (s_places == null) {
			s_places = new ArrayList<String[]>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(MKSearch.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
				for (String sLine; (sLine = in.readLine()) != null;) {
					if (!sLine.isEmpty() && !sLine.startsWith("#")) {
						s_places.add(sLine.split("\t"));
					}
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		return s_places;
	}
}
