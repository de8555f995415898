// Stand-in for the Baidu map SDK's ItemizedOverlay: holds items and draws each marker at its point.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable m_defaultMarker;
	private final ArrayList<OverlayItem> m_items = new ArrayList<OverlayItem>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		m_defaultMarker = defaultMarker;
	}

	protected boolean onTap(int iIndex) {
		return false;
	}

	public void addItem(OverlayItem item) {
		m_items.add(item);
	}

	public boolean removeItem(OverlayItem item) {
		return m_items.remove(item);
	}

	public boolean removeAll() {
		m_items.clear();
		return true;
	}

	public OverlayItem getItem(int iIndex) {
		return m_items.get(iIndex);
	}

	public int size() {
		return m_items.size();
	}

	/** Middle of the box around all items, or null when there are none. */
	public GeoPoint getCenter() {
		if (m_items.isEmpty()) {
			return null;
		}
		int iMinLat = Integer.MAX_VALUE, iMaxLat = Integer.MIN_VALUE, iMinLng = Integer.MAX_VALUE, iMaxLng = Integer.MIN_VALUE;
		for (OverlayItem item : m_items) {
			GeoPoint pt = item.getPoint();
			iMinLat = Math.min(iMinLat, pt.getLatitudeE6());
			iMaxLat = Math.max(iMaxLat, pt.getLatitudeE6());
			iMinLng = Math.min(iMinLng, pt.getLongitudeE6());
			iMaxLng = Math.max(iMaxLng, pt.getLongitudeE6());
		}
		return new GeoPoint((int) (((long) iMinLat + iMaxLat) / 2), (int) (((long) iMinLng + iMaxLng) / 2));
	}

	public static void boundCenter(OverlayItem item) {
		item.m_iAnchor = OverlayItem.ANCHOR_CENTER;
	}

	public static void boundCenterBottom(OverlayItem item) {
		item.m_iAnchor = OverlayItem.ANCHOR_BOTTOM;
	}

	private Drawable markerOf(OverlayItem item) {
		return item.m_marker != null ? item.m_marker : m_defaultMarker;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		for (OverlayItem item : m_items) {
			Drawable d = markerOf(item);
			drawMarker(canvas, markerRect(view, item.getPoint(), d, item.m_iAnchor), d);
		}
	}

	@Override
	boolean tap(MapView view, float x, float y) {
		for (int i = m_items.size() - 1; i >= 0; i--) {
			OverlayItem item = m_items.get(i);
			if (inside(markerRect(view, item.getPoint(), markerOf(item), item.m_iAnchor), x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
