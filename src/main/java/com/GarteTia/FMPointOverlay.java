/*
 * Draws saved or recommended points as markers on the map and reports taps through a Handler,
 * tagged with the overlay's type. The type set at construction or by setItemType picks the marker
 * family. Favourites, system recommendations and friend recommendations each get twenty lettered
 * markers and then an unlettered one. Other types get plain point markers, and friend appointments
 * keep whatever marker the item already has. setList hands a whole list to the map and keeps it as
 * m_List, while addItem, removeItem and clear change the list and the map together.
 */
package com.GarteTia;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

class FMPointOverlay extends ItemizedOverlay<FMPointOverlay.FMPointOverlayItem> {
	private MapView m_MapView;

	private Handler m_handler;
	private int m_iDPI;
	/**
	 * After setList this is the caller's own list, not a copy, so addItem, removeItem and clear
	 * here also change the list the caller passed in.
	 */
	public List<FMPointOverlayItem> m_List;
	/**
	 * Compared against the Main.OVERLAYTYPE_* constants in setList and sent unchanged as arg1 by
	 * onTap.
	 */
	private int m_iType = 0; // 3:系统推荐点 4:朋友推荐点 10:不设置标记

	private Context m_context;

	/**
	 * Starts with an empty m_List and no items; points arrive later through addItem or setList.
	 */
	FMPointOverlay(Context context, Drawable pointMark, Handler handler,
			MapView mapView, int iOverlayType,int iDPI) {
		super(pointMark, mapView);
		m_iDPI=iDPI;
		m_handler = handler;
		m_iType = iOverlayType;
		m_MapView = mapView;
		m_List = new ArrayList<FMPointOverlayItem>();
		m_context = context;

	}

	/**
	 * m_List is first assigned inside setList; a null listPointData throws NullPointerException
	 * there.
	 */
	FMPointOverlay(Context context, Drawable pointMark, Handler handler,
			List<FMPointOverlayItem> listPointData, int iOverlayType,
			MapView mapView,int iDPI) {
		super(pointMark, mapView);
		m_iDPI=iDPI;
		m_handler = handler;
		m_iType = iOverlayType;
		m_MapView = mapView;
		m_context = context;
		setList(listPointData);

	}

	@Override
	protected boolean onTap(int iIndex) {
		Message msg = m_handler.obtainMessage();
		// arg1 carries m_iType so one handler can tell this overlay's taps apart from
		// FMPoiOverlay's, which sends OVERLAYTYPE_POI_AUTO with the same what.
		msg.arg1 = m_iType;
		msg.arg2 = iIndex;
		msg.what = FMMessage.MSG_OVERLAY_ONTAP;
		msg.sendToTarget();

		return true;
	}

	private void populate() {

	}

	/**
	 * The cast requires an FMPointOverlayItem; any other OverlayItem throws ClassCastException
	 * before the list or the map changes.
	 */
	public void addItem(OverlayItem poi) {
		m_List.add((FMPointOverlayItem) poi);

		super.addItem(poi);

	}

	public boolean removeItem(OverlayItem poi) {
		m_List.remove(poi);
		return super.removeItem(poi);
	}

	// adds to the map without touching m_List
	private void addOldItem(OverlayItem poi) {

		super.addItem(poi);

	}

	/**
	 * Only the stored type changes: onTap reports the new type at once, but markers already set
	 * keep their look until setList runs again.
	 */
	public void setItemType(int iType) {
		m_iType = iType;
	}

	public int getItemType() {
		return m_iType;
	}

