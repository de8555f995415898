package com.GarteTia;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Main extends Activity implements Handler.Callback{
	MapView m_cMapView = null;
	private int m_iDisplayDPI =0;
	
	View m_vToast = null;//用于显示
	View m_vRouteToast = null;//用于显示
	private int m_iSelOverlay;
	private int m_iSelPosition;
	/**
	 * The mode values 7, 8 and 9 are also the m_cOverlays slots that getRouteTitleAndGeo reads.
	 */
	private int m_iCurrentRouteMode = -1;//-1 非路线状态 7公交路线 8，驾车路线， 9，步行路线
	private int m_iRouteIndex = 0;//路线的节点位置
	
	private int m_iPositionReq = 0;
	
	MapController m_cMapController = null;
	private Handler m_handle = null;
	Timer m_timerPos = null;//定位请求Timer
	Timer m_timerToast = null;//toast显示的四秒Timer
	
	/**
	 * Slots 0..10 are indexed by the same type numbers that refreshOverlayByDB and
	 * fillOverlayItemByCursor use.
	 */
	Overlay[] m_cOverlays = new Overlay[11];
	
	private View.OnClickListener onRouteToastClick;
	private View.OnClickListener onToastButtonClick;
	
	/**
	 * Runs on the Timer thread, so it only posts message 140 to m_handle and does no view work.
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
	 * One-shot; posts message 130 with arg1 0 four seconds after the point toast is shown.
	 */
	private class FMTimerTask extends TimerTask {
		@Override
		public void run() 
		{
			//用于显示四秒之后，去掉toast
			sendToastTimerMessage(0);
		}
    }
	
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
	 * Writes the step's coordinates into gPoint and returns its text, or null when the mode is not
	 * 7, 8 or 9 or iIndex is past the last step. Only the first plan or route is read.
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
	
	private void hidePointToast(){
		if (m_vToast.isShown()){
			m_cMapView.removeView(m_vToast);
			// m_vToast is only added in showPointToast, which starts m_timerToast at the same
			// time, so the timer exists whenever this branch runs.
			m_timerToast.cancel();
		}
	}
	
	/**
	 * Records the index even on failure. Returns true only when the toast is newly added; if it is
	 * already shown, the text changes but it is neither moved nor re-centred.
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
	 * Overlays 4 and 10 put the recommender's contact name before the note when it is found;
	 * overlay 3 shows the title and note only.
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
		// With no coordinate, or with the toast already on the map, only the text is updated and
		// no timer is started.
		if (geo != null && m_cMapView.isShown() && !m_vToast.isShown()){
			{
				MapView.LayoutParams mpParam = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT,geo,0,m_iDisplayDPI * -10 / 160,81);
				m_vToast.setVisibility(View.VISIBLE);
				m_cMapView.addView(m_vToast, mpParam);
				m_cMapController.animateTo(geo);
				// A new Timer is created on every show; hidePointToast cancels it.
				startToastTimer();
				bRet = true;
			}
		}
		return bRet;
	}
	
	private void showWaittingToast(int iR){
         // The text comes from the resource id set on the next line.
         Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
         toast.setText(iR);
         toast.setGravity(Gravity.BOTTOM,0,100);
         toast.show();
	}
	
	private void startPosTimer(){
		m_timerPos = new Timer("position_timer");  
		// One-shot, delayed m_iPositionReq seconds; 0 fires at once and a negative value makes
		// schedule throw.
		m_timerPos.schedule(new FMPosTimer(), m_iPositionReq * 1000);  
	}
	
	private void stopPosTimer(){
		// A cancelled Timer cannot schedule again, so restarting needs startPosTimer.
		m_timerPos.cancel();
	}
	
	private void sendPosTimerMessage(){//定位定时器到时，发送重新定位消息
		Message msg = m_handle.obtainMessage();
		msg.what = 140;
		msg.sendToTarget();
	}
	
	private void startToastTimer(){
		m_timerToast = new Timer("map_points_toast_timer");  
		m_timerToast.schedule(new FMTimerTask(), 4 * 1000);  
	}
	
	private void sendAppointmentSelectMsg(){
		Message msg = m_handle.obtainMessage();
		msg.what = 146;
		msg.sendToTarget();
	}
	
	private void sendToastTimerMessage(int iToastType){//toast的定时器来了
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iToastType;
		msg.what = 130;
		msg.sendToTarget();
	}
	
	private void sendToastMessage(int iButtonId){//某个Toast响应了
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iButtonId;
		msg.what = 129;
		msg.sendToTarget();
	}
	
	private void sendMapViewRefreshMessage(int iType, boolean bIsNeedFill){
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iType;
		// A Message carries only ints, so the flag is sent as 1 or 0.
		msg.arg2 = bIsNeedFill? 1:0;
		msg.what = 148;
		msg.sendToTarget();
	}
	
	private void sendDemoMessage(){
		Message msg = m_handle.obtainMessage();
		msg.what = 144;
		msg.sendToTarget();
	}
	
	private void sendAdviseMessage(){
		Message msg = m_handle.obtainMessage();
		msg.what = 147;
		msg.sendToTarget();
	}
	
	private void clearMapOverlays(){
	    m_cMapView.getOverlays().clear();
	    cancelOverlayToast();
	}
	
	
	/**
	 * The overlay is cleared first, so an empty, failed or unknown-type query leaves it empty.
	 * Types 1, 3, 4 and 10 read the same table and are told apart by the TYPE filter.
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
		// Every path after a successful query closes the cursor before returning.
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
	 * Columns are read by fixed position, and each table has its own layout. Returns the row
	 * count, 0 when the overlay slot is null or the type is unknown, and for type 2 the count is
	 * lowered by one for each row that yields no item.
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
						// Bit 0 of column 9 means a phone number is stored and bit 1 means cater
						// details exist; for example 3 sets both.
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
					int iGroupSN = 0;
					// First pass: rows with column 10 equal to 1 or 4 become group heads numbered
					// 1, 2, 3… in cursor order; rows with 0 get group 0.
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
					ArrayList<FMManOverlayItem> tempList = new ArrayList<FMManOverlayItem>();
					// Heads are read from a copy because groupItem rows are appended to myList
					// inside this loop; iterating myList itself would throw
					// ConcurrentModificationException.
					tempList.addAll(myList);
					for(FMManOverlayItem tempItem : tempList){
						if (tempItem._iManType == 1 || tempItem._iManType == 4){
							// The cursor is rewound for every head, so this pass reads all rows
							// once per head. Rows with column 10 equal to 2 are kept only when
							// column 5 matches some head's _iContactID, and they take that head's
							// group number.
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
		// These three types share one row layout and parser.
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
	
}
