/*
 * Tracks the device position through a Baidu LocationClient, keeps the latest fix in the public
 * _location and flag fields, and reports each change to a parent Handler as a MSG_LOCATION_SEND
 * message. Fixes arrive via the inner listener and setNewLocation, from setGeoPoint, or from
 * loadMyPoint, which restores the last point saved in the activity's preferences. Callers run
 * startSupportPoint to begin periodic fixes and stopSupportPoint to save the point and stop.
 * _iLocSupportType records where the current point came from and travels to the parent in arg1.
 */
package com.GarteTia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * The LOCATION_SUPPORT_TYPE values tag the source of the current point; NET is set for listener
 * fixes and SAVE for restored points.
 */
public class FMBaiduLocMng
{
	public final static int		LOCATION_SUPPORT_TYPE_NONE = 0;
	public final static int		LOCATION_SUPPORT_TYPE_NET  = 1;
	public final static int		LOCATION_SUPPORT_TYPE_SET  = 2;
	public final static int		LOCATION_SUPPORT_TYPE_GPS  = 3;
	public final static int		LOCATION_SUPPORT_TYPE_SAVE = 4;
	
	/**
	 * Bit flags OR-ed into _iFlag; this class only sets bits and never clears them, so a
	 * capability seen once stays reported.
	 */
	public static final int	 FLAG_HAS_POSITION	= 0x01;
	public static final int	 FLAG_HAS_ALTITUDE	= 0x02;
	public static final int	 FLAG_HAS_SPEED		= 0x04;
	public static final int	 FLAG_HAS_BEARING	= 0x08;
	
	
	public final static int		LOC_SCANSPAN_TIME   = 5000;		//1000*x
	
	private final static int	LOCATION_MINMOVE    = 500;
	
	public final static String	PREFERENCE_MYLOC_LAT	= "MyLocation_lat";
	public final static String	PREFERENCE_MYLOC_LNG	= "MyLocation_lng";
	public final static String	PREFERENCE_MYLOC_TYPE	= "MyLocation_State";

	LocationClient		m_LocManager;									///baidu 定位
	public LocationData	_location;
	public int	_iFlag = FLAG_HAS_POSITION;
	public float _fAltitude;

	Context		m_Context;			
	BMapManager	m_MapManager;
	private int		_iLocSupportType = LOCATION_SUPPORT_TYPE_NONE;
	///handle parent
	private 	Handler	m_handle;
	
	/**
	 * _location must exist before iniLocation writes its defaults. The listener is registered
	 * here, but no fixes arrive until startSupportPoint starts the client.
	 */
	FMBaiduLocMng(Context context,BMapManager mapManager,Handler handle){
	
		m_Context = context;
		m_MapManager = mapManager;
		m_handle = handle;
		_iLocSupportType = LOCATION_SUPPORT_TYPE_NONE;
		_location = new LocationData();
		iniLocation();
		//baidu Location
		m_LocManager = new LocationClient(m_Context);
		m_LocManager.registerLocationListener(new MyLocationListener());
	
	}
	
	public boolean hasAltitude(){
		return	(_iFlag & FLAG_HAS_ALTITUDE) == FLAG_HAS_ALTITUDE;
	}
	
	public boolean hasSpeed(){
		return	(_iFlag & FLAG_HAS_SPEED) == FLAG_HAS_SPEED;
	}
	
	public boolean hasBearing(){
		return	(_iFlag & FLAG_HAS_BEARING) == FLAG_HAS_BEARING;
	}
	
	
	///Location
	private void iniLocation(){
		// Fixed default coordinates, so _location holds a valid point before any fix or restore.
		_location.latitude = 39.915;
		_location.longitude = 116.404;
		_location.direction = 0;
		
	}
	
	/**
	 * Fixes repeat every LOC_SCANSPAN_TIME milliseconds, here every 5 seconds. Coordinates are
	 * requested in Baidu's lat/lng system, and an address is requested only when bGetAddr is true.
	 */
	public void setLocationOption(boolean bOpenGPS,boolean bGetAddr,boolean bPriorityNet){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(bOpenGPS);			//打开GPS
		option.setCoorType("bd09ll");			//baidu 坐标
		option.setServiceName("com.baidu.location.service_v3.3");
		if (bGetAddr){
			option.setAddrType("all");
		}
		option.setScanSpan(LOC_SCANSPAN_TIME);
		if (bPriorityNet){
			option.setPriority(LocationClientOption.NetWorkFirst);
		}else{
			option.setPriority(LocationClientOption.GpsFirst);
		}
		
		m_LocManager.setLocOption(option);
	}
	