	/**
	 * removeAll() takes the previous items off the map first. Items then go in through addOldItem
	 * rather than addItem, because m_List already is listPointData and addItem would append each
	 * item to the very list this loop is walking.
	 */
	public void setList(List<FMPointOverlayItem> listPointData) {
		int iNum = 0;
		removeAll();
		m_List = listPointData;
		
		Drawable mark;

		for (FMPointOverlayItem po : listPointData) {
			// Friend-appointment items skip the whole marker block, so setMarker is never called
			// for them; they are still anchored and added below.
			if (m_iType!=Main.OVERLAYTYPE_FRIEND_APPOINTMENT)
			{
			// iNum is raised before the inner switch, so the first point uses case 1 and the
			// twentieth case 20. From the twenty-first on this test fails and the else branch
			// picks the unlettered variant. Example: 22 favourites get mappoint_a through
			// mappoint_t, then mappoint_ twice.
			if (iNum < 20) {
				iNum = iNum + 1;
				switch (m_iType) {
				case Main.OVERLAYTYPE_POI_FAVORITE:
					switch (iNum) {
					case 1:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_a);
						break;
					case 2:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_b);
						break;
					case 3:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_c);
						break;
					case 4:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_d);
						break;
					case 5:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_e);
						break;
					case 6:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_f);
						break;
					case 7:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_g);
						break;
					case 8:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_h);
						break;
					case 9:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_i);
						break;
					case 10:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_j);
						break;
					case 11:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_k);
						break;
					case 12:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_l);
						break;
					case 13:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_m);
						break;
					case 14:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_n);
						break;
					case 15:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_o);
						break;
					case 16:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_p);
						break;
					case 17:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_q);
						break;
					case 18:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_r);
						break;
					case 19:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_s);
						break;
					case 20:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint_t);
						break;
					default:
						mark = m_context.getResources().getDrawable(
								R.drawable.mappoint);
						break;

					}
					break;				
				case Main.OVERLAYTYPE_RECOMMAND_SYS:
					
					switch (iNum) {
					case 1:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_a);
						break;
					case 2:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_b);
						break;
					case 3:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_c);
						break;
					case 4:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_d);
						break;
					case 5:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_e);
						break;
					case 6:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_f);
						break;
					case 7:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_g);
						break;
					case 8:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_h);
						break;
					case 9:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_i);
						break;
					case 10:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_j);
						break;
					case 11:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_k);
						break;
					case 12:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_l);
						break;
					case 13:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_m);
						break;
					case 14:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_n);
						break;
					case 15:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_o);
						break;
					case 16:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_p);
						break;
					case 17:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_q);
						break;
					case 18:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_r);
						break;
					case 19:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_s);
						break;
					case 20:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand_t);
						break;
					default:
						mark = m_context.getResources().getDrawable(
								R.drawable.sysrecommand);
						break;

					}
					
					break;
				case Main.OVERLAYTYPE_RECOMMAND_FRIEND:
					switch (iNum) {
					case 1:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_a);
						break;
					case 2:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_b);
						break;
					case 3:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_c);
						break;
					case 4:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_d);
						break;
					case 5:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_e);
						break;
					case 6:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_f);
						break;
					case 7:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_g);
						break;
					case 8:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_h);
						break;
					case 9:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_i);
						break;
					case 10:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_j);
						break;
					case 11:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_k);
						break;
					case 12:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_l);
						break;
					case 13:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_m);
						break;
					case 14:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_n);
						break;
					case 15:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_o);
						break;
					case 16:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_p);
						break;
					case 17:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_q);
						break;
					case 18:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_r);
						break;
					case 19:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_s);
						break;
					case 20:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand_t);
						break;
					default:
						mark = m_context.getResources().getDrawable(
								R.drawable.friendrecommand);
						break;

					}
					break;
				// Types outside the three families use the plain mappoint drawable for their first
				// twenty items.
				default:
					  mark = m_context.getResources().getDrawable(R.drawable.mappoint);
					break;

				}
			} else {
				
				switch(m_iType)
				{
				case Main.OVERLAYTYPE_POI_FAVORITE:				
					mark = m_context.getResources().getDrawable(
							R.drawable.mappoint_);
					break;	
				case Main.OVERLAYTYPE_RECOMMAND_SYS:
					
					mark = m_context.getResources().getDrawable(
							R.drawable.sysrecommand_);
					
					break;
				case Main.OVERLAYTYPE_RECOMMAND_FRIEND:
					mark = m_context.getResources().getDrawable(
							R.drawable.friendrecommand_);
					break;
				
				// Past the twentieth item, types outside the three families share mappoint_ with
				// favourites.
				default:
					mark = m_context.getResources().getDrawable(
							R.drawable.mappoint_);
					break;
				
				}				

			}
			
			po.setMarker(mark);
			
			
			}
			// Anchors the marker's bottom centre on the point for every item, friend appointments
			// included, after any setMarker above.
			boundCenterBottom(po);
			addOldItem(po);
		}
		populate();
	}

	/**
	 * Returns the live list, not a copy; editing it directly bypasses addItem and removeItem, so
	 * the map's items stay as they were.
	 */
	public List<FMPointOverlayItem> getList() {
		return m_List;
	}

	/**
	 * Clears m_List in place, which after setList empties the caller's list too, then removes
	 * every item from the map.
	 */
	public void clear() {
		m_List.clear();
		removeAll();

	}

	/**
	 * Fields that the constructors don't set stay null or 0 until code in this package fills them
	 * in.
	 */
	public static class FMPointOverlayItem extends OverlayItem {
		String _sProvince;
		String _sCity;
		String _sUid;
		String _sHyper;
		String _sRecommandNote;
		String _sRecommandPhone;
		String _sPhoneNum;
		int _iFlags;
		int _iPointType;

		/**
		 * Here the snippet doubles as the phone number, while _sUid stays null and _iFlags 0.
		 */
		FMPointOverlayItem(GeoPoint pt, String title, String snippet) {
			super(pt, title, snippet);

			_sPhoneNum = snippet;

		}

		FMPointOverlayItem(GeoPoint pt, String title, String snippet,
				String uid, String phoneNum, int iFlags) {
			super(pt, title, snippet);
			_sUid = uid;
			_sPhoneNum = phoneNum;
			_iFlags = iFlags;
		}
	}
}
