/*
 * Draws the device's own position with the map library's MyLocationOverlay and mirrors it in the
 * public GeoPoint _gpMyPoint. refreshLocation is the update path: it takes the latest LocationData
 * from FMBaiduLocMng, hands it to the base overlay, then rewrites _gpMyPoint in place. A tap is
 * reported to the Handler as MSG_OVERLAY_ONTAP with arg1 Main.OVERLAYTYPE_MYSELF.
 */
package com.GarteTia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class FMMyLocOverlay extends MyLocationOverlay{
     
	public GeoPoint _gpMyPoint ;
	
	public View _vToast;
	
	Context m_Context;
	
	LocationData m_location = new LocationData();
	
	Handler m_Handler ;
	
	MapView  m_MapView ;
	
	boolean m_bCanShare = false;
	
	FMBaiduLocMng m_locMng;
	
	FMMyLocOverlay(Context context,Handler handler,MapView mapView,FMBaiduLocMng locMng,Drawable defaultMarker) {
		super(mapView);
		m_Handler = handler;
		m_MapView = mapView;
		m_Context = context;
		// m_locMng is set before iniGeoPoint runs because the starting point is read from it.
		m_locMng = locMng;
		Drawable drawMy = m_Context.getResources().getDrawable(R.drawable.mypoint);    
        setMarker(drawMy);
        iniGeoPoint();
	}
	  
	/**
	 * m_locMng must be non-null whenever true is passed, since enabling sharing asks it to send
	 * the location on at once.
	 */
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
			// Degrees are scaled to integer microdegrees and truncated: a latitude of 39.9151234
			// becomes 39915123.
			_gpMyPoint = new GeoPoint((int)(m_locMng._location.latitude*1E6),(int)(m_locMng._location.longitude*1E6));
		}else{
			// Without a location yet, a fixed point in the same E6 units is used, so _gpMyPoint is
			// not null after construction.
			_gpMyPoint = new GeoPoint(39915000,116404000);
		}
	}
	 
	
	private void refreshGeoPoint(){
		if(_gpMyPoint==null){
			iniGeoPoint();
		}
		if(m_locMng!=null&&m_locMng._location!=null){
			if(_gpMyPoint!=null){
				 // Updating the existing object rather than making a new one means any holder of
				 // _gpMyPoint sees the new position.
				 _gpMyPoint.setLatitudeE6((int)(m_locMng._location.latitude*1E6));
				 _gpMyPoint.setLongitudeE6((int)(m_locMng._location.longitude*1E6));
			}
		}
	} 
	
	public void refreshLocation(){
		if(m_locMng!=null&&m_locMng._location!=null){
			m_location = m_locMng._location;
		}
		// setData runs even with no location, passing the last stored data or the empty
		// LocationData made at construction.
		setData(m_location);
		refreshGeoPoint();
	}  
	
	
	/**
	 * Speed and direction are truncated toward zero, so 3.9 reads as 3.
	 */
	public int getSpeed(){
		return (int) m_location.speed;
	}
	
	public int getDirect(){
		return (int) m_location.direction;
	}
	
	public float getAltitude(){		 
		return  m_locMng._fAltitude;
	}
	
	 
	@Override
	protected boolean dispatchTap() {		
		
		Message msg = m_Handler.obtainMessage();
		msg.arg1 = Main.OVERLAYTYPE_MYSELF;
		msg.arg2 = 0;
		msg.what = FMMessage.MSG_OVERLAY_ONTAP;
		msg.sendToTarget();
		
		return true;
	}
	  
}
