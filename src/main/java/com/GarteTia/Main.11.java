package com.GarteTia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import java.util.TimerTask;

// This file is an excerpt of a larger class. It holds the route calculation, the map
// toast and menu handling, the search and service callbacks, and the timer tasks.
// Members used here but declared elsewhere in the class:
//   public void mapRefreshByMe(boolean isNeedCenter)
//   private void showLoginDialog(String sNumber, int iState)
//   private boolean saveMapSetting()
//   private void showPopupMenu()
//   private void syncSharePositionFromWeb(boolean bIsSearch, String sSearchKey, String sSearchClass)
//   private boolean saveSearchPoint()
//   private void getNewBaiduMapAuthor()
//   private String getCurrentSelName(int iIndex)
//   private GeoPoint getCurrentSelPt(int iIndex)
//   private String getCurrentSelUid(int iIndex)
//   private String getCurrentSelPhone(int iIndex)
//   private boolean hasCaterDetailsInItem(int iIndex)
//   private boolean hasHyperInItem(int iIndex)
//   private void hideRouteToast()
//   private void hidePointToast()
//   private boolean showRouteToast(int iIndex)
//   private void showWaittingToast(int iR)
//   private void stopPosTimer()
//   private void sendPosTimerMessage()
//   private void sendToastTimerMessage(int iToastType)
//   private void moveToDefaultLay()
//   private void clearMapOverlayItem(int iType)
//   private void showDirectGauge(boolean bShow)
//   private void refreshMapOverlays()
//   private void startNavigate()
//   private void stopNavigate()
//   private void showEventIcon(boolean bIsShow)
//   private void showSharePosIcon(boolean bIsShow)
//   private void showAllSharePhotoToast(boolean bIsShow)
//   private void startSharePhotoGalleryActivity(int iPhotoID)
//   private void showAllMyPhotoToast(boolean bIsShow)
//   private void doGetEventMoreMsg()
//   private void showMyToast(boolean bIsShow, boolean bChangePos)
//   private void showAllManToast(boolean bIsShow, boolean bChangePos)
//   private void doServerSocketMsg(String sServerReturn)
//   private void updateMansDataToDB()
public class Main extends Activity implements Handler.Callback {
	private boolean m_bLogin = false;
	private String m_sMyNumber;
	ComponentName m_Service;
	FMNetInfo m_NetInfo;
	FMBaiduLocMng m_cLocMng;
	FMMyLocOverlay m_cMyOverlay;
	View m_vToast;
	FMServiceBroadcastReceiver m_BRService;

	private Handler m_handle;

	MapView m_cMapView;
	MapController m_cMapController;
	boolean[] m_bShowOverlays;
	int m_iMapViewMode;

	MKSearch m_MKSearch;
	MKDrivingRouteResult m_DriveResult;
	MKTransitRouteResult m_TransitResult;
	MKWalkingRouteResult m_WalkResult;

	public String m_sCurrentProvince;
	public String m_sCurrentCity;
	public String m_sCurrentKey;

	private int m_iSelOverlay;
	private int m_iSelPosition;

	private int m_iRouteDesType;
	private MKPlanNode m_EndPlanNode;

