package com.GarteTia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class Main extends Activity implements Handler.Callback {
	FMMyLocOverlay m_cMyOverlay;
	Overlay[] m_cOverlays = new Overlay[11];
	MapView m_cMapView;
	MapController m_cMapController;
	boolean[] m_bShowOverlays;
	private int m_iSelOverlay;
	private int m_iSelPosition;
	boolean m_bHadEvent;
	boolean m_bHadPosEvent;
	private int m_iDefaultLay;
	private String m_sMyNumber;
	private boolean m_bLogin;
	private Handler m_handle;
	int m_iMapViewMode;
	private int m_iStateFlags;
	private int m_iDisplayDPI;

	/**
	 * Dispatches a web reply: arg2 is the request kind, arg1 its result, where 1 means success.
	 * Returns true when handled; case 39 leaves by break, so it returns false.
	 */
	private boolean doWebReturnMsg(Message msg) {
		switch (msg.arg2) {
		case 2:
		case 6:
		case 7:
			return true;
		case 3: {
			doLoginReturnMsg(msg);
		}
			return true;
		case 13: // 拒绝约会请求
			if (msg.arg1 == 1) { // 成功
				showWaittingToast(R.string.refusereqtraval);
			}
			return true;
		case 12: // 同意约会请求
			if (msg.arg1 == 1) { // 成功
				showWaittingToast(R.string.acceptreqtraval);
			}
			return true;
		case 9: // 发送约会申请
			if (msg.arg1 == 1) { // 成功
				showWaittingToast(R.string.succestravalreq);
			} else { // 发送失败
				showWaittingToast(R.string.failtravalreq);
			}
			return true;
		case 10:
			if (msg.arg1 == 1) {
				String sPosReturn = msg.getData().getString("Web GetPosition");
				doServerSocketMsg(sPosReturn);
			}
			return true;
		case 32:
			m_cMapView.refresh();
			return true;
		case 16: {
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.share_position_ok);
			} else if (msg.arg1 == -2) {
				showWaittingToast(R.string.web_noapproval);
			} else {
				showWaittingToast(R.string.share_position_false);
			}

		}
			return true;
		case 39: {
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.send_regcode_ok);
			} else {
				showWaittingToast(R.string.send_regcode_fail);
			}
		}
			break;
		case 43: {
			// When the device is offline, the reply is swallowed with no toast.
			if (FMNetInfo.isNetOnline(this) == false) // 网络不正常
				return true;
			switch (msg.arg1) {
			// A reply of -2 means the session was superseded, so it logs in again before telling
			// the user.
			case -2: // 过度登入，启用自动登入
				autoLogin();
				showWaittingToast(R.string.oversession_autologin);
				break;
			default:
				showWaittingToast(R.string.unknow_web_error);
				break;
			}
		}
			return true;
		case 41: // 提交约会
		{
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.appointment_sent_ok);
			} else {
				showWaittingToast(R.string.appointment_sent_fail);
			}
			// The appointment overlay (10) is refreshed whether or not the submit succeeded.
			showOverlayAndRefresh(10, true);
		}
			return true;
		case 5: {
			if (msg.arg1 == 1) {
				// The local date sign finds the chat row; the server date is stored with state 1.
				long lDate = msg.getData().getLong("ChatDateSign");
				long lServiceDate = msg.getData().getLong("ChatServiceDate");
				MapPointDBProvider.modifyChatState(this, lDate, 1,
						lServiceDate);
			}
		}
			return true;
		case 15:
		case 28: {
			if (msg.arg1 == 1) {
				long lDate = msg.getData().getLong("ChatDateSign");
				long lServiceDate = msg.getData().getLong("ChatServiceDate");
				MapPointDBProvider.modifyChatState(this, lDate, 1,
						lServiceDate);
			}
		}
			return true;
		case 36:
		case 37: {
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.cancelposition_success);
				// Chat controls are shown again only in map view mode 4.
				if (m_iMapViewMode == 4)
					showManChatControl(true);
			}
		}
			return true;
		case 20: {
			// arg1 carries the photo item index here, so any value of 0 or more is an item to
			// redraw.
			if (msg.arg1 >= 0) // 刷新成功时
			{
				int iIndex = msg.arg1;
				FMPhotoOverlay.FMPhotoOverlayItem itemThumb = (FMPhotoOverlay.FMPhotoOverlayItem) ((FMPhotoOverlay) m_cOverlays[6])
						.getItem(iIndex);
				showSharePhotoToast(-1, itemThumb, true);// 刷新toast
			}
		}
			return true;
		case 17: {
			if (msg.arg1 == 1) {
				showSharePosIcon(true);
			} else if (msg.arg1 == 4) {
				showNewSharePos(3);
			}
			// The sync time is recorded for every reply of this kind, including failures.
			recordSyncPosDate();
		}
			return true;
		case 19: {
			if (msg.arg1 == 1) {
				showSharePhotoIcon(true);
				recordSyncPhotoDate();
				loadNewSharePhotoThum();
			}
		}
			return true;
		case 11: {
			refreshMapOverlays();
		}
			return true;
		case 31: {
			if (msg.arg1 == 1) {
				String sPosReturn = msg.getData().getString("Web GetPosition");
				doServerSocketMsg(sPosReturn);
			}
		}
			return true;
		case 38:
			if (msg.arg1 == 1) {
				String sBaiduMapID = msg.getData()
						.getString("BaiduMapAuthor");
				SharedPreferences sReferences = getSharedPreferences(
						"FriendMap_Pre", 0);
				String sSaveMapID = sReferences.getString("BaiduMap Author",
						"YOUR_BAIDU_MAP_KEY");
				// Reinitialising happens only when the server's key differs from the saved one, or
				// from the default when none is saved.
				if (sSaveMapID.equals(sBaiduMapID) == false) {
					reinitBaimapAuthor(sBaiduMapID);
				}
			}
			return true;
		case 1: {
			if (msg.arg1 == 1) {
				fillOverlayItem(2);
				refreshMapOverlays();
			}
		}
			return true;
		}
		return false;
	}

	private void recordSyncPosDate() {
		// Stores local time as "yyyy-MM-dd HH:mm:ss"; commit writes synchronously.
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre", 0);
		SharedPreferences.Editor preEdit = preSave.edit();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		preEdit.putString("Sync Date",
				dateFormat.format(Calendar.getInstance().getTime()));
		preEdit.commit();
	}

	private void recordSyncPhotoDate() {
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre", 0);
		SharedPreferences.Editor preEdit = preSave.edit();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		preEdit.putString("Sync Photo Date",
				dateFormat.format(Calendar.getInstance().getTime()));
		preEdit.commit();
	}

	private void showEventIcon(boolean bIsShow) { // 显示或隐藏通知按钮
		if (bIsShow) {
			((ImageButton) findViewById(R.id.btn_out))
					.setImageResource(R.drawable.out_note);
			// Bit 0x04 of m_iStateFlags tracks the event badge; 0x02 is photos and 0x01 is shared
			// positions.
			m_iStateFlags |= 0x04;
		} else {
			((ImageButton) findViewById(R.id.btn_out))
					.setImageResource(R.drawable.out);
			m_iStateFlags &= ~0x04;
		}
		m_bHadEvent = bIsShow;
	}

	private void showSharePhotoIcon(boolean bIsShow) {
		if (bIsShow) {
			((ImageButton) findViewById(R.id.btn_photo))
					.setImageResource(R.drawable.camera_note);
			m_iStateFlags |= 0x02;
		} else {
			((ImageButton) findViewById(R.id.btn_photo))
					.setImageResource(R.drawable.camera);
			m_iStateFlags &= ~0x02;
		}
	}

	private void showSharePosIcon(boolean bIsShow) {
		if (bIsShow) {
			((ImageButton) findViewById(R.id.btn_target))
					.setImageResource(R.drawable.target_note);
			m_iStateFlags |= 0x01;
		} else {
			((ImageButton) findViewById(R.id.btn_target))
					.setImageResource(R.drawable.target);
			m_iStateFlags &= ~0x01;
		}
		m_bHadPosEvent = bIsShow;
	}

	/**
	 * Only types 64 (all new), 3, 4 and 10 do anything; other values are ignored.
	 */
	private void showNewSharePos(int iOverType) // 显示新的好友位置推荐地点
	{
		if (iOverType == 64 || iOverType == 4
				|| iOverType == 3 || iOverType == 10) {
			MapPointDBProvider DB = new MapPointDBProvider();
			String sSQL;
			// Every recommendation is deselected first, so only the newly flagged rows end up
			// selected.
			sSQL = "update posrecommand set SELETED=0";
			DB.execSQL(this, sSQL);
			if (iOverType == 64) {

				ContentResolver crDB = getContentResolver();
				String[] sSelect = new String[1];
				sSelect[0] = "TYPE";
				// FLAGS bit 8 marks rows not yet shown.
				String sWhere = " (FLAGS  & 8) = 8";
				Cursor cursor = crDB.query(
						MapPointDBProvider.DB_POSRECOMMAND_URI, sSelect,
						sWhere, null, null);
				// Slot 0 is type 10, slot 1 is type 4 and slot 2 is type 3.
				boolean[] bNewType = new boolean[3];
				if (cursor.moveToFirst()) {
					do {
						int iType = cursor.getInt(0);
						switch (iType) {
						case 3:
							bNewType[2] = true;
							break;
						case 4:
							bNewType[1] = true;
							break;
						case 10:
							bNewType[0] = true;
							break;
						}

						// Stops scanning once all three types have been seen.
						if (bNewType[0] == true && bNewType[1] == true
								&& bNewType[2] == true)
							break;
					} while (cursor.moveToNext());
				}

				cursor.close();
				// This runs after the scan because it clears bit 8, which the scan relies on.
				String sNew = "update posrecommand set SELETED=1,FLAGS = FLAGS & (~8) where (FLAGS  & 8) = 8";
				DB.execSQL(this, sNew);
				// The checks run in order 3, 4, 10, so the default layer ends as the last type
				// found. With types 3 and 10 both new, m_iDefaultLay is 10.
				if (bNewType[2] == true) {
					// Type 3 shows flag 6, type 4 shows flag 7 and type 10 shows flag 10.
					m_bShowOverlays[6] = true;
					fillOverlayItem(3);
					m_iDefaultLay = 3;
				}

				if (bNewType[1] == true) {
					m_bShowOverlays[7] = true;
					fillOverlayItem(4);
					m_iDefaultLay = 4;
				}

				if (bNewType[0] == true) {
					m_bShowOverlays[10] = true;
					fillOverlayItem(10);
					m_iDefaultLay = 10;
				}
			} else if (iOverType == 10) {
				String sNew = "update posrecommand set SELETED=1,FLAGS = FLAGS & (~8) where (FLAGS  & 8) = 8 and TYPE = 10";
				DB.execSQL(this, sNew);
				m_bShowOverlays[10] = true;
				fillOverlayItem(10);
				m_iDefaultLay = 10;
			} else if (iOverType == 4) {
				String sNew = "update posrecommand set SELETED=1,FLAGS = FLAGS & (~8) where (FLAGS  & 8) = 8 and TYPE = 4";
				DB.execSQL(this, sNew);
				m_bShowOverlays[7] = true;
				fillOverlayItem(4);
				m_iDefaultLay = 4;
			} else {
				String sNew = "update posrecommand set SELETED=1,FLAGS = FLAGS & (~8) where (FLAGS  & 8) = 8 and TYPE = 3";
				DB.execSQL(this, sNew);
				m_bShowOverlays[6] = true;
				fillOverlayItem(3);
				m_iDefaultLay = 3;
			}

			showSharePosIcon(false);
			refreshMapOverlays();
			moveToDefaultLay();

		}
	}

	private void showNewSharePhoto()
	{
		MapPointDBProvider DB = new MapPointDBProvider();
		String sSQL;
		// Clears all selections, then selects only the new rows (STATE=1) and marks them seen.
		sSQL = "update photorecommand set SELECTED=0";
		DB.execSQL(this, sSQL);

		String sNew = "update photorecommand set SELECTED=1,STATE=0 where STATE=1";
		DB.execSQL(this, sNew);
		showSharePhotoIcon(false);
		// The show flag is index 9, but the default layer is 6.
		m_bShowOverlays[9] = true;
		m_iDefaultLay = 6;
		fillOverlayItem(6);
		refreshMapOverlays();
		moveToDefaultLay();
	}

	/**
	 * arg1 is the tapped overlay type and arg2 the item index; each tap toggles that item's
	 * bubble.
	 */
	private void doOverlayTypeOnTap(Message msg) {
		switch (msg.arg1) {
		// -2 is the user's own location marker.
		case -2: {
			if (m_cMyOverlay._vToast != null) {
				if (m_cMyOverlay._vToast.isShown()) {
					showMyToast(false, false);
				} else {
					showMyToast(true, false);
				}
			} else {
				showMyToast(true, false);
			}
		}
			break;

		case 2: {
			FMManOverlay manOverlay = (FMManOverlay) m_cOverlays[2];
			FMManOverlayItem item = (FMManOverlayItem) manOverlay
					.getItem(msg.arg2);
			if (item._vToast != null) {
				if (item._vToast.isShown()) {
					showManToast(msg.arg2, false, false, 0);
				} else {
					showManToast(msg.arg2, true, false, 0);
				}
			} else {
				showManToast(msg.arg2, true, false, 0);
			}
		}
			break;
		case 0:
		case 1:
		case 3:
		case 4:
		case 10: // 选择推荐地点

		{
			m_iSelOverlay = msg.arg1;
			m_iSelPosition = msg.arg2;

			{
				showPointToast(m_iSelPosition);
			}
		}
			break;
		case 6:
		{
			FMPhotoOverlay photoOverlay = (FMPhotoOverlay) m_cOverlays[6];
			FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) photoOverlay.getItem(msg.arg2);
			if (item._vToast != null) {
				if (item._vToast.isShown()) {
					showSharePhotoToast(msg.arg2, false);
				} else {
					showSharePhotoToast(msg.arg2, true);
				}
			} else {
				showSharePhotoToast(msg.arg2, true);
			}
		}
			break;
		case 5:
		{
			int iIndex = msg.arg2;
			FMPhotoOverlay pOverlay = (FMPhotoOverlay) m_cOverlays[5];
			FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) pOverlay.getItem(msg.arg2);
			if (item._vToast != null) {
				if (item._vToast.isShown()) {
					showMyPhotoToast(iIndex, false);
				} else {
					showMyPhotoToast(iIndex, true);
				}
			} else {
				showMyPhotoToast(iIndex, true);
			}
		}
			break;
		}
	}

	private void showAllSharePhotoToast(boolean bIsShow) {
		if (m_cOverlays[6] != null) {
			FMPhotoOverlay pOverlay = (FMPhotoOverlay) m_cOverlays[6];
			ArrayList<FMPhotoOverlay.FMPhotoOverlayItem> list = pOverlay.getList();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					this.showSharePhotoToast(i, bIsShow);
				}
			}
		}
	}

	private void showSharePhotoToast(int iItem, boolean bIsShow) {
		if (m_cOverlays[6] != null) {
			FMPhotoOverlay pOverlay = (FMPhotoOverlay) m_cOverlays[6];
			FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) pOverlay.getItem(iItem);
			// The bubble view is built lazily, and only when showing. Creation stores it on the
			// item that the next call reads.
			if (item._vToast == null && bIsShow) {
				if (createSharePhotoToast(iItem) == null)
					return;
			}
			showSharePhotoToast(iItem, item, bIsShow);
		}
	}

	private void showSharePhotoToast(int iItemIndex,
			FMPhotoOverlay.FMPhotoOverlayItem item, boolean bIsShow) {
		if (item._vToast != null) {
			if (bIsShow) {
				// The bubble is added to the map only when a thumbnail is already stored.
				// Otherwise a download is started and the bubble stays hidden.
				if (loadSharePhotoThumToToast(iItemIndex, item)) {
					GeoPoint geo = item.getPoint();
					MapView.LayoutParams mpParam = new MapView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, geo, 0, -30,
							81);
					m_cMapView.addView(item._vToast, mpParam);
					item._vToast.setVisibility(View.VISIBLE);
					m_cMapController.animateTo(geo);
				}
			} else {
				m_cMapView.removeView(item._vToast);
				item._vToast.setVisibility(View.GONE);
			}
		}
	}

	private boolean loadSharePhotoThumToToast(int iItemIndex, FMPhotoOverlay.FMPhotoOverlayItem item) {
		boolean bReturn = false;
		ContentResolver crDB = this.getContentResolver();
		// The projection is null, so the column indexes below follow the table's column order: 6
		// is the phone, 7 the note and 9 the thumbnail.
		String sWhere = "PICID=" + item._iID;
		Cursor cPhoto = crDB.query(
				MapPointDBProvider.DB_PHOTORECOMMAND_URI, null, sWhere,
				null, null);
		if (cPhoto.moveToFirst()) {
			byte[] bThum = cPhoto.getBlob(9);
			item._sPhone = cPhoto.getString(6);
			{
				String sShow;
				String sNote = cPhoto.getString(7);
				// A blank or whitespace-only note shows the contact name alone.
				if (sNote != null && sNote.trim().length() != 0)
					sShow = ContactSearchActivity.getDisplayNameByPhone(this,
							item._sPhone, true)
							+ "\n\r" + sNote;
				else
					sShow = ContactSearchActivity
							.getDisplayNameByPhone(this, item._sPhone, true);
				TextView txt = (TextView) item._vToast
						.findViewById(R.id.txt_toast_photo_man);
				txt.setText(sShow);
			}
			if (bThum != null) {
				Bitmap bmpShow = BitmapFactory.decodeByteArray(bThum, 0,
						bThum.length);
				{
					ImageView imgThum = (ImageView) item._vToast
							.findViewById(R.id.img_toast_photo);
					imgThum.setImageBitmap(bmpShow);
				}
				bReturn = true;
			}
		}
		cPhoto.close();
		// Index -1 comes from the batch prefetch, which must not trigger a bubble refresh. With 0
		// or more, the reply (case 20) redraws that item.
		if (!bReturn && iItemIndex >= 0) // 当前没有图片信息时，在服务器端下载
		{
			loadSharePhotoThumFromWeb(iItemIndex, item._iID);
		}
		return bReturn;
	}

	private void loadSharePhotoThumFromWeb(int iItemIndex, int iDBIndex) {
		FMRefreshWeb web;
		web = new FMRefreshWeb(Main.this, m_handle, m_sMyNumber);
		web.loadSharePhotoThum(iItemIndex, iDBIndex);
	}

	private void loadNewSharePhotoThum() {
		ContentResolver crDB = this.getContentResolver();
		Cursor cPhoto;
		// Prefetches thumbnails for every unseen photo, using column 0 as the row id.
		String sWhere = "STATE=1";
		cPhoto = crDB.query(
				MapPointDBProvider.DB_PHOTORECOMMAND_URI, null, sWhere,
				null, null);
		if (cPhoto.moveToFirst()) {
			do {
				int iDBID = cPhoto.getInt(0);
				loadSharePhotoThumFromWeb(-1, iDBID);
			} while (cPhoto.moveToNext());
		}
		cPhoto.close();
	}

	private View createSharePhotoToast(int iIndex) // 建立TOAST 泡泡
	{
		final FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) ((FMPhotoOverlay) m_cOverlays[6])
				.getItem(iIndex);
		if (item == null)
			return null;
		// The id is captured for the listeners, so they stay tied to this photo even if the item
		// changes.
		final int fiPhotoID = item._iID;
		item._vToast = LayoutInflater.from(this).inflate(R.layout.toastphoto,
				null);

		{
			TextView txt = (TextView) item._vToast
					.findViewById(R.id.txt_toast_photo_man);
			txt.setVisibility(View.VISIBLE);
		}
		ImageView vImage = (ImageView) item._vToast
				.findViewById(R.id.img_toast_photo);
		vImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the full photo needs a login; otherwise the user is told to log in.
				if (m_bLogin)
					startSharePhotoActivity(fiPhotoID);
				else
					showWaittingToast(R.string.returntologin);

			}
		});
		vImage.setLongClickable(true);
		vImage.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				startSharePhotoGalleryActivity(fiPhotoID);
				// Returning true consumes the long press, so the click action does not also run.
				return true;
			}
		});

		return item._vToast;
	}

	private void startSharePhotoGalleryActivity(int iPhotoID) {
		Intent intent = new Intent(this, ShareGally.class);
		intent.putExtra("CurrentPhone", m_sMyNumber); // 当前电话
		intent.putExtra("SharePhotoID", iPhotoID);
		// Request code 6 identifies the gallery result.
		this.startActivityForResult(intent, 6);
	}

	private void startSharePhotoActivity(int iSharePhotoID) {
		String sWebFileName;
		ContentResolver crDB = this.getContentResolver();
		String sWhere = "PICID=" + iSharePhotoID;
		Cursor cPhoto = crDB.query(
				MapPointDBProvider.DB_PHOTORECOMMAND_URI, null, sWhere,
				null, null);
		String sRecommandPhone;
		if (cPhoto.moveToFirst()) {
			sWebFileName = cPhoto.getString(1);
			sRecommandPhone = cPhoto.getString(6);
		} else {
			sWebFileName = "ERR_SHARE_PHOTO";
			sRecommandPhone = "";
		}
		cPhoto.close();

		Intent intent = new Intent(this, SharePhotoWap.class);
		intent.putExtra("ShareWebMode", 0x01); // 下载朋友照片
		intent.putExtra("CurrentPhone", m_sMyNumber); // 当前电话
		intent.putExtra("RecommandPhone", sRecommandPhone);
		intent.putExtra("SharePhotoName", sWebFileName); // 照片名称
		this.startActivity(intent);
	}

	private void showAllMyPhotoToast(boolean bIsShow) {
		if (m_cOverlays[5] != null) {
			FMPhotoOverlay pOverlay = (FMPhotoOverlay) m_cOverlays[5];
			ArrayList<FMPhotoOverlay.FMPhotoOverlayItem> list = pOverlay.getList();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					this.showMyPhotoToast(i, bIsShow);
				}
			}
		}
	}

	private void showMyPhotoToast(int iItem, boolean bIsShow) {
		if (m_cOverlays[5] != null) {
			FMPhotoOverlay pOverlay = (FMPhotoOverlay) m_cOverlays[5];
			FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) pOverlay.getItem(iItem);
			if (item._vToast == null && bIsShow) {
				if (createMyPhotoToast(iItem) == null)
					return;
			}
			showMyPhotoToast(item, bIsShow);
		}
	}

	private void showMyPhotoToast(FMPhotoOverlay.FMPhotoOverlayItem item, boolean bIsShow) {
		if (item._vToast != null) {
			if (bIsShow) {
				if (loadMyPhotoThumToToast(item)) {
					GeoPoint geo = item.getPoint();
					MapView.LayoutParams mpParam = new MapView.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, geo, 0, -30
							* m_iDisplayDPI / 160,
							81);
					m_cMapView.addView(item._vToast, mpParam);
					item._vToast.setVisibility(View.VISIBLE);
					m_cMapController.animateTo(geo);
				}
			} else {
				m_cMapView.removeView(item._vToast);
				item._vToast.setVisibility(View.GONE);
			}
		}
	}

}
