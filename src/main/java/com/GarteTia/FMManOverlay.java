/*
 * Shows a set of FMManOverlayItem markers on a MapView and reports taps to a Handler as
 * MSG_OVERLAY_ONTAP messages, with the overlay's type in arg1 and the tapped index in arg2. m_List
 * mirrors the items held by the base ItemizedOverlay: setList replaces both at once, while
 * addItem, removeItem and clear change both together. Each item gets a bottom-centre bound before
 * it reaches the base overlay, so the marker's lower edge sits on the item's point.
 */
package com.GarteTia;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;

import java.util.ArrayList;

class FMManOverlay extends ItemizedOverlay<FMManOverlayItem>{
     
	public ArrayList<FMManOverlayItem> m_List=null;
	
	private Handler m_handler = null;
	
	private MapView m_MapView = null;
	
	private int m_iType = 0;
	
	FMManOverlay(Drawable defaultMarker,Handler handler,MapView mapView,int iOverlayType) {
		super(defaultMarker,mapView);
		m_handler = handler;
		m_iType = iOverlayType;
		m_List = new ArrayList<FMManOverlayItem>();
		m_MapView = mapView;
	}
	
	/**
	 * Unlike the other constructor, no new list is made here: the caller's list becomes m_List
	 * itself, so later adds and removals change that list too.
	 */
	FMManOverlay(Drawable defaultMarker,Handler handler,ArrayList<FMManOverlayItem> itemList,MapView mapView,int iType) {
		super(defaultMarker,mapView);
		m_handler = handler;
		m_iType = iType;
		m_MapView = mapView;
		setList(itemList);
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
	
	public void setItemType(int iType){
		m_iType = iType;
	}
	
	public int getItemType(){
		return m_iType;
	}
	
	public void setList(ArrayList<FMManOverlayItem> list){
		removeAll(); 
		m_List = list;
		for(FMManOverlayItem item : m_List) {
			boundCenterBottom(item);
			addOldItem(item);
		}
		populate(); 
	}
	
	public ArrayList<FMManOverlayItem> getList(){	 
		return m_List;
	}
	
	
	private void populate() {
	}
	
	/**
	 * Clears only the SUPPORTPOS bit of each item's state and keeps the rest: a state of 13 (WIFI
	 * 1, GPS 4, SUPPORTPOS 8) becomes 5.
	 */
	public void cancelAllSupportPos(){
		for(FMManOverlayItem item : m_List) {
			item._iNetState &= ~FMNetInfo.NET_STATE_SUPPORTPOS;
		}
	}
	
	private void addOldItem(OverlayItem item) {
		super.addItem(item);
	}
	
	@Override
	public void addItem(OverlayItem item) {
		// addSelfItem puts the item in m_List and sets its bound before the base overlay receives
		// it, keeping both in the same order.
		addSelfItem((FMManOverlayItem) item);
		super.addItem(item);
	}
	 
	@Override
	public boolean removeItem(OverlayItem item) {
		m_List.remove(item);
		return super.removeItem(item);
	}
	
	/**
	 * Called on its own, this adds to m_List only and not to the base overlay, so the two
	 * collections can then differ.
	 */
	public boolean addSelfItem(FMManOverlayItem item) {
		if (m_List.add(item)) {
			boundCenterBottom(item);
			populate();
			return true;
		}
		return false;
	}
	
	public void clear() {
		m_List.clear();
		this.removeAll();
	}

	
}
