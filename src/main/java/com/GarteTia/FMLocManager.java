/*
 * Holds the device's own map position: _gpPoint in millionths of a degree, plus optional altitude,
 * speed and bearing, each marked present by a bit in _iFlag. setMyPoint first runs freeMyPoint to
 * drop earlier listener registrations. It then picks a source: the GPS provider, the network
 * provider, the best provider for setCriteria, or a point saved in the activity's preferences. The
 * two listeners feed fixes into setNewLocation, then center the map or just redraw it, depending
 * on _bIsNavgate. _iLocSupportType records the current source.
 */
package com.GarteTia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;

/***
 * This Class is used to get and store the GPS position
 */

public class FMLocManager
{
	public GeoPoint    _gpPoint = new GeoPoint(39915000, 116404000);
	public double      _dAltitude;
	public float       _fSpeed;
	public float       _fBearing;
	
	/**
	 * setNewLocation ORs in the other bits and nothing clears them, so after one fix with
	 * altitude, hasAltitude stays true and _dAltitude keeps the last value.
	 */
	public int         _iFlag     = 1;	    // _iFlag -- defualt is FLAG_HAS_POSTION
	public static final int FLAG_HAS_POSITION  = 1;
	public static final int FLAG_HAS_ALTITUDE  = 2;
	public static final int FLAG_HAS_SPEED     = 4;
	public static final int FLAG_HAS_BEARING   = 8;
	
	/**
	 * Nothing in this class assigns SET, but if it is set from outside, both listeners ignore
	 * fixes.
	 */
	public int   _iLocSupportType;
	public static final int LOCATION_SUPPORT_TYPE_NONE = 0;
	public static final int LOCATION_SUPPORT_TYPE_NET  = 1;
	public static final int LOCATION_SUPPORT_TYPE_SET  = 2;
	public static final int LOCATION_SUPPORT_TYPE_GPS  = 3;
	public static final int LOCATION_SUPPORT_TYPE_SAVE = 4;

	Context m_Context;
	MapView m_MapView;
	Handler m_Handler;

	private static final String PREFERENCE_MYLOC_TYPE  = "MyLocation_State";
	private static final String PREFERENCE_MYLOC_LAT   = "MyLocation_lat";
	private static final String PREFERENCE_MYLOC_LNG   = "MyLocation_lng";

	public boolean _bIsNavgate = false;  // _bIsNavgate = true center the mappoint,otherwise not;
		
	FMLocManager(Context context, MapView mapView, Handler handler)
	{
		m_MapView = mapView;
		m_Context = context;
		m_Handler = handler;
	}
	
	public boolean hasAltitude()
	{
		return ((_iFlag & FLAG_HAS_ALTITUDE) == FLAG_HAS_ALTITUDE);
	}

	public boolean hasSpeed()
	{
		return ((_iFlag & FLAG_HAS_SPEED) == FLAG_HAS_SPEED);
	}

	public boolean hasBearing()
	{
		return ((_iFlag & FLAG_HAS_BEARING) == FLAG_HAS_BEARING);
	}

	public boolean freeMyPoint()
	{
		boolean bResult = true;
		
		// NONE, GPS and NET remove both listeners. NONE is covered as well because a request that
		// registered a listener but found no last known fix returns NONE. SET and SAVE have
		// nothing to remove, and any other value returns false.
		switch (_iLocSupportType) {
			case LOCATION_SUPPORT_TYPE_NONE:
			case LOCATION_SUPPORT_TYPE_GPS:
			case LOCATION_SUPPORT_TYPE_NET:
			{
				LocationManager locManager = (LocationManager)m_Context.getSystemService(Context.LOCATION_SERVICE);
				locManager.removeUpdates(locGpsListener);
				locManager.removeUpdates(locNetListener);
			}
			break;
			case LOCATION_SUPPORT_TYPE_SET:
			case LOCATION_SUPPORT_TYPE_SAVE:
			break;
			default:
				bResult = false;
			break;
		}

		return bResult;
	}
	
