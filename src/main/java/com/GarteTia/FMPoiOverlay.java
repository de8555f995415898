/*
 * Shows search-result POIs as tappable markers on the map and reports taps through a Handler.
 * setData clears the overlay, wraps each MKPoiInfo in an FMPoiOverlayItem, picks a lettered marker
 * by position and adds the items in list order. _List mirrors the overlay's items through this
 * class's addItem, removeItem and clear. Because of that, the index onTap puts in arg2 can be
 * passed back to getPoi to read the tapped item's name, address, phone number and uid.
 */
package com.GarteTia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class FMPoiOverlay extends ItemizedOverlay<FMPoiOverlay.FMPoiOverlayItem> {
	private MapView m_MapView;

	private Handler m_handler;

	private Context m_context;

	/**
	 * Holds the same items in the same order as the overlay only while changes go through this
	 * class's addItem, removeItem and clear, which update both.
	 */
	public List<FMPoiOverlayItem> _List = null;

	public FMPoiOverlay(Context context, Handler handler, MapView mapView,
			Drawable defaultMarker) {
		super(defaultMarker, mapView);
		m_MapView = mapView;
		m_handler = handler;
		m_context = context;
		_List = new ArrayList<FMPoiOverlayItem>();
	}

	@Override
	protected boolean onTap(int iIndex) {
		// Sends MSG_OVERLAY_ONTAP with the tapped index in arg2. FMPointOverlay sends the same
		// what with its type in arg1, so the receiver tells the two apart by arg1. Returning true
		// consumes the tap.
		Message msg = m_handler.obtainMessage();		
		msg.arg1 = Main.OVERLAYTYPE_POI_AUTO;
		msg.arg2 = iIndex;
		msg.what = FMMessage.MSG_OVERLAY_ONTAP;
		msg.sendToTarget();

		return true;
	}

	/**
	 * Replaces whatever the overlay held, since clear() empties _List and the map first. A null
	 * list throws NullPointerException in the loop.
	 */
	public void setData(ArrayList<MKPoiInfo> POIs) {
		clear();
		int iNum=0;
		Drawable marker;
		FMPoiOverlayItem po;
		
		
		for (MKPoiInfo poi : POIs) {
			// The name and address become the OverlayItem title and snippet, and are also copied
			// into the item's own fields below for getPoi's callers.
			po = new FMPoiOverlayItem(poi.pt, poi.name, poi.address, poi.uid);
			po._sName=poi.name;
			po._sAddress=poi.address;
			po._sPhoneNum=poi.phoneNum;
			po._bHasDetail=poi.hasCaterDetails;
					
					// at most 20 lettered markers are shown
					if (iNum>=20)
					{
					marker = m_context.getResources().getDrawable(
					    R.drawable.autopoi_);
					break;
					}
					// iNum is raised before the switch, so the first POI hits case 1 (autopoi_a)
					// and the twentieth hits case 20 (autopoi_t).
					iNum=iNum+1;
					switch(iNum){
					case 1:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_a);
						break;			
					case 2:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_b);
						break;
					case 3:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_c);
						break;
					case 4:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_d);
						break;
					case 5:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_e);
						break;
					case 6:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_f);
						break;
					case 7:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_g);
						break;
					case 8:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_h);
						break;
					case 9:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_i);
						break;
					case 10:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_j);
						break;
					case 11:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_k);
						break;
					case 12:
						marker = m_context.getResources().getDrawable(
							R.drawable.autopoi_l);
						break;
					case 13:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_m);
						break;
					case 14:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_n);
						break;
					case 15:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_o);
						break;
					case 16:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_p);
						break;
					case 17:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_q);
						break;
					case 18:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_r);
						break;
					case 19:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_s);
						break;
					case 20:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi_t);
						break;
					default:
						marker = m_context.getResources().getDrawable(
								R.drawable.autopoi);
						break;
								
					}
			po.setMarker(marker);

			// Sets the marker's bounds so its bottom centre sits on the point; it follows
			// setMarker so it acts on the drawable chosen above.
			boundCenterBottom(po);

			addItem(po);
		}
	}

	

	/**
	 * An index outside 0 to _List.size()-1 throws IndexOutOfBoundsException.
	 */
	public FMPoiOverlayItem getPoi(int iIndex)
	{
	 return _List.get(iIndex);
	}
	public void clear() {		
		_List.clear();
		removeAll();

	}

	/**
	 * The cast allows only FMPoiOverlayItem; any other OverlayItem throws ClassCastException
	 * before _List or the map changes.
	 */
	public void addItem(OverlayItem poi) {
		_List.add((FMPoiOverlayItem)poi);

		super.addItem(poi);

	}

	public boolean removeItem(OverlayItem poi) {
		_List.remove(poi);
		return  super.removeItem(poi);
	}

	class FMPoiOverlayItem extends OverlayItem {
		String _sName;
		String _sAddress;
		String _sUid;
		String _sPhoneNum;
		boolean _bHasDetail;
		FMPoiOverlayItem(GeoPoint pt, String title, String snippet,String uid) {
			super(pt, title, snippet);
			_sUid=uid;
		}
		
	}
}
