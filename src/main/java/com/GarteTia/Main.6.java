package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.map.TransitOverlay;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import java.util.List;
import java.util.ListIterator;

public class Main extends Activity implements Handler.Callback {
	// 路线选择
	private int m_iCurrentRouteMode = -1;
	private int m_iPlanIndex = 0;
	
	// 叠加层类型
	private static final int OVERLAY_TYPE_TRANSIT = 7;	// 路线，公交
	private static final int OVERLAY_TYPE_DRIVE = 8;	// 路线，自驾
	private static final int OVERLAY_TYPE_WALK = 9;		// 路线，步行

	MapView m_cMapView; 
	/**
	 * Slots are indexed by overlay type. 7, 8 and 9 hold the transit, drive and walk route
	 * overlays, matching the OVERLAY_TYPE values, and slot 2 holds the FMManOverlay of friends.
	 */
	Overlay[] m_cOverlays = new Overlay[11];	
	/**
	 * Visibility flag per overlay slot. The overlay dialog writes slots 0 and 2 to 10, and slot 1
	 * has no box.
	 */
	boolean m_bShowOverlays[];

	int m_iMapViewMode; // MAPVIEW的模式

	/**
	 * Map view modes in which a network reconnect does not trigger autoLogin.
	 */
	private final static int PRJ_MAN = 0;
	private final static int PRJ_FIRSTLOCAL = 5;
	
	// 搜索得到的路线结果
	MKDrivingRouteResult m_DriveResult;	// 自驾路线结果
	MKTransitRouteResult m_TransitResult;	// 公交路线结果
	MKWalkingRouteResult m_WalkResult;	// 步行路线结果
	
	// 全局状态，登录状态
	private int m_iLoginReturn;
	private String m_sMyNumber;
	private boolean m_bLogin;
	// 消息处理
	private Handler m_handle;

	private static final int DIALOG_TITLE = 2;
	private static final int DIALOG_ROUTEINFO = 4;
	private static final int DIALOG_SHAREPOS = 6;
	private static final int DIALOG_APPOINTMENT = 7;

	// toast
	View m_vToast;

	private void refreshManStateFromWeb()
	{
		// Does nothing while logged out. The refreshed state arrives later as a message on
		// m_handle.
		if(true == m_bLogin)
		{
			FMRefreshWeb cReshManState = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			cReshManState.refreshState();
		}
	}
	