	//iLocSupport ( 1 --- LOCATION_SUPPORT_TYPE_NET, 3 --- LOCATION_SUPPORT_TYPE_GPS, 4 --- LOCATION_SUPPORT_TYPE_SAVE );
	public int setMyPoint(int iLocSupport)
	{
		freeMyPoint();

		// Only GPS, NET and SAVE are handled. Any other value, SET included, returns NONE and
		// leaves _iLocSupportType unchanged.
		switch (iLocSupport) {
			case LOCATION_SUPPORT_TYPE_GPS:
			{
				_iLocSupportType = setGpsGeoRequest();	
				return _iLocSupportType;
			}
			
			case LOCATION_SUPPORT_TYPE_NET:
			{
				_iLocSupportType = setNetGeoRequest();
				return _iLocSupportType;
			}
			
			case LOCATION_SUPPORT_TYPE_SAVE:
			{
				_iLocSupportType = loadMyPoint();
				return _iLocSupportType;
			}
			default:
			return LOCATION_SUPPORT_TYPE_NONE;
		}
	}

	public int setMyPoint()
	{
		freeMyPoint();
		// Uses the enabled provider that best fits setCriteria and reports a fix as GPS, whichever
		// provider was chosen.
		_iLocSupportType = setCriteriaGeoRequest();
		return _iLocSupportType;
	}

	public boolean saveMyPoint()
	{
		// The cast requires m_Context to be an Activity, and the values go to that activity's own
		// private preferences.
		SharedPreferences preSave = ((Activity)m_Context).getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor preEdit = preSave.edit();
		preEdit.putInt(PREFERENCE_MYLOC_LAT, _gpPoint.getLatitudeE6());
		preEdit.putInt(PREFERENCE_MYLOC_LNG, _gpPoint.getLongitudeE6());
		preEdit.putInt(PREFERENCE_MYLOC_TYPE, _iLocSupportType);
		preEdit.commit();
		return true;
	}
	
	public int loadMyPoint()
	{
		SharedPreferences preSave = ((Activity)m_Context).getPreferences(Context.MODE_PRIVATE);
		int iLat = preSave.getInt(PREFERENCE_MYLOC_LAT, 0);
		int iLng = preSave.getInt(PREFERENCE_MYLOC_LNG, 0);
		// A missing key reads as 0, so a stored coordinate of exactly 0 also counts as no saved
		// point; the result is NONE and _gpPoint is left unchanged.
		if (iLat == 0 || iLng == 0) {
			_iLocSupportType = LOCATION_SUPPORT_TYPE_NONE;
		} else {
			_gpPoint.setLatitudeE6(iLat);
			_gpPoint.setLongitudeE6(iLng);
			_iLocSupportType = LOCATION_SUPPORT_TYPE_SAVE;
		}

		return _iLocSupportType;
	}
	
	private int setGpsGeoRequest()
	{
		int iResult = LOCATION_SUPPORT_TYPE_NONE;

		if (m_Context == null)
			return LOCATION_SUPPORT_TYPE_NONE;

		if (!Settings.Secure.isLocationProviderEnabled(m_Context.getContentResolver(), LocationManager.GPS_PROVIDER)) // gps can not use.
			return LOCATION_SUPPORT_TYPE_NONE;

		LocationManager locManager = (LocationManager)m_Context.getSystemService(Context.LOCATION_SERVICE);
		// Asks for updates every 3000 ms with no minimum distance. The result is GPS only when a
		// last known fix exists. Otherwise it is NONE while the listener stays registered, and its
		// first fix then sets the type.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0, locGpsListener);
		Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location != null)
		{
			setNewLocation(location);
			iResult = LOCATION_SUPPORT_TYPE_GPS;
		}

