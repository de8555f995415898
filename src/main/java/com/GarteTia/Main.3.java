package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Main extends Activity implements Handler.Callback {
	private String m_sMyNumber;
	
	private Handler		m_handle; 
	BMapManager		m_cBMapMng = null; 
	FMBaiduLocMng	m_cLocMng;
	MapView			m_cMapView;
	MapController	m_cMapController;
	FMMyLocOverlay	m_cMyOverlay;
	MKSearch		m_MKSearch;
	FMSearchListener m_cSearchListener = new FMSearchListener();
	FMNetInfo		m_NetInfo;
	Overlay[]		m_cOverlays = new Overlay[11];
	boolean[]		m_bShowOverlays;
	private int		m_iSelOverlay;

	private View.OnClickListener	onBtnClick;
	ImageButton						m_btnMore;

	View			m_vToast;
	int				m_iCurrentManIndex;

	View.OnClickListener onSendModeClick;
	View.OnClickListener onSendClick;
	View.OnClickListener onCloseSendClick;
	
	View m_vRouteToast;
	private int m_iRouteDesType;
	
	boolean			m_bHadEvent;
	boolean			m_bHadPosEvent;
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_vToast.isShown())
			hidePointToast();
		
		if(m_vRouteToast.isShown())
			hideRouteToast();
	
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onNewIntent(Intent arg0)
	{
		Intent intentParent = arg0;
		m_bHadEvent = intentParent.getBooleanExtra("ServiceHadEvent", false);
		m_bHadPosEvent = intentParent.getBooleanExtra("ServiceHadPosEvent", false);
		super.onNewIntent(arg0);
	}
	
	// 常用事件监听，用来处理授权验证错误
	class MyMapListener implements MKGeneralListener 
	{

		@Override
		public void onGetNetworkState(int iError) {
		}
		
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
		m_cBMapMng = new BMapManager(getApplicationContext());
		
		initBaiduMap();
		
		setContentView(R.layout.main);
		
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
		Intent intentParent = getIntent();
		
		m_bHadEvent = intentParent.getBooleanExtra("ServiceHadEvent", false);
		m_bHadPosEvent = intentParent.getBooleanExtra("ServiceHadPosEvent", false);
		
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

	
	private boolean reinitBaimapAuthor(String sBaiduMapID)
	{
		m_cBMapMng.init(sBaiduMapID, null);
		
		m_MKSearch = new MKSearch();
		Log.d("reinitBaidu", Boolean.toString(m_MKSearch.init(m_cBMapMng, m_cSearchListener)));
		
		m_cLocMng = new FMBaiduLocMng(this, m_cBMapMng, m_handle);
		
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
	
	private void gotoManActionCarryout(int iWhich)
	{
		switch (iWhich) {
		case 0:	// 驾车
			m_iRouteDesType = 1;
			colculateRoute(7);
			break;
		case 1: // 步行
			colculateRoute(8);
			break;
		case 2:	// 公交
			colculateRoute(9);
			break;
		}
	}
	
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
		showMyToast(true, false);
		showMyTalk(sChat);
	}
	
	// 将聊天记录保存到数据库
	// iType == 12 时保存群组ID
	private boolean saveChatToDB(int iMode, long lDate, int iType)
	{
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
		Bundle bData = makeReqClientData(6);
		saveNoteAllToDB(bData, 6);
		
		sendReqClientMsg(6, null, bData);	// 发送给全部人时, 手机号码不起作用
		
		resetChatEdit();
	}
	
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
				bData = makeReqClientData(4);
				// 保存到数据库
				saveChatToDB(0, bData.getLong("Socket_Chat_DateTime"), 4);
				sendReqClientMsg(4, item._sPhoneNum, bData);
			}
			// 点击群组和群聊发送数据
			else
			{
				bData = makeReqClientData(12);
				// 保存到数据库
				saveChatToDB(0, bData.getLong("Socket_Chat_DateTime"), 12);
				sendReqClientMsg(12, item._sPhoneNum, bData);
			}
			resetChatEdit();
		}
	}
	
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

	private void supportMyPoint()
	{
		if (FMNetInfo.checkNetworkInfo(this)==0) 
			m_cLocMng.loadMyPoint();
		else
			m_cLocMng.startSupportPoint();
	}
	
	private void addMyLocOverlay(boolean bShowCompass)
	{
		m_cMapView.getOverlays().add(m_cMyOverlay);
	}
	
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
	
}