	/**
	 * Also caches the density in m_iDisplayDPI.
	 */
	private int getDisplaydensityDPI() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_iDisplayDPI = dm.densityDpi;
		return m_iDisplayDPI;
	}

	/**
	 * Driving (8) and any unlisted type do not search at once. They set m_iFinalSearchMode to 2
	 * and reverse-geocode the own point. onGetAddrResult then starts the driving search with the
	 * geocoded city as the start city. Returns true whenever selection and type pass, even if the
	 * own point is null and no search is issued.
	 */
	private boolean colculateRoute(int iRouteType) {
		boolean bReturn = false;
		if (m_iSelPosition < 0) {
			return bReturn;
		}
		if (iRouteType == -1) {
			return bReturn;
		}
		if (m_cMyOverlay._gpMyPoint != null) {
			showWaittingToast(R.string.toast_search_waitting);
			// 起点：自身位置
			MKPlanNode mkMy = new MKPlanNode();
			mkMy.pt = m_cMyOverlay._gpMyPoint;

			// 目的地
			m_EndPlanNode = new MKPlanNode();

			// 0 targets the selected point at m_iSelPosition. 1 targets the man item at
			// m_iCurrentManIndex in overlay slot 2. Any other value aborts without searching.
			if (m_iRouteDesType == 0) {
				m_EndPlanNode.name = getCurrentSelName(m_iSelPosition);
				m_EndPlanNode.pt = getCurrentSelPt(m_iSelPosition);
			} else if (m_iRouteDesType == 1) {
				m_EndPlanNode.name = null;
				FMManOverlayItem overlayitem = (FMManOverlayItem) ((FMManOverlay) m_cOverlays[2]).getItem(m_iCurrentManIndex);
				m_EndPlanNode.pt = overlayitem.getPoint();
			} else {
				return bReturn;
			}
			switch (iRouteType) {
			case 7: // 公交
				m_MKSearch.transitSearch(m_sCurrentCity, mkMy, m_EndPlanNode);
				break;
			case 8: // 驾车
				// 先请求反Geo对象
				m_iFinalSearchMode = 2;
				m_MKSearch.reverseGeocode(m_cMyOverlay._gpMyPoint);

				break;
			case 9: // 步行
				m_MKSearch.walkingSearch(m_sCurrentCity, mkMy, m_sCurrentCity, m_EndPlanNode);
				break;
			default:
				m_iFinalSearchMode = 2;
				m_MKSearch.reverseGeocode(m_cMyOverlay._gpMyPoint);

				break;
			}
		}
		bReturn = true;
		return bReturn;
	}

	BMapManager m_cBMapMng = null;

	private void showPoiPhone() {
		String sPhone = getCurrentSelPhone(m_iSelPosition);
		// A null or empty phone shows the no-detail toast instead of dialing.
		if (sPhone == null || sPhone.equals("")) {
			showWaittingToast(R.string.search_nodetail);
			return;
		}
		String sUri = "tel:" + sPhone;
		// ACTION_DIAL only opens the dialer with the number filled in. It places no call.
		Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse(sUri));
		startActivity(intentCall);
	}

	private void showPosWebHyper() {
		// Only point overlays 1, 3 and 4 are handled. A hyperlink takes precedence, and without
		// one the cater detail is tried instead.
		if (m_iSelOverlay == 1 || m_iSelOverlay == 4 || m_iSelOverlay == 3) {
			if (hasHyperInItem(m_iSelPosition)) {
				showWaittingToast(R.string.wait_show_hyper);
				Intent intentWeb = new Intent(Main.this, SharePhotoWap.class);
				intentWeb.putExtra("CurrentPhone", m_sMyNumber);
				intentWeb.putExtra("ShareWebMode", 2);
				intentWeb.putExtra("ShareWebHyper", ((FMPointOverlay.FMPointOverlayItem) ((FMPointOverlay) m_cOverlays[m_iSelOverlay]).getItem(m_iSelPosition))._sHyper);
				startActivity(intentWeb);

				return;
			}

			showPoiCaterDetail();
		}
	}

	private void showPoiCaterDetail() {
		// 显示餐饮详细信息
		if ((m_iSelOverlay == 0 || m_iSelOverlay == 1 || m_iSelOverlay == 4 || m_iSelOverlay == 3) && hasCaterDetailsInItem(m_iSelPosition)) {
			String sUid = getCurrentSelUid(m_iSelPosition);
			// A null or empty uid skips the detail search silently.
			if (sUid != null && !sUid.equals("")) {
				try {
					showWaittingToast(R.string.wait_show_cater);
					m_MKSearch.poiDetailSearch(sUid);
				} catch (Exception e) {
					Log.d("Main:poiDetailSearch", e.getMessage());
				}
			}
		}
	}

	private boolean doPointToastButtonMsg(int iR) {
		boolean bReturn = false;
		switch (iR) {
		case R.id.img_toast_detail:
			showPoiPhone();
			break;
		case R.id.img_toast_bus:
			m_iRouteDesType = 0;
			colculateRoute(7);
			break;
		case R.id.img_toast_car:
			m_iRouteDesType = 0;
			colculateRoute(8);
			break;
		case R.id.img_toast_self:
			m_cLocMng.setGeoPoint(getCurrentSelPt(m_iSelPosition), 2);
			break;
		case R.id.txt_toast_point:
			// Overlay 0 goes straight to cater detail because showPosWebHyper ignores overlay 0.
			if (m_iSelOverlay == 0) {
				showPoiCaterDetail();
			} else {
				showPosWebHyper();
			}
			break;
		case R.id.img_toast_favorite:
			showDialog(6);
			break;
		case R.id.img_toast_appointment:
			showDialog(7);
			break;
		// Unknown ids return false and skip the map refresh.
		default:
			return bReturn;
		}
		m_cMapView.refresh();
		return true;
	}

	class FMTransitOverlay extends TransitOverlay {

		public FMTransitOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			m_iCurrentRouteMode = 7;
			hideRouteToast();
			// Tap indices above 0 are shifted down by one, so taps 0 and 1 both show toast 0, and
			// tap 3 shows toast 2.
			if (index > 0) {
				return showRouteToast(index - 1);
			}
			return showRouteToast(index);
		}
	}

	class FMRouteOverlay extends RouteOverlay {
		int m_iRouteMode;

		public FMRouteOverlay(Activity activity, MapView mapView, int iRouteMode) {
			super(activity, mapView);
			m_iRouteMode = iRouteMode;
		}

		@Override
		// 点击路线
		protected boolean onTap(int index) {
			m_iCurrentRouteMode = m_iRouteMode;
			hideRouteToast();
			return showRouteToast(index);
		}
	}

	class FMSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			if (res == null) {
				return;
			}

			switch (res.type) {
			case 0:
				// 地理编码：通过地址检索坐标点
				m_cMapController.setCenter(res.geoPt);
				m_cMapView.refresh();
				// on POI search :设置城市
				if (m_iFinalSearchMode == 1) {
					m_MKSearch.poiSearchInCity(m_sCurrentCity, m_sCurrentKey);
					m_iFinalSearchMode = 0;
				}
				break;
			case 1:
				// 反地理编码：通过坐标点检索详细地址及周边poi

				if (m_iFinalSearchMode == 2) {
					String sMyCity = res.addressComponents.city;
					MKPlanNode mkMy = new MKPlanNode();
					mkMy.pt = m_cMyOverlay._gpMyPoint;
					m_MKSearch.drivingSearch(sMyCity, mkMy, m_sCurrentCity, m_EndPlanNode);
				} else {
					// Resyncs only when province or city changed. When m_sCurrentProvince is
					// non-null, m_sCurrentCity must be non-null too, or equals() throws.
					if (m_sCurrentProvince == null || !m_sCurrentProvince.equals(res.addressComponents.province) || !m_sCurrentCity.equals(res.addressComponents.city)) {
						m_sCurrentProvince = res.addressComponents.province;
						m_sCurrentCity = res.addressComponents.city;
						syncSharePositionFromWeb(false, null, "FmAll");
					}
				}
				break;
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			if (res == null) {
				return;
			}
			clearMapOverlayItem(8);
			m_cOverlays[8] = new FMRouteOverlay(Main.this, m_cMapView, 8);

			// The result, mode and indexes must be set before setCurrentSelRoute, which reads all
			// of them. Each route mode gets a fresh overlay in its own slot (7, 8 or 9).
			m_DriveResult = res;
			// Show-flag indexes differ from overlay slots: route overlays share flag 5, POI
			// results use flag 2.
			m_bShowOverlays[5] = true;
			m_iCurrentRouteMode = 8;
			m_iPlanIndex = 0;
			m_iRouteIndex = 0;
			setCurrentSelRoute();
			refreshMapOverlays();
			showRouteToast(m_iRouteIndex);
			m_cMapView.refresh();

		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// A null result in mode 4 is retried once as a plain city search. The mode is reset to
			// 0 first, so a second null result does not retry again.
			if (res == null) {
				if (m_iFinalSearchMode == 4) {
					m_iFinalSearchMode = 0;
					m_MKSearch.poiSearchInCity(m_sCurrentCity, m_sCurrentKey);
					m_cMapView.refresh();
				}
				return;
			}

			clearMapOverlayItem(0);
			if (m_cOverlays[0] == null) {

				Drawable draw = getResources().getDrawable(R.drawable.autopoi);
				m_cOverlays[0] = new FMPoiOverlay(Main.this, m_handle, m_cMapView, draw);
			}
			((FMPoiOverlay) m_cOverlays[0]).setData(res.getAllPoi());

			saveSearchPoint();
			m_bShowOverlays[2] = true;
			refreshMapOverlays();
			m_iDefaultLay = 0;
			moveToDefaultLay();
		}

		@Override
		public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {

		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {

		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
			if (res == null) {
				return;
			}

			clearMapOverlayItem(7);
			m_TransitResult = res;
			m_cOverlays[7] = new FMTransitOverlay(Main.this, m_cMapView);
			m_bShowOverlays[5] = true;
			m_iCurrentRouteMode = 7;
			m_iPlanIndex = 0;
			m_iRouteIndex = 0;
			setCurrentSelRoute();
			refreshMapOverlays();
			showRouteToast(m_iRouteIndex);
			m_cMapView.refresh();
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
			// 步行路线检索结果
			if (res == null) {
				return;
			}

			clearMapOverlayItem(9);
			m_WalkResult = res;
			m_cOverlays[9] = new FMRouteOverlay(Main.this, m_cMapView, 9);
			m_bShowOverlays[5] = true;
			m_iCurrentRouteMode = 9;
			m_iPlanIndex = 0;
			m_iRouteIndex = 0;
			setCurrentSelRoute();
			refreshMapOverlays();
			showRouteToast(m_iRouteIndex);
			m_cMapView.refresh();
		}

		// 详情查询结果
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			if (error != 0) {
				showWaittingToast(R.string.search_error);
			} else {
				showWaittingToast(R.string.search_ok);
			}
		}
	}

	/**
	 * Switches on m_iCurrentRouteMode and reads m_iPlanIndex. Both must be set, along with the
	 * overlay slot and stored result for that mode, or the cast or getPlan call fails. Returns
	 * false for -1 and any other mode.
	 */
	private boolean setCurrentSelRoute() {
		boolean bReturn = false;
		switch (m_iCurrentRouteMode) {
		case 7:
			((TransitOverlay) m_cOverlays[7]).mPlan.clear();
			((TransitOverlay) m_cOverlays[7]).setData(m_TransitResult.getPlan(m_iPlanIndex));
			bReturn = true;
			break;
		case 8:
			// 取交通方案中的第一条路线
			((RouteOverlay) m_cOverlays[8]).removeAll();
			((RouteOverlay) m_cOverlays[8]).setData(m_DriveResult.getPlan(m_iPlanIndex).getRoute(0));
			bReturn = true;
			break;
		case 9:
			((RouteOverlay) m_cOverlays[9]).removeAll();
			((RouteOverlay) m_cOverlays[9]).setData(m_WalkResult.getPlan(m_iPlanIndex).getRoute(0));
			bReturn = true;
			break;
		}

		return bReturn;
	}

	class MyMapListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int error) {
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(Main.this, getString(R.string.getMapAuthorKey), Toast.LENGTH_LONG).show();
				getNewBaiduMapAuthor();
			}
		}

	}

	private void stopFMService() {
		if (m_Service != null) {
			stopService(new Intent().setComponent(m_Service));
			m_Service = null;
		}
	}

	/**
	 * A no-op once started. m_Service keeps the ComponentName from startService, and null means
	 * not started.
	 */
	private void startFMService() {
		if (m_Service == null) {
			Intent intentService = new Intent(this, FMService.class);
			intentService.putExtra("MyNumber", m_sMyNumber);
			m_Service = startService(intentService);
		}
	}

	/**
	 * Always stops and starts again, so the service receives the current m_sMyNumber.
	 */
	private void reStartFMService() {
		stopFMService();
		Intent intentService = new Intent(this, FMService.class);
		intentService.putExtra("MyNumber", m_sMyNumber);
		m_Service = startService(intentService);
	}

	@Override
	protected void onDestroy() {
		m_cMapView.destroy();

		// Nulled after destroy so a second onDestroy does not destroy the manager twice.
		if (m_cBMapMng != null) {
			m_cBMapMng.destroy();
			m_cBMapMng = null;
		}

		m_NetInfo.unregReceiver();

		super.onDestroy();
	}

	private void cancelOverlayToast() {
		showDirectGauge(false);
		showMyToast(false, false);
		showAllManToast(false, false);
		showAllMyPhotoToast(false);
		showAllSharePhotoToast(false);
	}

	@Override
	protected void onPause() {
		// In mode 0 this pause only switches the mode to 5 and skips all teardown. In any other
		// mode m_BRService must be registered, since unregisterReceiver throws for an unregistered
		// receiver.
		if (m_iMapViewMode == 0) {
			m_iMapViewMode = 5;
		} else {
			// 轨迹追踪
			stopPosTimer();
			unregisterReceiver(m_BRService);
			// 关闭对话框
			if (m_vToast.isShown()) {
				hidePointToast();
			}
			cancelOverlayToast();

			saveMapSetting();

			// 保存最新联系人位置数据
			updateMansDataToDB();
			// 停止更新自身位置
			m_cLocMng.stopSupportPoint();
		}
		m_cMapView.onPause();
		super.onPause();
	}

	private void stopMainActivity() {
		Intent miHome = new Intent(Intent.ACTION_MAIN);
		miHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		miHome.addCategory(Intent.CATEGORY_HOME);
		startActivity(miHome);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval;
		switch (keyCode) {
		// Consumed so Back opens dialog 1 instead of finishing the activity.
		case KeyEvent.KEYCODE_BACK:
			showDialog(1);

			retval = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			retval = super.onKeyDown(keyCode, event);
			break;
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}

	@Override
	public void openOptionsMenu() {
		showPopupMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.menu_main_setting:
			startActivityForResult(new Intent(this, SetPreference.class), 9);
			break;
		case R.id.menu_main_login:
			showLoginDialog(m_sMyNumber, 0);
			break;
		case R.id.menu_main_myposition:
			mapRefreshByMe(true);
			// Mode 3 means tracking is on, so this item toggles it. The map is recentred on the
			// own point in both cases.
			if (m_iMapViewMode != 3) {
				startNavigate();
				item.setChecked(true);
				item.setTitle(R.string.cancel_track);
			} else {
				stopNavigate();
				item.setChecked(false);
				item.setTitle(R.string.start_track);
			}
			break;
		case R.id.menu_main_sharepic:
			startSharePhotoGalleryActivity(-1);
			break;

		case R.id.menu_main_web:

			Intent intentWeb = new Intent(Main.this, SharePhotoWap.class);
			intentWeb.putExtra("CurrentPhone", m_sMyNumber);
			intentWeb.putExtra("ShareWebMode", 0);
			startActivity(intentWeb);

			break;

		case R.id.menu_main_sharesoft:
			Intent intentSoft = new Intent(Main.this, SharePhotoWap.class);
			intentSoft.putExtra("CurrentPhone", m_sMyNumber);
			intentSoft.putExtra("ShareWebMode", 3);
			startActivity(intentSoft);

			break;
		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}
		return retval;
	}

	public class FMServiceBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing ServiceEventType reads as 7, which takes the event-count path.
			if (intent.getIntExtra("ServiceEventType", 7) == 42) {
				showSharePosIcon(true);
			} else {
				int iEventCount = intent.getIntExtra("ServiceEventCount", 0);
				// Count 1 handles the single payload carried in the intent. More than 1 fetches
				// the rest. 0 only clears the notification.
				if (iEventCount == 1) {
					String sEvent = intent.getStringExtra("ServiceEventReturn");
					showEventIcon(true);
					doServerSocketMsg(sEvent);
				} else if (iEventCount > 1) {
					showEventIcon(true);
					doGetEventMoreMsg();
				}
			}
			// 清除服务通知
			((NotificationManager) Main.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(278);
		}

	}

	/**
	 * Runs on the Timer thread. The toast work is handed off through a message.
	 */
	private class FMTimerTask extends TimerTask {

		@Override
		public void run() {
			sendToastTimerMessage(0);
		}

	}

	private int m_iDisplayDPI;
	/**
	 * -1 means no route shown yet. setCurrentSelRoute returns false for it.
	 */
	private int m_iCurrentRouteMode = -1;

	private int m_iRouteIndex = 0;
	private int m_iPlanIndex = 0;
	/**
	 * Slots used here: 0 POI results, 2 men, 7 transit, 8 driving, 9 walking. m_iSelOverlay also
	 * indexes this array.
	 */
	Overlay[] m_cOverlays = new Overlay[11];

	/**
	 * Runs on the Timer thread, so it only posts a message. It posts nothing unless logged in and
	 * show-flag 4 is on.
	 */
	private class FMPosTimer extends TimerTask {

		@Override
		public void run() {
			if (m_bLogin) {
				if (m_bShowOverlays[4]) {
					sendPosTimerMessage();
				}
			}
		}

	}

	int m_iCurrentManIndex;

	private int m_iFinalSearchMode;

	private int m_iDefaultLay;
}
