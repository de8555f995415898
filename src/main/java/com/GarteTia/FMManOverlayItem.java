/*
 * Holds one contact's map marker: the phone number, FMNetInfo state bits, speed, direction, event
 * count and grouping fields ride along with the base point, title and snippet.
 */
package com.GarteTia;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class FMManOverlayItem extends OverlayItem {

	public String _sPhoneNum;
	
	int _iContactID ;
	
	public View _vToast;
	
	String _sIP;
	 
	int _iNetState;
	
	int _iSpeed;
	
	int _iDirect;
	
	boolean _bIsNeedPos = true;
	
	int _iEventCount;
	
	int _iManType = 0;
	
	int _iGroupSN = 0;
	
	FMManOverlayItem(GeoPoint point, String sTitle, String sPhone, String sIP, int iState,int iContactID) {
		// The phone number is also passed as the base snippet.
		super(point, sTitle, sPhone);
		_sIP = sIP;
		_iNetState = iState;
		_sPhoneNum = sPhone;
		_iContactID = iContactID;
	}

	FMManOverlayItem(GeoPoint point,String sTitle,String sSnippet,String sPhoneNum,String sIP,int iState){
		super(point,sTitle,sSnippet); 
		_sPhoneNum = sPhoneNum;
		_sIP = sIP; 
	}
	
	public void setMarker(Drawable marker) { 
		super.setMarker(marker);
	}
	
	/**
	 * Falls back to the phone number when the base title is null.
	 */
	public String getShowTitle(){
		return (getTitle() == null) ? _sPhoneNum : getTitle();
	}
};
