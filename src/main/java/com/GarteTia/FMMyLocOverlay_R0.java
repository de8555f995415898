/*
 * Shows the own position as the single item of an ItemizedOverlay, labelled "Me" and centred on
 * its point. Each refresh copies the manager's coordinates into _gpMyPoint, then removes every
 * item and adds a new "Me" item built on that point. A tap sends MSG_OVERLAY_ONTAP with arg1
 * Main.OVERLAYTYPE_MYSELF and arg2 0, whichever index was hit.
 */
package com.GarteTia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class FMMyLocOverlay_R0 extends ItemizedOverlay<OverlayItem>{
     
	public GeoPoint _gpMyPoint ;
	
	public View _vToast;
	
	Context m_Context;
	
	LocationData m_location = new LocationData();
	
	Handler m_Handler ;
	
	MapView  m_MapView ;
	
	boolean m_bCanShare = false;
	
	FMBaiduLocMng m_locMng;
	
	FMMyLocOverlay_R0(Context context,Handler handler,MapView mapView,FMBaiduLocMng locMng,Drawable defaultMarker) {
		super(defaultMarker,mapView);
		m_Handler = handler;
		m_MapView = mapView;
		m_Context = context;
		m_locMng = locMng;
		// This already adds the first "Me" item, so the overlay holds one item right after
		// construction.
		iniGeoPoint();
	}
	  
	public void setCanShare(boolean bCanShare){
		m_bCanShare = bCanShare;
		if(m_bCanShare){
			m_locMng.sendLocMessageToParent();
		}
	}
	
	public boolean getCanShare(){
		return m_bCanShare;
	}
	
	private void iniGeoPoint(){
		if(m_locMng!=null&&m_locMng._location!=null){
			_gpMyPoint = new GeoPoint((int)(m_locMng._location.latitude*1E6),(int)(m_locMng._location.longitude*1E6));
		}else{
			_gpMyPoint = new GeoPoint(39915000,116404000);
		}
		addMyItem();
		
	}
	
	private void addMyItem(){
		OverlayItem itemMe = new OverlayItem(_gpMyPoint,"Me","Me");
		// boundCenter places the middle of the marker, not its bottom edge, over the point.
		boundCenter(itemMe);
		addItem(itemMe);
	}
	  
	public void refreshMe(){
		// Removing first keeps the overlay at one item; without it each refresh would stack
		// another "Me" marker.
		this.removeAll();
		addMyItem();
	}
	
	private void refreshGeoPoint(){
		if(_gpMyPoint==null){
			iniGeoPoint();
		}
		if(m_locMng!=null&&m_locMng._location!=null){
			if(_gpMyPoint!=null){
				 _gpMyPoint.setLatitudeE6((int)(m_locMng._location.latitude*1E6));
				 _gpMyPoint.setLongitudeE6((int)(m_locMng._location.longitude*1E6));
			}
		}
		refreshMe();
	} 
	
	public void refreshLocation(){
		if(m_locMng!=null&&m_locMng._location!=null){
			// m_location is stored here but not read elsewhere in this class; getSpeed and
			// getDirect read the manager's location directly, so m_locMng and its _location must
			// be non-null when they are called.
			m_location = m_locMng._location;
		}
		refreshGeoPoint();
	}
	
	public int getSpeed(){
		return (int) m_locMng._location.speed;
	}
	
	public int getDirect(){
		return (int) m_locMng._location.direction;
	}
	
	public float getAltitude(){		 
		return  m_locMng._fAltitude;
	}
 
	@Override
	protected boolean onTap(int iIndex) {		
		
		Message msg = m_Handler.obtainMessage();
		msg.arg1 = Main.OVERLAYTYPE_MYSELF;
		msg.arg2 = 0;
		msg.what = FMMessage.MSG_OVERLAY_ONTAP;
		msg.sendToTarget();
		
		return true;
	}
	  
}