		return iResult;	 
	}

	private int setNetGeoRequest()
	{
		int iResult = LOCATION_SUPPORT_TYPE_NONE;

		if (m_Context == null)
			return LOCATION_SUPPORT_TYPE_NONE;
		
		if (!Settings.Secure.isLocationProviderEnabled(
				m_Context.getContentResolver(),
				LocationManager.NETWORK_PROVIDER)) // network can not use.
			return LOCATION_SUPPORT_TYPE_NONE;

		LocationManager locManager = (LocationManager)m_Context.getSystemService(Context.LOCATION_SERVICE);
		locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, locNetListener);
		Location location = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location != null)
		{
			setNewLocation(location);
			iResult = LOCATION_SUPPORT_TYPE_NET;
		}
		return iResult;	 
	}
	
	private int setCriteriaGeoRequest()
	{
		if (m_Context == null)
			return LOCATION_SUPPORT_TYPE_NONE;

		LocationManager locManager = (LocationManager)m_Context.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = setCriteria();
		// Passing true limits the choice to enabled providers, so no separate enabled check is
		// made here.
		String sProvierName = locManager.getBestProvider(criteria, true);
		if (sProvierName != null) {
			locManager.getProvider(sProvierName);
			locManager.requestLocationUpdates(sProvierName, 3000, 0, locGpsListener);
					
			Location location = locManager.getLastKnownLocation(sProvierName);
			if (location != null) {
				setNewLocation(location);
				return LOCATION_SUPPORT_TYPE_GPS;
			}
		}
		
		return LOCATION_SUPPORT_TYPE_NONE;
	}
	
	private Criteria setCriteria()
	{
		Criteria criteria = new Criteria(); 
		criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
	    criteria.setPowerRequirement(Criteria.POWER_LOW);
	    criteria.setAltitudeRequired(false);
	    criteria.setBearingRequired(true);
	    criteria.setSpeedRequired(false);
	    criteria.setCostAllowed(true);
	    return criteria;
	}
	
	LocationListener locGpsListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Fixes are ignored while the type is SET. Otherwise the type becomes GPS when
			// FMNetInfo reports the GPS bit, and NET when it does not.
			if (_iLocSupportType != LOCATION_SUPPORT_TYPE_SET) {
				int iNetInfo = FMNetInfo.checkNetworkInfo(m_Context);
				if ((iNetInfo & FMNetInfo.NET_STATE_GPS) == FMNetInfo.NET_STATE_GPS) {
					_iLocSupportType = LOCATION_SUPPORT_TYPE_GPS;           // GPS+3G
				} else {
					_iLocSupportType = LOCATION_SUPPORT_TYPE_NET;
				}
				
				if (location != null) {
					setNewLocation(location);
					mapInvalidate(_bIsNavgate);
				}
			}
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	
	LocationListener locNetListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (_iLocSupportType != LOCATION_SUPPORT_TYPE_SET) {
				int iNetInfo = FMNetInfo.checkNetworkInfo(m_Context);
				// Both branches set NET, so this listener always reports the network source.
				if ((iNetInfo & FMNetInfo.NET_STATE_GPS) == FMNetInfo.NET_STATE_GPS) {
					_iLocSupportType = LOCATION_SUPPORT_TYPE_NET;         
				} else {
					_iLocSupportType = LOCATION_SUPPORT_TYPE_NET;			// NET
				}
				if (location != null) {
					setNewLocation(location);
					mapInvalidate(_bIsNavgate);
				}
			}
		}
		public void onProviderDisabled(String provider) {
		}
		public void onProviderEnabled(String provider) {
			mapInvalidate(_bIsNavgate);
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Redraws only when GPS or NET is the current source, not for SET, SAVE or NONE.
			if (status == LocationProvider.AVAILABLE) {
				if (_iLocSupportType == LOCATION_SUPPORT_TYPE_GPS || _iLocSupportType == LOCATION_SUPPORT_TYPE_NET)
					mapInvalidate(_bIsNavgate);
			}
		}
	};

	public void setNewLocation(Location location)
	{
		// Degrees are multiplied by 1E6 and truncated toward zero by intValue; for example,
		// 12.3456789 becomes 12345678 and -0.0000015 becomes -1.
		Double dLat = location.getLatitude() * 1E6;
		Double dLng = location.getLongitude() * 1E6;
		_gpPoint.setLatitudeE6(dLat.intValue());
		_gpPoint.setLongitudeE6(dLng.intValue());
		if (location.hasAltitude()) {
			_dAltitude = location.getAltitude();
			_iFlag |= FLAG_HAS_ALTITUDE;
		}
		if (location.hasSpeed()) {
			_fSpeed = location.getSpeed();
			_iFlag |= FLAG_HAS_SPEED;
		}
		if (location.hasBearing()) {
			_fBearing = location.getBearing();
			_iFlag |= FLAG_HAS_BEARING;
		}
		// Needs a non-null m_MapView. postInvalidate queues the redraw for the UI thread, so
		// listener callbacks can call it.
		m_MapView.postInvalidate();
	}
	
	public void setNewGeoPoint(GeoPoint gPoint)
	{
		// Copies the coordinates into the existing _gpPoint, leaving the flags and
		// _iLocSupportType unchanged.
		_gpPoint.setLatitudeE6(gPoint.getLatitudeE6());
		_gpPoint.setLongitudeE6(gPoint.getLongitudeE6());
		m_MapView.postInvalidate();
	}
	
	private void mapInvalidate(boolean bIsCenter)
	{
		if (m_MapView != null) {
			// animateTo moves the map to center the point; otherwise the view is only redrawn.
			if (bIsCenter) {
				MapController mapControl = m_MapView.getController();
				mapControl.animateTo(_gpPoint);
			} else {
				m_MapView.postInvalidate();
			}
		}
	}
}
