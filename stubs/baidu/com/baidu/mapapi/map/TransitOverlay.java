// Stand-in for the Baidu map SDK's TransitOverlay: draws a transit plan; node 0 is the start, node i the boarding stop of line i-1, the last node the end.
package com.baidu.mapapi.map;

import android.app.Activity;
import android.graphics.Canvas;

import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class TransitOverlay extends Overlay {
	public ArrayList<MKTransitRoutePlan> mPlan = new ArrayList<MKTransitRoutePlan>();

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		mPlan.add(plan);
	}

	protected boolean onTap(int iIndex) {
		return false;
	}

	private ArrayList<GeoPoint> points(boolean bPath) {
		ArrayList<GeoPoint> pts = new ArrayList<GeoPoint>();
		for (MKTransitRoutePlan plan : mPlan) {
			int n = plan.getNumLines();
			if (n == 0) {
				continue;
			}
			pts.add(plan.getLine(0).getGetOnStop().pt);
			for (int i = 0; i < n; i++) {
				MKLine line = plan.getLine(i);
				pts.add(line.getGetOnStop().pt);
				if (bPath) {
					pts.add(line.getGetOffStop().pt);
				}
			}
			pts.add(plan.getLine(n - 1).getGetOffStop().pt);
		}
		return pts;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		drawRoute(canvas, view, points(true), points(false));
	}

	@Override
	boolean tap(MapView view, float x, float y) {
		int i = hitNode(view, points(false), x, y);
		return i >= 0 && onTap(i);
	}
}