	public void setDefaultLocationOption(){
		// GPS opened, no address, network positioning preferred.
		setLocationOption(true,false,true);
	}
	
	public void startSupportPoint(){
		setDefaultLocationOption();
		m_LocManager.start();

	}
	public void stopSupportPoint(){
		// Saving comes first so the last known point is persisted before the client stops.
		saveMyPoint();
		m_LocManager.stop();

	}
	
	/**
	 * Only the source type goes in the message; the receiver reads the coordinates from the public
	 * fields of this object.
	 */
	public void sendLocMessageToParent(){
		Message	msg = m_handle.obtainMessage();
		msg.arg1 = _iLocSupportType;
    	msg.what = FMMessage.MSG_LOCATION_SEND;
    	msg.sendToTarget();		
	}
	
	/**
	 * A null fix is ignored, with no message and no change. Altitude goes to _fAltitude rather
	 * than _location, so readers check hasAltitude first.
	 */
	public void setNewLocation(BDLocation location){
		if (location!=null){
			_location.latitude = location.getLatitude();
			_location.longitude = location.getLongitude();
			_location.accuracy = location.getRadius();
			_location.direction = location.getDerect();
			if (location.hasAltitude()){
				_fAltitude = (float)location.getAltitude();
				_iFlag |= FLAG_HAS_ALTITUDE;
			}
			if (location.hasSpeed()){
				_location.speed = location.getSpeed();
				_iFlag |= FLAG_HAS_SPEED;
			}
			if (location.hasRadius()){
				_iFlag |= FLAG_HAS_BEARING;
			}
			
			sendLocMessageToParent();
		}		
	}
	
	/**
	 * GeoPoint stores microdegrees; for example, 39915000 / 1e6 gives 39.915. The caller supplies
	 * the source type.
	 */
	public void setGeoPoint(GeoPoint gPoint,int iLocSupport){
		double dLat = gPoint.getLatitudeE6() / 1e6;
		double dLng = gPoint.getLongitudeE6() / 1e6;
		_location.latitude = dLat;
		_location.longitude = dLng;
		_iLocSupportType = iLocSupport;
		
		sendLocMessageToParent();

	}
	
	/*
	 * save my point to list
	 * */
	
	public boolean saveMyPoint(){
		if (_location != null){
			// m_Context must be an Activity, or the cast throws. Doubles are narrowed to float
			// here, so restored points carry float precision.
			SharedPreferences preSave = ((Activity)m_Context).getPreferences(Context.MODE_PRIVATE);
			SharedPreferences.Editor preEdit =  preSave.edit();
			
			preEdit.putFloat(PREFERENCE_MYLOC_LAT, (float)_location.latitude);
			preEdit.putFloat(PREFERENCE_MYLOC_LNG, (float)_location.longitude);
			preEdit.putInt(PREFERENCE_MYLOC_TYPE, _iLocSupportType);

			preEdit.commit();

			return	true;
		}
		return	false;
	}

	public boolean loadMyPoint(){
		SharedPreferences preSave = ((Activity)m_Context).getPreferences(Context.MODE_PRIVATE);
		Float	fLat = preSave.getFloat(PREFERENCE_MYLOC_LAT, 0.0f);
		Float	fLng = preSave.getFloat(PREFERENCE_MYLOC_LNG, 0.0f);
		// A stored 0.0 in either coordinate, which is also the default when nothing was saved,
		// counts as no saved point and resets the source to NONE without a message.
		if (fLat != 0.0f && fLng != 0.0f){
			_location.latitude = fLat;
			_location.longitude = fLng;
			_iLocSupportType = LOCATION_SUPPORT_TYPE_SAVE;
			sendLocMessageToParent();
			return	true;
		}else{
			_iLocSupportType = LOCATION_SUPPORT_TYPE_NONE;
		}
		return	false;
	}
	
	
	class MyLocationListener implements BDLocationListener{

		public void onReceiveLocation(BDLocation location) {

			// Every listener fix is labelled NET whether it came from network or GPS; onReceivePoi
			// below leaves the source type unchanged.
			_iLocSupportType = LOCATION_SUPPORT_TYPE_NET;

			setNewLocation(location);
		}

		public void onReceivePoi(BDLocation poiLocation) {
			setNewLocation(poiLocation);
		}
		
	}

	
	
}