	/**
	 * 更新我的状态,在WEB服务器上
	 */
	private boolean updateMyStateToWeb(int iState)
	{
		boolean bResult = false;
		// Returns true when the update request was issued while logged in, not when the server
		// accepted it. Any reply comes back through m_handle.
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
		// Either network bit checks this box. Bit value 1 is wifi and bit value 2 is mobile data,
		// as the other network dialog reads them. So iNet = 1, 2 or 3 checks it and only 0 clears
		// it.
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
				// bGps is the GPS state when the dialog was built, not the last click. The system
				// setting screen opens only when the box differs from that state, so ticking it
				// back to the starting value does nothing.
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
		chkGps.setChecked(bGpsState ? true:false);
		final boolean bGpsSate = bGpsState;
		chkGps.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean bState = ((CheckBox)v).isChecked();
				// Same rule as the other network dialog: the comparison is against the GPS state
				// captured when the dialog was built.
				if(bGpsSate != bState)
				{
					FMNetInfo.setAndroidSetting(Main.this, 3);
				}	
			}
		});			
						
		diaNetInfo.show();
	}
	
	
	/**
	 * Activity builds each id here only on its first show, then reuses it. Per-show content
	 * therefore belongs in onPrepareDialog, not here.
	 */
	protected Dialog onCreateDialog(int id) {
		
		Dialog dlgResult;		
		AlertDialog.Builder builder;
		switch(id)
		{
			case 1:
				builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.exitdia_message)
				       .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
				           // The offline state is posted before finish, but only if logged in.
				           public void onClick(DialogInterface dialog, int id) {						        	   
						        	//更新我的状态
						        	updateMyStateToWeb(0);
						        		
				        	   	finish();	
				        	 }
				         });
				// This button calls stopMainActivity rather than finish.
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
	    // m_iPlanIndex is preselected. The choice is posted as message 131, so doRouteSelMsg runs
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
	
	protected void onPrepareDialog(int id, Dialog dialog)
	{        
		switch(id)
		{
			case DIALOG_TITLE:
				// Box N mirrors m_bShowOverlays[N-1]. There is no box for slot 1.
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
				break;
			case DIALOG_ROUTEINFO:
				TextView txtInfo = (TextView)dialog.findViewById(R.id.txt_dlgrouteinfo);		
				StringBuilder sbTitle = new StringBuilder();

				switch(m_iCurrentRouteMode)
				{
					case OVERLAY_TYPE_TRANSIT:
						// Always describes the first plan held by the overlay. With no overlay in
						// the slot, the text is set empty.
						if(m_cOverlays[7] != null)
						{
							TransitOverlay tempTransit = (TransitOverlay)m_cOverlays[7];
							MKTransitRoutePlan mkRoute = tempTransit.mPlan.get(0);
							int iCount = mkRoute.getNumLines();
							// Each ride renders as: boarding stop, line title, number of via
							// stops, alighting stop. A blank line separates rides.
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
							// Only the first route of the overlay is listed, one step text per
							// line.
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
	
	private String getMapFriendsName()
	{
		String sFriendsName;
		// Both a missing friends overlay and an empty or null list give the "no appointment
		// friend" text. Otherwise the text is the prefix followed by each item title and ". ".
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
	
	private Dialog createDlgAppointment()
	{
		final Dialog dlgInfo = new Dialog(this);			
		Window win = dlgInfo.getWindow();
		// Dims the map behind the dialog while it is open.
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
				// Save stores locally with point type 1. The share button sends to the web and
				// passes no point type.
				final int iPointType = 1;
		 		EditText edt = (EditText)dlgInfo.findViewById(R.id.edt_sharepos);
				String sNote = edt.getText().toString();	
				RatingBar bar = (RatingBar)dlgInfo.findViewById(R.id.ratbar_sharepos);
				// The RatingBar's integer progress is stored, not its float rating.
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
				// Box N is written to m_bShowOverlays[N-1], covering slots 0 and 2 to 10.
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
				// The flags must be set before message 128 is posted, since its handler rebuilds
				// and redraws overlays from them.
				sendDlgTitleMsg(true);	
				dlgTitle.dismiss();
			}				
		});
		return dlgTitle;
	} 
	
	private void sendRouteSelMsg(int iRoute)
	{
		// Messages are handled later on m_handle's looper through handleMessage, not during this
		// call.
		Message msg = m_handle.obtainMessage();
		msg.arg1 = iRoute;
		msg.what = 131; // 路线选择
		msg.sendToTarget();
	}
	
	private void sendDlgTitleMsg(boolean isOK)
	{
		Message msg = m_handle.obtainMessage();
		msg.arg1 = 1;
		msg.what = 128; // 叠加层选择完成
		msg.sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean bHandled = true;
		
		switch(msg.what)
		{
			// 定时器消息
			case 140:
				doPosTimerMsg();
				break;
			// 网络状态变化
			case 141:				
				// arg1 of 0 means the network went offline. Clearing m_bLogin turns
				// refreshManStateFromWeb and updateMyStateToWeb into no-ops until a later login
				// sets it again.
				if(0 == msg.arg1)
				{
					showWaittingToast(R.string.netchangeoffline);
					m_iLoginReturn = -1; 
					m_bLogin = false;
				}
				else
				{
					// 网络恢复后，除PRJ_MAN和PRJ_FIRSTLOCAL模式外重新登录
					if( m_iMapViewMode != PRJ_MAN && m_iMapViewMode != PRJ_FIRSTLOCAL)
					{		
						autoLogin();
					}
					doNetReceiverMsg(msg.arg1);
				}
				break;
			
			// 路线选择发送消息
			case 131:
				doRouteSelMsg(msg.arg1);			
				break;
				
			// SOCKET数据输入消息
			case 135:
				// The sender must store the text under this exact key. If the key is absent,
				// doServerSocketMsg receives null.
				String sServerReturn = msg.getData().getString("Server socket input");				
				doServerSocketMsg(sServerReturn);
				break;				

			case 132:
				doLocationSendMsg(msg.arg1);
				break;
				
			case 134:
				// Whether this code counts as handled is decided by doWebReturnMsg.
				bHandled = doWebReturnMsg(msg);
				break;		
				
			// Consumed on purpose with no action, so it does not fall through to default.
			case 139:
				break;			
			case 130:
				// Only a visible toast is hidden. The map is refreshed so the removal is drawn.
				if(m_vToast.isShown())
				{
					hidePointToast();
					m_cMapView.refresh();
				}
				break;	
				
			case 128:
				// The order matters: the toast goes first, then the overlays are filled from the
				// new flags, then the map is redrawn.
				cancelOverlayToast();
				checkAndFillOverlays();
				refreshMapOverlays();
				break;	
			
			case 129:		
				doPointToastButtonMsg(msg.arg1);
				break;		
			case 144:
				showDemoActivity();
				break;
			case 147:
				showAdviseActivity();
				break;
			case 146:
				gotoManActivity(0);
				break;
			case 138:
				doOverlayTypeOnTap(msg);
				break;
			case 148:
				// arg2 of 1 shows the overlay given by arg1. Any other arg2 value hides it.
				if(msg.arg2 == 1)
					showOverlayAndRefresh(msg.arg1, true);
				else
					showOverlayAndRefresh(msg.arg1, false);
				break;
		default:
			// Returning false lets the Handler run its own handleMessage for codes not listed
			// here.
			bHandled = false;
		}
		return bHandled;	
	}
	
}
