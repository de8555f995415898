package com.GarteTia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class Main extends Activity implements Handler.Callback {

	MapView m_cMapView;

	FMMyLocOverlay m_cMyOverlay;

	private Handler m_handle;

	private int m_iSelOverlay;

	private String m_sMyNumber;
	private int m_iCurrentRouteMode = -1;

	Overlay[] m_cOverlays = new Overlay[11];
	boolean[] m_bShowOverlays;
	public String m_sCurrentProvince;
	public String m_sCurrentCity;

	private int m_iLoginReturn;

	private boolean m_bLogin;

	private PopupMenu m_popup;

	ImageButton m_btnMore;
	
	private String m_sSearchClass;

	private PopupMenu.OnMenuItemClickListener doPopupMenu;

	private int m_iSelPosition;

	private int m_iDisplayDPI;

	/**
	 * Handler callback for the login reply: arg1 carries the result code. Returning true marks the
	 * message as handled in every case, including unknown codes.
	 */
	private boolean doLoginReturnMsg(Message msg) {
		m_iLoginReturn = msg.arg1;
		switch (m_iLoginReturn) {
		case 13:
			// wrong password
			showWaittingToast(R.string.loginpassworderror);
			// Reopens the login dialog with the current number filled in, so only the password has
			// to be typed again.
			showLoginDialog(m_sMyNumber, 13);
			break;
		case 12:
			// unknown number
			showWaittingToast(R.string.loginnumbererror);
			// Passes null so the dialog opens without a number after the server rejected it.
			showLoginDialog(null, 12);
			break;
		case 15:
			// too many failed attempts
			showWaittingToast(R.string.moreerrcount);
			break;
		case 2:
			// login accepted
			showWaittingToast(R.string.loginokpassword);
			// m_bLogin must be set before the sync calls below, because syncSharePhotoFromWeb does
			// nothing while it is false.
			m_bLogin = true;
			String sNumber = msg.getData().getString("Login Number");
			String sPass = msg.getData().getString("Login password");
			saveLoginPassword(sNumber, sPass);
			// The number is taken from the reply, not from the earlier value, so later web calls
			// use the account that was actually accepted.
			m_sMyNumber = sNumber;
			updateMyStateToWeb(2);
			refreshManStateFromWeb();
			syncSharePhotoFromWeb();
			startFMService();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * The key strings are the lookup keys for the stored settings; changing one leaves the old
	 * saved value unread. The zoom level is cut to an int, so 14.7 is stored as 14.
	 */
	private boolean saveMapSetting() {
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre",
				MODE_PRIVATE);
		SharedPreferences.Editor preEdit = preSave.edit();
		preEdit.putInt("Zoom level",
				(int) m_cMapView.getZoomLevel());
		preEdit.putString("Current Privence", m_sCurrentProvince);
		preEdit.putString("Current City", m_sCurrentCity);
		preEdit.commit();
		return true;
	}

	private void showFloatButton() {
		m_cMapView.displayZoomControls(true);
	}

	private void hideFloatButton() {
		m_cMapView.displayZoomControls(false);
	}

	/**
	 * doPopupMenu is read when this runs, so it must be assigned first; a later assignment does
	 * not reach this menu.
	 */
	private void createPopupMenu() {
		m_popup = new PopupMenu(this, m_btnMore);
		m_popup.setOnMenuItemClickListener(doPopupMenu);
		m_popup.inflate(R.menu.main_menu);
	}

	/**
	 * createPopupMenu must have run first, or m_popup is null.
	 */
	private void showPopupMenu() {
		m_popup.show();
	}

	private void gotoPointAcitvity() {
		Intent ittMapPoint = new Intent(Main.this, MapPoint.class);
		// The flag only reports whether the POI overlay has been created, not whether it holds any
		// items.
		if (m_cOverlays[0] != null)
			ittMapPoint.putExtra("hadPoints", true);
		else
			ittMapPoint.putExtra("hadPoints", false);
		ittMapPoint.putExtra("privence", m_sCurrentProvince);
		ittMapPoint.putExtra("city", m_sCurrentCity);
		ittMapPoint.putExtra("MyNumber", m_sMyNumber);
		ittMapPoint.putExtra("SearchClass", m_sSearchClass);
		Main.this.startActivityForResult(ittMapPoint, 1);
	}

	private void gotoPhotoActivity() {
		Intent intentPhoto = new Intent(this, CameraMain.class);
		intentPhoto.putExtra("IsLogin", m_bLogin);
		intentPhoto.putExtra("MyNumber", m_sMyNumber);
		intentPhoto.putExtra("PhotoMode", 0);
		// Coordinates travel as E6 integers, for example 39.915 degrees becomes 39915000.
		// _gpMyPoint must already be set, or this throws.
		intentPhoto.putExtra("PhotoLat", m_cMyOverlay._gpMyPoint
				.getLatitudeE6());
		intentPhoto.putExtra("PhotoLng", m_cMyOverlay._gpMyPoint
				.getLongitudeE6());
		startActivityForResult(intentPhoto, 4);
	}

	private void gotoManActivity(int iReqCode) {
		Intent intentMan = new Intent(this, ManPoint.class);
		intentMan.putExtra("IsLogin", m_bLogin);
		intentMan.putExtra("MyNumber", m_sMyNumber);
		intentMan.putExtra("ReqCode", iReqCode);
		startActivityForResult(intentMan, 2);
	}

	private void gotoRegActivity(String sNumber) {
		Intent intentReg = new Intent(this, RegWindow.class);
		intentReg.putExtra("MyNumber", sNumber);
		startActivityForResult(intentReg, 13);
	}

	/**
	 * Slot i of m_bShowOverlays is a menu switch, not an overlay index; it is translated first,
	 * and switches with no overlay map to -1 and are skipped.
	 */
	private void checkAndFillOverlays() {
		for (int i = 0; i < 11; i++) {
			if (m_bShowOverlays[i]) {
				int iOverlay = convertShowOverlayToOverlay(i);
				if (iOverlay >= 0)
					fillOverlayItem(iOverlay);
			}
		}
	}

	/**
	 * Maps a show switch to an overlay slot. Switch 5 resolves to the current route mode, which
	 * starts at -1, so it fills nothing until a route mode is chosen.
	 */
	private int convertShowOverlayToOverlay(int iShowOverlays) {
		int i = -1;
		switch (iShowOverlays) {
		case 2:
			i = 0;
			break;
		case 3:
			i = 1;
			break;
		case 4:
			i = 2;
			break;
		case 5:
			i = m_iCurrentRouteMode;
			break;
		case 6:
			i = 3;
			break;
		case 7:
			i = 4;
			break;
		case 8:
			i = 5;
			break;
		case 9:
			i = 6;
			break;
		case 10:
			i = 10;
			break;
		}
		return i;
	}

	/**
	 * Inverse of convertShowOverlayToOverlay, except that slots 7, 8 and 9 all map back to switch
	 * 5.
	 */
	private int convertOverlayToShowOverlay(int iOverlay) {
		int i = -1;
		switch (iOverlay) {
		case 0:
			i = 2;
			break;
		case 1:
			i = 3;
			break;
		case 2:
			i = 4;
			break;
		case 3:
			i = 6;
			break;
		case 4:
			i = 7;
			break;
		case 5:
			i = 8;
			break;
		case 6:
			i = 9;
			break;
		case 7:
		case 8:
		case 9:
			i = 5;
			break;
		case 10:
			i = 10;
			break;
		}
		return i;
	}

	/**
	 * Creates the overlay on first use and always reloads its items from the database. An empty
	 * slot with no case here, such as 7 to 9, is left empty and is not refreshed.
	 */
	private void fillOverlayItem(int iIndex) {
		if (iIndex < 0 || iIndex >= 11)
			return;
		Drawable marker;
		if (m_cOverlays[iIndex] == null) {
			switch (iIndex) {
			case 0:
				marker = getResources().getDrawable(R.drawable.autopoi);
				m_cOverlays[iIndex] = new FMPoiOverlay(this, m_handle,
						m_cMapView, marker);
				break;
			case 1:
				marker = getResources().getDrawable(R.drawable.mappoint);
				m_cOverlays[iIndex] = new FMPointOverlay(this, marker, m_handle,
						m_cMapView, iIndex, m_iDisplayDPI);
				break;
			case 2:
				marker = getResources().getDrawable(R.drawable.manoffline);
				m_cOverlays[iIndex] = new FMManOverlay(marker, m_handle,
						m_cMapView, iIndex);
				break;
			case 3:
				marker = getResources().getDrawable(R.drawable.sysrecommand);
				m_cOverlays[iIndex] = new FMPointOverlay(this, marker, m_handle,
						m_cMapView, iIndex, m_iDisplayDPI);
				break;
			case 4:
				marker = getResources().getDrawable(R.drawable.friendrecommand);
				m_cOverlays[iIndex] = new FMPointOverlay(this, marker, m_handle,
						m_cMapView, iIndex, m_iDisplayDPI);
				break;
			case 5:
				marker = getResources().getDrawable(R.drawable.photopoint);
				m_cOverlays[iIndex] = new FMPhotoOverlay(marker, m_handle,
						m_cMapView, iIndex);
				break;
			case 6:
				marker = getResources().getDrawable(R.drawable.sharephotopoint);
				m_cOverlays[iIndex] = new FMPhotoOverlay(marker, m_handle,
						m_cMapView, iIndex);
				break;
			case 10:
			{
				marker = getResources().getDrawable(R.drawable.appointment_point);
				m_cOverlays[iIndex] = new FMPointOverlay(this, marker, m_handle,
						m_cMapView, iIndex, m_iDisplayDPI);
				break;
			}
			default:
				return;
			}
			refreshOverlayByDB(iIndex);
		} else {
			refreshOverlayByDB(iIndex);
		}
	}

	private void syncSharePhotoFromWeb() {
		if (m_bLogin) {
			SharedPreferences sharePref = getSharedPreferences(
					"FriendMap_Pre", MODE_PRIVATE);
			String syncDate = sharePref.getString("Sync Photo Date", "2014-5-1");

			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.syncSharePhoto(syncDate);
		}
	}

	/**
	 * Search results are fetched by the province, city and class currently set on this activity.
	 */
	private void syncSharePositionFromWeb(boolean bIsSearch, String sSearchKey,
			String sSearchClass) {
		if (m_bLogin) {
			if (bIsSearch) {
				// Old search rows are deleted first, so a new search does not add to the previous
				// results.
				deleteSearchSharePosFromDB();
			}
			SharedPreferences sharePref = getSharedPreferences(
					"FriendMap_Pre", MODE_PRIVATE);
			String syncDate = sharePref.getString("Sync Date", "2014-5-1");

			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.syncSharePosition(syncDate, m_sCurrentProvince,
					m_sCurrentCity, sSearchClass, bIsSearch,
					sSearchKey);
		}
	}

	private void deleteSearchSharePosFromDB() {
		ContentResolver crDB = Main.this.getContentResolver();
		// Selects rows whose FLAGS has bit 16 set and whose TYPE is 3.
		String sWhere = "FLAGS & 16= 16 and TYPE = 3";
		crDB.delete(MapPointDBProvider.DB_POSRECOMMAND_URI,sWhere,null);
	}

	/**
	 * Returns false when the POI overlay is missing or empty, and nothing is written.
	 */
	private boolean saveSearchPoint() {
		boolean b = false;
		if (m_cOverlays[0] != null) {
			if (((FMPoiOverlay) m_cOverlays[0]).size() > 0) {
				FMPoiOverlay poiItems = (FMPoiOverlay) m_cOverlays[0];
				b = savePOIOverlayToDB(poiItems, 0);
			}
		}
		return b;
	}

	private boolean savePOIOverlayToDB(Overlay overlayItems, int iType) {
		boolean b = false;
		FMPoiOverlay poiItems;
		ContentResolver crDB;
		if (overlayItems != null) {
			crDB = Main.this.getContentResolver();
			ContentValues cvValues = new ContentValues();
			switch (iType) {
			case 0:
				// The temp table is emptied first, so afterwards it holds only this result set.
				// IDs are 1-based positions.
				crDB.delete(MapPointDBProvider.DB_TEMP_URI, null, null);
				poiItems = (FMPoiOverlay) overlayItems;
				int iCount = poiItems.size();
				for (int i = 0; i < iCount; i++) {
					int iFlags = 0;
					cvValues.put("ID", i + 1);
					cvValues.put("TITLE",
							poiItems.getPoi(i)._sName);
					cvValues.put("LAT",
							poiItems.getPoi(i).getPoint().getLatitudeE6());
					cvValues.put("LNG",
							poiItems.getPoi(i).getPoint().getLongitudeE6());
					cvValues.put(
							"DESCRIPTION",
							poiItems.getPoi(i)._sAddress);
					cvValues.put("DATE",
							new Date().getTime());
					cvValues.put("SELECTED",
							1);
					cvValues.put("POIID",
							poiItems.getPoi(i)._sUid);
					if (poiItems.getPoi(i)._sPhoneNum != null) {
						cvValues.put(
								"PHONE",
								poiItems.getPoi(i)._sPhoneNum);
						// Flag bit 1 means a phone number is present and bit 2 means details
						// exist, the same bits makeSharePositionData builds.
						iFlags |= 1;
					}
					if (poiItems.getPoi(i)._bHasDetail)
						iFlags |= 2;
					cvValues.put("FLAGS",
							iFlags);
					crDB.insert(MapPointDBProvider.DB_TEMP_URI, cvValues);
				}
				b = true;
				break;
			}
		}
		return b;
	}

	/**
	 * Copies an existing recommend row by column position, so this depends on the provider's
	 * column order. Returns false when no row has this MAPID. TYPE 10 marks the copy as an
	 * appointment.
	 */
	private boolean copyPointToAppointment(String sMapID, String sNote) {
		ContentResolver crDB = Main.this.getContentResolver();
		String sWhere = "MAPID=?";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI, null, sWhere, new String[] { sMapID }, null);
		if (cursor.moveToFirst()) {
			ContentValues cvValues = new ContentValues();
			cvValues.put("TITLE",
					cursor.getString(2));
			cvValues.put("LAT",
					cursor.getString(5));
			cvValues.put("LNG",
					cursor.getString(6));
			cvValues.put(
					"DESCRIPTION",
					cursor.getString(3));
			cvValues.put("DATE",
					new Date().getTime());
			
			cvValues.put("PHONE",
					m_sMyNumber);
			cvValues.put("MAPID",
					sMapID);
			cvValues.put("TYPE",
					10);
			cvValues.put("FLAGS",
					cursor.getString(13));
			cvValues.put(
					"PROVINCE",
					cursor.getString(8));
			cvValues.put("CITY",
					cursor.getString(9));
			cvValues.put(
					"RECOMMANDNOTE",
					sNote);
			cvValues.put("STAR",
					cursor.getString(11));
			cvValues.put("SELETED",
					1);

			crDB.insert(MapPointDBProvider.DB_POSRECOMMAND_URI, cvValues);
			cursor.close();
			return true;
		}
		cursor.close();
		return false;
	}

	/**
	 * A null note falls back to the default appointment text. Overlays other than 0, 1, 3 and 4
	 * send nothing.
	 */
	private void appointmentCurrentSelPointToWeb(String sNote) {
		String sNewNote;
		if (sNote == null) {
			sNewNote = this.getString(R.string.appointment_note);
		} 
		else
		{
			sNewNote = sNote;
		}
		String sUid;
		OverlayItem item;
		item = getCurrentSelItem(m_iSelPosition);
		if (item != null) {
			switch (m_iSelOverlay) {
			case 0:
				// A search POI has no stored row yet, so it is saved as type 10 with star 5 before
				// it is sent.
				saveCurrentSelPointToDb(sNewNote, 5, 10);
				sUid = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay])
						.getPoi(m_iSelPosition)._sUid;
				appointmentPointToWeb(getCurrentSelItem(m_iSelPosition), sUid,
						sNewNote);
				break;
			case 1:
			case 3:
			case 4:
				sUid = ((FMPointOverlay.FMPointOverlayItem) ((FMPointOverlay) m_cOverlays[m_iSelOverlay])
						.getItem(m_iSelPosition))._sUid;
				copyPointToAppointment(sUid, sNewNote);
				appointmentPointToWeb(getCurrentSelItem(m_iSelPosition), sUid,
						sNewNote);
				break;
			}
		}
	}
	
	private void appointmentPointToWeb(OverlayItem item, String sMapID, String sNote)
	{		
		FMRefreshWeb.FMSharePositionData posData = makeSharePositionData(item, m_iSelOverlay, sMapID, sNote, 5);
		ArrayList<String> lstFriends;
		lstFriends = getMapFriendsPhoneList();
		// Nothing is sent when the friends overlay is missing or empty.
		if (lstFriends != null)
		{
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.appointmentPosition(posData, lstFriends);
		}				
	}
	
	/**
	 * Returns null rather than an empty list when there are no friends, so callers must check for
	 * null.
	 */
	private ArrayList<String> getMapFriendsPhoneList()
	{
		ArrayList<String> lstFriends=null;
		if (m_cOverlays[2] != null) {
			List<FMManOverlayItem> list = ((FMManOverlay) m_cOverlays[2])
					.getList();
			if (list != null && list.size() > 0) {
				lstFriends = new ArrayList<String>();
				ListIterator<FMManOverlayItem> lIterator = list.listIterator();
				while (lIterator.hasNext()) {
					FMManOverlayItem item = lIterator.next();
					lstFriends.add(item._sPhoneNum);
				}
			}
		}
		return lstFriends;
	}

	private void shareCurrentSelPointToWeb(String sNote, int iStar) {
		String sUid;
		switch (m_iSelOverlay) {
		case 0:
			sUid = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay])
					.getPoi(m_iSelPosition)._sUid;
			sharePointToWeb(getCurrentSelItem(m_iSelPosition), 0, sUid,
					sNote, iStar);
			break;
		case 1:
		case 3:
		case 4:
			sUid = ((FMPointOverlay.FMPointOverlayItem) ((FMPointOverlay) m_cOverlays[m_iSelOverlay])
					.getItem(m_iSelPosition))._sUid;
			sharePointToWeb(getCurrentSelItem(m_iSelPosition), m_iSelOverlay,
					sUid, sNote, iStar);
			break;
		}
	}
	
	/**
	 * Common fields are filled first and then replaced for each overlay type. For type 0 the POI
	 * is read through m_iSelOverlay and m_iSelPosition, not through item, so item must be the
	 * current selection. For types 1, 3 and 4, item must be an FMPointOverlayItem.
	 */
	private FMRefreshWeb.FMSharePositionData makeSharePositionData(
			OverlayItem item, int iOverlayType, String sUid, String sNote,
			int iStar) {
		FMRefreshWeb.FMSharePositionData posData = new FMRefreshWeb.FMSharePositionData();
		posData._sMapID = sUid;
		posData._sTitle = item.getTitle();
		posData._sDescription = item.getSnippet();
		posData._iLAT = item.getPoint().getLatitudeE6();
		posData._iLNG = item.getPoint().getLongitudeE6();
		posData._sProvince = m_sCurrentProvince;
		posData._sCity = m_sCurrentCity;
		posData._sClass = m_sSearchClass;
		posData._sShareNote = sNote;
		posData._iShareStar = iStar;
		switch (iOverlayType) {
		case 0:
			posData._sProvince = m_sCurrentProvince;
			posData._sCity = m_sCurrentCity;
			posData._sClass = m_sSearchClass;
		{
			//必须自己生成iFlags,填写phonenumber
			String sPhone = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay])
					.getPoi(m_iSelPosition)._sPhoneNum;
			posData._sPhone = sPhone;

			boolean b = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay])
					.getPoi(m_iSelPosition)._bHasDetail;
			int iFlags = 0;
			if (b)
				iFlags = iFlags | 2;
			if (sPhone != null)
				iFlags = iFlags | 1;
			posData._iFlags = iFlags;
		}
			break;
			
		case 1:
		case 3:
		case 4:
			posData._sProvince = ((FMPointOverlay.FMPointOverlayItem)item)._sProvince;
			posData._sCity = ((FMPointOverlay.FMPointOverlayItem)item)._sCity;
			posData._sClass = m_sSearchClass;
			String sPhone = ((FMPointOverlay.FMPointOverlayItem)item)._sPhoneNum;
			posData._sPhone = sPhone;
			posData._iFlags = ((FMPointOverlay.FMPointOverlayItem)item)._iFlags;
			posData._sHyper = ((FMPointOverlay.FMPointOverlayItem)item)._sHyper;
			break;
		}
		return posData;
	}

	public void sharePointToWeb(OverlayItem item, int iType, String sUid,
			String sNote,int iStar) {
		// A null item sends nothing.
		if (item != null) {
			FMRefreshWeb.FMSharePositionData posData = makeSharePositionData(item, iType, sUid, sNote, iStar);			
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.sharePosition(posData);
		}
	}

	/**
	 * Only search POIs (overlay 0) are saved here. Point type 10 is stored under overlay type 10,
	 * and any other type under 1.
	 */
	private void saveCurrentSelPointToDb(String sNote, int iStar, int iPointType) {
		int iPoiFlags = 0;
		switch (m_iSelOverlay) {
		case 0:
			boolean b = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay]).getPoi(
					m_iSelPosition)._bHasDetail;
			if (b)
				iPoiFlags = iPoiFlags | 2;
			String sUid = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay])
					.getPoi(m_iSelPosition)._sUid;
			String sPhone = ((FMPoiOverlay) m_cOverlays[m_iSelOverlay])
					.getPoi(m_iSelPosition)._sPhoneNum;
			if (sPhone != null)
				iPoiFlags = iPoiFlags | 1;
			int iOverlayType;
			if (10 == iPointType)
				iOverlayType = 10;
			else
				iOverlayType = 1;
			if (savePointToDB(getCurrentSelItem(m_iSelPosition), iOverlayType, sUid,
					sPhone, iPoiFlags, sNote, iStar, iPointType, true))
				showWaittingToast(R.string.toast_save_finish);
			else
				showWaittingToast(R.string.toast_save_fail);
			break;
		}
	}

	/**
	 * Only overlay types 1, 4 and 10 insert a row. Any other type returns false without writing.
	 */
	public boolean savePointToDB(OverlayItem item, int iOverlayType,
			String sUid, String sPhone, int iFlags, String sNote,
			int iStar, int iPointType, boolean isSelected) {
		ContentResolver crDB;
		boolean bOK = false;
		if (item != null) {
			crDB = Main.this.getContentResolver();
			ContentValues cvValues = new ContentValues();
			switch (iOverlayType) {
			case 1:
			case 4:
			case 10:
				cvValues.put(
						"TITLE",
						item.getTitle());
				cvValues.put("LAT",
						item.getPoint().getLatitudeE6());
				cvValues.put("LNG",
						item.getPoint().getLongitudeE6());
				cvValues.put(
						"DESCRIPTION",
						item.getSnippet());
				cvValues.put("DATE",
						new Date().getTime());
				cvValues.put(
						"PHONE",
						sPhone);
				cvValues.put("MAPID",
						sUid);
				cvValues.put("TYPE",
						iPointType);
				cvValues.put("FLAGS",
						iFlags);
				cvValues.put(
						"PROVINCE",
						m_sCurrentProvince);
				cvValues.put("CITY",
						m_sCurrentCity);
				cvValues.put(
						"RECOMMANDNOTE",
						sNote);
				// Type 4 rows get no RECOMMANDPHONE.
				if ((iOverlayType == 10) || (iOverlayType == 1))
					cvValues.put("RECOMMANDPHONE",m_sMyNumber);
				cvValues.put("STAR",
						iStar);
				cvValues.put("SELETED", 
						isSelected);
				crDB.insert(MapPointDBProvider.DB_POSRECOMMAND_URI, cvValues);
				bOK = true;
				break;
			}
		}
		return bOK;
	}

}
