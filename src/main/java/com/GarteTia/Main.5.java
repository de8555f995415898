package com.GarteTia;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.List;
import java.util.Random;

public class Main extends Activity implements Handler.Callback
{	
	BMapManager m_cBMapMng = null;

	//the biggest mapview;
	MapView m_cMapView;
	MapController m_cMapController;
	
	//overlays
	FMMyLocOverlay m_cMyOverlay;
	FMBaiduLocMng m_cLocMng;	

	
	MKSearch m_MKSearch;	
	private MKPlanNode m_EndPlanNode;

	private int m_iCurrentRouteMode=-1;
	Overlay[] m_cOverlays=new Overlay[11];
	boolean[] m_bShowOverlays;
	
	int m_iMapViewMode;	
	
	
	//>>>>>>>store login info
	private String m_sMyNumber;
	//<<<<<<<store login info
	
	
	/*search info*/
	public String m_sCurrentProvince;
	public String m_sCurrentCity;
	public String m_sCurrentKey;
	private String m_sSearchClass;
	private int m_iFinalSearchMode;
	
	//>>>>>>>
	private int m_iLoginReturn;
	
	private int m_iDefaultLay;
	
	//>>>>>>>net phase	
	boolean m_bHadEvent;
	boolean m_bHadPosEvent;
	FMServiceBroadcastReceiver m_BRService;
	
	//>>>>>>>Direct gauge
	FMCompass m_cDirectGauge;
	
	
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
						Double fRadioKey=3000*Math.pow(2,13)/Math.pow(2,m_cMapView.getZoomLevel());
						iResult=m_MKSearch.poiSearchNearBy(sKeySearch,m_cMapView.getMapCenter(), fRadioKey.intValue());
						if(iResult==-1){
							getNewBaiduMapAuthor();
						}
						Log.d("poiSearchnearBy",Integer.toString(iResult));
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
	
	private void showOverlayAndRefresh(int iOverlayType,boolean bIsNeedFill)
	{
		int iShow=convertOverlayToShowOverlay(iOverlayType);
		if(iShow>=0){
			m_bShowOverlays[iShow]=true;
		}
		if(bIsNeedFill)	fillOverlayItem(iOverlayType);
		refreshMapOverlays();
	}
	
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
						showDialog(7);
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
						rData=makeReqClientData(3);
						sendReqClientMsg(3,sTalkNumber, rData);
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
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
		SharedPreferences preSave;
		switch(requestCode){
			case 1:
				doMapPointActivityResult(resultCode, data);
				break;
			case 2:
				showEventIcon(false);
				doManPointActivityResult(resultCode, data);
				break;
			case 4:
				doCameraActivityResult(resultCode, data);
				break;
			case 6:
				doShareGallyActivityResult(resultCode, data);
				break;
			case 7:
				doGallyActivityResult(resultCode, data);
				break;
			case 10:
				preSave=getSharedPreferences("FriendMap_Pre", MODE_PRIVATE);
				SharedPreferences.Editor preEdit=preSave.edit();
				preEdit.putBoolean("Had_demo", true);
				preEdit.commit();
				break;
			case 13:
				doRegActivityResult(resultCode, data);
				break;
		}
	}	
	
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
		m_cMapView.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		m_cMapView.onSaveInstanceState(outState);
	}
	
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
				if(iNetState==0){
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
				m_NotificationMNG.cancel(278);
			}
			if(m_bHadPosEvent){
				showSharePosIcon(true);
				NotificationManager m_NotificationMNG;
				m_NotificationMNG = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				m_NotificationMNG.cancel(278);
			}
			
			IntentFilter filter=new IntentFilter("FM_Service_New_Event");
			m_BRService=new FMServiceBroadcastReceiver();
			registerReceiver(m_BRService, filter);
		}
	}
	
	public  class FMServiceBroadcastReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			int iEvent;
			int iEventSum;
			String sEvent;
			iEvent=intent.getIntExtra("ServiceEventType", 7);
			if(iEvent==42){
				showSharePosIcon(true);
			}else{
				iEventSum=intent.getIntExtra("ServiceEventCount",0);
				if(iEventSum==1){
					sEvent=intent.getStringExtra("ServiceEventReturn");
					showEventIcon(true);
					doServerSocketMsg(sEvent);
				}else if(iEventSum>1){
					showEventIcon(true);
					doGetEventMoreMsg();
				}
			}
			//clean notifycationbar
			NotificationManager m_NotificationMNG;
			m_NotificationMNG = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			m_NotificationMNG.cancel(278);
		}
		
	}

	
}
