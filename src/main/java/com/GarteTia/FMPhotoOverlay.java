/*
 * Shows photo markers on a MapView and reports taps to a Handler as MSG_OVERLAY_ONTAP, with the
 * overlay type in arg1 and the tapped index in arg2. m_List mirrors the base overlay's items:
 * addItem, removeItem and clear change both, and setList replaces both and then calls populate,
 * which refreshes the map view. Items carry a photo ID and phone number beside their point and
 * text.
 */
package com.GarteTia;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

public class FMPhotoOverlay extends ItemizedOverlay<FMPhotoOverlay.FMPhotoOverlayItem> {

	public ArrayList<FMPhotoOverlayItem> m_List = null;

	private Handler m_handler = null;

	private MapView m_MapView = null;

	private int m_iType = 0;

	FMPhotoOverlay(Drawable defaultMarker, Handler handler,
			MapView mapView, int iOverlayType) {
		super(defaultMarker, mapView);
		m_handler = handler;
		m_iType = iOverlayType;
		m_MapView = mapView;
		m_List = new ArrayList<FMPhotoOverlayItem>();
	}

	@Override
	protected boolean onTap(int iIndex) {
		Message msg = m_handler.obtainMessage();
		msg.arg1 = m_iType;
		msg.arg2 = iIndex;
		msg.what = FMMessage.MSG_OVERLAY_ONTAP;
		msg.sendToTarget();
		return true;
	}

	@Override
	public void addItem(OverlayItem item) {
		// The cast accepts only FMPhotoOverlayItem; a plain OverlayItem throws ClassCastException
		// before the base overlay sees it.
		m_List.add((FMPhotoOverlayItem) item);
		super.addItem(item);
	}

	public boolean clear() {
		m_List.clear();
		// m_List is emptied either way; the returned value is the base overlay's removeAll result.
		return this.removeAll();
	}

	@Override
	public boolean removeItem(OverlayItem item) {
		m_List.remove(item);
		return super.removeItem(item);
	}

	private void addOldItem(OverlayItem item) {
		super.addItem(item);
	}

	public void setList(ArrayList<FMPhotoOverlayItem> list) {
		removeAll();
		// The caller's list becomes m_List itself, and unlike in FMManOverlay no bound is set on
		// the items here.
		m_List = list;
		for (FMPhotoOverlayItem item : m_List) {
			addOldItem(item);
		}
		populate();
	}

	public ArrayList<FMPhotoOverlayItem> getList() {
		return m_List;
	}

	private void populate() {
		m_MapView.refresh();
	}

	public static class FMPhotoOverlayItem extends OverlayItem {

		public String _sPhone;
		public int _iID;
		public View _vToast;

		FMPhotoOverlayItem(GeoPoint point, String sTitle,
				String sSnippet, int iID) {
			super(point, sTitle, sSnippet);
			_iID = iID;
		}

	}
}
