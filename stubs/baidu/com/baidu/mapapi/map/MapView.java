// Stand-in for the Baidu map SDK's MapView: a plain map with a linear projection around the centre.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 3, MAX_ZOOM = 19;

	private GeoPoint m_center = new GeoPoint(39915000, 116404000);
	private float m_fZoom = 12;
	private final ArrayList<Overlay> m_overlays = new ArrayList<Overlay>();
	private final MapController m_controller = new MapController(this);
	boolean m_bClick = true;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return m_controller;
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint(m_center.getLatitudeE6(), m_center.getLongitudeE6());
	}

	public float getZoomLevel() {
		return m_fZoom;
	}

	public List<Overlay> getOverlays() {
		return m_overlays;
	}

	/**
	 * The listener is dropped, so no map event ever reaches it, unlike Baidu's MapView, which
	 * reports load, move and click events to it.
	 */
	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
	}

	public void setDoubleClickZooming(boolean bEnable) {
	}

	public void displayZoomControls(boolean bShow) {
	}

	public void refresh() {
		postInvalidate();
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("MapView_lat", m_center.getLatitudeE6());
		outState.putInt("MapView_lng", m_center.getLongitudeE6());
		outState.putFloat("MapView_zoom", m_fZoom);
	}

	public void onRestoreInstanceState(Bundle state) {
		if (state != null && state.containsKey("MapView_lat")) {
			moveTo(new GeoPoint(state.getInt("MapView_lat"), state.getInt("MapView_lng")), state.getFloat("MapView_zoom"));
		}
	}

	void moveTo(GeoPoint pt, float fZoom) {
		m_center = new GeoPoint(pt.getLatitudeE6(), pt.getLongitudeE6());
		m_fZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, fZoom));
		requestLayout();
		invalidate();
	}

	/** Pixels per microdegree: the world is 256 * 2^zoom pixels wide. */
	private double scale() {
		// Latitude uses the same scale as longitude, unlike the Mercator projection of Baidu's
		// map, so north-south placement drifts away from the centre.
		return 256 * Math.pow(2, m_fZoom) / 360e6;
	}

	Point toPixel(GeoPoint pt) {
		double s = scale();
		return new Point((int) Math.round(getWidth() / 2 + (pt.getLongitudeE6() - m_center.getLongitudeE6()) * s),
				(int) Math.round(getHeight() / 2 - (pt.getLatitudeE6() - m_center.getLatitudeE6()) * s));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8E4D8);
		for (Overlay o : new ArrayList<Overlay>(m_overlays)) {
			o.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift taps overlays; dragging or pinching never moves or zooms this map,
		// unlike Baidu's MapView.
		if (event.getAction() == MotionEvent.ACTION_UP && m_bClick) {
			for (int i = m_overlays.size() - 1; i >= 0; i--) {
				if (m_overlays.get(i).tap(this, event.getX(), event.getY())) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int iWidthSpec, int iHeightSpec) {
		measureChildren(iWidthSpec, iHeightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), iWidthSpec), getDefaultSize(getSuggestedMinimumHeight(), iHeightSpec));
	}

	@Override
	protected void onLayout(boolean bChanged, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = 0, y = 0, iAlign = Gravity.LEFT | Gravity.TOP;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				Point p = lp.m_pt != null ? toPixel(lp.m_pt) : new Point(0, 0);
				x = p.x + lp.m_x;
				y = p.y + lp.m_y;
				iAlign = lp.m_iAlign;
			}
			int iH = iAlign & Gravity.HORIZONTAL_GRAVITY_MASK, iV = iAlign & Gravity.VERTICAL_GRAVITY_MASK;
			x -= iH == Gravity.CENTER_HORIZONTAL ? w / 2 : iH == Gravity.RIGHT ? w : 0;
			y -= iV == Gravity.CENTER_VERTICAL ? h / 2 : iV == Gravity.BOTTOM ? h : 0;
			child.layout(x, y, x + w, y + h);
		}
	}

	/** Places a child at a GeoPoint shifted by x,y pixels, or at x,y in the view; align is a Gravity. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint m_pt;
		final int m_x, m_y, m_iAlign;

		public LayoutParams(int w, int h, GeoPoint pt, int x, int y, int iAlign) {
			super(w, h);
			m_pt = pt;
			m_x = x;
			m_y = y;
			m_iAlign = iAlign;
		}

		public LayoutParams(int w, int h, int x, int y, int iAlign) {
			this(w, h, null, x, y, iAlign);
		}
	}
}
