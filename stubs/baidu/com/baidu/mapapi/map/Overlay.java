// Stand-in for the Baidu map SDK's Overlay: the base MapView draws and taps.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.List;

public class Overlay {
	static final int TOUCH = 20;

	void draw(Canvas canvas, MapView view) {
	}

	boolean tap(MapView view, float x, float y) {
		return false;
	}

	/** Where a marker lies: its own size (TOUCH when it has none) placed at pt by the anchor. */
	static Rect markerRect(MapView view, GeoPoint pt, Drawable d, int iAnchor) {
		Point p = view.toPixel(pt);
		int w = d == null || d.getIntrinsicWidth() <= 0 ? TOUCH : d.getIntrinsicWidth();
		int h = d == null || d.getIntrinsicHeight() <= 0 ? TOUCH : d.getIntrinsicHeight();
		int x = iAnchor == OverlayItem.ANCHOR_TOPLEFT ? p.x : p.x - w / 2;
		int y = iAnchor == OverlayItem.ANCHOR_CENTER ? p.y - h / 2 : iAnchor == OverlayItem.ANCHOR_BOTTOM ? p.y - h : p.y;
		return new Rect(x, y, x + w, y + h);
	}

	static void drawMarker(Canvas canvas, Rect r, Drawable d) {
		if (d == null) {
			canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), TOUCH / 2, new Paint(Paint.ANTI_ALIAS_FLAG));
		} else {
			d.setBounds(r);
			d.draw(canvas);
		}
	}

	static boolean inside(Rect r, float x, float y) {
		return x >= r.left && x <= r.right && y >= r.top && y <= r.bottom;
	}

	/** Route look: a line along path and a dot at each node. */
	static void drawRoute(Canvas canvas, MapView view, List<GeoPoint> path, List<GeoPoint> nodes) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xC03060E0);
		paint.setStrokeWidth(6);
		Point a = null;
		for (GeoPoint g : path) {
			Point b = view.toPixel(g);
			if (a != null) {
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
			a = b;
		}
		for (GeoPoint g : nodes) {
			Point b = view.toPixel(g);
			canvas.drawCircle(b.x, b.y, TOUCH / 2, paint);
		}
	}

	/** Index of the last node within TOUCH pixels of x,y, or -1. */
	static int hitNode(MapView view, List<GeoPoint> nodes, float x, float y) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			Point b = view.toPixel(nodes.get(i));
			if (Math.abs(b.x - x) <= TOUCH && Math.abs(b.y - y) <= TOUCH) {
				return i;
			}
		}
		return -1;
	}
}
