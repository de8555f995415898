package com.GarteTia;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import java.util.Timer;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Message;
import com.baidu.mapapi.map.OverlayItem;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Toast;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.Iterator;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKRoute;
import java.util.TimerTask;
import android.content.IntentFilter;
import java.util.Random;
import android.widget.CheckBox;
import android.widget.RatingBar;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import android.widget.LinearLayout;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.GarteTia.socket.FMServerSocket;

public class Main extends Activity implements Handler.Callback {
	
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
//final数据区
//百度地图数据区
	private static final String DEFAULT_BAIDUMAP_AUTHOR = "YOUR_BAIDU_MAP_KEY";
	/**
	 * Fallback province and city for loadCurrentCity and loadSetting when nothing has been saved
	 * yet; saveMapSetting writes the current values on every pause after start-up, so these apply
	 * only until then.
	 */
	private static final String DEFAULT_CURRENT_PROVINCE = "北京市";
	private static final String DEFAULT_CURRENT_CITY = "北京市";
	/**
	 * Zoom level applied by loadSetting when no "Zoom level" preference exists yet.
	 */
	private static final int    DEFAULT_CURRENT_ZOOMLEVEL = 12;
	//个人数据区标记
	private static final String PERFERENCE_HADDEMO = "Had_demo";
	/**
	 * Keys in the FriendMap_Pre preferences file. Several methods repeat the same strings as
	 * literals rather than using these constants, so renaming a key means changing every copy.
	 */
	private static final String PREFERENCE_BAIDUMAPAUTHOR = "BaiduMap Author";	
	private static final String PREFERENCE_CURRENT_PRIVENCE = "Current Privence";
	private static final String PREFERENCE_CURRENT_CITY     = "Current City";
	private static final String PREFERENCE_CURRENT_ZOOMLEVEL= "Zoom level";
	private static final String PREFERENCE_SYNC_POSDATE  = "Sync Date";
	private static final String PREFERENCE_SYNC_PHOTODATE  = "Sync Photo Date";
	private static final String PREFERENCE_MYNUMBER			= "My Number";
	private static final String PREFERENCE_MYPASSWORD		= "My Password";
	/**
	 * Public so other classes can open the same preferences file and group sync key.
	 */
	public static final String PREFERENCE_SYNCGROUP_DATE = "Group_Sync_Date";
	public static final String PREFERENCE_DEFAULT = "FriendMap_Pre";
	//timer名字区
	private static final String TIMER_NAME="map_points_toast_timer";
	/**
	 * Thread names given to the two java.util.Timer instances; each start creates a new Timer
	 * under the same name.
	 */
	private static final String TIMER_POS="position_timer";
	//地图文字
	private static final String GEOCODE_CITYCENTER = "政府";
	//派发Intent标记
	public static final int MAP_VIEW_MODE_START = 0; 
	/**
	 * Values of m_iMapViewMode. Launch leaves START (0); onPause turns START into INI (5); the
	 * next onResume in INI does the full start-up; the first location fix in INI or REG (6)
	 * switches to MAP (1); MAP becomes LOCATION (2) on fix types 1 or 3; startNavigate sets
	 * NAVIGATE (3); the chat bar sets CHAT (4) while visible.
	 */
	public static final int MAP_VIEW_MODE_MAP = 1; 
	public static final int MAP_VIEW_MODE_LOCATION = 2; 	
	public static final int MAP_VIEW_MODE_NAVIGATE = 3; 
	public static final int MAP_VIEW_MODE_CHAT = 4; 
	public static final int MAP_VIEW_MODE_INI = 5; 
	public static final int MAP_VIEW_MODE_REG = 6;
	//状态位区
	public static final int STATE_FLAGS_HAVESHAREPOS   = 0x01;
	/**
	 * Bits of m_iStateFlags, set and cleared by showSharePosIcon, showSharePhotoIcon and
	 * showEventIcon. The photo and target buttons test them to choose between showing new items
	 * and opening their activity.
	 */
	public static final int STATE_FLAGS_HAVESHAREPHOTO = 0x02;
	public static final int STATE_FLAGS_HAVEEVENT      = 0x04;	
	//Activity ReqCode
	public static final int MANACT_REQCODE_NORMAL = 0;
	/**
	 * Request codes passed to ManPoint as "ReqCode"; when its result carries 1,
	 * doManPointActivityResult opens the appointment dialog.
	 */
	public static final int MANACT_REQCODE_APPOINTMENT = 1;
	//对话框区
	private static final int DIALOG_EXIT = 1;
	/**
	 * IDs for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog refreshes
	 * the title, route-info and appointment dialogs every time they open.
	 */
	private static final int DIALOG_TITLE = 2;
	private static final int DIALOG_ROUTEINFO = 4;
	private static final int DIALOG_REQTRAVAL = 5;
	private static final int DIALOG_SHAREPOS = 6;
	private static final int DIALOG_APPOINTMENT = 7;
	//搜索模式区
	public static final int FINAL_SEARCH_GEO = 0;
	/**
	 * Values of m_iFinalSearchMode, which tells an asynchronous search callback what to run next:
	 * INCITY (1) makes a geocode reply start poiSearchInCity, DRIVE (2) makes a reverse-geocode
	 * reply start drivingSearch, and KEYWORD (4) makes an empty nearby-search reply fall back to
	 * an in-city search; GEO (0) means nothing follows.
	 */
	public static final int FINAL_SEARCH_INCITY = 1;
	public static final int FINAL_SEARCH_DRIVE = 2;
	public static final int FINAL_SEARCH_MYPOINT = 3;
	public static final int FINAL_SEARCH_KEYWORD = 4;
	public static final int FINAL_SEARCH_WORD = 5;
	//图层类型区
	public static final int OVERLAYTYPE_MYSELF = -2;
	/**
	 * Overlay types double as indexes into m_cOverlays (0 to 10), so OVERLAY_COUNT of 11 sizes
	 * that array. MYSELF (-2) is only a tap code for the own-location marker, and ALL (64) is a
	 * request code for showNewSharePos meaning every recommendation type.
	 */
	public static final int OVERLAYTYPE_POI_AUTO = 0;
	public static final int OVERLAYTYPE_POI_FAVORITE = 1;
	public static final int OVERLAYTYPE_PEOPLE = 2;
	public static final int OVERLAYTYPE_RECOMMAND_SYS = 3;
	public static final int OVERLAYTYPE_RECOMMAND_FRIEND = 4;
	public static final int OVERLAYTYPE_PHOTO_MY = 5;
	public static final int OVERLAYTYPE_PHOTO_FRIEND = 6;
	public static final int OVERLAYTYPE_TRANSIT = 7;
	public static final int OVERLAYTYPE_CARROUTE = 8;
	public static final int OVERLAYTYPE_WALK = 9;
	public static final int OVERLAYTYPE_FRIEND_APPOINTMENT = 10;
	public static final int OVERLAYTYPE_ALL = 64;
	static final int OVERLAY_COUNT = 11;
	//图层显示开关下标区
	static final int SHOWOVERLAYS_DIRECT = 0;
	/**
	 * Indexes into m_bShowOverlays. DIRECT and DRIVE switch gauges rather than overlays, and ROUTE
	 * stands for whichever route overlay is current. convertShowOverlayToOverlay maps the rest,
	 * for example PEOPLE (4) to OVERLAYTYPE_PEOPLE (2).
	 */
	static final int SHOWOVERLAYS_DRIVE = 1;
	static final int SHOWOVERLAYS_POI_AUTO = 2;
	static final int SHOWOVERLAYS_POI_FAVORITE = 3;
	static final int SHOWOVERLAYS_PEOPLE = 4;
	static final int SHOWOVERLAYS_ROUTE = 5;
	static final int SHOWOVERLAYS_RECOMMAND_SYS = 6;
	static final int SHOWOVERLAYS_RECOMMAND_FRIEND = 7;
	static final int SHOWOVERLAYS_PHOTO_MY = 8;
	static final int SHOWOVERLAYS_PHOTO_FRIEND = 9;
	static final int SHOWOVERLAYS_FRIEND_APPOINTMENT = 10;
	static final int SHOWOVERLAYS_COUNT = 11;
	//On Click VIEW区
	private static final int SEND_MODE_NONE   = 0;
	/**
	 * Actions of the chat bar's send button. onSendModeClick advances m_iSendMode and wraps once
	 * it passes SEND_MODE_COUNT (4): from chat (1) it goes 2, 3, 4 and back to 1.
	 */
	private static final int SEND_MODE_CHAT   = 1;
	private static final int SEND_MODE_POSITION   = 2;	
	private static final int SEND_MODE_GOTO   = 3;
	private static final int SEND_MODE_CALL   = 4;
	private static final int SEND_MODE_VOICE   = 5;
	private static final int SEND_MODE_COUNT  = 4;
	//交通方案按钮区
	private static final int CURRENT_ROUTE_MODE_NONE = -1;
	private static final int CURRENT_ROUTE_MODE_BUS  = 7;
	private static final int CURRENT_ROUTE_MODE_CAR	  = 8;
	private static final int CURRENT_ROUTE_MODE_WALK = 9;
	/**
	 * Kinds of destination for colculateRoute, kept in m_iRouteDesType: 0 routes to the tapped
	 * point, 1 to the selected person.
	 */
	private static final int ROUTE_DESTYPE_POI = 0;
	private static final int ROUTE_DESTYPE_PEPOLE = 1;
	/**
	 * Sentinels for m_iCurrentManIndex; any value of 0 or more is an index into the people
	 * overlay's list.
	 */
	private static final int CURRENT_MAN_INDEX_NONE   = -1;
	private static final int CURRENT_MAN_INDEX_MYSELF = -2;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////	
/////////////////////////////////////Listener//////////////////////////////////////////////////////////////////
	FMServiceBroadcastReceiver m_BRService;
	/**
	 * Map view callbacks, all with empty bodies.
	 */
	MKMapViewListener m_MapListener = new MKMapViewListener(){
		@Override
		public void onMapMoveFinish() {
		}

		@Override
		public void onClickMapPoi(MapPoi mapPoiInfo) {
		}

		@Override
		public void onGetCurrentMap(Bitmap b) {
		}

		@Override
		public void onMapAnimationFinish() {
		}

		@Override
		public void onMapLoadFinish() {
		}};
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
///////////////////////////////////Overlays OverView///////////////////////////////////////////////////////////   
    FMMyLocOverlay m_cMyOverlay;
    /**
     * Filled lazily: fillOverlayItem creates types 0 to 6 and 10, the route search callbacks
     * create 7 to 9, and autoCreateItemByEvent can create 2. A null slot means that overlay has
     * never been created.
     */
    Overlay[] m_cOverlays = new Overlay[OVERLAY_COUNT];
    /**
     * Overlay type of the last tapped point, set together with m_iSelPosition in
     * doOverlayTypeOnTap; every getCurrentSel* helper and the share, appointment and route actions
     * switch on it.
     */
    private int m_iSelOverlay;		
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////Variables/////////////////////////////////////////////////////////////////	
	BMapManager m_cBMapMng = null;
	/**
	 * One listener serves both the MKSearch built in onCreate and the one rebuilt by
	 * reinitBaimapAuthor.
	 */
	FMSearchListener m_cSearchListener = new FMSearchListener();
	MKSearch m_MKSearch;
	FMBaiduLocMng m_cLocMng;
	MapView m_cMapView;
	MapController m_cMapController;
	/**
	 * Last route results, kept so that setCurrentSelRoute and createDlgSelRouteAndShow can switch
	 * to another plan without searching again.
	 */
	MKWalkingRouteResult m_WalkResult;
	MKDrivingRouteResult m_DriveResult;
	MKTransitRouteResult m_TransitResult;
	/**
	 * Destination of the last route request. Driving search is deferred until the reverse-geocode
	 * reply, and onGetAddrResult reads the destination from here.
	 */
	private MKPlanNode m_EndPlanNode;
	private int m_iCurrentRouteMode = CURRENT_ROUTE_MODE_NONE;
	/**
	 * Step of the current plan shown in the route toast; tapping the toast text advances it.
	 */
	private int m_iRouteIndex = 0;
	private int m_iPlanIndex  = 0;
	/**
	 * Category of the last search; passed to MapPoint and written into every shared position.
	 */
	private String m_sSearchClass;
	ImageButton m_btnMore;
	private PopupMenu m_popup;
	FMNetInfo m_NetInfo;
	FMServerSocket m_cServerSocket;
	ComponentName m_Service;
	/**
	 * Visibility switches indexed by SHOWOVERLAYS_*; the initializer below turns on the people
	 * overlay, and iniOverlayList also turns on index 2 (auto POIs).
	 */
	boolean[] m_bShowOverlays = new boolean[OVERLAY_COUNT];
	//默认显示人物图层
	{
		m_bShowOverlays[SHOWOVERLAYS_PEOPLE] = true;
	}
	/**
	 * Province and city used for in-city searches, share syncs and saved points; they change with
	 * a region search or a reverse-geocode reply, and saveMapSetting persists them.
	 */
	public String m_sCurrentProvince = DEFAULT_CURRENT_PROVINCE;
	public String m_sCurrentCity = DEFAULT_CURRENT_CITY;
	public String m_sCurrentKey = "";
	private String m_sMyNumber;
	/**
	 * Last login result. autoLogin only retries when it is offline, initial or one of the
	 * registration results, and showManChatControl only opens the bar after a password or
	 * registration success.
	 */
	private int m_iLoginReturn = FMRefreshWeb.LOGIN_RETURN_INI;
	private boolean m_bLogin = false;
	/**
	 * Network state from MSG_NETINFO. In the network dialogs, bit 1 drives the Wi-Fi checkbox and
	 * bit 2 the mobile-data one.
	 */
	private int m_iNetState = 0;
	/**
	 * Set from the launching or new intent's service extras; onResume then shows the event or
	 * share icon and clears the notification.
	 */
	boolean m_bHadEvent;
	boolean m_bHadPosEvent;
	int m_iSendMode = SEND_MODE_NONE;
	/**
	 * Chat and action target: an index into the people overlay's list, -2 for everyone, or -1 when
	 * nobody is chosen.
	 */
	int m_iCurrentManIndex = CURRENT_MAN_INDEX_NONE;
	private int m_iSelPosition = -1;
	/**
	 * Seconds between position-timer ticks; the default is 10 and loadAppSetting replaces it from
	 * settings.
	 */
	private int m_iPositionReq = 10;
	/**
	 * Overlay type that moveToDefaultLay animates to, set by the search and new-share handlers.
	 */
	private int m_iDefaultLay = 0;
	private int m_iFinalSearchMode = FINAL_SEARCH_GEO;
	int m_iMapViewMode = MAP_VIEW_MODE_START;
	private int m_iStateFlags = 0;
	/**
	 * Raised by doLocationSendMsg while my position is being shared; the next doPosTimerMsg
	 * uploads the location and lowers it.
	 */
	boolean m_bLocationChanged = false;
	private int m_iRouteDesType = -1;
	/**
	 * Screen density, 320 until getDisplaydensityDPI reads the real one; toast offsets are given
	 * in dp and scaled with it, for example -10 * 320 / 160 = -20 px.
	 */
	private int m_iDisplayDPI = 320;
	/**
	 * Created in onCreate with this activity as callback; every worker that gets it posts results
	 * back here, so handleMessage runs them on the UI thread.
	 */
	private Handler m_handle;
	//布局区View////////////////////////////////////////////////////////////////////////////////////	
	Timer m_timerToast;
	/**
	 * Both timers are cancelled on hide or pause; since a cancelled Timer cannot schedule again,
	 * startToastTimer and startPosTimer create new ones.
	 */
	Timer m_timerPos;
	View m_vToast;
	View m_vRouteToast;
	View m_cDriveGauge;
	FMCompass m_cDirectGauge;	
	
	/**
	 * Redraws the own-location marker; with isNeedCenter it also centers on me and re-derives the
	 * current city, which may start a reverse geocode whose reply arrives in onGetAddrResult.
	 */
	public void mapRefreshByMe(boolean isNeedCenter){
		m_cMyOverlay.refreshLocation();
		if(isNeedCenter == true){
			m_cMapController.setCenter(m_cMyOverlay._gpMyPoint);
			setCurrentCity();
		}
		m_cMapView.refresh();
	}
	
	/**
	 * A network check result of 0 takes the offline path and uses the saved city; any other result
	 * asks the search service for the address at my position, and onGetAddrResult resyncs shared
	 * positions only if the city changed.
	 */
	private void setCurrentCity(){
		int iRet = FMNetInfo.checkNetworkInfo(this);
		if(iRet == 0){
			loadCurrentCity();
		}else{
			m_MKSearch.reverseGeocode(m_cMyOverlay._gpMyPoint);
		}
	}
	
	/**
	 * Restores the saved region and requests all shared positions for it; syncSharePositionFromWeb
	 * does nothing while logged out.
	 */
	private void loadCurrentCity(){
		SharedPreferences preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
		m_sCurrentProvince = preSave.getString(PREFERENCE_CURRENT_PRIVENCE, DEFAULT_CURRENT_PROVINCE);
		m_sCurrentCity     = preSave.getString(PREFERENCE_CURRENT_CITY,     DEFAULT_CURRENT_CITY);
		syncSharePositionFromWeb(false, null, "FmAll");
	}
	
	/**
	 * Tries a silent login when not logged in and the last result permits it. Saved number and
	 * password log in directly; otherwise the SIM's line number is used as the registration
	 * prefill, with a leading "+86" removed, so "+86" followed by 11 digits keeps the 11 digits.
	 */
	private void autoLogin(){
		if(m_bLogin == false && 
		   (m_iLoginReturn == FMRefreshWeb.LOGIN_RETURN_OFFLINE || m_iLoginReturn == FMRefreshWeb.LOGIN_RETURN_INI || m_iLoginReturn == FMRefreshWeb.LOGIN_RETURN_OKREG
		    || m_iLoginReturn == FMRefreshWeb.LOGIN_RETURN_OKREG_REFRESH)){
			SharedPreferences preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
			m_sMyNumber = preSave.getString(PREFERENCE_MYNUMBER, "");
			String sPass = preSave.getString(PREFERENCE_MYPASSWORD, "");
			TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);   
			String sSimIMSI = telephonyManager.getSubscriberId();  
			if(sPass != "" && m_sMyNumber != ""){
				loginToWeb(m_sMyNumber, sPass, FMRefreshWeb.LOGIN_MODE_PASSWORD);
			}else{
				String sSimNumber = "";
				// The line number is read only when a subscriber ID exists; with no SIM the
				// prefill keeps whatever number was saved.
				if(sSimIMSI != null && sSimIMSI != ""){
					sSimNumber = telephonyManager.getLine1Number();
				}
				if(sSimNumber != null && sSimIMSI != ""){
					if(sSimNumber.startsWith("+86") == true){
						m_sMyNumber = sSimNumber.substring(3);
					}else{
						m_sMyNumber = sSimNumber;
					}
				}
			    showRegDialog(m_sMyNumber);
			}
		}
	}
	
	/**
	 * In START mode this only chooses the first-run screen: the demo until "Had_demo" is saved,
	 * otherwise the advice screen when the launch carried no events. Both are posted to m_handle
	 * so they open after onResume returns. Other modes restore region, zoom and the settings
	 * screen's switches.
	 */
	private void loadSetting(){
		SharedPreferences  preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
		if(m_iMapViewMode == MAP_VIEW_MODE_START){
			boolean bDemo = preSave.getBoolean(PERFERENCE_HADDEMO, false);
			if(bDemo == false){
				sendDemoMessage();
			}else{
				if(m_bHadPosEvent == false && m_bHadEvent == false){
					sendAdviseMessage();
				}
			}
		}else{
			m_sCurrentProvince = preSave.getString(PREFERENCE_CURRENT_PRIVENCE, DEFAULT_CURRENT_PROVINCE);
			m_sCurrentCity     = preSave.getString(PREFERENCE_CURRENT_CITY,     DEFAULT_CURRENT_CITY);	        
 	        int iLevel = preSave.getInt(PREFERENCE_CURRENT_ZOOMLEVEL, DEFAULT_CURRENT_ZOOMLEVEL);
 	        m_cMapController.setZoom(iLevel);      
 	        loadAppSetting();
		}
	}
	
    /**
     * The result comes back as ID_INTENT_DEMOSHOW, where onActivityResult saves "Had_demo", so the
     * demo appears only once.
     */
    private void showDemoActivity(){
        Intent intent = new Intent(this, DemoShow.class);
        this.startActivityForResult(intent, FMMessage.ID_INTENT_DEMOSHOW);
    }
    
    private void showAdviseActivity(){
    	Intent intentAdvise = new Intent(this, AdviseShow.class);
        this.startActivity(intentAdvise);
    }	
    
    /**
     * Copies the settings screen's switches into m_bShowOverlays and the timer period; the
     * auto-GPS option makes the same setAndroidSetting(this, 3) call as the GPS checkbox in the
     * network dialogs.
     */
    private void loadAppSetting(){
    	SetPreference.FMSetData data = SetPreference.getSettingData(this);
		m_bShowOverlays[SHOWOVERLAYS_POI_AUTO]       = data._bShowAutoPoint;
		m_bShowOverlays[SHOWOVERLAYS_POI_FAVORITE]   = data._bShowFavorityPoint;
		m_bShowOverlays[SHOWOVERLAYS_RECOMMAND_SYS]    = data._bShowRecommandSys;
		m_bShowOverlays[SHOWOVERLAYS_RECOMMAND_FRIEND] = data._bShowRecommandFriend;
		m_bShowOverlays[SHOWOVERLAYS_PEOPLE] = data._bShowPeoplePoint;
		m_bShowOverlays[SHOWOVERLAYS_PHOTO_MY] = data._bShowMyPhotoPoint;
		m_bShowOverlays[SHOWOVERLAYS_PHOTO_FRIEND] = data._bShowFriendPhotoPoint;
		m_bShowOverlays[SHOWOVERLAYS_ROUTE] = data._bShowRoute;
		m_iPositionReq = data._iPositionReq;
		if(data._bAutoStartGps == true){
			FMNetInfo.setAndroidSetting(this, 3);
		}		
    }
    
    private void showRegDialog(String sNumber){
    	gotoRegActivity(sNumber);
    }
    
    /**
     * iState picks the title and clears the field that the server rejected. Login checks for blank
     * fields, takes the typed number as mine only while not logged in, and sends the request; the
     * reply reaches doLoginReturnMsg as WEBMSG_MODE_LOGIN.
     */
    private void showLoginDialog(String sNumber, int iState){
    	final Dialog dlg = new Dialog(this);
    	dlg.setContentView(R.layout.dlgloginpassword);
    	Window winPoint = dlg.getWindow();
    	winPoint.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
    			         WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	dlg.setTitle(R.string.login);
    	switch(iState){
	        case FMRefreshWeb.LOGIN_RETURN_NUMBERERROR:
	        	dlg.setTitle(this.getResources().getString(R.string.loginnumbererror));
	        	EditText edtPhone = (EditText)dlg.findViewById(R.id.edt_loginphone);
	        	edtPhone.setText("");
		        break;
	        case FMRefreshWeb.LOGIN_RETURN_PASSWORDERROR:
	        	dlg.setTitle(this.getString(R.string.loginpassworderror));
	        	EditText edtPassword = (EditText)dlg.findViewById(R.id.edt_loginpassword);
	        	edtPassword.setText("");
		        break;
	        case FMRefreshWeb.LOGIN_RETURN_PASSWORDMOREINPUT:
	        	dlg.setTitle(this.getString(R.string.moreerrcount));
	        	EditText edtPassword15 = (EditText)dlg.findViewById(R.id.edt_loginpassword);
	        	edtPassword15.setText("");
	        	break;
	        default:
	        	;
    	}

        if(sNumber != null){
        	EditText edtNum = (EditText)dlg.findViewById(R.id.edt_loginphone);
        	edtNum.setText(sNumber);
        }
    	
    	TextView txtReg = (TextView)dlg.findViewById(R.id.txt_accessreg);
    	txtReg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				showRegDialog(null);
				dlg.dismiss();
			}    		
    	});
    	   	
    	TextView txtIgnore = (TextView)dlg.findViewById(R.id.txt_login_cancel);
    	txtIgnore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			    dlg.dismiss();				
			}
    	});
    	
    	Button btnLogin = (Button)dlg.findViewById(R.id.btn_login);
    	btnLogin.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			EditText edtNumber = (EditText)dlg.findViewById(R.id.edt_loginphone);
    			String sNumber = edtNumber.getText().toString();
        		EditText edtPassword = (EditText)dlg.findViewById(R.id.edt_loginpassword);
         		String sPassword = edtPassword.getText().toString();
        		if(sNumber.equals("") || sPassword.equals("")){
        		    showWaittingToast(R.string.logininputblank);
        		    return;
        		}
        		if(m_bLogin == false) m_sMyNumber = sNumber;
        		loginToWeb(sNumber, sPassword, FMRefreshWeb.LOGIN_MODE_PASSWORD);
        		showWaittingToast(R.string.waitlogin);
        		dlg.dismiss();
    		}
    	});
        dlg.show();
    }
    
    /**
     * Every web request in this class uses a fresh FMRefreshWeb bound to m_handle and my number;
     * replies return as MSG_WEB_RETURN.
     */
    private void loginToWeb(String sNumber, String sPass, int iMode)
    {
        FMRefreshWeb  webLogin = new FMRefreshWeb(this, m_handle, sNumber);
        webLogin.login(sPass, iMode);
    }
    
    /**
     * Stores the pair that autoLogin reads back on the next resume or network recovery.
     */
    private void saveLoginPassword(String sNumber, String sPass){
        SharedPreferences  preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
        SharedPreferences.Editor preEdit = preSave.edit();
        preEdit.putString(PREFERENCE_MYNUMBER, sNumber);
        preEdit.putString(PREFERENCE_MYPASSWORD, sPass);
        preEdit.commit();
    }

    
    /**
     * Receives "FM_Service_New_Event" broadcasts while the activity is resumed; onResume registers
     * it and onPause unregisters it.
     */
    public class FMServiceBroadcastReceiver extends BroadcastReceiver
    {

		/**
		 * An appointment sync lights the share icon. Otherwise a count of 1 carries the event
		 * text, which is decoded like socket input; a larger count reloads all unread chats from
		 * the database; 0 does nothing. The service notification is cancelled in every case.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int iEventType = intent.getIntExtra("ServiceEventType", FMRefreshWeb.WEBMSG_MODE_GETEVENTMORE);
			if(iEventType == FMRefreshWeb.WEBMSG_MODE_SYNC_APPOINTMENT){
				showSharePosIcon(true);
			}else{
				int iEventCount = intent.getIntExtra("ServiceEventCount", 0);
				if(iEventCount == 1){
					String sEvent = intent.getStringExtra("ServiceEventReturn");
					showEventIcon(true);
					doServerSocketMsg(sEvent);
				}else if(iEventCount > 1){
					showEventIcon(true);
					doGetEventMoreMsg();
				}
			}
			NotificationManager notificationManager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(FMService.FMSERVICE_NOTIFICATION_ID);		
		}	
    }	
    
    /**
     * Popup items reuse onOptionsItemSelected so the menu behaves the same from the button and the
     * menu key.
     */
    private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return Main.this.onOptionsItemSelected(item);
		}
	};
