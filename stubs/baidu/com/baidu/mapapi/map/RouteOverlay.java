// Stand-in for the Baidu map SDK's RouteOverlay: draws a driving or walking route through its steps.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class RouteOverlay extends Overlay {
	public ArrayList<MKRoute> mRoute = new ArrayList<MKRoute>();

	/**
	 * Both arguments are ignored in this stub, whereas the SDK's overlay is bound to the map view
	 * it is given.
	 */
	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		mRoute.add(route);
	}

	public boolean removeAll() {
		mRoute.clear();
		return true;
	}

	protected boolean onTap(int iIndex) {
		return false;
	}

	private ArrayList<GeoPoint> steps() {
		ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();
		for (MKRoute route : mRoute) {
			for (int i = 0; i < route.getNumSteps(); i++) {
				pts.add(route.getStep(i).getPoint());
			}
		}
		return pts;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		ArrayList<GeoPoint> pts = steps();
		drawRoute(canvas, view, pts, pts);
	}

	@Override
	boolean tap(MapView view, float x, float y) {
		int i = hitNode(view, steps(), x, y);
		return i >= 0 && onTap(i);
	}
}
