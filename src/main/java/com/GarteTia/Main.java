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

public class Main extends Activity implements Handler.Callback {
	
/////////////////////////////////////////////////////////////////////////////////////////////////////////////////	
//final数据区
//百度地图数据区
	private static final String DEFAULT_BAIDUMAP_AUTHOR = "YOUR_BAIDU_MAP_KEY";
	private static final String DEFAULT_CURRENT_PROVINCE = "北京市";
	private static final String DEFAULT_CURRENT_CITY = "北京市";
	private static final int    DEFAULT_CURRENT_ZOOMLEVEL = 12;
	//个人数据区标记
	private static final String PERFERENCE_HADDEMO = "Had_demo";
	private static final String PREFERENCE_BAIDUMAPAUTHOR = "BaiduMap Author";	
	private static final String PREFERENCE_CURRENT_PRIVENCE = "Current Privence";
	private static final String PREFERENCE_CURRENT_CITY     = "Current City";
	private static final String PREFERENCE_CURRENT_ZOOMLEVEL= "Zoom level";
	private static final String PREFERENCE_SYNC_POSDATE  = "Sync Date";
	private static final String PREFERENCE_SYNC_PHOTODATE  = "Sync Photo Date";
	private static final String PREFERENCE_MYNUMBER			= "My Number";
	private static final String PREFERENCE_MYPASSWORD		= "My Password";
	public static final String PREFERENCE_SYNCGROUP_DATE = "Group_Sync_Date";
	public static final String PREFERENCE_DEFAULT = "FriendMap_Pre";
	//timer名字区
	private static final String TIMER_NAME="map_points_toast_timer";
	private static final String TIMER_POS="position_timer";
	//地图文字
	private static final String GEOCODE_CITYCENTER = "政府";
	//派发Intent标记
	public static final int MAP_VIEW_MODE_START = 0; 
	public static final int MAP_VIEW_MODE_MAP = 1; 
	public static final int MAP_VIEW_MODE_LOCATION = 2; 	
	public static final int MAP_VIEW_MODE_NAVIGATE = 3; 
	public static final int MAP_VIEW_MODE_CHAT = 4; 
	public static final int MAP_VIEW_MODE_INI = 5; 
	public static final int MAP_VIEW_MODE_REG = 6;
	//状态位区
	public static final int STATE_FLAGS_HAVESHAREPOS   = 0x01;
	public static final int STATE_FLAGS_HAVESHAREPHOTO = 0x02;
	public static final int STATE_FLAGS_HAVEEVENT      = 0x04;	
	//Activity ReqCode
	public static final int MANACT_REQCODE_NORMAL = 0;
	public static final int MANACT_REQCODE_APPOINTMENT = 1;
	//对话框区
	private static final int DIALOG_EXIT = 1;
	private static final int DIALOG_TITLE = 2;
	private static final int DIALOG_ROUTEINFO = 4;
	private static final int DIALOG_REQTRAVAL = 5;
	private static final int DIALOG_SHAREPOS = 6;
	private static final int DIALOG_APPOINTMENT = 7;
	//搜索模式区
	public static final int FINAL_SEARCH_GEO = 0;
	public static final int FINAL_SEARCH_INCITY = 1;
	public static final int FINAL_SEARCH_DRIVE = 2;
	public static final int FINAL_SEARCH_MYPOINT = 3;
	public static final int FINAL_SEARCH_KEYWORD = 4;
	public static final int FINAL_SEARCH_WORD = 5;
	//图层类型区
	public static final int OVERLAYTYPE_MYSELF = -2;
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
	private static final int ROUTE_DESTYPE_POI = 0;
	private static final int ROUTE_DESTYPE_PEPOLE = 1;
	private static final int CURRENT_MAN_INDEX_NONE   = -1;
	private static final int CURRENT_MAN_INDEX_MYSELF = -2;

///////////////////////////////////////////////////////////////////////////////////////////////////////////////	
/////////////////////////////////////Listener//////////////////////////////////////////////////////////////////
	FMServiceBroadcastReceiver m_BRService;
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
    Overlay[] m_cOverlays = new Overlay[OVERLAY_COUNT];
    private int m_iSelOverlay;		
///////////////////////////////////////////////////////////////////////////////////////////////////////////////
/////////////////////////////////////Variables/////////////////////////////////////////////////////////////////	
	BMapManager m_cBMapMng = null;
	FMSearchListener m_cSearchListener = new FMSearchListener();
	MKSearch m_MKSearch;
	FMBaiduLocMng m_cLocMng;
	MapView m_cMapView;
	MapController m_cMapController;
	MKWalkingRouteResult m_WalkResult;
	MKDrivingRouteResult m_DriveResult;
	MKTransitRouteResult m_TransitResult;
	private MKPlanNode m_EndPlanNode;
	private int m_iCurrentRouteMode = CURRENT_ROUTE_MODE_NONE;
	private int m_iRouteIndex = 0;
	private int m_iPlanIndex  = 0;
	private String m_sSearchClass;
	ImageButton m_btnMore;
	private PopupMenu m_popup;
	FMNetInfo m_NetInfo;
	ComponentName m_Service;
	boolean[] m_bShowOverlays = new boolean[OVERLAY_COUNT];
	//默认显示人物图层
	{
		m_bShowOverlays[SHOWOVERLAYS_PEOPLE] = true;
	}
	public String m_sCurrentProvince = DEFAULT_CURRENT_PROVINCE;
	public String m_sCurrentCity = DEFAULT_CURRENT_CITY;
	public String m_sCurrentKey = "";
	private String m_sMyNumber;
	private int m_iLoginReturn = 0;
	private boolean m_bLogin = false;
	private int m_iNetState = 0;
	boolean m_bHadEvent;
	boolean m_bHadPosEvent;
	int m_iSendMode = SEND_MODE_NONE;
	int m_iCurrentManIndex = CURRENT_MAN_INDEX_NONE;
	private int m_iSelPosition = -1;
	private int m_iPositionReq = 10;
	private int m_iDefaultLay = 0;
	private int m_iFinalSearchMode = FINAL_SEARCH_GEO;
	int m_iMapViewMode = MAP_VIEW_MODE_START;
	private int m_iStateFlags = 0;
	boolean m_bLocationChanged = false;
	private int m_iRouteDesType = -1;
	private int m_iDisplayDPI = 320;
	private Handler m_handle;
	//布局区View////////////////////////////////////////////////////////////////////////////////////	
	Timer m_timerToast;
	Timer m_timerPos;
	View m_vToast;
	View m_vRouteToast;
	View m_cDriveGauge;
	FMCompass m_cDirectGauge;	
	