////////////////////////////////////OnClick ListViews///////////////////////////////////////////////////////////
	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		
		// The photo and target buttons first show newly shared items when their state bit is set,
		// and only otherwise open their activity; the out button clears the event icon before
		// opening the people list.
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.btn_more:
				showPopupMenu();
				break;
			case R.id.btn_left:
				showDialog(DIALOG_EXIT);
				break;
			case R.id.btn_title:
				showDialog(DIALOG_TITLE);
             break;
			case R.id.btn_photo:
				if((m_iStateFlags & STATE_FLAGS_HAVESHAREPHOTO) == STATE_FLAGS_HAVESHAREPHOTO){
					showNewSharePhoto();
				}else{
				    gotoPhotoActivity();
				}
				break;
			case R.id.btn_target:
				if((m_iStateFlags & STATE_FLAGS_HAVESHAREPOS) == STATE_FLAGS_HAVESHAREPOS){
					showNewSharePos(OVERLAYTYPE_ALL);
				}else{
					gotoPointAcitvity();
				}
				break;
			case R.id.btn_out:
				showEventIcon(false);
				gotoManActivity(MANACT_REQCODE_NORMAL);
				break;
			default:
				break;
			} 
		}
	};
	
	/**
	 * The first press from SEND_MODE_NONE lands on chat (1); showManChatControl then redraws the
	 * icon and button text for the new mode.
	 */
	View.OnClickListener onSendModeClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			m_iSendMode++;
			if(m_iSendMode > SEND_MODE_COUNT){
				m_iSendMode = SEND_MODE_CHAT;
			}
        	showManChatControl(true);			
		}
	};
	
	/**
	 * Position mode toggles per person: bit 8 of the selected person's net state cancels the
	 * sharing, otherwise a request dialog opens. With everyone selected (-2) it cancels sharing to
	 * all. Call mode opens the dialer with the number filled in rather than placing the call.
	 */
	View.OnClickListener onSendClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(m_iSendMode)
			{
			case SEND_MODE_CHAT:
                showMySendChat();
                sendChatMessage();
               	break;
			case SEND_MODE_POSITION:
				if(m_iCurrentManIndex >= 0){
					int iManState =  ((FMManOverlayItem)((FMManOverlay)m_cOverlays[OVERLAYTYPE_PEOPLE]).getItem(m_iCurrentManIndex))._iNetState;
					//0x08: 正在向该人共享位置
					if((iManState & 8) == 8){
						cancelSharePosToCurrentMan();
						showManChatControl(true);
					}else{
					    showManPosReqDlg();
					}
				}else{
					if(m_iCurrentManIndex == CURRENT_MAN_INDEX_MYSELF){
						cancelSharePosToCurrentMan();
						showManChatControl(true);
					}else{
					    showWaittingToast(R.string.pleaseselman);
					}
				}
				break;
			case SEND_MODE_GOTO:
				if(m_iCurrentManIndex < 0){//No Select People
					showWaittingToast(R.string.pleaseselman);
				}else{
					showGotoManPosDlg();
				}
				break;
			case SEND_MODE_CALL:
				if(m_iCurrentManIndex < 0){
					showWaittingToast(R.string.pleaseselman);
				}else{
					String sPhone =  ((FMManOverlayItem)((FMManOverlay)m_cOverlays[OVERLAYTYPE_PEOPLE]).getItem(m_iCurrentManIndex))._sPhoneNum;
					if(sPhone != null && !sPhone.equals("")){
					    String sUri = "tel:"+sPhone;
					    Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse(sUri));
					    startActivity(intentCall);
					}
				}
				break;
			default:;
			}
		}
	};
	
	/**
	 * Closing the bar also returns the send mode to chat, so the next opening starts there.
	 */
	View.OnClickListener onCloseSendClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showManChatControl(false);
			m_iSendMode = SEND_MODE_CHAT;
		}
	};

	/**
	 * Tapping the text shows the next step; past the last step showRouteToast finds no title and
	 * leaves the toast hidden.
	 */
	private View.OnClickListener onRouteToastClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int iId = view.getId();
			switch(iId){
			case R.id.txt_toast_route:
			     hideRouteToast();
			     m_iRouteIndex++;
			     showRouteToast(m_iRouteIndex);
			     break;
			case R.id.img_toast_routeexit:
				 hideRouteToast();
				 break;
			case R.id.img_toast_routeselect:
			     createDlgSelRouteAndShow();
				 break;
			case R.id.img_toast_routeinfo:
				 showDialog(DIALOG_ROUTEINFO);
				 break;
			}
		}
	};
	
    /**
     * The toast is hidden first, and the button ID is posted as MSG_TOAST_BUTTON so
     * doPointToastButtonMsg runs after this click returns.
     */
    private View.OnClickListener onToastButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int iID = view.getId();
			hidePointToast();
			sendToastMessage(iID);
		}

	};

	/**
	 * arg1 is stored first so autoLogin and showManChatControl see the new result. On success
	 * m_bLogin is set before the state update, people refresh and photo sync, because each of
	 * those returns early while logged out.
	 */
	private boolean doLoginReturnMsg(Message msg) {
		m_iLoginReturn = msg.arg1;
		switch (m_iLoginReturn) {
		case FMRefreshWeb.LOGIN_RETURN_PASSWORDERROR:
			// wrong password
			showWaittingToast(R.string.loginpassworderror);
			showLoginDialog(m_sMyNumber, FMRefreshWeb.LOGIN_RETURN_PASSWORDERROR);
			break;
		case FMRefreshWeb.LOGIN_RETURN_NUMBERERROR:
			// unknown number
			showWaittingToast(R.string.loginnumbererror);
			showLoginDialog(null, FMRefreshWeb.LOGIN_RETURN_NUMBERERROR);
			break;
		case FMRefreshWeb.LOGIN_RETURN_PASSWORDMOREINPUT:
			// too many failed attempts
			showWaittingToast(R.string.moreerrcount);
			break;
		case FMRefreshWeb.LOGIN_RETURN_OKPASSWORD:
			// login accepted
			showWaittingToast(R.string.loginokpassword);
			m_bLogin = true;
			String sNumber = msg.getData().getString("Login Number");
			String sPass = msg.getData().getString("Login password");
			saveLoginPassword(sNumber, sPass);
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
	 * Writes the same keys as the PREFERENCE_* constants; the cast drops any fraction of the zoom
	 * level.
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
	 * Built once in onCreate after m_btnMore is found, since the popup anchors to that button.
	 */
	private void createPopupMenu() {
		m_popup = new PopupMenu(this, m_btnMore);
		m_popup.setOnMenuItemClickListener(doPopupMenu);
		m_popup.inflate(R.menu.main_menu);
	}

	private void showPopupMenu() {
		m_popup.show();
	}

	/**
	 * "hadPoints" tells MapPoint whether a POI search overlay exists; the reply is handled by
	 * doMapPointActivityResult.
	 */
	private void gotoPointAcitvity() {
		Intent ittMapPoint = new Intent(Main.this, MapPoint.class);
		if (m_cOverlays[0] != null)
			ittMapPoint.putExtra("hadPoints", true);
		else
			ittMapPoint.putExtra("hadPoints", false);
		ittMapPoint.putExtra("privence", m_sCurrentProvince);
		ittMapPoint.putExtra("city", m_sCurrentCity);
		ittMapPoint.putExtra("MyNumber", m_sMyNumber);
		ittMapPoint.putExtra("SearchClass", m_sSearchClass);
		Main.this.startActivityForResult(ittMapPoint, FMMessage.ID_INTENT_MAPPOINT);
	}

	/**
	 * The camera gets my position as E6 integers and returns through doCameraActivityResult.
	 */
	private void gotoPhotoActivity() {
		Intent intentPhoto = new Intent(this, CameraMain.class);
		intentPhoto.putExtra("IsLogin", m_bLogin);
		intentPhoto.putExtra("MyNumber", m_sMyNumber);
		intentPhoto.putExtra("PhotoMode", 0);
		// Coordinates travel as E6 integers, for example 39.915 degrees becomes 39915000.
		intentPhoto.putExtra("PhotoLat", m_cMyOverlay._gpMyPoint
				.getLatitudeE6());
		intentPhoto.putExtra("PhotoLng", m_cMyOverlay._gpMyPoint
				.getLongitudeE6());
		startActivityForResult(intentPhoto, FMMessage.ID_INTENT_CAMERA);
	}

	/**
	 * The people list returns through doManPointActivityResult, which reads back "ReturnMode" and
	 * "ReqCode".
	 */
	private void gotoManActivity(int iReqCode) {
		Intent intentMan = new Intent(this, ManPoint.class);
		intentMan.putExtra("IsLogin", m_bLogin);
		intentMan.putExtra("MyNumber", m_sMyNumber);
		intentMan.putExtra("ReqCode", iReqCode);
		startActivityForResult(intentMan, FMMessage.ID_INTENT_MANPOINT);
	}

	private void gotoRegActivity(String sNumber) {
		Intent intentReg = new Intent(this, RegWindow.class);
		intentReg.putExtra("MyNumber", sNumber);
		startActivityForResult(intentReg, FMMessage.ID_INTENT_REG);
	}

	/**
	 * Gauge switches map to -1 and are skipped. The route switch maps to m_iCurrentRouteMode,
	 * which is either -1 or a route type that fillOverlayItem does not create or reload.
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
	 * Translates a SHOWOVERLAYS_* index into an OVERLAYTYPE_*; for example 6 (system
	 * recommendations) becomes 3. Gauges give -1.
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
	 * The reverse mapping; all three route types (7, 8, 9) share switch 5, and unknown types give
	 * -1.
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
	 * Creates the overlay with its marker the first time and then reloads its items from the
	 * database either way. Route types and unknown indexes fall to default and return without
	 * loading.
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

	/**
	 * Asks for photos shared since the last recorded sync, or since a fixed default when none is
	 * saved; the reply is WEBMSG_MODE_SYNCSHAREPHOTO.
	 */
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
	 * A search sync first deletes earlier search results (type 3 rows with bit 16) so the reply
	 * replaces them; the reply is WEBMSG_MODE_SYNCSHAREPOS.
	 */
	private void syncSharePositionFromWeb(boolean bIsSearch, String sSearchKey,
			String sSearchClass) {
		if (m_bLogin) {
			if (bIsSearch) {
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
		String sWhere = "FLAGS & 16= 16 and TYPE = 3";
		crDB.delete(MapPointDBProvider.DB_POSRECOMMAND_URI,sWhere,null);
	}

	/**
	 * Persists the current POI search so refreshOverlayByDB(0) can rebuild the overlay later from
	 * the temp table.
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

	/**
	 * Only type 0 is handled. The temp table is emptied first, then each POI gets ID i + 1 and
	 * FLAGS with bit 1 for a phone and bit 2 for details, so a POI with both stores 3;
	 * fillOverlayItemByCursor decodes the same bits.
	 */
	private boolean savePOIOverlayToDB(Overlay overlayItems, int iType) {
		boolean b = false;
		FMPoiOverlay poiItems;
		ContentResolver crDB;
		if (overlayItems != null) {
			crDB = Main.this.getContentResolver();
			ContentValues cvValues = new ContentValues();
			switch (iType) {
			case 0:
				crDB.delete(MapPointDBProvider.DB_TEMP_URI, null, null);
				poiItems = (FMPoiOverlay) overlayItems;
				int iCount = poiItems.size();
				for (int i = 0; i < iCount; i++) {
					int iFlags = 0;
					// Clearing on every pass keeps a PHONE from the previous POI out of a row that
					// has none.
					cvValues.clear();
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
	 * Copies the recommendation row with this MAPID into a new TYPE 10 row, adding me as
	 * recommender and the note. Columns are read by position (2 title, 3 description, 4 phone, 5/6
	 * position, 8/9 province and city, 11 star, 13 flags), so the table's column order must stay
	 * as it is.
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
					cursor.getString(4));
			cvValues.put("RECOMMANDPHONE", m_sMyNumber);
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
	 * A null note becomes the default appointment text. A POI is first saved locally as a TYPE 10
	 * row with star 5; a stored point (types 1, 3, 4) has its row copied instead. Then the point
	 * goes to every friend on the map. Other overlay types send nothing.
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
	
	/**
	 * Nothing is sent when there are no people on the map, because getMapFriendsPhoneList then
	 * gives null.
	 */
	private void appointmentPointToWeb(OverlayItem item, String sMapID, String sNote)
	{		
		FMRefreshWeb.FMSharePositionData posData = makeSharePositionData(item, m_iSelOverlay, sMapID, sNote, 5);
		ArrayList<String> lstFriends;
		lstFriends = getMapFriendsPhoneList();
		if (lstFriends != null)
		{
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.appointmentPosition(posData, lstFriends);
		}				
	}
	
	/**
	 * Gives null rather than an empty list when the people overlay is missing or empty.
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

	/**
	 * A POI is shared as type 0 and a stored point as its own overlay type; other overlays send
	 * nothing.
	 */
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
	 * Common fields come from the item and the current region. A POI has no stored flags, so they
	 * are rebuilt from the selected POI (2 for details, 1 for a phone); stored points carry their
	 * own province, city, flags and link. The POI branch reads the selection, not the item
	 * argument, so both must refer to the same point.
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

	/**
	 * The reply is WEBMSG_MODE_SHAREPOSITION; a null item sends nothing.
	 */
	public void sharePointToWeb(OverlayItem item, int iType, String sUid,
			String sNote,int iStar) {
		if (item != null) {
			FMRefreshWeb.FMSharePositionData posData = makeSharePositionData(item, iType, sUid, sNote, iStar);			
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.sharePosition(posData);
		}
	}

	/**
	 * Only a tapped POI is saved. Point type 10 stores it under overlay type 10 (appointment),
	 * anything else under 1 (favorite), and a toast reports whether savePointToDB inserted the
	 * row.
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
	 * Inserts one posrecommand row for overlay types 1, 4 and 10 and returns false for any other
	 * type. SELETED is the column name that the posrecommand queries in this class filter on.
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
				// Favorites and appointments record me as the recommender.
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
	
	/**
	 * Activity.onTouchEvent only sees touches no view consumed, so this hides both toasts on taps
	 * outside the map's own handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_vToast.isShown())
			hidePointToast();
		
		if(m_vRouteToast.isShown())
			hideRouteToast();
	
		return super.onTouchEvent(event);
	}
	
	/**
	 * When the activity is brought back by a new intent, the service flags are read here and then
	 * acted on by the onResume that follows.
	 */
	@Override
	public void onNewIntent(Intent intentParent)
	{
		m_bHadEvent = intentParent.getBooleanExtra("ServiceHadEvent", false);
		m_bHadPosEvent = intentParent.getBooleanExtra("ServiceHadPosEvent", false);
		super.onNewIntent(intentParent);
	}
	
	// 常用事件监听，用来处理授权验证错误
	class MyMapListener implements MKGeneralListener 
	{

		@Override
		public void onGetNetworkState(int iError) {
		}
		
		/**
		 * On error 300 a new key is requested from the server; doWebReturnMsg compares the
		 * returned key with the saved one and reinitializes only when they differ.
		 */
		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权验证错误
			if (iError == 300)
			{
				Toast.makeText(Main.this, getString(R.string.getMapAuthorKey), Toast.LENGTH_LONG).show();
				getNewBaiduMapAuthor();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map manager is created and initialized before setContentView inflates the layout
		// that holds the MapView.
		m_cBMapMng = new BMapManager(getApplicationContext());
		
		initBaiduMap();
		
		setContentView(R.layout.main);
		
		// The handler must exist before the location manager, overlays, network receiver and
		// server socket below, which all receive it.
		m_handle = new Handler(this);
		
		//顶部标题栏设计
		ImageButton btnReturn = (ImageButton)findViewById(R.id.btn_left);
		btnReturn.setOnClickListener(onBtnClick);
		ImageButton btnPhoto = (ImageButton)findViewById(R.id.btn_photo);
		btnPhoto.setOnClickListener(onBtnClick);
		
		//设置按钮控制		
		ImageButton btnOut = (ImageButton)findViewById(R.id.btn_out);
		btnOut.setOnClickListener(onBtnClick);

		//我关注的人和定位设计
		ImageButton btnTarget = (ImageButton)findViewById(R.id.btn_target);
		btnTarget.setOnClickListener(onBtnClick);
		m_btnMore = (ImageButton) findViewById(R.id.btn_more);
		m_btnMore.setOnClickListener(onBtnClick);
		
		//详细弹出菜单
		createPopupMenu();
		
		TextView btnOverlay = (TextView)findViewById(R.id.btn_title);
		btnOverlay.setOnClickListener(onBtnClick);
		
		ImageButton btnSendMode = (ImageButton)findViewById(R.id.btn_sendmode);
		btnSendMode.setOnClickListener(onSendModeClick);
		Button btnSend = (Button)findViewById(R.id.btn_map_chatsend);
		btnSend.setOnClickListener(onSendClick);
		ImageButton btnBarClose = (ImageButton)findViewById(R.id.btn_map_closebar);
		btnBarClose.setOnClickListener(onCloseSendClick);
		//-------------------------------------------
		m_MKSearch = new MKSearch();
		m_MKSearch.init(m_cBMapMng, m_cSearchListener);
		
		// Built before iniOverlayList, which hands it to the own-location overlay.
		m_cLocMng = new FMBaiduLocMng(this, m_cBMapMng, m_handle);
		//地图加载
		m_cMapView = (MapView)findViewById(R.id.bmapsView);
		m_cMapController = m_cMapView.getController();
		m_cMapView.regMapViewListener(m_cBMapMng, null);
		initMapControl();
		iniOverlayList();
		createPointToast();
		
		//规划路线气泡提示框
		createRouteToast();
		
		checkAndCreateDB();
		
		m_NetInfo = new FMNetInfo(this, m_handle);
		m_NetInfo.regReceiver();
		// Its input reaches handleMessage as MSG_SERVERSOCKET_INPUT; onDestroy stops it.
		m_cServerSocket = new FMServerSocket(m_handle);
		m_cServerSocket.start();
		Intent intentParent = getIntent();
		
		m_bHadEvent = intentParent.getBooleanExtra("ServiceHadEvent", false);
		m_bHadPosEvent = intentParent.getBooleanExtra("ServiceHadPosEvent", false);
		
		// Read last; the toasts created above only use the density when they are shown.
		getDisplaydensityDPI();
	}
	
	private void initMapControl()
	{
		m_cMapView.setDoubleClickZooming(false);
		m_cMapController.enableClick(true);
	}
	
	private boolean initBaiduMap()
	{
		m_cBMapMng.init("YOUR_BAIDU_MAP_KEY", new MyMapListener());
		return true;
	}

	
	/**
	 * After reinitializing with the new key, the search and location manager are rebuilt against
	 * the manager and the own overlay is pointed at the new location manager; the key is saved for
	 * the next comparison.
	 */
	private boolean reinitBaimapAuthor(String sBaiduMapID)
	{
		m_cBMapMng.init(sBaiduMapID, null);
		
		m_MKSearch = new MKSearch();
		Log.d("reinitBaidu", Boolean.toString(m_MKSearch.init(m_cBMapMng, m_cSearchListener)));
		
		m_cLocMng = new FMBaiduLocMng(this, m_cBMapMng, m_handle);
		m_cMyOverlay.m_locMng = m_cLocMng;
		
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre", 0);
		SharedPreferences.Editor preEdit = preSave.edit();
		preEdit.putString("BaiduMap Author", sBaiduMapID);
		preEdit.commit();
		return true;
	}

	private void getNewBaiduMapAuthor()
	{
		FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
		web.getBaiduMapAuthor();
	}
	
	// m_iCurrentManIndex == -2: 选择了全部人; 8: 位置共享标志
	private void cancelSharePosToCurrentMan()
	{
		// With everyone selected, bit 8 is cleared on every person, their markers are redrawn, one
		// cancel-all request goes out, and my position stops being shared.
		FMRefreshWeb web = new FMRefreshWeb(Main.this, m_handle, m_sMyNumber);
		
		if (m_iCurrentManIndex == -2)
		{
			List<FMManOverlayItem> list = ((FMManOverlay)m_cOverlays[2]).m_List;
			Iterator<FMManOverlayItem> it = list.iterator();
			FMManOverlayItem item;
			while (it.hasNext()) 
			{
				item = it.next();
				item._iNetState &=~8;
				setManItemMarker(item);
			}
			web.cancelAllPosition();
			m_cMyOverlay.setCanShare(false);
			
			return;
		}
		
		FMManOverlayItem item;
		// For one person, sharing of my position stops only when checkLocShareRequir finds nobody
		// else with bit 8: sharing with A and B and cancelling A keeps it on for B.
		if (m_iCurrentManIndex >= 0)
		{
			item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex);
			item._iNetState &= ~8;
			setManItemMarker(item);
			String sPhone = item._sPhoneNum;
			web.cancelPosition(sPhone);
		
			boolean bShare = checkLocShareRequir();
			if (bShare == false)
			{
				m_cMyOverlay.setCanShare(bShare);
			}
		}
	}
	
	/**
	 * True as soon as any person on the map still has bit 8 set.
	 */
	private boolean checkLocShareRequir()
	{
		boolean bShare = false;
		List<FMManOverlayItem> list = ((FMManOverlay)m_cOverlays[2]).m_List;
		Iterator<FMManOverlayItem> it = list.iterator();
		FMManOverlayItem item;
		while (it.hasNext()) 
		{
			item = it.next();
			if ((item._iNetState & 8) == 8)
			{
				bShare = true;
				break;
			}
		}
		return bShare;
	}
	
	private void showGotoManPosDlg()
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
	     dlgBuilder.setTitle(R.string.selecttraffic);
	     
	     dlgBuilder.setItems(R.array.pointgoto_array, 
	    		 new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gotoManActionCarryout(which);
					}
		});
	     AlertDialog dlg = dlgBuilder.create();
	     dlg.show();
	}
	
	/**
	 * Marks the person as destination; choices 0, 1 and 2 map to transit (7), car (8) and walk
	 * (9).
	 */
	private void gotoManActionCarryout(int iWhich)
	{
		m_iRouteDesType = 1;
		switch (iWhich) {
		case 0:	// 公交
			colculateRoute(7);
			break;
		case 1: // 驾车
			colculateRoute(8);
			break;
		case 2:	// 步行
			colculateRoute(9);
			break;
		}
	}
	
	/**
	 * The typed note goes to sendManPosReq, which targets the chat selection.
	 */
	private void showManPosReqDlg()
	{
		final Dialog dlgReq = new Dialog(this);
		Window winPoint = dlgReq.getWindow();
		winPoint.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		
		dlgReq.setTitle(R.string.reqtraval);
		dlgReq.setContentView(R.layout.dlgmanreqpos);
		
		Button btnCancel = (Button)dlgReq.findViewById(R.id.btn_dlgmanreqcancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dlgReq.cancel();
			}
		});
		Button btnSend = (Button)dlgReq.findViewById(R.id.btn_dlgmanreqsend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EditText edtNote = (EditText)dlgReq.findViewById(R.id.edt_dlgmanreqnote);
				String sNote = edtNote.getText().toString();
				sendManPosReq(sNote);
				dlgReq.dismiss();
			}
		});
		
		dlgReq.show();
	}
	
	/**
	 * Empty input is ignored so no blank bubble appears.
	 */
	private void showMySendChat()
	{
		String sChat = ((EditText)findViewById(R.id.edt_map_chat)).getText().toString();
		if (sChat.equals(""))
			return;
		showMySendChat(sChat);
	}
	
	// 显示自身发送的对话
	private void showMySendChat(String sChat)
	{
		// Shows my bubble without moving it and puts the text in it.
		showMyToast(true, false);
		showMyTalk(sChat);
	}
	
	// 将聊天记录保存到数据库
	// iType == 12 时保存群组ID
	private boolean saveChatToDB(int iMode, long lDate, int iType)
	{
		// Reads the chat box at save time, so it must run before resetChatEdit clears it;
		// sendChatMessage keeps that order. Type 12 also stores the selected group's contact ID.
		boolean isSucToDB = false;
		if (m_iCurrentManIndex>=0)
		{
			String sPhone = ((FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex))._sPhoneNum;
			String sName =  ((FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex)).getTitle();
			String sChat = ((EditText)findViewById(R.id.edt_map_chat)).getText().toString();
			if(iType == 12)
			{
				int iGroupID = ((FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex))._iContactID;
				isSucToDB = saveChatToDB(iMode, sPhone, sChat, sName, lDate, iType, iGroupID);
			}
			else
				isSucToDB = saveChatToDB(iMode, sPhone, sChat, sName, lDate, iType, 0);
		}
		return isSucToDB;
	}
	
	/**
	 * Stamps the current time and no group; nothing is saved unless a person is selected.
	 */
	private boolean saveChatToDB(int iMode, int iType, String sChat)
	{
		boolean isSucToDB = false;
		if (m_iCurrentManIndex>=0)
		{
			Date dNow = new Date();
			long lNow = dNow.getTime();
			String sPhone = ((FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex))._sPhoneNum;
			String sName = ((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex).getTitle();
			isSucToDB = saveChatToDB(iMode, sPhone, sChat, sName, lNow, iType, 0);
		}
		return isSucToDB;
	}
	// 将信息添加到数据库
	private boolean saveChatToDB(int iMode, String sPhone, String sNote, String sName, long lDate, int iFormat, int iGroupID)
	{
		// An empty note is replaced by the default text for its format.
		ContentResolver crDB = getContentResolver();
		
		ContentValues cvValues = new ContentValues();
		cvValues.put("TELPHONE", sPhone);
		cvValues.put("NAME", sName);
		cvValues.put("MODE", iMode);
		String sSendNote;
		if (sNote==null||sNote.equals(""))
			sSendNote = FMRefreshWeb.getDefaultNote(this, iFormat);
		else
			sSendNote = sNote;
		cvValues.put("CHAT", sSendNote);
		cvValues.put("DATE", lDate);
		cvValues.put("TYPE", iFormat);
		cvValues.put("GROUPID", iGroupID);
		// 模式1和2的阅读状态为0, 其余为-1
		if(iMode == 1 || iMode == 2)
		{
			// Modes 1 and 2 start at 0, the state doGetEventMoreMsg and getNextManTalk look for;
			// every other mode starts at -1, which saveUnreadChatToWeb picks up when MODE is 0.
			cvValues.put("READSTATE", 0);
		}
		else
		{
			cvValues.put("READSTATE", -1);
		}
		
		
		crDB.insert(MapPointDBProvider.DB_CHAT_URI, cvValues);
		return true;
	}
	
	
	// 更新指定好友聊天记录的阅读状态
	private boolean updateManChatRevToDB(FMManOverlayItem item, long lDate)
	{		
		// Marks every chat row with this phone as 2, the same state getNextManTalk writes after
		// showing a message.
		ContentResolver crDB = getContentResolver();
		
	    String sWhere = "TELPHONE=?";
	    ContentValues cvValues = new ContentValues();
	    String[] sWhereArgs = {item._sPhoneNum};
	    cvValues.put("READSTATE", 2);
		
		crDB.update(MapPointDBProvider.DB_CHAT_URI, cvValues, sWhere, sWhereArgs);
		
		return true;
	}
	
	// 将未发出到服务器端的消息发送到服务器
	private void saveUnreadChatToWeb()
	{
		// Sends each own message still at -1 (columns 0 phone, 2 text, 4 date), then marks all of
		// them 1 with one update on the same filter.
		ContentResolver crDB = getContentResolver();
		String sWhere = "READSTATE=-1 AND MODE=0";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_CHAT_URI, null, sWhere, null, null);
		if (cursor.moveToFirst())
		{
			do {
				FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
				web.addNote(cursor.getString(0), 0, cursor.getString(2), cursor.getLong(4));
			}while (cursor.moveToNext());
			ContentValues cvValues = new ContentValues();
			cvValues.put("READSTATE", 1);
			crDB.update(MapPointDBProvider.DB_CHAT_URI, cvValues, sWhere, null);
		}
		cursor.close();
	}
	
	/**
	 * Writes one copy of the broadcast per person on the map, all with the same text and time.
	 */
	private void saveNoteAllToDB(Bundle bData, int iType)
	{		
		List<FMManOverlayItem> list = ((FMManOverlay)m_cOverlays[2]).getList();
		if (list!= null)
		{
			ListIterator<FMManOverlayItem> lIterator = list.listIterator();
			
			FMManOverlayItem item;
			while (lIterator.hasNext())
			{
				item = lIterator.next();
				String sReq = bData.getString("Socket_Chat");
				long lDate = bData.getLong("Socket_Chat_DateTime");
				String sPhone = item._sPhoneNum;
				String sName = item.getTitle();
				saveChatToDB(0, sPhone, sReq, sName, lDate, iType, 0);
			}
		}
	}
	
	// 群发消息
	private void sendChatToAllMessage()
	{
		// The bundle is built first so its timestamp is shared by the saved rows and the request;
		// the phone is null because the web layer builds the recipient list.
		Bundle bData = makeReqClientData(FMSocketFormat.SOCKET_CLIENT_CHATALL);
		saveNoteAllToDB(bData, FMSocketFormat.SOCKET_CLIENT_CHATALL);
		
		sendReqClientMsg(FMSocketFormat.SOCKET_CLIENT_CHATALL, null, bData);	// 发送给全部人时, 手机号码不起作用
		
		resetChatEdit();
	}
	
	/**
	 * Everyone (-2) goes to the broadcast path; a selected person gets a single or group chat; no
	 * selection sends nothing.
	 */
	private void sendChatMessage()
	{
		if (m_iCurrentManIndex == -2)
		{
			sendChatToAllMessage();
			return;
		}
		else if(m_iCurrentManIndex>=0)
		{
			Bundle bData;
			FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex);
			// 类型1和4为群聊和群组
			if(item._iManType != 1 && item._iManType != 4)
			{   
				// Man types 1 and 4 are groups and get the group-chat format instead.
				bData = makeReqClientData(FMSocketFormat.SOCKET_CLIENT_CHAT);
				// 保存到数据库
				saveChatToDB(0, bData.getLong("Socket_Chat_DateTime"), FMSocketFormat.SOCKET_CLIENT_CHAT);
				sendReqClientMsg(FMSocketFormat.SOCKET_CLIENT_CHAT, item._sPhoneNum, bData);
			}
			// 点击群组和群聊发送数据
			else
			{
				bData = makeReqClientData(FMSocketFormat.SOCKET_CLIENT_CHATGROUP);
				// 保存到数据库
				saveChatToDB(0, bData.getLong("Socket_Chat_DateTime"), FMSocketFormat.SOCKET_CLIENT_CHATGROUP);
				sendReqClientMsg(FMSocketFormat.SOCKET_CLIENT_CHATGROUP, item._sPhoneNum, bData);
			}
			resetChatEdit();
		}
	}
	
	/**
	 * After sending, the hint names the current target so the empty box shows who the next message
	 * goes to.
	 */
	private void resetChatEdit()
	{
		EditText edtChat = (EditText)findViewById(R.id.edt_map_chat);
		edtChat.setText("");
		if (m_cOverlays[2] != null)
		{
			if(m_iCurrentManIndex>=0)
			{	
				String sHint = ((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex).getTitle();
				edtChat.setHint(sHint);
			}
			else if(m_iCurrentManIndex == -2)
			{
				edtChat.setHint(R.string.sendtoall);
			}
		}
		
		edtChat.clearFocus();
	}
	
	private void checkAndCreateDB()
	{
		new MapPointDBProvider();
	}

	/**
	 * A network check of 0 loads the saved point; otherwise live location updates start, stopped
	 * again in onPause.
	 */
	private void supportMyPoint()
	{
		if (FMNetInfo.checkNetworkInfo(this)==0) 
			m_cLocMng.loadMyPoint();
		else
			m_cLocMng.startSupportPoint();
	}
	
	/**
	 * refreshMapOverlays calls this right after clearing the list, so my marker is always the
	 * first overlay.
	 */
	private void addMyLocOverlay(boolean bShowCompass)
	{
		m_cMapView.getOverlays().add(m_cMyOverlay);
	}
	
	/**
	 * Needs m_cLocMng from onCreate; the own overlay is the only one not kept in m_cOverlays.
	 */
	private void iniOverlayList()
	{
		Drawable draw;
		draw = this.getResources().getDrawable(R.drawable.mypoint);
		m_cMyOverlay = new FMMyLocOverlay(this, m_handle, m_cMapView, m_cLocMng, draw);
		m_bShowOverlays[2] = true;
	}
	
	// m_iSelOverlay 为m_cOverlays中的图层序号
	private String getCurrentSelName(int iIndex)
	{
		// Returns the tapped item's name for the type in m_iSelOverlay; a negative index or an
		// unlisted type gives null.
		String sName = null;
		if (iIndex >= 0)
			switch (m_iSelOverlay) {
			case 0:
				
				sName = ((FMPoiOverlay)m_cOverlays[m_iSelOverlay]).getPoi(iIndex)._sName;
				
				break;
				
			case 1:
			case 3:
			case 4:
			
				sName = ((FMPointOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex).getTitle();
				
				break;

			case 2:
				
				sName = ((FMManOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex).getTitle();
				
				break;
			
			case 5:
			case 6:
				
				sName = ((FMPhotoOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex).getTitle();
				
				break;
			default:
				
				break;
			}
		
		return sName;
	}
	
	/**
	 * Same dispatch as the name lookup; the point becomes a route destination or the toast anchor.
	 */
	private GeoPoint getCurrentSelPt(int iIndex)
	{
		GeoPoint pt = null;
		if (iIndex>=0)
			switch (m_iSelOverlay) {
			
			case 0:
				
				pt = ((FMPoiOverlay)m_cOverlays[m_iSelOverlay]).getPoi(iIndex).getPoint();
				
				break;
				
			case 1:
			case 3:
			case 4:
			case 10:
				
				pt = ((FMPointOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex).getPoint();
				
				break;

			case 2:
				
				pt = ((FMManOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex).getPoint();
				
				break;

			case 5:
			case 6:
				
				pt = ((FMPhotoOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex).getPoint();
				
				break;
			default:
				
				break;
			}
		
		return pt;
	}
	
	/**
	 * Only POIs and stored points have a UID; other types give null.
	 */
	private String getCurrentSelUid(int iIndex)
	{
		String sUid = null;
		if (iIndex>=0)
			switch (m_iSelOverlay) {
			
			case 0:
				
				sUid = ((FMPoiOverlay)m_cOverlays[m_iSelOverlay]).getPoi(iIndex)._sUid;
				
				break;
				
			case 1:
			case 3:
			case 4:
			case 10:
				
				sUid = ((FMPointOverlay.FMPointOverlayItem)((FMPointOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex))._sUid;
				break;
			default:
				
				break;
			}
		
		return sUid;
	}
	
	/**
	 * Phone of the tapped POI or stored point, used by showPoiPhone.
	 */
	private String getCurrentSelPhone(int iIndex)
	{
		String sPhone = null;

		if (iIndex>=0)
			switch (m_iSelOverlay) {
			
			case 0:
				
				sPhone = ((FMPoiOverlay)m_cOverlays[m_iSelOverlay]).getPoi(iIndex)._sPhoneNum;
				
				break;
				
			case 1:
			case 3:
			case 4:
			case 10:
				
				sPhone = ((FMPointOverlay.FMPointOverlayItem)((FMPointOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex))._sPhoneNum;

				break;
			default:
				
				break;
			}
		
		return sPhone;
	}

	/**
	 * POIs keep a boolean, while stored points keep flag bit 2, the bit savePOIOverlayToDB writes.
	 */
	private boolean hasCaterDetailsInItem(int iIndex)
	{
		if (iIndex < 0)
			return false;

		boolean hasCaterDetails = false;
			switch (m_iSelOverlay) {
			case 0:
				
				hasCaterDetails = ((FMPoiOverlay)m_cOverlays[m_iSelOverlay]).getPoi(iIndex)._bHasDetail;
				break;
				
			case 1:
			case 3:
			case 4:
			case 10:
				
				// 标志位2: 有详细信息
				hasCaterDetails = (((FMPointOverlay.FMPointOverlayItem)((FMPointOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex))._iFlags 
						& 2) 
						== 2;					
				break;
			default:
				
				break;
			}
		
		return hasCaterDetails;
	}
	
	/**
	 * Only stored points can carry a link (flag bit 4); POIs always give false.
	 */
	private boolean hasHyperInItem(int iIndex)
	{
		if (iIndex < 0)
			return false;
		
		boolean hasHyper = false;
		
		switch (m_iSelOverlay) {
		case 1:
		case 3:
		case 4:
		case 10:
			
			// 标志位4: 有超链接
			hasHyper = (((FMPointOverlay.FMPointOverlayItem)((FMPointOverlay)m_cOverlays[m_iSelOverlay]).getItem(iIndex))._iFlags 
					&  4)
					== 4;

			break;
		default:
			break;
		}
		
		return hasHyper;
	}
	
	/**
	 * Returns the tapped OverlayItem for the selection's type; a negative index or unknown type
	 * gives null.
	 */
	private OverlayItem getCurrentSelItem(int iIndex)
	{
		FMPointOverlay pointOverlay;
		OverlayItem overlayItem = null;
		if (iIndex >= 0)
		{
			switch (m_iSelOverlay) 
			{
			case 0:
				FMPoiOverlay poiOverlay = (FMPoiOverlay)m_cOverlays[m_iSelOverlay];
				overlayItem = poiOverlay.getItem(iIndex);
				break;
				
			case 1:
			case 3:
			case 4:
			case 10:
				pointOverlay = (FMPointOverlay)m_cOverlays[m_iSelOverlay];
				overlayItem = pointOverlay.getItem(iIndex);
				break;

			case 2:	
				FMManOverlay manOverlay = (FMManOverlay)m_cOverlays[m_iSelOverlay];
				overlayItem = manOverlay.getItem(iIndex);
				break;
			
			case 5:
			case 6:
				FMPhotoOverlay photoOverlay = (FMPhotoOverlay)m_cOverlays[m_iSelOverlay];
				overlayItem = photoOverlay.getItem(iIndex);
			default:
				
				break;
			}
		}
		return overlayItem;
	}
	
	/**
	 * Runs on the Timer thread, so it only posts MSG_POS_TIMER to m_handle and does no view work.
	 */
	private class FMPosTimer extends TimerTask {
		@Override
		public void run() {
			if (m_bLogin && m_bShowOverlays[4]){
				sendPosTimerMessage();
			}
		}
    }
	
	/**
	 * One-shot; posts MSG_TOAST_TIMER with arg1 0 four seconds after the point toast is shown.
	 */
	private class FMTimerTask extends TimerTask {
		@Override
		public void run() 
		{
			//用于显示四秒之后，去掉toast
			sendToastTimerMessage(0);
		}
    }
	
	/**
	 * Inflated once and reused for every tapped point; each button and the text route through
	 * onToastButtonClick.
	 */
	private void createPointToast(){
		m_vToast = LayoutInflater.from(Main.this).inflate(R.layout.toastshow,null);
		ImageView imgBtn0 = (ImageView)m_vToast.findViewById(R.id.img_toast_detail);
		imgBtn0.setOnClickListener(onToastButtonClick);
		ImageView imgBtn1 = (ImageView)m_vToast.findViewById(R.id.img_toast_bus);
		imgBtn1.setOnClickListener(onToastButtonClick);
		ImageView imgBtn2 = (ImageView)m_vToast.findViewById(R.id.img_toast_car);
		imgBtn2.setOnClickListener(onToastButtonClick);
		ImageView imgBtn3 = (ImageView)m_vToast.findViewById(R.id.img_toast_appointment);
		imgBtn3.setOnClickListener(onToastButtonClick);
		ImageView imgBtn4 = (ImageView)m_vToast.findViewById(R.id.img_toast_favorite);
		imgBtn4.setOnClickListener(onToastButtonClick);
		ImageView imgBtn5 = (ImageView)m_vToast.findViewById(R.id.img_toast_self);
		imgBtn5.setOnClickListener(onToastButtonClick);
		TextView txtHyper = (TextView)m_vToast.findViewById(R.id.txt_toast_point);
		txtHyper.setOnClickListener(onToastButtonClick);
	}
	
	/**
	 * Inflated once; all four controls share onRouteToastClick.
	 */
	private void createRouteToast(){
		m_vRouteToast = LayoutInflater.from(Main.this).inflate(R.layout.toastroute, null);
		ImageView imgBtn1 = (ImageView)m_vRouteToast.findViewById(R.id.img_toast_routeselect);
		imgBtn1.setOnClickListener(onRouteToastClick);
		ImageView imgBtn2 = (ImageView)m_vRouteToast.findViewById(R.id.img_toast_routeinfo);
		imgBtn2.setOnClickListener(onRouteToastClick);
		ImageView imgBun3 = (ImageView)m_vRouteToast.findViewById(R.id.img_toast_routeexit);
		imgBun3.setOnClickListener(onRouteToastClick);
		TextView txt = (TextView)m_vRouteToast.findViewById(R.id.txt_toast_route);
		txt.setOnClickListener(onRouteToastClick);
	}
	
	/**
	 * Writes the step's position into gPoint and returns its text, or null past the end. Transit
	 * uses boarding stops: with 3 lines, indexes 0 to 2 board a line, 3 is the arrival at the last
	 * alighting stop, and 4 gives null. Car and walk steps run from 0 to numSteps - 1. Only plan 0
	 * is read, because setCurrentSelRoute loads just the chosen plan.
	 */
	private String getRouteTitleAndGeo(int iIndex, GeoPoint gPoint){
		String sWalkTitle = null;
		StringBuilder sbTitle;
		switch(m_iCurrentRouteMode){
		case 7:
			//判断当前点current index
			sbTitle = new StringBuilder();
			int iLine = iIndex;
			int iNum = ((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getNumLines();
			if (iLine > iNum) break;
			if (iLine < iNum){
				//车
				MKLine mkLine = ((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getLine(iLine) ;
				sbTitle.append(mkLine.getGetOnStop().name).append(",").append(getString(R.string.rideby)).append(mkLine.getTitle());
				sbTitle.append("\n");
				sbTitle.append(getString(R.string.through)).append(mkLine.getNumViaStops()).append(getString(R.string.station)).append(",");
				sbTitle.append(mkLine.getGetOffStop().name).append(getString(R.string.debus));
				gPoint.setLatitudeE6(((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getLine(iLine).getGetOnStop().pt.getLatitudeE6());
				gPoint.setLongitudeE6(((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getLine(iLine).getGetOnStop().pt.getLongitudeE6());
				sWalkTitle = sbTitle.toString();
			}else{
				//到达终点
				MKLine mkLine = ((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getLine(iLine - 1);
				sbTitle.append(mkLine.getGetOffStop().name).append(",").append(getString(R.string.arrive));
				gPoint.setLatitudeE6(((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getLine(iLine - 1).getGetOffStop().pt.getLatitudeE6());
				gPoint.setLongitudeE6(((TransitOverlay)m_cOverlays[7]).mPlan.get(0).getLine(iLine - 1).getGetOffStop().pt.getLongitudeE6());
				sWalkTitle = sbTitle.toString();
			}
			break;
		case 8:
			MKRoute mkCarLine = ((RouteOverlay)m_cOverlays[8]).mRoute.get(0);
			if (mkCarLine.getNumSteps() > iIndex){
				sWalkTitle = mkCarLine.getStep(iIndex).getContent();
				gPoint.setLatitudeE6(mkCarLine.getStep(iIndex).getPoint().getLatitudeE6());
				gPoint.setLongitudeE6(mkCarLine.getStep(iIndex).getPoint().getLongitudeE6());
			}
			break;
		case 9:
			MKRoute mkWalkLine = ((RouteOverlay)m_cOverlays[9]).mRoute.get(0);
			if (mkWalkLine.getNumSteps() > iIndex){
				sWalkTitle = mkWalkLine.getStep(iIndex).getContent();
				gPoint.setLatitudeE6(mkWalkLine.getStep(iIndex).getPoint().getLatitudeE6());
				gPoint.setLongitudeE6(mkWalkLine.getStep(iIndex).getPoint().getLongitudeE6());
			}
			break;
		default:
			break;
		}
		return sWalkTitle;
	}
	
	private void hideRouteToast(){
		if (m_vRouteToast.isShown()){
			m_cMapView.removeView(m_vRouteToast);
		}
	}
	
	/**
	 * Cancelling the timer stops a pending 4-second message from arriving after a manual hide.
	 */
	private void hidePointToast(){
		if (m_vToast.isShown()){
			m_cMapView.removeView(m_vToast);
			m_timerToast.cancel();
		}
	}
	
	/**
	 * The index is stored first so the next tap on the text advances from here. The view is only
	 * added when hidden, so a repeat call just updates the text.
	 */
	private boolean showRouteToast(int iIndex){
		m_iRouteIndex = iIndex;
		boolean bRet = false;
		GeoPoint geoPoint = new GeoPoint(0,0);
		String sTitle = getRouteTitleAndGeo(iIndex, geoPoint);
		if (sTitle != null){
			TextView txtMsg = (TextView)m_vRouteToast.findViewById(R.id.txt_toast_route);
			txtMsg.setText(sTitle);
			Log.v("Debug","showRouteToast");
			if (m_cMapView.isShown() && !m_vRouteToast.isShown()){
				{
					MapView.LayoutParams mpParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT,geoPoint,0,m_iDisplayDPI * -10 / 160,81);
					m_vRouteToast.setVisibility(View.VISIBLE);
					m_cMapView.addView(m_vRouteToast, mpParam);
					m_cMapController.animateTo(geoPoint);
					bRet = true;
				}
			}
		}
		return bRet;
	}
	
	/**
	 * Recommended and appointment points show the recommender's contact name (when found) and
	 * note, system recommendations show the note, and others show the name. Blue serif text marks
	 * a link or details. The 4-second timer starts only when the toast is newly added.
	 */
	private boolean showPointToast(int iIndex){
		m_iSelPosition = iIndex;
		
		boolean bRet = false;
		TextView txtMsg = (TextView)m_vToast.findViewById(R.id.txt_toast_point);
		if (m_iSelOverlay == 4 || m_iSelOverlay == 10){
			FMPointOverlay.FMPointOverlayItem item = (FMPointOverlay.FMPointOverlayItem) getCurrentSelItem(iIndex);
			String sName = ContactSearchActivity.getDisplayNameByPhone(this, item._sRecommandPhone,false);
			if (sName == null)
				txtMsg.setText(new StringBuilder(String.valueOf(item.getTitle())).append("\r\n").append(item._sRecommandNote).toString());
			else
				txtMsg.setText(new StringBuilder(String.valueOf(item.getTitle())).append("\r\n").append(sName).append(":").append(item._sRecommandNote).toString());
		}else if (m_iSelOverlay == 3){
			FMPointOverlay.FMPointOverlayItem item = (FMPointOverlay.FMPointOverlayItem)getCurrentSelItem(iIndex);
			txtMsg.setText(new StringBuilder(String.valueOf(item.getTitle())).append("\r\n").append(item._sRecommandNote).toString());
		}else{
			txtMsg.setText(getCurrentSelName(iIndex));
		}
		//判断如果有超链接的就需要显示超链接
		if (hasHyperInItem(iIndex) || hasCaterDetailsInItem(iIndex)){
			txtMsg.setTextColor(Color.BLUE);
			txtMsg.setTypeface(Typeface.SERIF);
		}
		GeoPoint geo = getCurrentSelPt(iIndex);
		if (geo != null && m_cMapView.isShown() && !m_vToast.isShown()){
			{
				MapView.LayoutParams mpParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT,geo,0,m_iDisplayDPI * -10 / 160,81);
				m_vToast.setVisibility(View.VISIBLE);
				m_cMapView.addView(m_vToast, mpParam);
				m_cMapController.animateTo(geo);
				startToastTimer();
				bRet = true;
			}
		}
		return bRet;
	}
	
	/**
	 * Created with empty text, then given the resource string and raised 100 px above the bottom.
	 */
	private void showWaittingToast(int iR){
         Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         toast.setText(iR);
         toast.setGravity(Gravity.BOTTOM,0,100);
         toast.show();
	}
	
	private void startPosTimer(){
		m_timerPos = new Timer("position_timer");  
		// Repeats every m_iPositionReq seconds; 0 or a negative value makes schedule throw.
		m_timerPos.schedule(new FMPosTimer(), m_iPositionReq * 1000, m_iPositionReq * 1000);  
	}
	
	/**
	 * Requires a prior startPosTimer; onPause calls it only in modes where onResume started the
	 * timer.
	 */
	private void stopPosTimer(){
		m_timerPos.cancel();
	}
	
	private void sendPosTimerMessage(){//定位定时器到时，发送重新定位消息
		// Posting moves the work from the timer thread to the UI thread.
		Message msg = m_handle.obtainMessage();
		msg.what = FMMessage.MSG_POS_TIMER;
		msg.sendToTarget();
	}
	
	/**
	 * A new Timer each time, since hidePointToast cancels the previous one for good.
	 */
	private void startToastTimer(){
		m_timerToast = new Timer("map_points_toast_timer");  
		m_timerToast.schedule(new FMTimerTask(), 4 * 1000);  
	}
	
	/**
	 * Posted so the appointment dialog can dismiss before the people list opens.
	 */
	private void sendAppointmentSelectMsg(){
		Message msg = m_handle.obtainMessage();
		msg.what = FMMessage.MSG_APPOINTMENT_FRIEND_SELECT;
		msg.sendToTarget();
	}
	
	private void sendToastTimerMessage(int iToastType){//toast的定时器来了
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iToastType;
		msg.what = FMMessage.MSG_TOAST_TIMER;
		msg.sendToTarget();
	}
	
	private void sendToastMessage(int iButtonId){//某个Toast响应了
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iButtonId;
		msg.what = FMMessage.MSG_TOAST_BUTTON;
		msg.sendToTarget();
	}
	
	private void sendMapViewRefreshMessage(int iType, boolean bIsNeedFill){
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iType;
		// The boolean travels in arg2 as 1 or 0 and is decoded in handleMessage.
		msg.arg2 = bIsNeedFill? 1:0;
		msg.what = FMMessage.MSG_MAPVIEW_REFRESH;
		msg.sendToTarget();
	}
	
	/**
	 * Posted from loadSetting so the demo opens after onResume has finished.
	 */
	private void sendDemoMessage(){
		Message msg = m_handle.obtainMessage();
		msg.what = FMMessage.MSG_DEMO_SHOW;
		msg.sendToTarget();
	}
	
	private void sendAdviseMessage(){
		Message msg = m_handle.obtainMessage();
		msg.what = FMMessage.MSG_ADVISE_SHOW;
		msg.sendToTarget();
	}
	
	private void clearMapOverlays(){
	    m_cMapView.getOverlays().clear();
	    cancelOverlayToast();
	}
	
	
	/**
	 * Clears the in-memory items first (for people this saves their live state), then queries the
	 * table and filter for the type: the temp table for POIs, posrecommand by TYPE for points, the
	 * man table, the gallery or the photo recommendations. Returns the loaded count, or 0 when the
	 * query is empty and the overlay stays cleared.
	 */
	private int refreshOverlayByDB(int iType){
		int iCount = 0;
		clearMapOverlayItem(iType);//先清除对应的
		ContentResolver crDB = getContentResolver();
		if (crDB == null) return iCount;
		Cursor cursor = null;
		switch(iType){
		case 0://POI
			String sWhere = "SELECTED= 1";
			cursor = crDB.query(MapPointDBProvider.DB_TEMP_URI,null, sWhere, null,
					null);
			break;
		case 1://POINT
			sWhere = "SELETED=1  and TYPE=1";
			cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI,null, sWhere, null,null);
			break;
		case 2://MAN
			sWhere = "SELECTED= 1";
			cursor = crDB.query(MapPointDBProvider.DB_MAN_URI,null, sWhere, null,
					null);
			break;
		case 3://POINT
			sWhere = "SELETED=1  and TYPE=3";
			cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI,null, sWhere, null,null);
			break;
		case 4://POINT
			sWhere = "SELETED=1  and (TYPE=4)";
			cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI,null, sWhere, null,null);
			break;
		case 5:
			sWhere = "SELECTED=1";
			cursor = crDB.query(MapPointDBProvider.DB_GALLY_URI,null, sWhere, null,
					null);
			break;
		case 6:
			sWhere = "SELECTED=1";
			cursor = crDB.query(MapPointDBProvider.DB_PHOTORECOMMAND_URI,null, sWhere, null,null);
			break;
		case 10:
			sWhere = "SELETED=1  and (TYPE=10)";
			cursor = crDB.query(MapPointDBProvider.DB_POSRECOMMAND_URI,null, sWhere, null,null);
			break;
		default:
			break;
		}
		if (cursor == null) return 0;
		if (cursor.getCount() == 0) {
			cursor.close();
			return 0;
		}
		
		iCount = fillOverlayItemByCursor(iType, cursor);
		cursor.close();
		
		return iCount;
	}
	
	/**
	 * Builds overlay items from cursor columns by position, so column order in each table matters.
	 * Returns the row count, reduced for people rows that addOneCursorToManItem rejects, or 0 when
	 * the overlay does not exist.
	 */
	private int fillOverlayItemByCursor(int iType, Cursor cCursor){
		int iCount = cCursor.getCount();
		switch(iType){
		case 0://POI
			int iLat;
			int iLng;
			String sSnap, sTitle, sUid;
			if (m_cOverlays[iType] != null){
				((FMPoiOverlay)m_cOverlays[iType]).clear();
				if(cCursor.moveToFirst()){
					ArrayList<MKPoiInfo> mkpList = new ArrayList<MKPoiInfo>();
					do{//目前把所有的返回
						iLat = cCursor.getInt(2);
						iLng = cCursor.getInt(3);
						sTitle = cCursor.getString(1);
						sSnap = cCursor.getString(4);
						GeoPoint gp = new GeoPoint(iLat,iLng);
						sUid = cCursor.getString(7);
						MKPoiInfo mkp = new MKPoiInfo();
						mkp.pt = gp;
						mkp.name = sTitle;
						mkp.address = sSnap;
						mkp.uid = sUid;
						int iFlag = cCursor.getInt(9);
						// Flag bit 1 keeps the phone and bit 2 sets the detail flag, the inverse
						// of savePOIOverlayToDB.
						if ((iFlag & 1) == 1) mkp.phoneNum = cCursor.getString(8);//phone
						else mkp.phoneNum = null;
						if ((iFlag & 2) == 2) mkp.hasCaterDetails = true;//Cater
						else mkp.hasCaterDetails = false;
					    mkpList.add(mkp);
					}while(cCursor.moveToNext());
					((FMPoiOverlay)m_cOverlays[iType]).setData(mkpList);
				}
			}else{
				iCount = 0;
			}
			break;
		case 1:
			//要对推荐点进行推荐处理
			if (m_cOverlays[iType] != null){
				((FMPointOverlay)m_cOverlays[iType]).clear();
				if(cCursor.moveToFirst()){
					ArrayList<FMPointOverlay.FMPointOverlayItem> pList = new ArrayList<FMPointOverlay.FMPointOverlayItem>();
					do{
						iLat = cCursor.getInt(5);
						iLng = cCursor.getInt(6);
						sTitle = cCursor.getString(2);
						sSnap = cCursor.getString(3);
						GeoPoint gp = new GeoPoint(iLat,iLng);
						sUid = cCursor.getString(1);
						String sPhone = cCursor.getString(4);
						int iFlags = cCursor.getInt(13);
						FMPointOverlay.FMPointOverlayItem myItem = new FMPointOverlay.FMPointOverlayItem(gp, sTitle, sSnap, sUid, sPhone, iFlags);
						myItem._sProvince = cCursor.getString(8);
						myItem._sCity = cCursor.getString(9);
						myItem._sHyper = cCursor.getString(7);
						myItem._iPointType = cCursor.getInt(17);
					    pList.add(myItem);
					}while(cCursor.moveToNext());
					((FMPointOverlay)m_cOverlays[iType]).setList(pList);
				}
			}else{
				iCount = 0;
			}
			break;
		case 2:
			if (m_cOverlays[iType] != null){
				((FMManOverlay)m_cOverlays[iType]).m_List.clear();
				if(cCursor.moveToFirst()){
					ArrayList<FMManOverlayItem> myList = new ArrayList<FMManOverlayItem>();
					// The first pass adds single people (TYPE 0) and groups (TYPE 1 or 4),
					// numbering groups 1, 2, 3 in cursor order. The second pass re-walks the
					// cursor for each group and adds its TYPE 2 members whose CONTACTID matches,
					// giving them the group's number: with groups A and B, B's members get 2 and
					// the numbered "2" markers.
					int iGroupSN = 0;
					do{
						int iID = cCursor.getInt(10);
						if (iID == 1 || iID == 4){
							FMManOverlayItem myItem = addOneCursorToManItem(cCursor, iGroupSN + 1);
							if (myItem == null) iCount --;else {
								if (iID == 1 || iID == 4)iGroupSN++;//组加1
								myList.add(myItem);
							}
						}else if (iID == 0){
							FMManOverlayItem myItem = addOneCursorToManItem(cCursor, 0);
							if (myItem == null) iCount --;else {
								myList.add(myItem);
							}
						}   
					}while(cCursor.moveToNext());
					// The copy is iterated because members are appended to myList inside the loop,
					// and iterating myList itself would fail with a
					// ConcurrentModificationException.
					ArrayList<FMManOverlayItem> tempList = new ArrayList<FMManOverlayItem>();
					tempList.addAll(myList);
					for(FMManOverlayItem tempItem : tempList){
						if (tempItem._iManType == 1 || tempItem._iManType == 4){
							cCursor.moveToFirst();
							do{
								int iID = cCursor.getInt(10);
								int iGroupID = cCursor.getInt(5);
								if (iID == 2 && iGroupID == tempItem._iContactID){//只是非我的人
									FMManOverlayItem groupItem = addOneCursorToManItem(cCursor, tempItem._iGroupSN);
									if (groupItem == null) iCount --;else {
										myList.add(groupItem);
									}
								}
							}while(cCursor.moveToNext());
						}
					}
					((FMManOverlay)m_cOverlays[iType]).setList(myList);
				}
			}else{
				iCount = 0;
			}
			break;
		case 3:
		case 4:
		case 10:
			//要对推荐点进行推荐处理
			if (m_cOverlays[iType] != null){
				((FMPointOverlay)m_cOverlays[iType]).m_List.clear();
				if(cCursor.moveToFirst()){
					ArrayList<FMPointOverlay.FMPointOverlayItem> rmdList = new ArrayList<FMPointOverlay.FMPointOverlayItem>();
					do{//目前把所有的返回
						FMPointOverlay.FMPointOverlayItem myItem = addOneCusorToPointItem(cCursor);
					    rmdList.add(myItem);
					}while(cCursor.moveToNext());
					((FMPointOverlay)m_cOverlays[iType]).setList(rmdList);
				}
			}else{
				iCount = 0;
			}			
			break;
		case 5:
			if (m_cOverlays[iType] != null){
				((FMPhotoOverlay)m_cOverlays[5]).m_List.clear();
				if(cCursor.moveToFirst()){
					ArrayList<FMPhotoOverlay.FMPhotoOverlayItem> PhotoList = new ArrayList<FMPhotoOverlay.FMPhotoOverlayItem>();
					do{//目前把所有的返回
						iLat = cCursor.getInt(5);
						iLng = cCursor.getInt(6);
						String sDate = cCursor.getString(1);
						sTitle = cCursor.getString(3);
						int iID = cCursor.getInt(0);
						GeoPoint gp = new GeoPoint(iLat,iLng);
						FMPhotoOverlay.FMPhotoOverlayItem myItem = new FMPhotoOverlay.FMPhotoOverlayItem(gp, sDate, sTitle, iID);
					    PhotoList.add(myItem);
					}while(cCursor.moveToNext());
					((FMPhotoOverlay)m_cOverlays[5]).setList(PhotoList);
				}
			}else{
				iCount = 0;
			}			
			break;
		case 6:
			if (m_cOverlays[iType] != null){
				((FMPhotoOverlay)m_cOverlays[6]).m_List.clear();
				if(cCursor.moveToFirst()){
					ArrayList<FMPhotoOverlay.FMPhotoOverlayItem> friendList = new ArrayList<FMPhotoOverlay.FMPhotoOverlayItem>();
					do{//目前把所有的返回
						iLat = cCursor.getInt(2);
						iLng = cCursor.getInt(3);
						String sDate = cCursor.getString(8);
						String sDes = cCursor.getString(7);
						int iID = cCursor.getInt(0);
						GeoPoint gp = new GeoPoint(iLat,iLng);
						FMPhotoOverlay.FMPhotoOverlayItem myItem = new FMPhotoOverlay.FMPhotoOverlayItem(gp, sDate, sDes, iID);
					    friendList.add(myItem);
					}while(cCursor.moveToNext());
					((FMPhotoOverlay)m_cOverlays[6]).setList(friendList);
				}
			}else{
				iCount = 0;
			}			
			break;
		default:
			iCount = 0;
			break;
		}
		return iCount;
	}
	
	
	/**
	 * Moves the map to the center of the default overlay's items; an empty or missing overlay
	 * leaves the map where it is.
	 */
	private void moveToDefaultLay()
	{	
		if(m_cOverlays[m_iDefaultLay]!=null){
			switch(m_iDefaultLay){
				case 0://fmpoi
					int iCount=((FMPoiOverlay)m_cOverlays[m_iDefaultLay]).size();
					if(iCount>0){
						m_cMapController.animateTo(((FMPoiOverlay)m_cOverlays[m_iDefaultLay]).getCenter());
					}
					break;
				case 1://point
				case 3:
				case 4:
				case 10:
					iCount=((FMPointOverlay)m_cOverlays[m_iDefaultLay]).size();
					if(iCount>0){
						m_cMapController.animateTo(((FMPointOverlay)m_cOverlays[m_iDefaultLay]).getCenter());
					}
					break;
				case 2://fmman
					iCount=((FMManOverlay)m_cOverlays[m_iDefaultLay]).size();
					if(iCount>0){
						m_cMapController.animateTo(((FMManOverlay)m_cOverlays[m_iDefaultLay]).getCenter());
					}
					break;
				case 5://fmPhoto
				case 6://fmSharePhoto
					iCount=((FMPhotoOverlay)m_cOverlays[m_iDefaultLay]).size();
					if(iCount>0){
						m_cMapController.animateTo(((FMPhotoOverlay)m_cOverlays[m_iDefaultLay]).getCenter());
					}
					break;
			}
		}
	}
	
	//random point within about 0.01 degree of my position
	private GeoPoint guessGeoNearByMe()
	{
		// Each offset is nextInt(20) - 10, divided by 1000, giving -0.010 to 0.009 degrees; from
		// latitude 39.915 the guess lands between 39.905 and 39.924. The result is truncated back
		// to E6.
		Random ran=new Random();
		double dLat;
		double dLng;
		dLat=ran.nextInt(20)-10;
		dLat=dLat/1000;
		dLng=ran.nextInt(20)-10;
		dLng=dLng/1000;
		dLat=(double)m_cMyOverlay._gpMyPoint.getLatitudeE6()/1000000+dLat;
		dLng=(double)m_cMyOverlay._gpMyPoint.getLongitudeE6()/1000000+dLng;
		return new GeoPoint((int)(dLat*1000000),(int)(dLng*1000000));
	}
	
	/**
	 * Before the people overlay is emptied its live positions and states are written back, so a
	 * reload from the database keeps them. Types 7 to 10 are not touched here;
	 * refreshOverlayByDB(10) empties its list in fillOverlayItemByCursor.
	 */
	private void clearMapOverlayItem(int iOverlay)
	{
		
			if(m_cOverlays[iOverlay]!=null){
				switch(iOverlay){
					case 0:
						((FMPoiOverlay)m_cOverlays[iOverlay]).clear();
						break;
					case 1:
						((FMPointOverlay)m_cOverlays[iOverlay]).clear();
						break;
					case 2:
						updateMansDataToDB();
						((FMManOverlay)m_cOverlays[iOverlay]).clear();
						break;
					case 3:
					case 4:
						((FMPointOverlay)m_cOverlays[iOverlay]).clear();
						break;
					case 5:
						((FMPhotoOverlay)m_cOverlays[iOverlay]).clear();
						break;
					case 6:
						((FMPhotoOverlay)m_cOverlays[iOverlay]).clear();
						break;
				}
			}
		
	}
	
	/**
	 * The compass is created once; its flag 4 follows the compass-level setting. It is centered on
	 * the map and its listener runs only while it is added.
	 */
	private void showDirectGauge(boolean bShow)
	{
		if(bShow){
			if(m_cDirectGauge==null){
				m_cDirectGauge=new FMCompass(this);
			}
			
			if(SetPreference.getCompassLevelSetting(this)){
				m_cDirectGauge.addFlag(4);
			}else{
				m_cDirectGauge.deleteFlag(4);
			}
			
			if(m_cMapView.isShown()&&!m_cDirectGauge.isShown()){
				int iMapW=m_cMapView.getWidth();
				int iMapH=m_cMapView.getHeight();
				MapView.LayoutParams mpParam=new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, iMapW/2, iMapH/2, 17);
				m_cDirectGauge.setVisibility(View.VISIBLE);
				m_cDirectGauge.startListener();
				m_cMapView.addView(m_cDirectGauge, mpParam);
			}
		}else{
			if(m_cDirectGauge!=null){
				if(m_cDirectGauge.isShown()){
					m_cDirectGauge.stopListener();
				}
				m_cMapView.removeView(m_cDirectGauge);
			}
		}
	}
	
	private void showDriveGauge(boolean bShow)
	{
	}
	
	/**
	 * Rebuilds the overlay list from scratch: my marker, then each switched-on overlay. Turning
	 * off people or photos also hides their bubbles so none float over hidden markers; the route
	 * entry is checked against -1 before indexing.
	 */
	private void refreshMapOverlays()
	{
		m_cMapView.getOverlays().clear();
		addMyLocOverlay(true);
		for(int i=0;i<11;i++){
			switch(i){
				case  0:
					showDirectGauge(m_bShowOverlays[0]);
					break;
				case 1:
					showDriveGauge(m_bShowOverlays[1]);
					break;
				case 2:
					if(m_bShowOverlays[2]&&m_cOverlays[0]!=null){
						m_cMapView.getOverlays().add(m_cOverlays[0]);
						
					}
					break;
				case 3:
					if(m_bShowOverlays[3]&&m_cOverlays[1]!=null){
						m_cMapView.getOverlays().add(m_cOverlays[1]);
					}
					break;
				case 4:
					if(m_bShowOverlays[4]){
						if(m_cOverlays[2]!=null){
							m_cMapView.getOverlays().add(m_cOverlays[2]);
						}
					}else{
						showAllManToast(false,false);
					}
					break;
				case 5:
					if(m_bShowOverlays[5]&&m_iCurrentRouteMode!=-1&&m_cOverlays[m_iCurrentRouteMode]!=null){
						m_cMapView.getOverlays().add(m_cOverlays[m_iCurrentRouteMode]);
						
					}
					break;
				case 6:
					if(m_bShowOverlays[6]&&m_cOverlays[3]!=null){
						m_cMapView.getOverlays().add(m_cOverlays[3]);
					}
					break;
				case 7:
					if(m_bShowOverlays[7]&&m_cOverlays[4]!=null){
						m_cMapView.getOverlays().add(m_cOverlays[4]);
					}
					break;
				case 8:
					if(m_bShowOverlays[8]){
						if(m_cOverlays[5]!=null){
							m_cMapView.getOverlays().add(m_cOverlays[5]);
						}
					}else{
						showAllMyPhotoToast(false);
					}
					break;
				case 9:
					if(m_bShowOverlays[9]){
						if(m_cOverlays[6]!=null){
							m_cMapView.getOverlays().add(m_cOverlays[6]);
						}
					}else{
						showAllSharePhotoToast(false);
					}
					break;
				case 10:
					if(m_bShowOverlays[10]&&m_cOverlays[10]!=null){
						m_cMapView.getOverlays().add(m_cOverlays[10]);
					}
					break;
			}
		}
		m_cMapView.refresh();
	}
	
	/**
	 * Mode 3 makes every location fix recenter the map; the route is recomputed with the current
	 * mode, and colculateRoute ignores -1.
	 */
	private void startNavigate()
	{
		m_iMapViewMode=3;
		m_cLocMng.startSupportPoint();
		colculateRoute(m_iCurrentRouteMode);
	}
	
	private void stopNavigate()
	{
		m_iMapViewMode=1;
	}
	
	/**
	 * Any return from MapPoint first ends navigation. ReturnMode 0 searches near the map center, 1
	 * searches a city, 2 routes from me to a given point, 3 redraws the overlay MapPoint changed,
	 * and 4 runs a keyword search. A search call returning -1 triggers a request for a new map
	 * key.
	 */
	private void doMapPointActivityResult(int resultCode,Intent data)
	{
		int iReturnMode;
		String sSearch;
		String sPrivence;
		String sCity;
		String sKey;
		int iResult;
		stopNavigate();
		if(resultCode==RESULT_OK){
			if(data!=null){
				iReturnMode=data.getIntExtra("ReturnMode", 0);
				switch(iReturnMode){
					case 0:
						showWaittingToast(R.string.toast_search_waitting);
						sSearch=data.getStringExtra("SearchText");
						//store search info
						m_sCurrentKey=sSearch;
						m_sSearchClass="";
						m_iFinalSearchMode=5;
						//search radius scaled to the zoom level
						Double fRadio=3000*Math.pow(2,13)/Math.pow(2,m_cMapView.getZoomLevel());
						// The radius is 3000 * 2^13 / 2^zoom: zoom 13 gives 3000, zoom 14 gives
						// 1500 and zoom 12 gives 6000.
						iResult=m_MKSearch.poiSearchNearBy(sSearch,m_cMapView.getMapCenter(), fRadio.intValue());
						if(iResult==-1){
							getNewBaiduMapAuthor();
						}
						syncSharePositionFromWeb(true, m_sCurrentKey, "FmAll");
						m_cMapView.refresh();
						break;
					case 1://city					
						showWaittingToast(R.string.toast_search_waitting);
						sPrivence=data.getStringExtra("Province");
						sCity=data.getStringExtra("City");
						sKey=data.getStringExtra("SearchText")+data.getStringExtra("Class");
						//store search info
						m_sCurrentKey=sKey;
						m_sSearchClass=data.getStringExtra("Class");
						// The same region searches directly. A new region first geocodes the
						// region name and waits: onGetAddrResult sees mode 1 and runs
						// poiSearchInCity there.
						if(sPrivence.equals(m_sCurrentProvince)&&sCity!=null&&sCity.equals(m_sCurrentCity)){
							m_iFinalSearchMode=0;							
							iResult=m_MKSearch.poiSearchInCity(sCity, sKey);
							if(iResult==-1){
								getNewBaiduMapAuthor();
							}
							m_cMapView.refresh();
						}else{
							m_sCurrentProvince=sPrivence;
							m_sCurrentCity=sCity;
							m_iFinalSearchMode=1;
							if(sCity==null){
								m_MKSearch.geocode(sPrivence+"政府",sPrivence);
							}else{
								m_MKSearch.geocode(sPrivence+sCity+"政府",sCity);
							}
						}
						syncSharePositionFromWeb(true, m_sCurrentKey, m_sSearchClass);
						break;
					case 2:							
						if(m_cMyOverlay._gpMyPoint!=null){
							showWaittingToast(R.string.toast_search_waitting);
							MKPlanNode mkMy=new MKPlanNode();
							mkMy.pt=m_cMyOverlay._gpMyPoint;
							m_EndPlanNode=new MKPlanNode();
							m_EndPlanNode.name=data.getStringExtra("PointName");
							m_EndPlanNode.pt=new GeoPoint(data.getIntExtra("LAT", 0), data.getIntExtra("LNG", 0));
							int iType=data.getIntExtra("GoBy", 0);
							switch(iType){
								case 0://pubilc 
									int iGoPolicy;
									// MapPoint's choices 0 to 3 become transit policies 3 to 6,
									// and anything else falls back to 3.
									switch(data.getIntExtra("GoPolicy", 0)){
										case 0:iGoPolicy=3;
											break;
										case 1:iGoPolicy=4;
											break;
										case 2:iGoPolicy=5;
											break;
										case 3:iGoPolicy=6;
											break;
										default:
											iGoPolicy=3;
											break;
									}
									m_MKSearch.setTransitPolicy(iGoPolicy);
									m_MKSearch.transitSearch(m_sCurrentCity, mkMy, m_EndPlanNode);
									break;
								case 1://car
									switch(data.getIntExtra("GoPolicy", 0)){
										case 0:iGoPolicy=0;
											break;
										case 1:iGoPolicy=1;
											break;
										case 2:iGoPolicy=2;
											break;
										default:
											iGoPolicy=0;
									}
									m_MKSearch.setDrivingPolicy(iGoPolicy);
									// Driving waits for the reverse geocode of my position;
									// onGetAddrResult then calls drivingSearch from my city to
									// m_sCurrentCity.
									m_iFinalSearchMode=2;									
									m_MKSearch.reverseGeocode(m_cMyOverlay._gpMyPoint);
									break;
								case 2://walk									
									m_MKSearch.walkingSearch(m_sCurrentCity, mkMy, m_sCurrentCity, m_EndPlanNode);									
									break;
								case 3://sport									
									m_cLocMng.setGeoPoint(m_EndPlanNode.pt,2);									
									break;
							}
							m_cMapView.refresh();
						}
						break;
					case 3:
						int iType=data.getIntExtra("CurrentOvarlay", 0);
						//退出的时候，一点要刷新屏幕
						sendMapViewRefreshMessage(iType,true);
						break;
					case 4:
						showWaittingToast(R.string.toast_search_waitting);
						String sKeySearch=data.getStringExtra("SearchText");
						m_sSearchClass=data.getStringExtra("Class");
						m_sCurrentKey=sKeySearch;
						m_iFinalSearchMode=4;
						// Same zoom-scaled radius as the plain search.
						Double fRadioKey=3000*Math.pow(2,13)/Math.pow(2,m_cMapView.getZoomLevel());
						iResult=m_MKSearch.poiSearchNearBy(sKeySearch,m_cMapView.getMapCenter(), fRadioKey.intValue());
						if(iResult==-1){
							getNewBaiduMapAuthor();
						}
						Log.d("poiSearchnearBy",Integer.toString(iResult));
						// When the key equals the category, the sync goes out without a key so it
						// matches the whole category.
						if(m_sSearchClass.equals(m_sCurrentKey)){
							syncSharePositionFromWeb(true, null, m_sSearchClass);
						}else{
							syncSharePositionFromWeb(true, m_sCurrentKey, m_sSearchClass);
						}						
						m_cMapView.refresh();
						break;
				}
			}
		}
	}	
	
	/**
	 * Turns on the overlay's switch (route types turn on the shared route switch), optionally
	 * reloads its items, then rebuilds the map.
	 */
	private void showOverlayAndRefresh(int iOverlayType,boolean bIsNeedFill)
	{
		int iShow=convertOverlayToShowOverlay(iOverlayType);
		if(iShow>=0){
			m_bShowOverlays[iShow]=true;
		}
		if(bIsNeedFill)	fillOverlayItem(iOverlayType);
		refreshMapOverlays();
	}
	
	/**
	 * ReturnMode 1 shows the new people, with ReqCode 1 reopening the appointment dialog. Mode 2
	 * sends a travel request to the chosen phone, selects them and opens the chat bar with the
	 * request note in my bubble. Mode 3 only selects and opens the bar. Each then posts a
	 * people-overlay refresh.
	 */
	private void doManPointActivityResult(int resultCode,Intent data)
	{
		int iType;
		int iReturn;
		String sTalkNumber;
		FMManOverlayItem item;
		Bundle rData;
		String sTalk="";
		List<FMManOverlayItem> list;
		int iItem;
		int iShow;
		if(resultCode==RESULT_OK){
			iReturn=data.getIntExtra("ReturnMode", 0);
			switch(iReturn){
				case 1://add new man
					iType=data.getIntExtra("CurrentOvarlay", 2);
					iShow=convertOverlayToShowOverlay(iType);
					if(iShow>=0){
						m_bShowOverlays[iShow]=true;
					}
					fillOverlayItem(2);
					refreshMapOverlays();
					if(data.getIntExtra("ReqCode",0)==1){
						showDialog(DIALOG_APPOINTMENT);
					}
					break;
				case 2://beginTalk
					iShow=convertOverlayToShowOverlay(2);
					if(iShow>=0){
						m_bShowOverlays[iShow]=true;
					}
					fillOverlayItem(2);
					refreshMapOverlays();
					sTalkNumber=data.getStringExtra("CurrentPhone");
					item=findItemByPhone(sTalkNumber);
					if(item!=null){
						//>>>>>talk
						rData=makeReqClientData(FMSocketFormat.SOCKET_CLIENT_REQTRAVAL);
						sendReqClientMsg(FMSocketFormat.SOCKET_CLIENT_REQTRAVAL,sTalkNumber, rData);
						sTalk=getString(R.string.notereqtraval);
						list=((FMManOverlay)m_cOverlays[2]).getList();
						if(list!=null){
							iItem=list.indexOf(item);
							setCurrentManIndex(iItem);
							showManChatControl(true);
							showMyToast(true,true);
							showMyTalk(sTalk);
						}else return;
					}
					break;
				case 3://goto show talk
					iShow=convertOverlayToShowOverlay(2);
					if(iShow>=0){
						m_bShowOverlays[iShow]=true;
					}
					fillOverlayItem(2);
					refreshMapOverlays();
					sTalkNumber=data.getStringExtra("CurrentPhone");
					item=findItemByPhone(sTalkNumber);
					if(item!=null){
						//>>>>>talk
						list=((FMManOverlay)m_cOverlays[2]).getList();
						if(list!=null){
							iItem=list.indexOf(item);
							setCurrentManIndex(iItem);
							showManChatControl(true);
						}else return;
					}
					break;
			}
			sendMapViewRefreshMessage(2,false);
		}
	}
	
	/**
	 * ReturnMode 1 means a photo was added, so my photo overlay is switched on and reloaded.
	 */
	private void doCameraActivityResult(int resultCode,Intent data)
	{
		int iReturn;
		int iShow;
		if(resultCode==RESULT_OK){
			iReturn=data.getIntExtra("ReturnMode", 0);
			if(iReturn==1){
				iShow=convertOverlayToShowOverlay(5);
				if(iShow>=0){
					m_bShowOverlays[iShow]=true;
				}
				fillOverlayItem(5);
				refreshMapOverlays();
			}
		}
		
	}
	
	private void doGallyActivityResult(int resultCode,Intent data)
	{
		int iReturn;
		int iShow;
		if(resultCode==RESULT_OK){
			iReturn=data.getIntExtra("ReturnMode", 0);
			if(iReturn==1){
				iShow=convertOverlayToShowOverlay(5);
				if(iShow>=0){
					m_bShowOverlays[iShow]=true;
				}
				fillOverlayItem(5);
				refreshMapOverlays();
			}
		}
	}
	
	private void doShareGallyActivityResult(int resultCode,Intent data)
	{
		int iReturn;
		int iShow;
		if(resultCode==RESULT_OK){
			iReturn=data.getIntExtra("ReturnMode", 0);
			if(iReturn==1){
				iShow=convertOverlayToShowOverlay(6);
				if(iShow>=0){
					m_bShowOverlays[iShow]=true;
				}
				fillOverlayItem(6);
				refreshMapOverlays();
			}
		}
	}
	
	
	/**
	 * The demo is marked as seen whatever its result code, so it is shown only once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		SharedPreferences preSave;
		switch(requestCode){
			case FMMessage.ID_INTENT_MAPPOINT:
				doMapPointActivityResult(resultCode, data);
				break;
			case FMMessage.ID_INTENT_MANPOINT:
				showEventIcon(false);
				doManPointActivityResult(resultCode, data);
				break;
			case FMMessage.ID_INTENT_CAMERA:
				doCameraActivityResult(resultCode, data);
				break;
			case FMMessage.ID_INTENT_SHAREPHOTOGALLY:
				doShareGallyActivityResult(resultCode, data);
				break;
			case FMMessage.ID_INTENT_GALLY:
				doGallyActivityResult(resultCode, data);
				break;
			case FMMessage.ID_INTENT_DEMOSHOW:
				preSave=getSharedPreferences("FriendMap_Pre", MODE_PRIVATE);
				SharedPreferences.Editor preEdit=preSave.edit();
				preEdit.putBoolean("Had_demo", true);
				preEdit.commit();
				break;
			case FMMessage.ID_INTENT_REG:
				doRegActivityResult(resultCode, data);
				break;
		}
	}	
	
	/**
	 * The registration's login result is taken over so autoLogin accepts it and logs in with the
	 * saved pair. Mode 6 is set even on cancel, so the next resume centers on me.
	 */
	private void doRegActivityResult(int resultCode,Intent data)
	{
		if(resultCode==RESULT_OK){
			String sNumber=data.getStringExtra("MyNumber");
			String sPass=data.getStringExtra("PassWord");
			m_iLoginReturn=data.getIntExtra("LoginReturn", 0);
			saveLoginPassword(sNumber, sPass);
			m_sMyNumber=sNumber;
			autoLogin();
		}
		m_iMapViewMode=6;
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The map view keeps its own state, so both directions are forwarded after the activity's.
		m_cMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_cMapView.onSaveInstanceState(outState);
	}
	
	/**
	 * The map manager runs only between onStart and onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(m_cBMapMng!=null)m_cBMapMng.start();
	}

	@Override
	protected void onStop() {
		if(m_cBMapMng!=null)m_cBMapMng.stop();
		super.onStop();
	}
	
	/**
	 * In mode 0 only loadSetting runs; the full start-up happens on the resume after the first
	 * pause, by which time onPause has switched the mode to 5. Mode 5 checks the network, logs in,
	 * fills overlays and redraws; mode 6 centers on me; other modes redraw and refresh people
	 * states. All non-zero modes then send positions at once, start the timer, show pending events
	 * and register the receiver that onPause unregisters.
	 */
	@Override
	protected void onResume() {
		m_cMapView.onResume();
		super.onResume();
		
		if(m_iMapViewMode==0){
			loadSetting();
		}else{
			supportMyPoint();
			if(m_iMapViewMode==5){
				showFloatButton();
				loadSetting();
				boolean bGPS=FMNetInfo.checkGPSEnable(this);
				int iNetState=FMNetInfo.checkNetworkInfo(this);
				if(!FMNetInfo.isNetOnline(this)){
					showGPSAndNetDialog(bGPS, iNetState);
				}else{
					autoLogin();
				}
				checkAndFillOverlays();
				
				refreshMapOverlays();
				
			}else if(m_iMapViewMode==6){
				mapRefreshByMe(true);
			}else{
				mapRefreshByMe(false);
				
				refreshManStateFromWeb();
			}
			
			doPosTimerMsg();
			startPosTimer();
			if(m_bHadEvent){
				showEventIcon(true);
				doGetEventMoreMsg();
				NotificationManager m_NotificationMNG;
				m_NotificationMNG = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				m_NotificationMNG.cancel(FMService.FMSERVICE_NOTIFICATION_ID);
			}
			if(m_bHadPosEvent){
				showSharePosIcon(true);
				NotificationManager m_NotificationMNG;
				m_NotificationMNG = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				m_NotificationMNG.cancel(FMService.FMSERVICE_NOTIFICATION_ID);
			}
			
			IntentFilter filter=new IntentFilter("FM_Service_New_Event");
			m_BRService=new FMServiceBroadcastReceiver();
			registerReceiver(m_BRService, filter);
		}
	}
	
	// 叠加层类型
	private static final int OVERLAY_TYPE_TRANSIT = 7;	// 路线，公交
	/**
	 * Equal to the route modes, so switches on m_iCurrentRouteMode can use them.
	 */
	private static final int OVERLAY_TYPE_DRIVE = 8;	// 路线，自驾
	private static final int OVERLAY_TYPE_WALK = 9; // MAPVIEW的模式

	/**
	 * The reply WEBMSG_MODE_REFRESHSTATE empties and reloads the people overlay.
	 */
	private void refreshManStateFromWeb()
	{
		if(true == m_bLogin)
		{
			// The markers' positions are saved first: the reply reloads them with the new states.
			updateMansDataToDB();
			FMRefreshWeb cReshManState = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			cReshManState.refreshState();
		}
	}
	
	/**
	 * 更新我的状态,在WEB服务器上
	 */
	private boolean updateMyStateToWeb(int iState)
	{
		// Returns whether a request went out. The values passed are 2 after login, 0 on exit and
		// m_iNetState on network change.
		boolean bResult = false;
		if(true == m_bLogin)
		{
			FMRefreshWeb cReshManState = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			cReshManState.updateNetState(iState);
			bResult = true;
		}
		return bResult;
	}
	
	/************************************************
	 * 显示网络连接状态机参数设置信息窗口
	 *
	 ***********************************************/
	private void showGPSAndNetDialog(boolean bEnableGPS, int iNetState)
	{
		// The network box is ticked when either network bit is set, and toggling it turns Wi-Fi on
		// or off. The GPS box calls setAndroidSetting only when its new state differs from the
		// state when the dialog opened.
		final int iNet = iNetState;
		final boolean bGps = bEnableGPS;
		final Dialog diaNetInfo = new Dialog(this);	
		
		diaNetInfo.setTitle(R.string.netsetting);				
		diaNetInfo.setContentView(R.layout.dlgnetinfo);
		
		Button btnClose = (Button) diaNetInfo.findViewById(R.id.btn_dlgnetclose);	
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				diaNetInfo.dismiss();
			} 
		});
		
		// 网络连接
		CheckBox chkNet = (CheckBox) diaNetInfo.findViewById(R.id.chk_dlgnetinfo);
		if(1 == (iNet & 1) || 2 == (iNet & 2))
		{
			chkNet.setChecked(true);			
		}
		else
		{
			chkNet.setChecked(false);		
		}
		chkNet.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FMNetInfo.setNetWifi(Main.this, ((CheckBox)v).isChecked());
			}
		
		});
		
		// GPS设置
		CheckBox chkGps = (CheckBox) diaNetInfo.findViewById(R.id.chk_dlgnetgpsinfo);
		chkGps.setChecked(bGps);
		chkGps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bState = ((CheckBox)v).isChecked();
				if( bGps != bState)
				{
					FMNetInfo.setAndroidSetting(Main.this, 3);
				}
			}
		
		});
						
		diaNetInfo.show();
	}	
	
	// 显示wifi和GPS的设置dialog
	private void showWifiGPSAndNetDialog(boolean bEnableGPS, int iNetState)
	{
		// Same as showGPSAndNetDialog but with separate boxes: bit 2 for mobile data, bit 1 for
		// Wi-Fi.
		final int iNet = iNetState;
		final boolean bGpsState = bEnableGPS;
		final Dialog diaNetInfo = new Dialog(this);	
		
		diaNetInfo.setTitle(R.string.netsetting);				
		diaNetInfo.setContentView(R.layout.dlgnetset);
		
		Button btnClose = (Button) diaNetInfo.findViewById(R.id.btn_dlgnetclose);	
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				diaNetInfo.dismiss();
			} 
		});
		
		// 是否开启3g
		CheckBox chk3G = (CheckBox) diaNetInfo.findViewById(R.id.chk_dlgnet3ginfo);
		if( (iNet & 2) == 2){
			chk3G.setChecked(true);			
		}
		else
		{
			chk3G.setChecked(false);
		}
		chk3G.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bNeedToWritePreference = ((CheckBox) v).isChecked();
				FMNetInfo.toggleMobileData(Main.this, bNeedToWritePreference);
			}
		});		

		// 是否有wifi可以连接
		CheckBox chkWifi = (CheckBox) diaNetInfo.findViewById(R.id.chk_dlgnetwifiinfo);
		if( (iNet & 1) == 1){
			chkWifi.setChecked(true);			
		}
		else
		{
			chkWifi.setChecked(false);
		}
		chkWifi.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bAutoWifi = ((CheckBox)v).isChecked();
				FMNetInfo.setNetWifi(Main.this, bAutoWifi);
			}
		});		

		// 是否开启GPS
		CheckBox chkGps = (CheckBox) diaNetInfo.findViewById(R.id.chk_dlgnetgpsinfo);
		chkGps.setChecked(bGpsState);
		chkGps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bState = ((CheckBox)v).isChecked();
				if(bGpsState != bState)
				{
					FMNetInfo.setAndroidSetting(Main.this, 3);
				}	
			}
		});			
						
		diaNetInfo.show();
	}
	
	
	/**
	 * Activity keeps each dialog built here and reuses it for later showDialog calls with the same
	 * ID. Exit reports state 0 and finishes; the other button only brings the home screen forward
	 * and leaves this activity running.
	 */
	protected Dialog onCreateDialog(int id) {
		
		Dialog dlgResult;		
		AlertDialog.Builder builder;
		switch(id)
		{
			case DIALOG_EXIT:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.exitdia_message)
				       .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {						        	   
						        	//更新我的状态
						        	updateMyStateToWeb(0);
						        		
				        	   	finish();	
				        	 }
				         });
				builder.setNegativeButton(R.string.runbackup, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id)
					{
						stopMainActivity();	
					}
				});
				dlgResult = builder.create();
				break;	
			case DIALOG_TITLE:
				// 选择显示的叠加层窗口
				dlgResult = createDlgTitle();				
				break;	
			case DIALOG_ROUTEINFO:
					dlgResult = createDlgRouteInfo();
					break;
			case DIALOG_SHAREPOS:
					dlgResult = createDlgSharePos();
					break;
			case DIALOG_APPOINTMENT:			
					dlgResult = createDlgAppointment();
					break;
			default:
				dlgResult = super.onCreateDialog(id);        
		}
		return dlgResult;
	}	
	
	/**********************************************
	 * 创建对话窗口，制定自驾/步行/公交路线
	 **********************************************/		
	private Dialog createDlgSelRouteAndShow() {		
	    // Lists the plans of the current route kind as "plan i --- distance" starting at 0,
	    // transit plans also naming their first line; with no route it returns null. The dialog is
	    // shown directly, not through showDialog.
	    CharSequence[] items;
	    
	    switch(m_iCurrentRouteMode)
	    {
	    case OVERLAY_TYPE_TRANSIT:
	    	int iPlans = m_TransitResult.getNumPlan();
		    items = new CharSequence[iPlans];	    	
	    	for(int iLoop = 0; iLoop < iPlans; iLoop++ )
	    	{
	    		items[iLoop] = getString(R.string.routeplan) 
	    		+ iLoop + "---" 
	    		+ m_TransitResult.getPlan(iLoop).getDistance() + getString(R.string.meter) 
	    		+ "\n" 
	    		+ m_TransitResult.getPlan(iLoop).getLine(0).getTitle();
	    	}	    	
	    	break;
	    case OVERLAY_TYPE_DRIVE:
	    	int iDrivePlans = m_DriveResult.getNumPlan();
		    items = new CharSequence[iDrivePlans];	    	
	    	for(int iLoop = 0; iLoop < iDrivePlans; iLoop++ )
	    	{
	    		items[iLoop] = getString(R.string.routeplan) 
	    			+ iLoop + "---" 
	    			+ m_DriveResult.getPlan(iLoop).getDistance() + getString(R.string.meter) + "\n";
	    	}	    	
	    	break;	
	    case OVERLAY_TYPE_WALK:
	    	int iWalkPlans = m_WalkResult.getNumPlan();
		    items = new CharSequence[iWalkPlans];	    	
	    	for(int iLoop = 0; iLoop < iWalkPlans; iLoop++ )
	    	{
	    		items[iLoop] = getString(R.string.routeplan) 
	    			+ iLoop + "---" 
	    			+ m_WalkResult.getPlan(iLoop).getDistance() + getString(R.string.meter) + "\n";
	    	}	    	
	    	break;	 
	    default:
	    	return null;	    	
	    }
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);	    
	    String sTitle = getResources().getString(R.string.selrouteplan);
		builder.setTitle(sTitle);
	    // m_iPlanIndex is preselected. The choice is posted as MSG_DLGROUTESLE, so doRouteSelMsg runs
	    // later on the handler, after the dialog is dismissed.
	    builder.setSingleChoiceItems(items, m_iPlanIndex, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int item) {
	        	sendRouteSelMsg(item);
	            dialog.dismiss();
                        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	    return alert;
	}
	
	/**
	 * The title dialog's boxes are synced from the switches (switch 1 has no box). Route info is
	 * rebuilt from the loaded plan, and the appointment dialog lists the friends on the map each
	 * time it opens.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{        
		switch(id)
		{
			case DIALOG_TITLE:
				CheckBox chk1 = (CheckBox)dialog.findViewById(R.id.checkBox1);
				chk1.setChecked(m_bShowOverlays[0]);
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox3);
				chk1.setChecked(m_bShowOverlays[2]);		
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox4);
				chk1.setChecked(m_bShowOverlays[3]);		
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox5);
				chk1.setChecked(m_bShowOverlays[4]);		
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox6);
				chk1.setChecked(m_bShowOverlays[5]);				
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox7);
				chk1.setChecked(m_bShowOverlays[6]);		
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox8);
				chk1.setChecked(m_bShowOverlays[7]);			
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox9);
				chk1.setChecked(m_bShowOverlays[8]);		
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox10);
				chk1.setChecked(m_bShowOverlays[9]);	
				chk1 = (CheckBox)dialog.findViewById(R.id.checkBox11);
				chk1.setChecked(m_bShowOverlays[10]);
				break;
			case DIALOG_ROUTEINFO:
				TextView txtInfo = (TextView)dialog.findViewById(R.id.txt_dlgrouteinfo);		
				StringBuilder sbTitle = new StringBuilder();

				switch(m_iCurrentRouteMode)
				{
					case OVERLAY_TYPE_TRANSIT:
						if(m_cOverlays[7] != null)
						{
							TransitOverlay tempTransit = (TransitOverlay)m_cOverlays[7];
							MKTransitRoutePlan mkRoute = tempTransit.mPlan.get(0);
							int iCount = mkRoute.getNumLines();
							for(int iLoop = 0; iLoop < iCount; iLoop++)
							{
								// 一个context循环
								sbTitle.append(mkRoute.getLine(iLoop).getGetOnStop().name + ",\n ")
								.append(getString(R.string.rideby))
								.append(mkRoute.getLine(iLoop).getTitle());
								sbTitle.append("\n");
								sbTitle.append(getString(R.string.through) )
								.append(mkRoute.getLine(iLoop).getNumViaStops())
								.append(getString(R.string.station))
								.append(",\n");
								sbTitle.append((mkRoute.getLine(iLoop).getGetOffStop()).name + getString(R.string.debus))
								.append(".\n\n");
								
							}
							sbTitle.append(getString(R.string.arrive));
						}
						break;
					case OVERLAY_TYPE_DRIVE:
						if(m_cOverlays[8] != null)
						{
							RouteOverlay tempRout = (RouteOverlay)m_cOverlays[8];	
							MKRoute mkCar = tempRout.mRoute.get(0);
							int iCount = mkCar.getNumSteps();
							for(int iLoop = 0; iLoop < iCount; iLoop++)
							{
								// 一个context循环
								sbTitle.append(mkCar.getStep(iLoop).getContent()).append("\n");								
							}
						}
						break;
					case OVERLAY_TYPE_WALK:
						if(m_cOverlays[9] != null)
						{
							RouteOverlay tempRout = (RouteOverlay)m_cOverlays[9];	
							MKRoute mkWalk = tempRout.mRoute.get(0);
							int iCount = mkWalk.getNumSteps();
							for(int iLoop = 0; iLoop < iCount; iLoop++)
							{
								// 一个context循环
								sbTitle.append(mkWalk.getStep(iLoop).getContent()).append("\n");								
							}
						}
						break;
					default:
						break;
				}
				txtInfo.setText(sbTitle);
		
				break;				
			case DIALOG_APPOINTMENT:
				TextView txtFriend = (TextView)dialog.findViewById(R.id.txt_appointment);
				String sFriends = getMapFriendsName();
				txtFriend.setText(sFriends);			
				break;
			default:
				super.onPrepareDialog(id, dialog);			
		}
	}
	
	/**
	 * Returns the names of everyone on the map after a lead-in, or a fixed text when nobody is
	 * there.
	 */
	private String getMapFriendsName()
	{
		String sFriendsName;
		if(null == m_cOverlays[2])
		{
			sFriendsName = getString(R.string.no_appointment_friend);
		}
		else
		{
			FMManOverlay cFriends= (FMManOverlay)m_cOverlays[2];
			List<FMManOverlayItem> list = cFriends.getList();
			if(list == null || list.size() <= 0)
			{	
				sFriendsName = getString(R.string.no_appointment_friend);				
			}
			else
			{
				StringBuilder sbFriends = new StringBuilder();
				sbFriends.append(getString(R.string.appointment_friend));
				ListIterator<FMManOverlayItem> lIterator = list.listIterator();
			    while(lIterator.hasNext()) 
			    {
			    	FMManOverlayItem item = lIterator.next();
			    	sbFriends.append(item.getTitle()).append(". ");
			    }	
			    sFriendsName = sbFriends.toString();
			}
		}
		return sFriendsName;
	}
	
	/**
	 * Send appoints the tapped point with the typed note; Select closes the dialog and opens the
	 * people list through a posted message.
	 */
	private Dialog createDlgAppointment()
	{
		final Dialog dlgInfo = new Dialog(this);			
		Window win = dlgInfo.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		dlgInfo.setTitle(R.string.appointment_position);
	    dlgInfo.setContentView(R.layout.dlgappointment);
		
		Button btnCancel = (Button) dlgInfo.findViewById(R.id.btn_appointment_cancel);	
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dlgInfo.dismiss();
			} 
		});
		
		Button btnSelect = (Button) dlgInfo.findViewById(R.id.btn_appointment_select);	
		btnSelect.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{				
				sendAppointmentSelectMsg();
				dlgInfo.dismiss();
			} 
		});
		
		// 确定
		Button btnShare = (Button) dlgInfo.findViewById(R.id.btn_appointment_send);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText edt = (EditText)dlgInfo.findViewById(R.id.edt_appointment);
				String sNote = edt.getText().toString();	
				appointmentCurrentSelPointToWeb(sNote);
				dlgInfo.dismiss();
			}						
		});	
		return dlgInfo;				
	}
	/*******************************************
	 * 创建对话框，分享位置
	 *******************************************/
	private Dialog createDlgSharePos() {
		// 对话框
		final Dialog dlgInfo = new Dialog(this);	
		// Save stores the tapped POI locally as a favorite (type 1); Share sends it to the server.
		// Both pass the rating bar's progress as the star value.
		Window win = dlgInfo.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		dlgInfo.setTitle(R.string.share_position);
	    dlgInfo.setContentView(R.layout.dlgsharepos);
		
		Button btnCancel = (Button) dlgInfo.findViewById(R.id.btn_shareposno);	
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dlgInfo.dismiss();
			} 
		});
		
		// 仅仅保存到数据库
		Button btnSave = (Button) dlgInfo.findViewById(R.id.btn_sharepossave);
		btnSave.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{	
				final int iPointType = 1;
		 		EditText edt = (EditText)dlgInfo.findViewById(R.id.edt_sharepos);
				String sNote = edt.getText().toString();	
				RatingBar bar = (RatingBar)dlgInfo.findViewById(R.id.ratbar_sharepos);
				int iRat = bar.getProgress();
				
				saveCurrentSelPointToDb(sNote, iRat, iPointType);
				
				// 退出
				dlgInfo.dismiss();
			}
		});
		
		// 确定
		Button btnShare = (Button) dlgInfo.findViewById(R.id.btn_shareposyes);
		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText edt = (EditText)dlgInfo.findViewById(R.id.edt_sharepos);
				String sNote = edt.getText().toString();	
			
				RatingBar bar = (RatingBar)dlgInfo.findViewById(R.id.ratbar_sharepos);
				int iRat = bar.getProgress();
				
				shareCurrentSelPointToWeb(sNote, iRat);
				dlgInfo.dismiss();
			}						
		});	
		return dlgInfo;
	}
	
	/*****************************************
	 * 路线描述信息
	 *****************************************/
	private Dialog createDlgRouteInfo()
	{
		// Only the frame is built here; onPrepareDialog fills the text each time.
		final Dialog dlgInfo = new Dialog(this);		
		
		Window win = dlgInfo.getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		dlgInfo.setTitle(R.string.routeinfo);		
		dlgInfo.setContentView(R.layout.dlgrouteinfo);

		Button btnClose = (Button) dlgInfo.findViewById(R.id.btn_dlgrouteok);	
		btnClose.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dlgInfo.dismiss();
			} 
		});
		
		return dlgInfo;
	}
	
	// 叠加层选择
	private Dialog createDlgTitle() {
		// OK copies every box into m_bShowOverlays; box 2 does not exist, so switch 1 is never
		// changed here.
		final Dialog dlgTitle = new Dialog(this);	
		
		Window winPoint = dlgTitle.getWindow();
		winPoint.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, 
				WindowManager.LayoutParams.FLAG_DIM_BEHIND );
		dlgTitle.setTitle(R.string.selectedoverlay);		
		dlgTitle.setContentView(R.layout.dlgoverlayselect);
		
		Button btnCancel = (Button) dlgTitle.findViewById(R.id.btn_dlgoverlaycancel);	
		btnCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dlgTitle.cancel();
			} 
		});
		
		// 确定
		Button btnOk = (Button) dlgTitle.findViewById(R.id.btn_dlgoverlayok);
		btnOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CheckBox chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox1);
				m_bShowOverlays[0] = chk1.isChecked();
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox3);
				m_bShowOverlays[2] = chk1.isChecked();		
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox4);
				m_bShowOverlays[3] = chk1.isChecked();		
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox5);
				m_bShowOverlays[4] = chk1.isChecked();		
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox6);
				m_bShowOverlays[5] = chk1.isChecked();				
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox7);
				m_bShowOverlays[6] = chk1.isChecked();		
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox8);
				m_bShowOverlays[7] = chk1.isChecked();			
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox9);
				m_bShowOverlays[8] = chk1.isChecked();		
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox10);
				m_bShowOverlays[9] = chk1.isChecked();		
				chk1 = (CheckBox)dlgTitle.findViewById(R.id.checkBox11);
				m_bShowOverlays[10] = chk1.isChecked();	
				// The flags must be set before MSG_DLGTITLEOK is posted, since its handler rebuilds
				// and redraws overlays from them.
				sendDlgTitleMsg(true);	
				dlgTitle.dismiss();
			}				
		});
		return dlgTitle;
	} 
	
	/**
	 * Posting lets the selection dialog dismiss before doRouteSelMsg redraws the route.
	 */
	private void sendRouteSelMsg(int iRoute)
	{
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iRoute;
		msg.what = FMMessage.MSG_DLGROUTESLE; // 路线选择
		msg.sendToTarget();
	}
	
	private void sendDlgTitleMsg(boolean isOK)
	{
		Message msg = m_handle.obtainMessage();
		msg.arg1 = 1;
		msg.what = FMMessage.MSG_DLGTITLEOK; // 叠加层选择完成
		msg.sendToTarget();
	}

	/**
	 * Runs on the UI thread for everything posted to m_handle. Unknown messages return false so
	 * the Handler's own handleMessage still gets them.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean bHandled = true;
		
		switch(msg.what)
		{
			// 定时器消息
			case FMMessage.MSG_POS_TIMER:
				doPosTimerMsg();
				break;
			// 网络状态变化
			case FMMessage.MSG_NETINFO:				
				// Going offline marks the session logged out with result OFFLINE, which lets
				// autoLogin try again when the network returns.
				if(0 == msg.arg1)
				{
					showWaittingToast(R.string.netchangeoffline);
					m_iLoginReturn = FMRefreshWeb.LOGIN_RETURN_OFFLINE; 
					m_bLogin = false;
				}
				else
				{
					// 网络恢复后，除MAP_VIEW_MODE_START和MAP_VIEW_MODE_INI模式外重新登录
					if( m_iMapViewMode != MAP_VIEW_MODE_START && m_iMapViewMode != MAP_VIEW_MODE_INI)
					{		
						autoLogin();
					}
					doNetReceiverMsg(msg.arg1);
				}
				break;
			
			// 路线选择发送消息
			case FMMessage.MSG_DLGROUTESLE:
				doRouteSelMsg(msg.arg1);			
				break;
				
			// SOCKET数据输入消息
			case FMMessage.MSG_SERVERSOCKET_INPUT:
				// Input from the listening socket goes through the same decoder as service events
				// and position replies.
				String sServerReturn = msg.getData().getString("Server socket input");				
				doServerSocketMsg(sServerReturn);
				break;				

			case FMMessage.MSG_LOCATION_SEND:
				// arg1 is the location fix type that doLocationSendMsg switches on.
				doLocationSendMsg(msg.arg1);
				break;
				
			case FMMessage.MSG_WEB_RETURN:
				bHandled = doWebReturnMsg(msg);
				break;		
				
			case FMMessage.MSG_WEB_TIMER:
				break;			
			// The toast may already be hidden by a tap or a button, so it is hidden only if still
			// shown.
			case FMMessage.MSG_TOAST_TIMER:
				if(m_vToast.isShown())
				{
					hidePointToast();
					m_cMapView.refresh();
				}
				break;	
				
			// Bubbles are removed before the overlays are rebuilt from the new switches.
			case FMMessage.MSG_DLGTITLEOK:
				cancelOverlayToast();
				checkAndFillOverlays();
				refreshMapOverlays();
				break;	
			
			case FMMessage.MSG_TOAST_BUTTON:		
				doPointToastButtonMsg(msg.arg1);
				break;		
			case FMMessage.MSG_DEMO_SHOW:
				showDemoActivity();
				break;
			case FMMessage.MSG_ADVISE_SHOW:
				showAdviseActivity();
				break;
			case FMMessage.MSG_APPOINTMENT_FRIEND_SELECT:
				gotoManActivity(0);
				break;
			// arg1 carries the overlay type and arg2 the item index.
			case FMMessage.MSG_OVERLAY_ONTAP:
				doOverlayTypeOnTap(msg);
				break;
			case FMMessage.MSG_MAPVIEW_REFRESH:
				if(msg.arg2 == 1)
					showOverlayAndRefresh(msg.arg1, true);
				else
					showOverlayAndRefresh(msg.arg1, false);
				break;
		default:
			bHandled = false;
		}
		return bHandled;	
	}

	/**
	 * Dispatches a web reply: arg2 is the request kind, arg1 its result, where 1 means success.
	 * Returns true when handled; WEBMSG_MODE_SENDREGCODE leaves by break, so it returns false.
	 */
	private boolean doWebReturnMsg(Message msg) {
		// Web replies share one handler: the request kind picks the case and arg1 usually reports
		// success as 1.
		switch (msg.arg2) {
		case FMRefreshWeb.WEBMSG_MODE_UPDATENETSTATE:
		case FMRefreshWeb.WEBMSG_MODE_GETEVENT:
		case FMRefreshWeb.WEBMSG_MODE_GETEVENTMORE:
			return true;
		case FMRefreshWeb.WEBMSG_MODE_LOGIN: {
			doLoginReturnMsg(msg);
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_REFUSETRAVALREQ: // 拒绝约会请求
			if (msg.arg1 == 1) { // 成功
				showWaittingToast(R.string.refusereqtraval);
			}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_ACCEPTTRAVALREQ: // 同意约会请求
			if (msg.arg1 == 1) { // 成功
				showWaittingToast(R.string.acceptreqtraval);
			}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_SENDTRAVALREQ: // 发送约会申请
			if (msg.arg1 == 1) { // 成功
				showWaittingToast(R.string.succestravalreq);
			} else { // 发送失败
				showWaittingToast(R.string.failtravalreq);
			}
			return true;
		// Position replies are decoded as socket messages, so pushed and polled positions update
		// markers through one path.
		case FMRefreshWeb.WEBMSG_MODE_GETPOSITION:
			if (msg.arg1 == 1) {
				String sPosReturn = msg.getData().getString("Web GetPosition");
				doServerSocketMsg(sPosReturn);
			}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_GROUPPOSITION_FINISH:
			m_cMapView.refresh();
			return true;
		case FMRefreshWeb.WEBMSG_MODE_SHAREPOSITION: {
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.share_position_ok);
			} else if (msg.arg1 == FMRefreshWeb.WEB_RETURN_NOAPPROVAL) {
				showWaittingToast(R.string.web_noapproval);
			} else {
				showWaittingToast(R.string.share_position_false);
			}

		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_SENDREGCODE: {
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.send_regcode_ok);
			} else {
				showWaittingToast(R.string.send_regcode_fail);
			}
		}
			break;
		case FMRefreshWeb.WEBMSG_MODE_ERROR: {
			if (FMNetInfo.isNetOnline(this) == false) // 网络不正常
				return true;
			switch (msg.arg1) {
			case FMRefreshWeb.WEB_RETURN_NOAPPROVAL: // 过度登入，启用自动登入
				autoLogin();
				showWaittingToast(R.string.oversession_autologin);
				break;
			default:
				showWaittingToast(R.string.unknow_web_error);
				break;
			}
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_APPOINTMENT: // 提交约会
		{
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.appointment_sent_ok);
			} else {
				showWaittingToast(R.string.appointment_sent_fail);
			}
			showOverlayAndRefresh(10, true);
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_ADDNOTE: {
			if (msg.arg1 == 1) {
				long lDate = msg.getData().getLong("ChatDateSign");
				long lServiceDate = msg.getData().getLong("ChatServiceDate");
				MapPointDBProvider.modifyChatState(this, lDate, 1,
						lServiceDate);
			}
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_ADDNOTETOALL:
		case FMRefreshWeb.WEBMSG_MODE_ADDGROUPCHAT: {
			if (msg.arg1 == 1) {
				long lDate = msg.getData().getLong("ChatDateSign");
				long lServiceDate = msg.getData().getLong("ChatServiceDate");
				MapPointDBProvider.modifyChatState(this, lDate, 1,
						lServiceDate);
			}
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_CANCELALLPOSITION:
		case FMRefreshWeb.WEBMSG_MODE_CANCELPOSITION: {
			if (msg.arg1 == 1) {
				showWaittingToast(R.string.cancelposition_success);
				if (m_iMapViewMode == 4)
					showManChatControl(true);
			}
		}
			return true;
		// arg1 is read as an index into the friend-photo overlay. loadNewSharePhotoThum asks with
		// -1, so for those replies no toast is refreshed.
		case FMRefreshWeb.WEBMSG_MODE_LOADSHAREPHOTOTHUMB: {
			if (msg.arg1 >= 0) // 刷新成功时
			{
				int iIndex = msg.arg1;
				FMPhotoOverlay.FMPhotoOverlayItem itemThumb = (FMPhotoOverlay.FMPhotoOverlayItem) ((FMPhotoOverlay) m_cOverlays[6])
						.getItem(iIndex);
				showSharePhotoToast(-1, itemThumb, true);// 刷新toast
			}
		}
			return true;
		// The sync time is recorded whatever the result, so the next sync starts from now.
		case FMRefreshWeb.WEBMSG_MODE_SYNCSHAREPOS: {
			if (msg.arg1 == 1) {
				showSharePosIcon(true);
			} else if (msg.arg1 == FMRefreshWeb.WEB_RETURN_SEARCHSHAREPOS) {
				showNewSharePos(3);
			}
			recordSyncPosDate();
		}
			return true;
		// On success the photo icon lights, the sync time is saved and thumbnails of the new
		// photos are fetched.
		case FMRefreshWeb.WEBMSG_MODE_SYNCSHAREPHOTO: {
			if (msg.arg1 == 1) {
				showSharePhotoIcon(true);
				recordSyncPhotoDate();
				loadNewSharePhotoThum();
			}
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_GETPOSITION_FINISH: {
			refreshMapOverlays();
		}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_GROUPPOSITION: {
			if (msg.arg1 == 1) {
				String sPosReturn = msg.getData().getString("Web GetPosition");
				doServerSocketMsg(sPosReturn);
			}
		}
			return true;
		// The returned key is compared with the saved one, which defaults to the same literal
		// initBaiduMap uses; only a different key reinitializes the map services.
		case 38:
			if (msg.arg1 == 1) {
				String sBaiduMapID = msg.getData()
						.getString("BaiduMapAuthor");
				SharedPreferences sReferences = getSharedPreferences(
						"FriendMap_Pre", 0);
				String sSaveMapID = sReferences.getString("BaiduMap Author",
						"YOUR_BAIDU_MAP_KEY");
				if (sSaveMapID.equals(sBaiduMapID) == false) {
					reinitBaimapAuthor(sBaiduMapID);
				}
			}
			return true;
		case FMRefreshWeb.WEBMSG_MODE_REFRESHSTATE: {
			if (msg.arg1 == 1) {
				// Emptied first, so the reload saves no old state over the refreshed rows.
				if (m_cOverlays[2] != null)
					((FMManOverlay) m_cOverlays[2]).clear();
				fillOverlayItem(2);
				refreshMapOverlays();
			}
		}
			return true;
		}
		return false;
	}

	/**
	 * Stored as yyyy-MM-dd HH:mm:ss and sent as the starting point of the next position sync.
	 */
	private void recordSyncPosDate() {
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre", 0);
		SharedPreferences.Editor preEdit = preSave.edit();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		preEdit.putString("Sync Date",
				dateFormat.format(Calendar.getInstance().getTime()));
		preEdit.commit();
	}

	/**
	 * Same format, for the photo sync.
	 */
	private void recordSyncPhotoDate() {
		SharedPreferences preSave = getSharedPreferences("FriendMap_Pre", 0);
		SharedPreferences.Editor preEdit = preSave.edit();

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		preEdit.putString("Sync Photo Date",
				dateFormat.format(Calendar.getInstance().getTime()));
		preEdit.commit();
	}

	/**
	 * Also sets m_bHadEvent, which onResume reads to show pending events again.
	 */
	private void showEventIcon(boolean bIsShow) { // 显示或隐藏通知按钮
		if (bIsShow) {
			((ImageButton) findViewById(R.id.btn_out))
					.setImageResource(R.drawable.out_note);
			m_iStateFlags |= 0x04;
		} else {
			((ImageButton) findViewById(R.id.btn_out))
					.setImageResource(R.drawable.out);
			m_iStateFlags &= ~0x04;
		}
		m_bHadEvent = bIsShow;
	}

	/**
	 * Photo sharing has no boolean; only state bit 0x02 records it.
	 */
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

	/**
	 * Also sets m_bHadPosEvent, read by onResume.
	 */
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
	 * Accepts 64, 4, 3 or 10 and ignores other values. Every posrecommand row is first hidden so
	 * only the new ones show. New rows are selected, their flag bit 8 is cleared, their overlay is
	 * switched on and reloaded, and the map moves to them.
	 */
	private void showNewSharePos(int iOverType) // 显示新的好友位置推荐地点
	{
		if (iOverType == 64 || iOverType == 4
				|| iOverType == 3 || iOverType == 10) {
			MapPointDBProvider DB = new MapPointDBProvider();
			String sSQL;
			sSQL = "update posrecommand set SELETED=0";
			DB.execSQL(this, sSQL);
			if (iOverType == 64) {

				ContentResolver crDB = getContentResolver();
				String[] sSelect = new String[1];
				sSelect[0] = "TYPE";
				String sWhere = " (FLAGS  & 8) = 8";
				Cursor cursor = crDB.query(
						MapPointDBProvider.DB_POSRECOMMAND_URI, sSelect,
						sWhere, null, null);
				// Slots 0, 1 and 2 record types 10, 4 and 3; the scan stops once all three are
				// found.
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

						if (bNewType[0] == true && bNewType[1] == true
								&& bNewType[2] == true)
							break;
					} while (cursor.moveToNext());
				}

				cursor.close();
				String sNew = "update posrecommand set SELETED=1,FLAGS = FLAGS & (~8) where (FLAGS  & 8) = 8";
				DB.execSQL(this, sNew);
				// Types are applied in the order 3, 4, 10, so the last one found becomes the
				// default layer: new rows of types 3 and 4 move the map to type 4.
				if (bNewType[2] == true) {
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
				// Only a search reply asks for type 3; its rows carry the search bit 16, not 8.
				String sNew = "update posrecommand set SELETED=1,FLAGS = FLAGS & (~8) where (FLAGS  & 16) = 16 and TYPE = 3";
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

	/**
	 * Hides all shared photos, then selects the new ones (STATE 1) and resets them to 0 so the
	 * next call shows only newer ones.
	 */
	private void showNewSharePhoto()
	{
		MapPointDBProvider DB = new MapPointDBProvider();
		String sSQL;
		sSQL = "update photorecommand set SELECTED=0";
		DB.execSQL(this, sSQL);

		String sNew = "update photorecommand set SELECTED=1,STATE=0 where STATE=1";
		DB.execSQL(this, sNew);
		showSharePhotoIcon(false);
		m_bShowOverlays[9] = true;
		m_iDefaultLay = 6;
		fillOverlayItem(6);
		refreshMapOverlays();
		moveToDefaultLay();
	}

	/**
	 * Tapping me, a person or a photo toggles its bubble; tapping a point records the selection
	 * and shows the point toast.
	 */
	private void doOverlayTypeOnTap(Message msg) {
		switch (msg.arg1) {
		case OVERLAYTYPE_MYSELF: {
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

		case OVERLAYTYPE_PEOPLE: {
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
		case OVERLAYTYPE_POI_AUTO:
		case OVERLAYTYPE_POI_FAVORITE:
		case OVERLAYTYPE_RECOMMAND_SYS:
		case OVERLAYTYPE_RECOMMAND_FRIEND:
		case OVERLAYTYPE_FRIEND_APPOINTMENT: // 选择推荐地点

		{
			m_iSelOverlay = msg.arg1;
			m_iSelPosition = msg.arg2;

			{
				showPointToast(m_iSelPosition);
			}
		}
			break;
		case OVERLAYTYPE_PHOTO_FRIEND:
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
		case OVERLAYTYPE_PHOTO_MY:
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

	/**
	 * Applies the same show or hide to each friend photo by list index.
	 */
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

	/**
	 * A bubble is created only when showing; if creation fails nothing is shown.
	 */
	private void showSharePhotoToast(int iItem, boolean bIsShow) {
		if (m_cOverlays[6] != null) {
			FMPhotoOverlay pOverlay = (FMPhotoOverlay) m_cOverlays[6];
			FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) pOverlay.getItem(iItem);
			if (item._vToast == null && bIsShow) {
				if (createSharePhotoToast(iItem) == null)
					return;
			}
			showSharePhotoToast(iItem, item, bIsShow);
		}
	}

	/**
	 * Added only once a thumbnail is in place; otherwise loadSharePhotoThumToToast has asked the
	 * server, and the reply calls back with index -1 so a second failure sends no new request. The
	 * -30 px offset is not scaled by density.
	 */
	private void showSharePhotoToast(int iItemIndex,
			FMPhotoOverlay.FMPhotoOverlayItem item, boolean bIsShow) {
		if (item._vToast != null) {
			if (bIsShow) {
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

	/**
	 * Reads the photorecommand row by PICID: column 9 thumbnail, 6 sender phone, 7 note. The text
	 * is the sender's display name plus any note. True only when a thumbnail exists; a missing one
	 * is requested from the server when the index is 0 or more.
	 */
	private boolean loadSharePhotoThumToToast(int iItemIndex, FMPhotoOverlay.FMPhotoOverlayItem item) {
		boolean bReturn = false;
		ContentResolver crDB = this.getContentResolver();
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

	/**
	 * Each new photo (STATE 1) is fetched with item index -1, since it is not on the map yet.
	 */
	private void loadNewSharePhotoThum() {
		ContentResolver crDB = this.getContentResolver();
		Cursor cPhoto;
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

	/**
	 * A click opens the photo's web page when logged in; a long click opens the shared gallery.
	 * Both capture the photo ID, not the list index.
	 */
	private View createSharePhotoToast(int iIndex) // 建立TOAST 泡泡
	{
		final FMPhotoOverlay.FMPhotoOverlayItem item = (FMPhotoOverlay.FMPhotoOverlayItem) ((FMPhotoOverlay) m_cOverlays[6])
				.getItem(iIndex);
		if (item == null)
			return null;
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
				return true;
			}
		});

		return item._vToast;
	}

	private void startSharePhotoGalleryActivity(int iPhotoID) {
		Intent intent = new Intent(this, ShareGally.class);
		intent.putExtra("CurrentPhone", m_sMyNumber); // 当前电话
		intent.putExtra("SharePhotoID", iPhotoID);
		this.startActivityForResult(intent, FMMessage.ID_INTENT_SHAREPHOTOGALLY);
	}

	/**
	 * Reads the file name (column 1) and sender (column 6) for the photo; a missing row sends the
	 * name ERR_SHARE_PHOTO.
	 */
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

	/**
	 * Same lazy creation as for friend photos, on the own-photo overlay.
	 */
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

	/**
	 * Here the -30 dp offset is scaled, for example -60 px at 320 dpi.
	 */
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

	/**
	 * Two lookups: the gallery row gives the caption (column 3) and photo ID (column 2), and that
	 * photo row gives the thumbnail blob (column 6). True only when both rows exist.
	 */
	private boolean loadMyPhotoThumToToast(FMPhotoOverlay.FMPhotoOverlayItem item)
	{
		boolean bReturn = false;
		
		ContentResolver crDB = getContentResolver();
		Cursor cursor;
		String sWhere = "ID=" + item._iID;
		cursor = crDB.query(
				MapPointDBProvider.DB_GALLY_URI, null, sWhere, null, null
			);
		if(cursor.moveToFirst())
		{
			TextView txtThum = (TextView)item._vToast.findViewById(R.id.txt_toast_photo_man);
			txtThum.setText(cursor.getString(3));

			int iPhotoID = cursor.getInt(2);
			
			String sPhoto = "ID=" + iPhotoID;
			Cursor crPhoto = crDB.query(
					MapPointDBProvider.DB_PHOTO_URI, null, sPhoto, null, null
				);
			if(crPhoto.moveToFirst())
			{
				byte[] bThum = crPhoto.getBlob(6);
				Bitmap bmpShow = BitmapFactory.decodeByteArray(bThum, 0, bThum.length);
				ImageView imgThum = (ImageView)item._vToast.findViewById(R.id.img_toast_photo);
				imgThum.setImageBitmap(bmpShow);
				
				bReturn = true;
			}
			crPhoto.close();
		}
		cursor.close();
		
		return bReturn;
	}

	/**
	 * The name text is hidden, since the caption is filled in from the gallery when shown. Both
	 * listeners capture the gallery ID.
	 */
	private View createMyPhotoToast(int iItem)
	{
		View view1 = null;
		FMPhotoOverlay.FMPhotoOverlayItem item;

		
		item = (FMPhotoOverlay.FMPhotoOverlayItem)((FMPhotoOverlay)m_cOverlays[5])
				.getItem(iItem);
		
		if(item == null)
			return view1;

		final int fiGalleryID = item._iID;
		item._vToast = LayoutInflater.from(this).inflate(R.layout.toastphoto,null);

		TextView txtThum = (TextView)item._vToast.findViewById(R.id.txt_toast_photo_man);
		txtThum.setVisibility(View.GONE);
		
		ImageView vImage = (ImageView)item._vToast.findViewById(R.id.img_toast_photo);
		vImage.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					startMyPhotoActivity(fiGalleryID);
				}
			});
		vImage.setLongClickable(true);
		vImage.setOnLongClickListener(
			new View.OnLongClickListener()
			{
				public boolean onLongClick(View arg0)
				{
					startMyPhotoGalleryActivty(fiGalleryID);
					return true;
				}
			 });

		view1 = item._vToast;
		return view1;
	}

	/**
	 * The result returns as ID_INTENT_GALLY; photo -1 selects no particular photo.
	 */
	private void startMyPhotoGalleryActivty(int iGallyID)
	{
		Intent intentPhoto = new Intent(this,gally.class);
		intentPhoto.putExtra("Current Gallery", iGallyID);
		intentPhoto.putExtra("Current Photo", -1);
		intentPhoto.putExtra("MyNumber", m_sMyNumber);

		// ID_INTENT_GALLY identifies this result in onActivityResult. A photo of -1 selects no
		// particular photo.
		startActivityForResult(intentPhoto, FMMessage.ID_INTENT_GALLY);
	}

	private void startMyPhotoActivity(int iGallyID)
	{
		Intent intentPhoto = new Intent(this, PhotoShow.class);
		intentPhoto.putExtra("Current Gallery", iGallyID);
		intentPhoto.putExtra("Current Photo", -1);
		intentPhoto.putExtra("MyNumber", m_sMyNumber);
		
		startActivity(intentPhoto);
	}

	// Walks the unread chats sorted by phone and shows a toast for each sender
	private void doGetEventMoreMsg()
	{
		// Rows are sorted by TELPHONE, so each sender's rows are adjacent and the per-sender
		// counter resets when the phone changes.
		ContentResolver crDB = getContentResolver();
		Cursor cursor;
		FMManOverlayItem item;
		String sSavePhone;
		String sChat;
		int iChatMode;
		int iSaveCount;

		String sWhere = "READSTATE=0 and  (MODE=1 or MODE =2)";
		cursor = crDB.query(
				MapPointDBProvider.DB_CHAT_URI, null, sWhere, null, "TELPHONE"
			);
		

		if(cursor.moveToFirst())
		{
			sSavePhone = "";
			iSaveCount = 0;
			item = null;
			
			do
			{
				sChat = cursor.getString(2);
				iChatMode = cursor.getInt(3);
				int iType = cursor.getInt(6);
				// MODE 2 rows only make sure the sender is on the map: type 105 (the code
				// sendMyResponse uses for accepting a friend) adds a person, and 114 adds a group
				// to both the database and the map.
				if(iChatMode == 2)
				{
					int iGroupID = cursor.getInt(8);
					if(!sSavePhone.equals(cursor.getString(0)))
						iSaveCount = 0;
					sSavePhone = cursor.getString(0);
					item = getManItemByPhone(sSavePhone, iType, iGroupID);
					if(item == null)
					{
						if(iType == 105)
						{
							item = addManToDBAndMap(sSavePhone, sChat, iType, cursor.getString(1));
						}
						else if(iType == 114)
						{
							addNewManToDB(sSavePhone, cursor.getString(1), iGroupID,
									1, null);
							item = addNewGroupToMap(sSavePhone, cursor.getString(1), iGroupID,
									1);
						}
					}
				}
				else
				{
					// The first MODE 1 row of a phone resolves that sender's map item. Every row
					// raises the sender's count and shows its text in the sender's toast.
					if(!sSavePhone.equals(cursor.getString(0)))
					{
						sSavePhone = cursor.getString(0);
						item = getManItemByPhone(sSavePhone, iType, cursor.getInt(8));
						iSaveCount = 0;
					}
					iSaveCount += 1;
					if(item != null)
					{
						List<FMManOverlayItem> list;
						
						list = ((FMManOverlay)m_cOverlays[2]).getList();
						int iItem = list.indexOf(item);
						showManToast(iItem, true, true, iSaveCount);
						showManTalk(iItem, sChat);
					}
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * Needs the people overlay. A flagged location change is uploaded first. Then everyone except
	 * me is asked for positions in two requests: people as "&1=phoneA&2=phoneB" and groups as
	 * "&1=contactID_phone".
	 */
	private void doPosTimerMsg()
	{
		if(m_cOverlays[2] == null)
			return;
		
		if(m_bLocationChanged == true)
		{
			m_bLocationChanged = false;
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.updateLocation(m_cMyOverlay._gpMyPoint.getLatitudeE6(), 
					m_cMyOverlay._gpMyPoint.getLongitudeE6(),
					m_cMyOverlay.getSpeed(), 
					m_cMyOverlay.getDirect());
		}
		
		StringBuilder sStrings;
		StringBuilder sGroups;
		sStrings = new StringBuilder();
		sGroups = new StringBuilder();
		
		
		int iId = 0;
		int iGroupCount = 0;
		ArrayList<FMManOverlayItem> list;
		
		list = ((FMManOverlay)m_cOverlays[2]).getList();
		if(list == null)
			return;
		ListIterator<FMManOverlayItem> lIterator = list.listIterator();
		while(lIterator.hasNext())
		{
			FMManOverlayItem item;
			
			item = lIterator.next();
			if(!item._sPhoneNum.equals(m_sMyNumber))
			{
				if(item._iManType == 0)
				{
					iId++;
					sStrings.append("&" + iId + "=" + item._sPhoneNum);
				}
				else
				{
					iGroupCount++;
					sGroups.append("&" + iGroupCount + "=" + item._iContactID + "_" + item._sPhoneNum);
				}
			}
		}
		
		FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
		if(iId > 0)
			web.reqManPositionAndState(sStrings.toString(), iId);
		// The request's thread reads it from the instance later, so the groups get their own.
		web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
		if(iGroupCount > 0)
			web.reqGroupPositionAndState(sGroups.toString(),
					iGroupCount);
	}

	/**
	 * Mode 1 becomes 2 on fix types 1 or 3; navigation recenters on every fix; modes 5 and 6
	 * recenter once and drop to 1. Any fix while sharing is on flags the next timer tick to upload
	 * my location.
	 */
	private void doLocationSendMsg(int iLocSupportType)
	{
		switch(m_iMapViewMode)
		{
		case 1:
			switch(iLocSupportType)
			{
			case 1:
			case 3:
				m_iMapViewMode = 2;
				mapRefreshByMe(false);
				break;
			default:
				mapRefreshByMe(false);
			}
			break;
		case 2:
			mapRefreshByMe(false);
			break;
		case 3:
			mapRefreshByMe(true);
			break;
		case 5:
			mapRefreshByMe(true);
			m_iMapViewMode = 1;
			break;
		case 6:
			mapRefreshByMe(true);
			m_iMapViewMode = 1;
			break;
		}
		if(m_cMyOverlay.getCanShare() == true)
		{
			m_bLocationChanged = true;
		}
	}

	/**
	 * The talk text starts hidden and tapping hides it again; tapping the name selects everyone
	 * (-2) and opens the chat bar.
	 */
	private View createMyToastView()
	{
		View view1 = null;
		if(m_cMyOverlay != null)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			m_cMyOverlay._vToast = inflater.inflate(R.layout.mytoast,null);
			TextView vEdit = (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoast);
			vEdit.setVisibility(View.GONE);
			vEdit.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						showMyTalk(null);
					}
				});

			TextView txtName = (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoastname);
			txtName.setText(R.string.sendtoall);
			txtName.setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View v)
					{
						setCurrentManIndex(-2);
						showManChatControl(true);
					}
				});

			view1 = m_cMyOverlay._vToast;
		}
		return view1;
	}

	/**
	 * The bubble is created first because the title and talk lines below read it.
	 */
	private void setCurrentManIndex(int iIndex)
	{
		m_iCurrentManIndex = iIndex;
		
		if(m_cMyOverlay._vToast == null)
			createMyToastView();
		
		resetChatEdit();
		setMyToastTitle();
		
		TextView txtTalk = (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoast);
		txtTalk.setVisibility(View.GONE);
	}

	private void showMyTalk(String sTalk)
	{
		TextView txtTalk = (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoast);
		if(sTalk == null)
		{
			txtTalk.setVisibility(View.GONE);
		}
		else
		{
			txtTalk.setText(sTalk);
			txtTalk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows "send to all" for -2 or "me to" plus the person's name for an index; -1 leaves the old
	 * title.
	 */
	private void setMyToastTitle()
	{
		if(m_cMyOverlay._vToast == null)
			return;
		
		TextView txtName = (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoastname);
		// -2 means "send to all", -1 means no man selected
		if(m_iCurrentManIndex == -2)
		{
			txtName.setText(R.string.sendtoall);
		}
		else if(m_iCurrentManIndex != -1)
		{
			String sName, sMe;
			sName = ((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex)
					.getTitle();
			sMe = getString(R.string.mesendtohe);
			txtName.setText(sMe + sName);
		}
	}

	/**
	 * The bubble is created lazily and re-added when asked to move or not yet attached, offset -5
	 * dp in both directions. Hiding only sets GONE and keeps it attached.
	 */
	private void showMyToast(boolean bIsShow, boolean bChangePos)
	{
		if((m_cMyOverlay._vToast == null) && createMyToastView() == null)
			return;
		
		if(bIsShow)
		{
			TextView txtName =         (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoastname);
			txtName.setVisibility(View.VISIBLE);
			
			GeoPoint geo = null;
			geo = m_cMyOverlay._gpMyPoint;
			MapView.LayoutParams mpParam;
			if((bChangePos == true) || (m_cMapView.indexOfChild(m_cMyOverlay._vToast) < 0))
			{
				if(m_cMapView.indexOfChild(m_cMyOverlay._vToast) >= 0)
					m_cMapView.removeView(m_cMyOverlay._vToast);
				mpParam = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT, 
					MapView.LayoutParams.WRAP_CONTENT, 
					geo,
					m_iDisplayDPI * -5/160,
					m_iDisplayDPI * -5/160, 
					5);
				m_cMapView.addView(m_cMyOverlay._vToast, mpParam);
			}

			m_cMyOverlay._vToast.setVisibility(View.VISIBLE);
			m_cMapController.animateTo(geo);
		}
		else
		{
			m_cMyOverlay._vToast.setVisibility(View.GONE);
		}
	}

	/**
	 * With unread messages the next one is fetched and shown; otherwise the text is hidden. The
	 * count is decremented either way and the title rewritten, showing a bracketed count only
	 * while above 0.
	 */
	private void showManNextTalk(int iItem)
	{
		FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem);
		String sChat = null;
		
		if(item._iEventCount > 0)
		{
			sChat = getNextManTalk(item._sPhoneNum);
			
			showManTalk(item, sChat);
		}
		else
		{
			showManTalk(item, null);
		}
		item._iEventCount--;
		updateManEventCount(item, item._iEventCount);
	}

	// Returns the next unread chat of the man and marks it as read
	private String getNextManTalk(String sPhone)
	{
		ContentResolver crDB = getContentResolver();
		Cursor cursor;
		String sWhere = "READSTATE=0 and MODE=1 and TELPHONE=?"; 
		cursor = crDB.query(
				MapPointDBProvider.DB_CHAT_URI, null, sWhere, new String[] { sPhone }, null);
		String sReturn = null;
		if(cursor.moveToFirst())
		{
			sReturn = cursor.getString(2);
		}
		cursor.close();
		
		// Marks read by phone and text, so identical unread messages from the same phone are all
		// marked at once.
		sWhere = "READSTATE=0 and MODE=1 and TELPHONE=? and CHAT=?";
		ContentValues cvValues = new ContentValues();
		cvValues.put("READSTATE", Integer.valueOf(2));
		crDB.update(MapPointDBProvider.DB_CHAT_URI, cvValues, sWhere,
				new String[] { sPhone, String.valueOf(sReturn) });
		
		return sReturn;
	}

	private void showManTalk(int iItem, String sTalk)
	{
		FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem);
		showManTalk(item, sTalk);
	}

	/**
	 * A missing bubble is created with count 1 before the text is set.
	 */
	private void showManTalk(FMManOverlayItem item, String sTalk)
	{
		if(item._vToast == null)
			showManToast(item, true, true, 1);
		
		TextView txtTalk = (TextView)item._vToast.findViewById(R.id.txt_mantoast);
		if(sTalk == null)
		{
			txtTalk.setVisibility(View.GONE);
		}
		else
		{
			txtTalk.setText(sTalk);
			txtTalk.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Inflates a person's bubble. The listeners capture the list index, not the item, so they act
	 * on whatever item sits at that index when clicked. A click on the text shows the next message
	 * and a click on the name selects the person; long clicks open the group dialog for types 1
	 * and 4 and the chat screen otherwise.
	 */
	private View createManTalkView(int iItem)
	{
		View view1 = null;
		if(m_cOverlays[2] == null)
			return view1;
		
		final int fiItem = iItem;
		FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem);
		if(item == null)
			return view1;
		
		item._vToast = LayoutInflater.from(this).inflate(R.layout.mantoast,null);
		TextView vEdit = (TextView)item._vToast.findViewById(R.id.txt_mantoast);
		vEdit.setVisibility(View.GONE);
		vEdit.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					showManNextTalk(fiItem);
				}
			});
		vEdit.setLongClickable(true);
		vEdit.setOnLongClickListener(
			new View.OnLongClickListener()
			{
				public boolean onLongClick(View arg0)
				{
					FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2])
							.getItem(fiItem);
					// man types 1 and 4 are groups
					if((item._iManType == 1) || 
						(item._iManType == 4))
						showGroupDialog(fiItem);
					else
					{
						startChatActivity(fiItem);
					}
					return true;
				}
			 });
		
		TextView txtName = (TextView)item._vToast.findViewById(R.id.txt_mantoastname);
		txtName.setText(item.getShowTitle() + " ");
		txtName.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View v)
				{
					setCurrentManIndex(fiItem);
					showManChatControl(true);
				}
			});
		
		txtName.setLongClickable(true);
		txtName.setOnLongClickListener(
			new View.OnLongClickListener()
			{
				public boolean onLongClick(View v)
				{
					FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2])
							.getItem(fiItem);
					if((item._iManType == 1) || 
						(item._iManType == 4))
						showGroupDialog(fiItem);
					else
					{
						startChatActivity(fiItem);
					}
					return true;
				}
			}
		);

		view1 = item._vToast;
		return view1;
	}

	/**
	 * Only groups with a non-zero contact ID open the member dialog; dismissing it hides all
	 * bubbles and reloads people from the database.
	 */
	private void showGroupDialog(int iItem)
	{
		FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem);
		if(item._iContactID != 0)
		{
			FMDlgGroupMember groupDlg = new FMDlgGroupMember(this, item._iContactID, iItem);
			groupDlg.setTitle(R.string.dlg_group_title);
			groupDlg.setOnGroupChatListener(
					new FMDlgGroupMember.OnGroupChatListener()
					{
						public void onGroupChat(int iItem)
						{
							startChatActivity(iItem);
						}
					}
				);
			groupDlg.setOnDismissListener(
					new DialogInterface.OnDismissListener()
					{
						public void onDismiss(DialogInterface arg0)
						{
							showMyToast(false, false);
							showAllManToast(false, false);
							refreshOverlayByDB(2);
						}
					}
				);
			groupDlg.show();
		}
	}

	private void startChatActivity(int iItem)
	{
		FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem);
		if(item == null)
			return;
		
		Intent intentChat = new Intent(this, ManChat.class);
		intentChat.putExtra("MyNumber", m_sMyNumber);
		intentChat.putExtra("ChatPhone", item._sPhoneNum);
		intentChat.putExtra("ChatManName", item.getTitle());
		intentChat.putExtra("ChatManType", item._iManType);
		intentChat.putExtra("GroupID", item._iContactID);
		intentChat.putExtra("IsLogin", m_bLogin);
		
		startActivity(intentChat);
	}

	/**
	 * Needs a password or registration login, and returns without showing the bar when nobody is
	 * selected. Each mode sets the text box, button text and icon; the position button offers
	 * cancel when bit 8 is set. Showing sets mode 4 and hiding sets mode 1.
	 */
	private void showManChatControl(boolean bShow)
	{
		if((m_iLoginReturn != FMRefreshWeb.LOGIN_RETURN_OKPASSWORD) && (m_iLoginReturn != FMRefreshWeb.LOGIN_RETURN_OKREG))
		{
			this.showWaittingToast(R.string.devicenotlogin);
			return;
		}
		
		LinearLayout layBar = (LinearLayout)this.findViewById(R.id.layout_map_toolbar);
		
		if(bShow)
		{
			EditText edtChat = (EditText)this.findViewById(R.id.edt_map_chat);
			ImageButton btnMode = (ImageButton)this.findViewById(R.id.btn_sendmode);
			Button btnSend = (Button)this.findViewById(R.id.btn_map_chatsend);
			String sName;
			if(m_iCurrentManIndex == -2)
			{
				sName = getString(R.string.sendtoall);
			}
			else if(m_iCurrentManIndex >= 0)
			{
				sName = ((FMManOverlay)m_cOverlays[2]).getItem(m_iCurrentManIndex)
						.getTitle();
			}
			else
				return;
			
			String sButtonTitle;
			
			switch(m_iSendMode)
			{
			case 0:
			case 1:
				if(m_iSendMode == 0)
					m_iSendMode = 1;
				edtChat.setVisibility(View.VISIBLE);
				btnSend.setText(R.string.send);
				btnMode.setImageResource(R.drawable.manchat);
				break;
			case 2:
				edtChat.setVisibility(View.GONE);
				if(m_iCurrentManIndex >= 0)
				{
					int iState = ((FMManOverlayItem)((FMManOverlay)m_cOverlays[2])
							.getItem(m_iCurrentManIndex))._iNetState;
					if((iState & 8) == 8)
						sButtonTitle = getString(R.string.cancelposition) + sName;
					else
						sButtonTitle = getString(R.string.sendposition) + sName;
				}
				else
					sButtonTitle = getString(R.string.cancelallposition);
				btnSend.setText(sButtonTitle);
				btnMode.setImageResource(R.drawable.mansharepoint);
				break;
			case 3:
				edtChat.setVisibility(View.GONE);
				sButtonTitle = getString(R.string.sendgoto) + 
					sName;
				btnSend.setText(sButtonTitle);
				btnMode.setImageResource(R.drawable.mangoto);
				break;
			case 4:
				edtChat.setVisibility(View.GONE);
				sButtonTitle = getString(R.string.sendcall) + sName;
				btnSend.setText(sButtonTitle);
				btnMode.setImageResource(R.drawable.mancall);
				break;
			case 5:
				edtChat.setVisibility(View.GONE);
				sButtonTitle = getString(R.string.sendvoice) + sName;
				btnSend.setText(sButtonTitle);
				btnMode.setImageResource(R.drawable.manposno);
				break;
			}
			layBar.setVisibility(View.VISIBLE);
			m_iMapViewMode = 4;
		}
		else
		{
			layBar.setVisibility(View.GONE);
			m_iMapViewMode = 1;
		}
	}

	private void cancelManPosReq(int iItem)
	{
		((FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem))._bIsNeedPos = false;
	}

	/**
	 * The typed note replaces the chat text in the broadcast bundle.
	 */
	private void sendManPosReqToAll(String sNote)
	{
		Bundle bData = makeReqClientData(FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL);
		bData.putString("Socket_Chat", sNote);
		sendReqClientMsg(FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL, null, bData);
		resetChatEdit();
	}

	/**
	 * A person request is sent only for an index inside the list.
	 */
	private void sendManPosReq(String sNote)
	{
		if(m_iCurrentManIndex == -2)
		{
			sendManPosReqToAll(sNote);
		}
		else if((m_iCurrentManIndex >= 0) && (m_iCurrentManIndex < ((FMManOverlay)m_cOverlays[2]).size()))
		{
			Date dNow = new Date();
			long lNow = dNow.getTime();
			FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2])
					.getItem(m_iCurrentManIndex);
		
			Bundle data = makeReqClientData(FMSocketFormat.SOCKET_CLIENT_REQTRAVAL);
			data.putString("Socket_Chat", sNote);
			data.putLong("Socket_Chat_DateTime", lNow);
			sendReqClientMsg(FMSocketFormat.SOCKET_CLIENT_REQTRAVAL, item._sPhoneNum, data);
		}

		// Sharing is then switched on, so doLocationSendMsg starts flagging fixes for upload.
		m_cMyOverlay.setCanShare(true);
	}

	private boolean isPhoneInManDB(String sPhone)
	{
		ContentResolver crDB = getContentResolver();
		Cursor cursor;
		
		String sWhere = "MOBIL=?";
		cursor = crDB.query(
				MapPointDBProvider.DB_MAN_URI, null, sWhere, new String[] { sPhone }, null
		);
		boolean bReturn = false;
		if(cursor.getCount() > 0)
			bReturn = true;
		cursor.close();
		
		return bReturn;
	}
	
	/**
	 * Looks the phone up in the contacts provider for a name and contact ID; with no match the
	 * phone itself becomes the name.
	 */
	private void insertPhoneToDBMan( String sPhone )
	{
		ContentResolver crDB = getContentResolver();
		ContentValues cvValues = new ContentValues();
		
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection={ "contact_id" ,"display_name", "data1"};
		String sWhere = "data1=?";
		String[] whereArgs = { String.valueOf( sPhone ) };
		Cursor cursor = crDB.query(uri, projection, sWhere, whereArgs, null);
		if( cursor.moveToFirst() )
		{
			cvValues.put("NAME", cursor.getString(cursor.getColumnIndexOrThrow( "display_name" ))) ;
			cvValues.put("CONTACTID", cursor.getInt( cursor.getColumnIndexOrThrow( "contact_id" ) ) ) ;
		}
		else
		{
			cvValues.put("NAME", sPhone );
		}
		cvValues.put("MOBIL", sPhone ) ;
		cvValues.put("SELECTED", 1 ) ;
		
		crDB.insert(MapPointDBProvider.DB_MAN_URI, cvValues);
		cursor.close();
		return ;
	}
	/**
	 * Pending rows (READSTATE 0) of this request type from the phone become 3 when accepted or 4
	 * when refused; a positive group ID narrows the match to that group.
	 */
	private void modifySysEventToDB( boolean bAccept, String sPhone, int iEventCode, int iGroupID )
	{
		ContentResolver crDB = getContentResolver();
		ContentValues cvValues = new ContentValues(); 
		
		String sWhere;
		String[] whereArgs = { sPhone };
		if( iGroupID > 0 )
		{
			sWhere = "GROUPID="+iGroupID+" and TELPHONE=? and TYPE="+iEventCode+" and READSTATE=0"; 
		}
		else
		{
			sWhere = "TELPHONE=? and TYPE="+iEventCode+" and READSTATE=0" ; 
		}

		if( bAccept )
		{
			cvValues.put("READSTATE", 3);
		}
		else
		{
			cvValues.put("READSTATE", 4);
		}
		crDB.update(MapPointDBProvider.DB_CHAT_URI, cvValues, sWhere , whereArgs);
		return;
	}
	/**
	 * Responses are 100 plus the request mode for accept and 200 plus it for refuse: a friend
	 * request (5) gives 105 or 205. Accepting a friend not yet stored also adds and reloads them.
	 * Unknown modes return after the database update. The chat row is only saved while a person is
	 * selected.
	 */
	private void sendMyResponse( boolean bAccept, String sPhone, String sOldChat, int iMode, int iGroupID )
	{
		modifySysEventToDB( bAccept, sPhone, iMode, iGroupID ) ;
		
		int iResponseMode;
		String sChat;
		Bundle data = new Bundle();
		if ( bAccept )
		{
			switch( iMode )
			{
				case 2:
					iResponseMode = 102;
					sChat = this.getString( R.string.acceptreqtraval ) + ":" + sOldChat ;
					break;
				case 3:
					iResponseMode = 103;
					sChat = this.getString( R.string.acceptreqtraval ) + ":" + sOldChat ;
					break;
				case 5:
					iResponseMode = 105;
					sChat = this.getString( R.string.acceptreqaddfriend ) + ":" + sOldChat ;
					if( isPhoneInManDB( sPhone ) == false)
					{
						this.insertPhoneToDBMan( sPhone );
						this.refreshOverlayByDB( 2 ) ;
					}
					break;
				case 14:
					iResponseMode = 114;
					sChat = this.getString( R.string.acceptreqintogroup ) + ":" + sOldChat ;
					data.putInt( "Socket_GroupID", iGroupID ) ;
					break;
				default :
					return;
			}
			saveChatToDB( 0, iResponseMode, sChat );
			this.sendReqClientMsg( iResponseMode, sPhone, data );
		}
		else //refuse
		{
			switch( iMode )
			{
				case 2:
					iResponseMode = 202;
					sChat = this.getString( R.string.refusereqtraval  );
					break;
				case 3:
					iResponseMode = 203;
					sChat = this.getString( R.string.refusereqtraval  );
					break;
				case 5:
					iResponseMode = 205;
					sChat = this.getString( R.string.refusereqaddfriend ) + ":" + sOldChat ;
					break;
				case 14:
					iResponseMode = 214;
					sChat = this.getString( R.string.refusereqintogroup  );
					data.putInt( "Socket_GroupID", iGroupID ) ;
					break;
				default :
					return;
			}
			this.saveChatToDB( 0, iResponseMode, sChat );
			this.sendReqClientMsg( iResponseMode, sPhone, data );
		}
		return;
	}

	/**
	 * Shows or hides every person's bubble by list index, with event count 0.
	 */
	private void showAllManToast( boolean bIsShow, boolean bChangePos )
	{
		if( m_cOverlays[2] != null )
		{
			ArrayList<FMManOverlayItem> lItems = ((FMManOverlay)m_cOverlays[2]).getList();
			if( lItems != null )
			{
				for( int i = 0; i < lItems.size(); i ++ )
				{
					showManToast( i, bIsShow, bChangePos, 0 );
				}
			}
		}
		return ;
	}

	/**
	 * A count above 0 is appended, giving the title followed by "[3]" for three messages.
	 */
	private void updateManEventCount( FMManOverlayItem cItem, int iEventCount )
	{
		cItem._iEventCount = iEventCount ;
		TextView txtName = (TextView) cItem._vToast.findViewById( R.id.txt_mantoastname ); 
		if ( iEventCount > 0 )
		{
			txtName.setText( cItem.getTitle() + "["+ iEventCount + "]" );
		}
		else
		{
			txtName.setText( cItem.getTitle() );
		}
		return ;
	}

	/**
	 * A missing bubble is created via the item's list index. It is re-added when asked to move or
	 * not yet attached, offset 5 dp right and 30 dp up, which is 10 and -60 px at 320 dpi. The map
	 * follows only in chat mode; hiding removes the view.
	 */
	private void showManToast( FMManOverlayItem cItem, boolean bIsShow, boolean bChangePos, int iEvent )
	{
		if( cItem._vToast == null && bIsShow == true )
		{
			List<FMManOverlayItem> lTmpItem = ((FMManOverlay)m_cOverlays[2]).getList();
			if( lTmpItem == null )
			{
				return ;
			}
			int iItem = lTmpItem.indexOf( cItem );
			createManTalkView( iItem );
		}

		if( cItem._vToast != null )
		{
			if( bIsShow == true )
			{
				updateManEventCount( cItem, iEvent );
				GeoPoint geo = cItem.getPoint();
				{
					if( bChangePos || m_cMapView.indexOfChild( cItem._vToast ) < 0 )
					{
						if( m_cMapView.indexOfChild( cItem._vToast ) >= 0 )
						{
							m_cMapView.removeView( cItem._vToast ) ;
						}
						MapView.LayoutParams mpParam;
						mpParam = new MapView.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, geo, m_iDisplayDPI*5/160, m_iDisplayDPI*-30/160, 3);
						m_cMapView.addView( cItem._vToast, mpParam);
					}
				}
				cItem._vToast.setVisibility( View.VISIBLE )  ;
				if( m_iMapViewMode == 4 )
				{
					m_cMapController.animateTo( geo );
				}
			}
			else
			{
				m_cMapView.removeView( cItem._vToast );
				cItem._vToast.setVisibility( View.GONE )  ;
			}
		}
		return ;
	}

	/**
	 * The bubble is created here first, then shown by the item overload.
	 */
	private void showManToast( int iItem, boolean bIsShow, boolean bChangePos, int iEvent )
	{
		if( m_cOverlays[2] != null )
		{
			FMManOverlayItem cItem = (FMManOverlayItem) ((FMManOverlay)m_cOverlays[2]).getItem( iItem );
			if( cItem._vToast == null && bIsShow == true )
			{
				View v = createManTalkView( iItem );
				if( v == null )
				{
					return ;
				}
			}

			showManToast( cItem, bIsShow, bChangePos, iEvent );
		}
		return ;
	}

	/**
	 * Re-places every visible bubble at its person's current point, then redraws once.
	 */
	private void updateAllManItemToast()
	{
		List<FMManOverlayItem> lItems = ((FMManOverlay)m_cOverlays[2]).getList();
		if( lItems != null )
		{
			ListIterator<FMManOverlayItem> lIterator = lItems.listIterator();
			while( lIterator.hasNext() )
			{
				FMManOverlayItem cTmpItem = lIterator.next() ;
				updateManItemToast( cTmpItem );
			}
			m_cMapView.refresh();
		}
		return ;
	}
	/**
	 * Re-added at the item's point with offsets 5 and -30 px, not scaled by density.
	 */
	private void updateManItemToast( FMManOverlayItem item )
	{
		if( item._vToast != null && item._vToast.isShown() )
		{
			m_cMapView.removeView( item._vToast );
			GeoPoint geo = item.getPoint() ;
			MapView.LayoutParams mpParam;
			mpParam = new MapView.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, geo , 5, -30, 3);
			item._vToast.setVisibility( View.VISIBLE )  ;
			m_cMapView.addView( item._vToast, mpParam);
		}
		return ;
	}
	

	/**
	 * Only unselected rows match, meaning a stored person not on the map. Every row with that
	 * phone is marked selected and the item gets group number 0.
	 */
	private FMManOverlayItem getManItemFromDB( String sPhone )
	{
		ContentResolver crDB = getContentResolver();

		String sWhere = "SELECTED= 0 and MOBIL =?";
		String[] whereArgs = { sPhone };
		Cursor cursor = crDB.query(MapPointDBProvider.DB_MAN_URI, null, sWhere, whereArgs, null);
		FMManOverlayItem cManItem = null;
		if( cursor.moveToFirst() )
		{
			ContentValues cvValues = new ContentValues(); 
			cvValues.put("SELECTED", true ) ;
			String sUpWhere = "MOBIL=?" ;
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sUpWhere  , whereArgs);
			cManItem = this.addOneCursorToManItem( cursor, 0 );
		}
		cursor.close();
		return cManItem ;
	}
	/**
	 * Marks every row of the group selected, members included, and builds the item from the
	 * matching row.
	 */
	private FMManOverlayItem getGroupFromDB( int iGroupID, String sPhone )
	{
		ContentResolver crDB = getContentResolver();

		String sWhere = "SELECTED= 0 and CONTACTID ="+iGroupID+" and MOBIL = ?";
		String[] whereArgs = { sPhone };
		Cursor cursor = crDB.query(MapPointDBProvider.DB_MAN_URI, null, sWhere, whereArgs, null);
		FMManOverlayItem cManItem = null;
		if( cursor.moveToFirst() )
		{
			ContentValues cvValues = new ContentValues(); 
			cvValues.put("SELECTED", true ) ;
			String sUpWhere = "CONTACTID="+iGroupID ;
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sUpWhere  , null);
			cManItem = this.addOneCursorToManItem( cursor, 0 );
		}
		cursor.close();
		return cManItem ;
	}

	/**
	 * The group formats (13, 12, 213, 14, 114, 214) match phone and group ID; other formats match
	 * phone only. An item not on the map is loaded from the database and added to the overlay.
	 */
	private FMManOverlayItem getManItemByPhone( String sPhone, int iFormat, int iGroupID  )
	{
		FMManOverlayItem cItem = null;

		if( m_cOverlays[2] == null )
		{
			return cItem;
		}
		
		ListIterator<FMManOverlayItem> lIterator ;
		List<FMManOverlayItem> lTmpItem = ((FMManOverlay)m_cOverlays[2]).getList();
		if( lTmpItem != null )
		{
			lIterator = lTmpItem.listIterator();
			FMManOverlayItem item;
			while( lIterator.hasNext() )
			{
				item = lIterator.next();
				if( iFormat != 13 && iFormat != 12 && iFormat != 213 && iFormat != 14 && iFormat != 114 && iFormat != 214 ) //不是群组
				{
					if( item._sPhoneNum.equals( sPhone ) )
					{
						cItem = item;
						break;
					}
				}
				else
				{
					if( item._sPhoneNum.equals( sPhone ) && item._iContactID == iGroupID )
					{
						cItem = item;
						break;
					}
				}
			}
			if( cItem == null )
			{
				if( iFormat != 13 && iFormat != 12 && iFormat != 213 && iFormat != 14 && iFormat != 114 && iFormat != 214 ) //不是群组
				{
					cItem = this.getManItemFromDB( sPhone ) ;
					if( cItem != null )
					{
						((FMManOverlay)m_cOverlays[2]).addItem( cItem ) ;
					}
				}
				else
				{
					cItem = this.getGroupFromDB( iGroupID, sPhone ) ;
					if( cItem != null )
					{
						((FMManOverlay)m_cOverlays[2]).addItem( cItem ) ;
					}
				}
			}
		}

		return cItem;
	}

	/**
	 * Reads the man-table row by column position: 1 name, 2 state, 3 IP, 4 phone, 5 contact ID,
	 * 6/7 position, 9 nickname, 10 type. My own number gives null unless the type is 4, which is
	 * placed at my position; a zero latitude or longitude gets a random nearby point. The nickname
	 * wins over the name when present.
	 */
	private FMManOverlayItem addOneCursorToManItem( Cursor cCursor, int iGroupSN )
	{
		String sMobil ;
		String sName;
		String sIP;
		int    iNetState;
		int    iType ;
		FMManOverlayItem myItem;

		sMobil = cCursor.getString(4);
		iType = cCursor.getInt(10);
		//制造我自己的点，如果在人员表中，不作显示
		if( sMobil.equals( m_sMyNumber ) && iType != 4 )
		{
			myItem = null;
		}
		else
		{
			GeoPoint gp;
			sName = cCursor.getString(1);
			sIP = cCursor.getString(3);
			iNetState = cCursor.getInt(2);
			int iContactID = cCursor.getInt(5);
			if( iType == 4 )
			{
				gp = m_cMyOverlay._gpMyPoint;
			}
			else
			{
				int iLat = cCursor.getInt(6);
				int iLng = cCursor.getInt(7);
				if( iLat == 0 || iLng == 0 )
				{
					gp = this.guessGeoNearByMe();
				}
				else
				{
					gp = new GeoPoint( iLat , iLng );
				}
			}
			String sNiChen = cCursor.getString(9);
			if( sNiChen != null )
			{
				myItem = new FMManOverlayItem(gp, sNiChen, sMobil, sIP, iNetState, iContactID );
			}
			else
			{
				myItem = new FMManOverlayItem(gp, sName, sMobil, sIP, iNetState, iContactID );
			}
			
			myItem._iManType = iType ;
			myItem._iGroupSN = iGroupSN ;

			this.setManItemMarker( myItem ) ;
		}

		return myItem;
	}

	/**
	 * Types 2 and 1 choose between offline (state 0), sharing (bit 8) and online sets; type 4
	 * always uses the sharing group set; others use single person markers. Group numbers 1 to 9
	 * pick numbered images and anything else the plain one, so an online member of group 2 gets
	 * groupmemberonline2.
	 */
	private void setManItemMarker( FMManOverlayItem myItem )
	{
		Drawable marker;
		Resources res = this.getResources();
		if( myItem._iManType == 2 )
		{
			if( myItem._iNetState == 0 )
			{
				switch( myItem._iGroupSN )
				{
					case 1	:marker = res.getDrawable( R.drawable.groupmemberoffline1 );
							break;
					case 2	:marker = res.getDrawable( R.drawable.groupmemberoffline2 );
							break;
					case 3	:marker = res.getDrawable( R.drawable.groupmemberoffline3 );
							break;
					case 4	:marker = res.getDrawable( R.drawable.groupmemberoffline4 );
							break;
					case 5	:marker = res.getDrawable( R.drawable.groupmemberoffline5 );
							break;
					case 6	:marker = res.getDrawable( R.drawable.groupmemberoffline6 );
							break;
					case 7	:marker = res.getDrawable( R.drawable.groupmemberoffline7 );
							break;
					case 8	:marker = res.getDrawable( R.drawable.groupmemberoffline8 );
							break;
					case 9	:marker = res.getDrawable( R.drawable.groupmemberoffline9 );
							break;
					default	:marker = res.getDrawable( R.drawable.groupmemberoffline );
						break;
				}
			}
			else
			{
				if(  ( myItem._iNetState & 0x8 ) == 0x8 )
				{
					switch( myItem._iGroupSN )
					{
						case 1	:marker = res.getDrawable( R.drawable.groupmember1 );
								break;
						case 2	:marker = res.getDrawable( R.drawable.groupmember2 );
								break;
						case 3	:marker = res.getDrawable( R.drawable.groupmember3 );
								break;
						case 4	:marker = res.getDrawable( R.drawable.groupmember4 );
								break;
						case 5	:marker = res.getDrawable( R.drawable.groupmember5 );
								break;
						case 6	:marker = res.getDrawable( R.drawable.groupmember6 );
								break;
						case 7	:marker = res.getDrawable( R.drawable.groupmember7 );
								break;
						case 8	:marker = res.getDrawable( R.drawable.groupmember8 );
								break;
						case 9	:marker = res.getDrawable( R.drawable.groupmember9 );
								break;

						default	:marker = res.getDrawable( R.drawable.groupmember );
							break;
					}
				}
				else
				{
					switch( myItem._iGroupSN )
					{
						case 1	:marker = res.getDrawable( R.drawable.groupmemberonline1 );
								break;
						case 2	:marker = res.getDrawable( R.drawable.groupmemberonline2 );
								break;
						case 3	:marker = res.getDrawable( R.drawable.groupmemberonline3 );
								break;
						case 4	:marker = res.getDrawable( R.drawable.groupmemberonline4 );
								break;
						case 5	:marker = res.getDrawable( R.drawable.groupmemberonline5 );
								break;
						case 6	:marker = res.getDrawable( R.drawable.groupmemberonline6 );
								break;
						case 7	:marker = res.getDrawable( R.drawable.groupmemberonline7 );
								break;
						case 8	:marker = res.getDrawable( R.drawable.groupmemberonline8 );
								break;
						case 9	:marker = res.getDrawable( R.drawable.groupmemberonline9 );
								break;
						default	:marker = res.getDrawable( R.drawable.groupmemberonline );
							break;
					}
				}
			}
		}
		else if( myItem._iManType == 1 )
		{
			if( myItem._iNetState == 0 )
			{
				switch( myItem._iGroupSN )
				{
					case 1	:marker = res.getDrawable( R.drawable.groupoffline1 );
							break;
					case 2	:marker = res.getDrawable( R.drawable.groupoffline2 );
							break;
					case 3	:marker = res.getDrawable( R.drawable.groupoffline3 );
							break;
					case 4	:marker = res.getDrawable( R.drawable.groupoffline4 );
							break;
					case 5	:marker = res.getDrawable( R.drawable.groupoffline5 );
							break;
					case 6	:marker = res.getDrawable( R.drawable.groupoffline6 );
							break;
					case 7	:marker = res.getDrawable( R.drawable.groupoffline7 );
							break;
					case 8	:marker = res.getDrawable( R.drawable.groupoffline8 );
							break;
					case 9	:marker = res.getDrawable( R.drawable.groupoffline9 );
							break;
					default	:marker = res.getDrawable( R.drawable.groupoffline );
						break;
				}
			}
			else
			{
				if(  ( myItem._iNetState & 0x8 ) == 0x8 )
				{
					switch( myItem._iGroupSN )
					{
						case 1	:marker = res.getDrawable( R.drawable.group1 );
								break;
						case 2	:marker = res.getDrawable( R.drawable.group2 );
								break;
						case 3	:marker = res.getDrawable( R.drawable.group3 );
								break;
						case 4	:marker = res.getDrawable( R.drawable.group4 );
								break;
						case 5	:marker = res.getDrawable( R.drawable.group5 );
								break;
						case 6	:marker = res.getDrawable( R.drawable.group6 );
								break;
						case 7	:marker = res.getDrawable( R.drawable.group7 );
								break;
						case 8	:marker = res.getDrawable( R.drawable.group8 );
								break;
						case 9	:marker = res.getDrawable( R.drawable.group9 );
								break;
						default	:marker = res.getDrawable( R.drawable.group );
							break;
					}
				}
				else
				{
					switch( myItem._iGroupSN )
					{
						case 1	:marker = res.getDrawable( R.drawable.grouponline1 );
								break;
						case 2	:marker = res.getDrawable( R.drawable.grouponline2 );
								break;
						case 3	:marker = res.getDrawable( R.drawable.grouponline3 );
								break;
						case 4	:marker = res.getDrawable( R.drawable.grouponline4 );
								break;
						case 5	:marker = res.getDrawable( R.drawable.grouponline5 );
								break;
						case 6	:marker = res.getDrawable( R.drawable.grouponline6 );
								break;
						case 7	:marker = res.getDrawable( R.drawable.grouponline7 );
								break;
						case 8	:marker = res.getDrawable( R.drawable.grouponline8 );
								break;
						case 9	:marker = res.getDrawable( R.drawable.grouponline9 );
								break;
						default	:marker = res.getDrawable( R.drawable.grouponline );
							break;
					}
				}
			}
		}
		else if( myItem._iManType == 4 )
		{
			switch( myItem._iGroupSN )
			{
				case 1	:marker = res.getDrawable( R.drawable.group1 );
						break;
				case 2	:marker = res.getDrawable( R.drawable.group2 );
						break;
				case 3	:marker = res.getDrawable( R.drawable.group3 );
						break;
				case 4	:marker = res.getDrawable( R.drawable.group4 );
						break;
				case 5	:marker = res.getDrawable( R.drawable.group5 );
						break;
				case 6	:marker = res.getDrawable( R.drawable.group6 );
						break;
				case 7	:marker = res.getDrawable( R.drawable.group7 );
						break;
				case 8	:marker = res.getDrawable( R.drawable.group8 );
						break;
				case 9	:marker = res.getDrawable( R.drawable.group9 );
						break;

				default	:marker = res.getDrawable( R.drawable.group );
					break;
			}
		}
		else
		{
			if( myItem._iNetState == 0 )
			{
				marker = res.getDrawable(  R.drawable.manoffline );
			}
			else if(  ( myItem._iNetState & 0x8 ) == 0x8 )
			{
				marker = res.getDrawable(  R.drawable.manpoint  );
			}
			else
			{
				marker = res.getDrawable(  R.drawable.manonline );
			}
		}
		myItem.setMarker( marker ) ;
		return;
	
	}
	/**
	 * Column positions match case 1 of fillOverlayItemByCursor, plus 15 recommender phone, 16 note
	 * and 17 point type.
	 */
	private FMPointOverlay.FMPointOverlayItem addOneCusorToPointItem( Cursor cCursor )
	{
		FMPointOverlay.FMPointOverlayItem myPit;
		int iLat = cCursor.getInt(5);
		int iLng = cCursor.getInt(6);
		String sTitle = cCursor.getString(2);
		String sSnap = cCursor.getString(3);
		GeoPoint gp;
		gp = new GeoPoint( iLat , iLng );
		String sUid = cCursor.getString(1);
		String sPhone = cCursor.getString(4);
		int iFlags = cCursor.getInt(13);
		myPit = new FMPointOverlay.FMPointOverlayItem(gp, sTitle, sSnap, sUid, sPhone, iFlags );
		myPit._sRecommandNote = cCursor.getString(16);
		myPit._sRecommandPhone = cCursor.getString(15);
		myPit._sProvince = cCursor.getString(8);
		myPit._sCity = cCursor.getString(9);
		myPit._sHyper = cCursor.getString(7);
		myPit._iPointType = cCursor.getInt(17);
		
		return myPit;
	}

	/**
	 * Creates the people overlay if needed; if its list is still null, it switches people on,
	 * loads them from the database and adds the overlay to the map. Group event codes use the
	 * event's group ID in the lookup and all others use -1.
	 */
	private FMManOverlayItem autoCreateItemByEvent( FMSocketFormat cFormat )
	{
		if( m_cOverlays[2] == null )
		{
			Drawable marker = this.getResources().getDrawable(  R.drawable.manoffline );
			m_cOverlays[2] = new FMManOverlay( marker , m_handle, m_cMapView, 2 );
		}
	
		int iFormat = cFormat.getFormatMode();
		FMManOverlayItem cTmpItem = null;
		cFormat.getGroupID() ;
	
		List<FMManOverlayItem>lmOvItem = ((FMManOverlay)m_cOverlays[2]).getList(); 
		if( lmOvItem == null )
		{
			m_bShowOverlays[4] = true ;
			this.refreshOverlayByDB( 2 ) ;
			if( m_bShowOverlays[4] && m_cOverlays[2] != null )
			{ 
				m_cMapView.getOverlays().add( m_cOverlays[2] );
			}
			lmOvItem = ((FMManOverlay)m_cOverlays[2]).getList();
		}
		if( lmOvItem != null )
		{
			// The group codes 13, 12, 213, 14, 114 and 214 pass the event's group id. Any other
			// code looks up with -1.
			if( iFormat == 13 || iFormat == 12 || iFormat == 213 || iFormat == 14 || iFormat == 114 || iFormat == 214 )
			{ 
				int iGroupID = cFormat.getGroupID() ; 
				cTmpItem = this.getManItemByPhone( cFormat.getPhoneNumber(), iFormat, iGroupID ) ;
			}
			else
			{
				cTmpItem = this.getManItemByPhone( cFormat.getPhoneNumber(), iFormat, -1 ) ;
			}
		}
		return cTmpItem ;
	} // 2.他的POI覆盖物

	/**
	 * Undecodable input is ignored. The sender's map item is found or loaded first, and each case
	 * may update it, redraw its marker or show its bubble.
	 */
	private void doServerSocketMsg(String sServerReturn) {

		FMSocketFormat socketFormat = new FMSocketFormat();

		if (socketFormat.decodeInput(sServerReturn)) {

			int iFormat = socketFormat.getFormatMode();
			FMManOverlayItem item = autoCreateItemByEvent(socketFormat);

			switch (iFormat) {
			// An offline person who announces themselves moves to state 2.
			case FMSocketFormat.SOCKET_CLIENT_ONLINE:
			case FMSocketFormat.SOCKET_RESPONSE_ONLINE:
				// 登陆IP的回复
				if (item != null) {
					if (item._iNetState == 0)
						// 如果本来是离线的，则设置成有IP未上网
						item._iNetState = 2;
				}
				break;
			case FMSocketFormat.SOCKET_CLIENT_TRAVAL:
			case FMSocketFormat.SOCKET_CLIENT_TRAVALGROUP:
			case FMSocketFormat.SOCKET_RESPONSE_TRAVAL:
				// 网络状态改变 登陆IP回复 POI回复
				if (item != null) {
					// 保证需要刷新时才刷新界面
					boolean bNeedRefresh = false;

					// -1 marks a missing field. The marker is redrawn only when bit 8 was not
					// already set, and the map only when the position moved.
					if (socketFormat.getLat() != -1 && socketFormat.getLng() != -1) {
						// 位置有改变时
						if (item.getPoint().getLatitudeE6() != socketFormat.getLat()
								|| item.getPoint().getLongitudeE6() != socketFormat.getLng()) {

							item.getPoint().setLatitudeE6(socketFormat.getLat());
							item.getPoint().setLongitudeE6(socketFormat.getLng());
							bNeedRefresh = true;
						}
					}
					if (socketFormat.getDirect() != -1) {
						item._iDirect = socketFormat.getDirect();
					}
					if (socketFormat.getSpeed() != -1) {
						item._iSpeed = socketFormat.getSpeed();
					}
					if ((item._iNetState & 8) != 8) {
						// 收到位置信息，但未被邀请，有可能是数据库中存在，可直接显示
						item._iNetState = socketFormat.getNetState();
						item._iNetState |= 8;
						setManItemMarker(item);
					} else {
						item._iNetState = socketFormat.getNetState();
						item._iNetState |= 8;
					}
					if (m_iMapViewMode == 4) {
						showManChatControl(true);
					}

					if (bNeedRefresh) {
						updateManItemToast(item);
						m_cMapView.refresh();
					}
				}
				break;
			// Both request kinds open a request dialog with mode 3 for the sender.
			case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
			case FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL: // 邀请组一起随机漫步

				// 收到对方的旅行邀请
				if (item != null) {
					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					int iItem = list.indexOf(item);
					String sTravalMsg = null;
					if (iFormat == FMSocketFormat.SOCKET_CLIENT_REQTRAVAL) {
						sTravalMsg = getString(R.string.reqtraval) + ":" + socketFormat.getChat();
					} else {
						sTravalMsg = socketFormat.getChat();
					}
					showReqDlg(socketFormat.getPhoneNumber(), item.getTitle(), socketFormat.getChat(), 3, iItem, 0);

				}
				break;
			// The sender becomes the chat target and the message goes into their bubble.
			case FMSocketFormat.SOCKET_CLIENT_CHAT:
			case FMSocketFormat.SOCKET_CLIENT_CHATALL:
			case FMSocketFormat.SOCKET_CLIENT_CHATGROUP:

				// 单独聊天 对方单独回复 组聊天 回复

				if (item != null) {
					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					setCurrentManIndex(list.indexOf(item));
					showManToast(m_iCurrentManIndex, true, false, 1);// 不控参数，显示聊天内容
					String sChat = socketFormat.getChat();
					showManTalk(item, sChat);
				}
				break;

			// For a known person the reply or request shows in their bubble and their nickname is
			// stored. For an unknown one, a request opens the add dialog and an acceptance adds
			// them directly.
			case FMSocketFormat.SOCKET_CLIENT_ADDFRIEND:
			case FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND:
			case FMSocketFormat.SOCKET_REFUSE_ADDFRIEND:

				// 回复添加为好友 拒绝 同意

				if (item != null) {

					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					setCurrentManIndex(list.indexOf(item));
					showManToast(m_iCurrentManIndex, true, false, 1);// 不控参数，显示聊天内容
					String sChat = null;
					if (iFormat == FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND) {
						sChat = getString(R.string.acceptreqaddfriend);
					} else if (iFormat == FMSocketFormat.SOCKET_REFUSE_ADDFRIEND) {
						sChat = getString(R.string.refusereqaddfriend);
					} else {
						sChat = getString(R.string.reqaddfriend);
					}
					showManTalk(item, sChat);
					showManChatControl(true);// 此时自动激活聊天编辑框
					updateManNickNameToDB(item._sPhoneNum, socketFormat.getFriendName());
				} else {
					// 如果是之前没有发现过的，则询问是否添加，选是则在界面发现
					if (iFormat == FMSocketFormat.SOCKET_CLIENT_ADDFRIEND) {

						showReqDlg(socketFormat.getPhoneNumber(), socketFormat.getChat(), iFormat, -1);

					} else if (iFormat == FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND) {
						addManToDBAndMap(socketFormat.getPhoneNumber(), socketFormat.getChat(), FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND, socketFormat.getFriendName());
					}

				}

				break;
			// Asks with mode 14, carrying the group ID into the response.
			case FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP: {
				// 邀请加入组的请求
				int iGroupID = socketFormat.getGroupID();

				String sFriendName = ContactSearchActivity.getDisplayNameByPhone(this, socketFormat.getPhoneNumber(), true);
				String sChat = sFriendName + getString(R.string.reqintogroup_chat) + ":" + socketFormat.getGroupName();
				showReqDlg(socketFormat.getPhoneNumber(), socketFormat.getGroupName(), sChat, 14, -1, iGroupID);
			}
				break;
			case FMSocketFormat.SOCKET_RESPONSE_INTOGROUP: {
				// 对方同意加入组
				int iGroupID = socketFormat.getGroupID();

				String sFriendName = ContactSearchActivity.getDisplayNameByPhone(this, socketFormat.getPhoneNumber(), true);
				String sChat = socketFormat.getGroupName() + getString(R.string.acceptreqintogroup) + ":" + sFriendName;

				// A group not yet on the map is written to the database with TYPE 1 before its
				// marker is added.
				if (item == null)
					addGroupByWebReturn(socketFormat);
			}
				break;
			// The state is taken over only when it shares no bit with the old state or bit 8 was
			// set.
			case FMSocketFormat.SOCKET_REFUSE_TRAVAL:
			case FMSocketFormat.SOCKET_REFUSE_TRAVALGROUP:
				// 网络状态改变，只在状态变化或已邀请时更新图标
				if (item != null
						&& ((item._iNetState & socketFormat.getNetState()) == 0 || (item._iNetState & 8) == 8)) {
					item._iNetState = socketFormat.getNetState();
					setManItemMarker(item);
					if (m_iMapViewMode == 4) {
						showManChatControl(true);
					}
					m_cMapView.refresh();
				}
				break;
			case FMSocketFormat.SOCKET_REFUSE_INTOGROUP: {
				// 对方拒绝加入组
				String sFriendName = ContactSearchActivity.getDisplayNameByPhone(this, socketFormat.getPhoneNumber(), true);
				String sChat = socketFormat.getGroupName() + getString(R.string.refusereqintogroup) + ":" + sFriendName;
				Toast.makeText(this, sChat, Toast.LENGTH_SHORT).show();
			}
				break;
			// Acceptance sets bit 8 and polls positions at once, so the person's marker moves
			// without waiting for the timer.
			case FMSocketFormat.SOCKET_RESPONSE_REQTRAVAL:
				if (item != null) {
					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					setCurrentManIndex(list.indexOf(item));
					String sChat = getString(R.string.acceptreqtraval);
					item._iNetState |= 8;
					showManToast(m_iCurrentManIndex, true, false, 1);// 不控参数，显示聊天内容
					showManTalk(item, sChat);
					// 由于发送消息，再一次显示对方位置
					doPosTimerMsg();
				}
				break;

			case FMSocketFormat.SOCKET_REFUSE_REQTRAVAL:
				if (item != null) {
					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					setCurrentManIndex(list.indexOf(item));
					String sChat = getString(R.string.refusereqtraval);

					showManToast(m_iCurrentManIndex, true, false, 1);// 不控参数，显示聊天内容
					showManTalk(item, sChat);
				}
				break;
			}
		}
	}

	/**
	 * The group is written to the database before its marker is added to the map.
	 */
	private void addGroupByWebReturn(FMSocketFormat socketFormat) {
		addNewManToDB(socketFormat.getPhoneNumber(), socketFormat.getGroupName(), socketFormat.getGroupID(), 1, null);
		addNewGroupToMap(socketFormat.getPhoneNumber(), socketFormat.getGroupName(), socketFormat.getGroupID(), 1);
	}

	private void showReqDlg(String sPhone, String sChat, int iMode, int iItem) {

		String sName = ContactSearchActivity.getDisplayNameByPhone(this, sPhone, true);
		showReqDlg(sPhone, sName, sChat, iMode, iItem, 0);
	}

	/**
	 * The dialog cannot be cancelled, so one button must be pressed. Yes with no local item adds
	 * the person for mode 5, otherwise shows the text in their bubble, then sends the acceptance;
	 * No sends the refusal, passing the phone as the old text.
	 */
	private void showReqDlg(String sPhone, String sName, String sChat, final int iMode, int iItem, int iGroupID) {

		if (sPhone != null) {
			final String sfPhone = new String(sPhone);
			String sdChat = null;
			if (sChat == null) {
				sdChat = " ";
			} else
				sdChat = sChat;
			final String sfChat = new String(sdChat);
			final int ifMode = iMode;
			final int fiItem = iItem;
			final int fiGroupID = iGroupID;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String sTitle = null;
			switch (iMode) {
			case 3:
				sTitle = getString(R.string.reqtraval) + ":" + sName;
				break;
			case 5:
				sTitle = sName + ":" + getString(R.string.reqaddfriend);
				break;
			case 14:
				sTitle = getString(R.string.reqintogroup) + ":" + sName;
				break;
			default:
				sTitle = getString(R.string.request);
				break;
			}
			builder.setTitle(sTitle);
			if (iMode == 5) {
				builder.setMessage(sdChat + "\n" + getString(R.string.isaddfriend));
			} else
				builder.setMessage(sdChat + "\n" + getString(R.string.isaccept));

			builder.setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					String sNewChat = null;
					switch (ifMode) {
					case 3:
						sNewChat = getString(R.string.reqtraval) + ":" + sfChat;
						break;
					case 5:
						sNewChat = getString(R.string.reqaddfriend) + ":" + sfChat;
						break;
					default:
						sNewChat = sfChat;
						break;
					}
					if (fiItem < 0) {
						// 如果没有本地项目，则可以先创建本地项目（上网情况下才有）
						if (ifMode == 5)
							addManToDBAndMap(sfPhone, sNewChat, 5, null);
					} else {
						showManToast(fiItem, true, false, 1);// 不控参数，显示聊天内容
						showManTalk(fiItem, sNewChat);
					}
					// 网络版，发送“接受邀请”
					sendMyResponse(true, sfPhone, sNewChat, ifMode, fiGroupID);
				}
			});

			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					sendMyResponse(false, sfPhone, sfPhone, ifMode, fiGroupID);

				}
			});
			AlertDialog reqDialog = builder.create();
			reqDialog.show();
		}
	}

	/**
	 * The database row (TYPE 0, no group) is written before the marker appears offline near me.
	 */
	private FMManOverlayItem addManToDBAndMap(String sPhone, String sChat, int iFormat, String sNickName) {
		String sName = ContactSearchActivity.getDisplayNameByPhone(this, sPhone, true);
		// 在通讯录及地图上立即出现，头像为未连接
		addNewManToDB(sPhone, sName, 0, 0, sNickName);
		FMManOverlayItem item = addNewManToMap(sPhone, sName, sChat, iFormat);

		return item;
	}

	/**
	 * Placed at a random point near me with the offline group marker; nothing happens without a
	 * people overlay.
	 */
	private FMManOverlayItem addNewGroupToMap(String sPhone, String sName, int iGroupID, int iManType) {
		FMManOverlayItem item = null;

		if (m_cOverlays[2] != null) {
			GeoPoint gp = guessGeoNearByMe();

			item = new FMManOverlayItem(gp, sName, sPhone, null, 0, iGroupID);
			item._iManType = iManType;
			Drawable draw = this.getResources().getDrawable(R.drawable.groupoffline);
			item.setMarker(draw);

			FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
			overlayMan.addItem(item);
			showManToast(item, true, true, 1);
		}
		return item;
	}

	/**
	 * A format-3 message gets the travel-request prefix in the bubble.
	 */
	private FMManOverlayItem addNewManToMap(String sPhone, String sName, String sChat, int iFormat) {
		FMManOverlayItem item = null;
		if (m_cOverlays[2] != null) {
			GeoPoint gp = guessGeoNearByMe();

			item = new FMManOverlayItem(gp, sName, sPhone, null, 0, 0);
			Drawable draw = this.getResources().getDrawable(R.drawable.manoffline);
			item.setMarker(draw);

			FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
			overlayMan.addItem(item);
			showManToast(item, true, true, 1);
			if (sChat != null) {
				if (iFormat == 3) {
					String sNewChat = getString(R.string.reqtraval) + ":" + sChat;
					showManTalk(item, sNewChat);
				} else {
					showManTalk(item, sChat);
				}
			}
		}
		return item;
	}

	private void updateManNickNameToDB(String sPhone, String sNickName) {

		ContentResolver crDB = getContentResolver();
		String strWhere = "MOBIL=?";
		String[] sWhereArgs = { sPhone };

		ContentValues cvValues = new ContentValues();
		cvValues.put("WEBNAME", sNickName);

		crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, strWhere, sWhereArgs);

	}

	/**
	 * Upserts by phone and type, and also by contact ID for groups. An existing row gets the
	 * nickname, state 0, group and selection; a new row gets zero coordinates, so
	 * addOneCursorToManItem places it near me until a real position arrives.
	 */
	private void addNewManToDB(String sPhone, String sName, int iGroupID, final int iManType, String sNickName) {
		// 先查找，如果已存在则更新昵称、网络状态和组ID；
		// 如果没有则插入包括经纬度等的新记录
		ContentResolver crDB = getContentResolver();
		String strWhere = null;
		String[] sWhereArgs = { sPhone };
		if (iManType == 0)
			strWhere = "MOBIL=? and TYPE=" + iManType;
		else
			strWhere = "MOBIL=? and TYPE=" + iManType + " and CONTACTID=" + iGroupID;
		Cursor cr = crDB.query(MapPointDBProvider.DB_MAN_URI, null, strWhere, sWhereArgs, null);
		if (cr.moveToFirst()) {
			ContentValues cvValues = new ContentValues();
			cvValues.put("WEBNAME", sNickName);
			cvValues.put("STATE", 0);
			cvValues.put("CONTACTID", iGroupID);
			cvValues.put("SELECTED", 1);
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, strWhere, sWhereArgs);
		} else {
			ContentValues cvValues = new ContentValues();
			cvValues.put("NAME", sName);
			cvValues.put("WEBNAME", sNickName);
			cvValues.put("LAT", 0);
			cvValues.put("LNG", 0);
			cvValues.put("STATE", 0);
			cvValues.put("CONTACTID", iGroupID);
			cvValues.put("MOBIL", sPhone);
			cvValues.put("TYPE", iManType);
			cvValues.put("SELECTED", 1);
			crDB.insert(MapPointDBProvider.DB_MAN_URI, cvValues);
		}
		cr.close();
	}


	/**
	 * Stores the state for the network dialogs and reports it while logged in.
	 */
	private void doNetReceiverMsg(int iNetState) {
		m_iNetState = iNetState;
		if (m_bLogin)
			updateMyStateToWeb(m_iNetState);
	}

	/**
	 * Every outgoing request goes to the web layer.
	 */
	private void sendReqClientMsg(int iSocketMode, String sPhone, Bundle data) {

		saveReqMsgToWeb(iSocketMode, sPhone, data);
	}

	/**
	 * Picks the web call for each mode; modes without a case send nothing. Broadcast modes collect
	 * every phone on the map.
	 */
	private void saveReqMsgToWeb(int iSocketMode, String sPhone, Bundle data) {
		FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);

		String sReq = null;
		int iGroupID = 0;
		long lDate = 0;
		switch (iSocketMode) {
		case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
			sReq = data.getString("Socket_Chat");
			lDate = data.getLong("Socket_Chat_DateTime");
			web.sendTravalReq(sPhone, sReq, lDate);
			break;
		case FMSocketFormat.SOCKET_RESPONSE_REQTRAVAL:
			web.acceptTravalReq(sPhone, true);
			break;
		case FMSocketFormat.SOCKET_REFUSE_REQTRAVAL:
			web.acceptTravalReq(sPhone, false);
			break;
		case FMSocketFormat.SOCKET_CLIENT_CHAT:
			sReq = data.getString("Socket_Chat");
			lDate = data.getLong("Socket_Chat_DateTime");
			web.addNote(sPhone, iSocketMode, sReq, lDate);
			break;
		case FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND:
			web.acceptFriend(sPhone, true);
			break;
		case FMSocketFormat.SOCKET_REFUSE_ADDFRIEND:
			web.acceptFriend(sPhone, false);
			break;
		case FMSocketFormat.SOCKET_CLIENT_CHATALL:
			// The two broadcast modes collect every phone on the map into one addNoteToAll
			// request. Nothing is sent when the list is null.
			ArrayList<String> strList = new ArrayList<String>();
			FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
			List<FMManOverlayItem> list = overlayMan.getList();
			if (list != null) {
				ListIterator<FMManOverlayItem> lIterator = list.listIterator();
				while (lIterator.hasNext()) {
					FMManOverlayItem item = lIterator.next();
					strList.add(item._sPhoneNum);
				}
				sReq = data.getString("Socket_Chat");
				lDate = data.getLong("Socket_Chat_DateTime");
				web.addNoteToAll(strList, iSocketMode, sReq, lDate);
			}
			break;
		case FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL:
			ArrayList<String> strList2 = new ArrayList<String>();
			FMManOverlay overlayMan2 = (FMManOverlay) m_cOverlays[2];
			List<FMManOverlayItem> list2 = overlayMan2.getList();
			if (list2 != null) {
				ListIterator<FMManOverlayItem> lIterator2 = list2.listIterator();
				while (lIterator2.hasNext()) {
					FMManOverlayItem item = lIterator2.next();
					strList2.add(item._sPhoneNum);
				}
				sReq = data.getString("Socket_Chat");
				lDate = data.getLong("Socket_Chat_DateTime");
				web.addNoteToAll(strList2, iSocketMode, sReq, lDate);
			}
			break;
		case FMSocketFormat.SOCKET_CLIENT_CHATGROUP:
			sReq = data.getString("Socket_Chat");
			lDate = data.getLong("Socket_Chat_DateTime");
			iGroupID = data.getInt("Socket_GroupID");

			web.addGroupChat(sPhone, iSocketMode, sReq, lDate, iGroupID);

			break;
		case FMSocketFormat.SOCKET_REFUSE_INTOGROUP:
			iGroupID = data.getInt("Socket_GroupID");
			web.acceptIntoGroup(iGroupID, sPhone, false);
			break;
		case FMSocketFormat.SOCKET_RESPONSE_INTOGROUP:
			iGroupID = data.getInt("Socket_GroupID", 0);
			web.acceptIntoGroup(iGroupID, sPhone, true);
			break;

		}

	}

	/**
	 * Every bundle carries a millisecond time, far above Integer.MAX_VALUE, so it travels as a
	 * long. Chat formats read the chat box as it is now, and group chat adds the selected group's
	 * contact ID.
	 */
	private Bundle makeReqClientData(int iFormatMode) {
		Bundle rData = new Bundle();
		// 构造需要的数据
		Calendar cDate = Calendar.getInstance();
		Date dNow = cDate.getTime();
		// 注意获取的超过21亿的数据的处理
		long lNow = dNow.getTime();

		switch (iFormatMode) {
		case FMSocketFormat.SOCKET_CLIENT_ONLINE:
		case FMSocketFormat.SOCKET_RESPONSE_ONLINE:
			// 网络改变 登陆成功
			rData.putInt("Socket_Netstate", m_iNetState);
			break;
		case FMSocketFormat.SOCKET_CLIENT_TRAVAL:
		case FMSocketFormat.SOCKET_RESPONSE_TRAVAL:
			rData.putInt("Socket_LAT", m_cMyOverlay._gpMyPoint.getLatitudeE6());
			rData.putInt("Socket_LNG", m_cMyOverlay._gpMyPoint.getLongitudeE6());
			rData.putInt("Socket_SPEED", m_cMyOverlay.getSpeed());
			rData.putInt("Socket_DIRECT", m_cMyOverlay.getDirect());
			break;
		case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
		case FMSocketFormat.SOCKET_RESPONSE_REQTRAVAL:
		case FMSocketFormat.SOCKET_CLIENT_REQTRAVALALL:
			rData.putLong("Socket_Chat_DateTime", lNow);
			break;
		case FMSocketFormat.SOCKET_CLIENT_CHAT:
		case FMSocketFormat.SOCKET_CLIENT_CHATALL:
		case FMSocketFormat.SOCKET_CLIENT_CHATGROUP:
			EditText edtChat = (EditText) this.findViewById(R.id.edt_map_chat);
			String sMsg = edtChat.getText().toString();
			rData.putString("Socket_Chat", sMsg);
			rData.putLong("Socket_Chat_DateTime", lNow);
			if (iFormatMode == FMSocketFormat.SOCKET_CLIENT_CHATGROUP) {
				rData.putInt("Socket_GroupID", ((FMManOverlayItem) ((FMManOverlay) m_cOverlays[2]).getItem(m_iCurrentManIndex))._iContactID); // 组ID
			}
			break;

		}
		return rData;
	}

	/**
	 * Returns the first item with the phone, whatever its group.
	 */
	private FMManOverlayItem findItemByPhone(String sPhoneNumber) {
		FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
		if (overlayMan != null) {

			List<FMManOverlayItem> list = overlayMan.getList();
			if (list == null)
				return null;
			ListIterator<FMManOverlayItem> lIterator = list.listIterator();
			while (lIterator.hasNext()) {
				FMManOverlayItem item = lIterator.next();
				if (item._sPhoneNum.equals(sPhoneNumber)) {

					return item;
				}
			}
		}
		return null;
	}

	private void sendReqClientMsgToAll(int iFormat, Bundle data) {
		if (m_cOverlays[2] != null) {
			FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
			List<FMManOverlayItem> list = overlayMan.getList();
			if (list != null) {
				ListIterator<FMManOverlayItem> lIterator = list.listIterator();
				while (lIterator.hasNext()) {
					FMManOverlayItem item = lIterator.next();
					saveReqMsgToWeb(iFormat, item._sPhoneNum, data);
				}
			}
		}
	}

	/**
	 * Writes each person's IP, state and position back, matching on phone, type and contact ID;
	 * all four values are overwritten each pass, so the reused ContentValues never carries stale
	 * data.
	 */
	private void updateMansDataToDB() {
		ContentResolver crDB = getContentResolver();
		String strWhere = "MOBIL=? and TYPE=? and CONTACTID=?";
		ContentValues cvValues = new ContentValues();
		if (m_cOverlays[2] != null) {
			FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
			List<FMManOverlayItem> list = overlayMan.getList();
			if (list != null) {
				ListIterator<FMManOverlayItem> lIterator = list.listIterator();
				while (lIterator.hasNext()) {
					FMManOverlayItem item = lIterator.next();
					String[] sWhereArgs = { item._sPhoneNum, String.valueOf(item._iManType), String.valueOf(item._iContactID) };
					cvValues.put("IP", item._sIP);
					cvValues.put("STATE", item._iNetState);
					cvValues.put("LAT", item.getPoint().getLatitudeE6());
					cvValues.put("LNG", item.getPoint().getLongitudeE6());
					crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, strWhere, sWhereArgs);

				}
			}
		}
	}

	/**
	 * Loads the chosen plan and restarts at its first step.
	 */
	private boolean doRouteSelMsg(int iPlan) {
		m_iPlanIndex = iPlan;
		m_iRouteIndex = 0;
		hideRouteToast();
		setCurrentSelRoute();
		refreshMapOverlays();

		showRouteToast(m_iRouteIndex);
		m_cMapView.refresh();
		return true;
	}

	private int getDisplaydensityDPI() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		m_iDisplayDPI = dm.densityDpi;
		return m_iDisplayDPI;
	}

	/**
	 * Needs a tapped point unless the target is a person, a route mode other than -1, and my
	 * position. Transit and walking search at once; driving first reverse-geocodes my position so
	 * onGetAddrResult can search from my city.
	 */
	private boolean colculateRoute(int iRouteType) {
		boolean bReturn = false;
		if (m_iSelPosition < 0 && m_iRouteDesType != 1) {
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

	/**
	 * An empty phone shows a no-detail toast instead of opening the dialer.
	 */
	private void showPoiPhone() {
		String sPhone = getCurrentSelPhone(m_iSelPosition);
		if (sPhone == null || sPhone.equals("")) {
			showWaittingToast(R.string.search_nodetail);
			return;
		}
		String sUri = "tel:" + sPhone;
		Intent intentCall = new Intent(Intent.ACTION_DIAL, Uri.parse(sUri));
		startActivity(intentCall);
	}

	/**
	 * Only stored points are handled: a link opens in the web screen with mode 2, otherwise
	 * details are searched.
	 */
	private void showPosWebHyper() {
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

	/**
	 * Runs only when the tapped item has details and a UID; the result comes back to
	 * onGetPoiDetailSearchResult.
	 */
	private void showPoiCaterDetail() {
		// 显示餐饮详细信息
		if ((m_iSelOverlay == 0 || m_iSelOverlay == 1 || m_iSelOverlay == 4 || m_iSelOverlay == 3) && hasCaterDetailsInItem(m_iSelPosition)) {
			String sUid = getCurrentSelUid(m_iSelPosition);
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

	/**
	 * Unknown IDs return false without redrawing; the self button passes the tapped point to the
	 * location manager with code 2.
	 */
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
			if (m_iSelOverlay == 0) {
				showPoiCaterDetail();
			} else {
				showPosWebHyper();
			}
			break;
		case R.id.img_toast_favorite:
			showDialog(DIALOG_SHAREPOS);
			break;
		case R.id.img_toast_appointment:
			showDialog(DIALOG_APPOINTMENT);
			break;
		default:
			return bReturn;
		}
		m_cMapView.refresh();
		return true;
	}

	/**
	 * A tap on item index n above 0 shows step n - 1, so both 0 and 1 show step 0 and tapping item
	 * 3 shows step 2.
	 */
	class FMTransitOverlay extends TransitOverlay {

		public FMTransitOverlay(Activity activity, MapView mapView) {
			super(activity, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			m_iCurrentRouteMode = 7;
			hideRouteToast();
			if (index > 0) {
				return showRouteToast(index - 1);
			}
			return showRouteToast(index);
		}
	}

	/**
	 * Records which route kind was tapped so getRouteTitleAndGeo reads the right overlay.
	 */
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

		/**
		 * Type 0 is a geocode reply, which centers the map and continues a region search. Type 1
		 * is a reverse-geocode reply, which either continues a pending driving search or updates
		 * the current region.
		 */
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
					m_iFinalSearchMode = FINAL_SEARCH_GEO;
				} else {
					// Resyncs only when province or city changed; a null one (as after a search in
					// all cities) counts as changed.
					if (m_sCurrentProvince == null || !m_sCurrentProvince.equals(res.addressComponents.province) || m_sCurrentCity == null || !m_sCurrentCity.equals(res.addressComponents.city)) {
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

		/**
		 * Each result gets a new overlay, plan 0 and step 0, and the route switch is turned on
		 * before redrawing.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
			if (res == null) {
				return;
			}
			clearMapOverlayItem(8);
			m_cOverlays[8] = new FMRouteOverlay(Main.this, m_cMapView, 8);

			m_DriveResult = res;
			m_bShowOverlays[5] = true;
			m_iCurrentRouteMode = 8;
			m_iPlanIndex = 0;
			m_iRouteIndex = 0;
			setCurrentSelRoute();
			refreshMapOverlays();
			showRouteToast(m_iRouteIndex);
			m_cMapView.refresh();

		}

		/**
		 * In keyword mode an empty nearby result retries as an in-city search; the mode is reset
		 * first so a second empty result ends there. Results are saved to the temp table, shown,
		 * and the map moves to them.
		 */
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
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

		/**
		 * Same sequence as the driving result, with the transit overlay.
		 */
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
	 * Replaces the overlay content with the plan at m_iPlanIndex, using the first route for car
	 * and walk. The overlay and result of the mode must both exist; the search callbacks set them
	 * together.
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

	/**
	 * m_Service holds the component startService returned; it is cleared so startFMService can
	 * start again.
	 */
	private void stopFMService() {
		if (m_Service != null) {
			stopService(new Intent().setComponent(m_Service));
			m_Service = null;
		}
	}

	/**
	 * Does nothing while a service component is recorded.
	 */
	private void startFMService() {
		if (m_Service == null) {
			Intent intentService = new Intent(this, FMService.class);
			intentService.putExtra("MyNumber", m_sMyNumber);
			m_Service = startService(intentService);
		}
	}

	private void reStartFMService() {
		stopFMService();
		Intent intentService = new Intent(this, FMService.class);
		intentService.putExtra("MyNumber", m_sMyNumber);
		m_Service = startService(intentService);
	}

	/**
	 * The map view is destroyed before its manager, then the network receiver and socket listener
	 * stop.
	 */
	@Override
	protected void onDestroy() {
		m_cMapView.destroy();

		if (m_cBMapMng != null) {
			m_cBMapMng.destroy();
			m_cBMapMng = null;
		}

		m_NetInfo.unregReceiver();
		m_cServerSocket.stop();

		super.onDestroy();
	}

	/**
	 * Hides every bubble and the compass before overlays are rebuilt or the activity pauses.
	 */
	private void cancelOverlayToast() {
		showDirectGauge(false);
		showMyToast(false, false);
		showAllManToast(false, false);
		showAllMyPhotoToast(false);
		showAllSharePhotoToast(false);
	}

	/**
	 * In mode 0 nothing was started, so only the mode moves to 5. Otherwise the timer stops, the
	 * receiver is unregistered, bubbles are hidden, and the map settings and people's data are
	 * saved before location updates stop.
	 */
	@Override
	protected void onPause() {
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

	/**
	 * Brings the home screen forward and leaves this activity and its socket running.
	 */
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
		// Consumed so Back opens the exit dialog instead of finishing the activity.
		case KeyEvent.KEYCODE_BACK:
			showDialog(DIALOG_EXIT);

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

	/**
	 * The popup replaces the system options menu.
	 */
	@Override
	public void openOptionsMenu() {
		showPopupMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * "My position" centers on me and toggles tracking: the first press starts navigation mode and
	 * the next returns to map mode.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case R.id.menu_main_setting:
			startActivityForResult(new Intent(this, SetPreference.class), FMMessage.ID_INTENT_SETTING);
			break;
		case R.id.menu_main_login:
			showLoginDialog(m_sMyNumber, FMRefreshWeb.LOGIN_RETURN_INI);
			break;
		case R.id.menu_main_myposition:
			mapRefreshByMe(true);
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
}