	public void mapRefreshByMe(boolean isNeedCenter){
		m_cMyOverlay.refreshLocation();
		if(isNeedCenter == true){
			m_cMapController.setCenter(m_cMyOverlay._gpMyPoint);
			setCurrentCity();
		}
		m_cMapView.refresh();
	}
	
	private void setCurrentCity(){
		int iRet = FMNetInfo.checkNetworkInfo(this);
		if(iRet == 0){
			loadCurrentCity();
		}else{
			m_MKSearch.reverseGeocode(m_cMyOverlay._gpMyPoint);
		}
	}
	
	private void loadCurrentCity(){
		SharedPreferences preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
		m_sCurrentProvince = preSave.getString(PREFERENCE_CURRENT_PRIVENCE, DEFAULT_CURRENT_PROVINCE);
		m_sCurrentCity     = preSave.getString(PREFERENCE_CURRENT_CITY,     DEFAULT_CURRENT_CITY);
		syncSharePositionFromWeb(false, null, "FmAll");
	}
	
	private void autoLogin(){
		if(m_bLogin == false && 
		   (m_iLoginReturn == -1 || m_iLoginReturn == 0 || m_iLoginReturn == 4
		    || m_iLoginReturn == 5)){
			SharedPreferences preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
			m_sMyNumber = preSave.getString(PREFERENCE_MYNUMBER, "");
			String sPass = preSave.getString(PREFERENCE_MYPASSWORD, "");
			TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService(this.TELEPHONY_SERVICE);   
			String sSimIMSI = telephonyManager.getSubscriberId();  
			if(sPass != "" && m_sMyNumber != ""){
				loginToWeb(m_sMyNumber, sPass, 2);
			}else{
				String sSimNumber = "";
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
	
    private void showDemoActivity(){
        Intent intent = new Intent(this, DemoShow.class);
        this.startActivityForResult(intent, 10);
    }
    
    private void showAdviseActivity(){
    	Intent intentAdvise = new Intent(this, AdviseShow.class);
        this.startActivity(intentAdvise);
    }	
    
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
    
    private void showLoginDialog(String sNumber, int iState){
    	final Dialog dlg = new Dialog(this);
    	dlg.setContentView(R.layout.dlgloginpassword);
    	Window winPoint = dlg.getWindow();
    	winPoint.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
    			         WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    	dlg.setTitle(R.string.login);
    	switch(iState){
	        case 12:
	        	dlg.setTitle(this.getResources().getString(R.string.loginnumbererror));
	        	EditText edtPhone = (EditText)dlg.findViewById(R.id.edt_loginphone);
	        	edtPhone.setText("");
		        break;
	        case 13:
	        	dlg.setTitle(this.getString(R.string.loginpassworderror));
	        	EditText edtPassword = (EditText)dlg.findViewById(R.id.edt_loginpassword);
	        	edtPassword.setText("");
		        break;
	        case 15:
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
        		loginToWeb(sNumber, sPassword, 2);
        		showWaittingToast(R.string.waitlogin);
        		dlg.dismiss();
    		}
    	});
        dlg.show();
    }
    
    private void loginToWeb(String sNumber, String sPass, int iMode)
    {
        FMRefreshWeb  webLogin = new FMRefreshWeb(this, m_handle, sNumber);
        webLogin.login(sPass, iMode);
    }
    
    private void saveLoginPassword(String sNumber, String sPass){
        SharedPreferences  preSave = getSharedPreferences(PREFERENCE_DEFAULT,0);
        SharedPreferences.Editor preEdit = preSave.edit();
        preEdit.putString(PREFERENCE_MYNUMBER, sNumber);
        preEdit.putString(PREFERENCE_MYPASSWORD, sPass);
        preEdit.commit();
    }

    
    public class FMServiceBroadcastReceiver extends BroadcastReceiver
    {

		@Override
		public void onReceive(Context context, Intent intent) {
			int iEventType = intent.getIntExtra("ServiceEventType", 7);
			if(iEventType == 42){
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
			NotificationManager bookmanager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			bookmanager.cancel(278);		
		}	
    }	
    
    private PopupMenu.OnMenuItemClickListener doPopupMenu = new PopupMenu.OnMenuItemClickListener() {
		
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			return Main.this.onOptionsItemSelected(item);
		}
	};
////////////////////////////////////OnClick ListViews///////////////////////////////////////////////////////////
	private View.OnClickListener onBtnClick = new View.OnClickListener() {
		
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
	
	View.OnClickListener onCloseSendClick = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			showManChatControl(false);
			m_iSendMode = SEND_MODE_CHAT;
		}
	};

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
	
    private View.OnClickListener onToastButtonClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int iID = view.getId();
			hidePointToast();
			sendToastMessage(iID);
		}

	};

}
