/*
 * Shows the user's friends and groups from the MapPointDBProvider man table. A system-message row
 * always comes first. The user can select rows, chat with them, track them, add them and delete
 * them, and the choice goes back to the calling activity through setResult. Server requests go
 * through a new FMRefreshWeb built with m_handler, and replies arrive in handleMessage on the UI
 * thread, which reloads the list from the database or shows a toast. m_ManList is the shared
 * state: refreshListAdapterFromDB rebuilds it, checkboxes and menu actions flip its _bSelected
 * flags, and updateItemToDB writes those flags back just before the activity finishes. onResume
 * reloads the list and registers the service receiver, and onPause unregisters it, so the two must
 * stay paired.
 */
package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ManPoint extends Activity implements Handler.Callback{
	
    /**
     * Sends popup menu clicks to onOptionsItemSelected, so the popup from the "more" button and
     * the options menu share one handler. Both inflate R.menu.manpoint_menu.
     */
    private PopupMenu.OnMenuItemClickListener doPopupMenu =
    	    new PopupMenu.OnMenuItemClickListener() {
    	  public boolean onMenuItemClick(MenuItem item) {
    	   return ManPoint.this.onOptionsItemSelected(item);
    	  }
    };
	
	/**
	 * Holds one group found by a group search. handleMessage adds one of these to m_cSearchGroups
	 * for each WEBMSG_MODE_SEARCHGROUP_ITEM reply, and showAddToGroupDlg hands the whole list to
	 * FMDlgAddToGroup.
	 */
	public class FMGroupData
	{
		public int _iGroupID; 
		public String _sGroupName;
		public String _sGroupMobil;
		/**
		 * Filled with the contact display name found for the group's mobile number, looked up when
		 * the search result arrives.
		 */
		public String _sCreatorName;
		FMGroupData(int iGroupID,String sGroupName,String sGroupMobil,String sCreator)
		{
			this._iGroupID = iGroupID;
			this._sGroupName = sGroupName;
			this._sGroupMobil = sGroupMobil;
			this._sCreatorName = sCreator;
		}
		
	}
	
    /**
     * Created in onCreate with this activity as its callback. Every FMRefreshWeb gets this
     * handler, so every server reply is dispatched to handleMessage.
     */
    Handler m_handler;
	private ListView m_lvMans;
	/**
	 * The adapter holds this same list object. Clearing or adding to it and then calling
	 * notifyDataSetChanged is how the ListView is updated. After a refresh, entry 0 is always the
	 * system row (type 99).
	 */
	private ArrayList<FMManListItem> m_ManList;
	private ManListAdapter m_ManListAdapter;
	/**
	 * Set when a row is tapped. The action dialogs run later and act on whatever this holds at
	 * that moment, so it must be set before showGroupActionDlg or showManActionDlg opens.
	 */
	FMManListItem m_CurrentItem;
	/**
	 * Read from the "ReqCode" extra, defaulting to 0. Only returnOK echoes it back; the tracking
	 * and map-chat returns always send 0.
	 */
	int m_iReqCode = 0; //主Activity的RequestCode
	String m_sMyNumber;
	boolean m_bLogin;
	/**
	 * Created on the first search reply and cleared by the dialog's search button before each new
	 * search, so results from two searches never mix.
	 */
	private ArrayList<FMGroupData> m_cSearchGroups;
	public static final int RETURNMODE_OK = 1;
	public static final int RETURNMODE_TRAVAL = 2;
	public static final int RETURNMODE_MAPCHAT = 3;
	/**
	 * Never reassigned in this class, so the OVERLAYTYPE_PEOPLE check in deleteSelItem passes. The
	 * value is also returned to the caller as "CurrentOvarlay".
	 */
	int m_iCurrentType = Main.OVERLAYTYPE_PEOPLE; 
	
	
	/**
	 * Position-sharing modes sent to the server by sendPosTypeToWeb for the current group.
	 */
	public final static int POSTYPE_HIDE = 0;
	public final static int POSTYPE_SHAREPRIVATE = 1;
	public final static int POSTYPE_SHARETOMNG= 2;
	public final static int POSTYPE_SHAREGROUP = 3;
	/**
	 * These values must match the order of entries in R.array.friendaction_dlg, because the dialog
	 * passes the tapped index straight to manActionCarryout. A list dialog never sends -1.
	 */
	private final static int MAN_ACTION_NONE = -1;
	private final static int MAN_ACTION_TRAVAL = 0;
	private final static int MAN_ACTION_CHAT = 1;
	private final static int MAN_ACTION_CLASSCHAT = 2;
	private final static int MAN_ACTION_DELETE = 3;
	private final static int MAN_ACTION_SHARE = 4;
	/**
	 * These values must match the order of entries in R.array.groupaction_dlg, which
	 * groupActionCarryout receives as the tapped index.
	 */
	private final static int GROUP_ACTION_NONE = -1;
	private final static int GROUP_ACTION_SHAREPOS = 0;
	private final static int GROUP_ACTION_ONLYSHARETOMNG = 1;
	private final static int GROUP_ACTION_HIDEPOS = 2;
	private final static int GROUP_ACTION_CHAT = 3;
	private final static int GROUP_ACTION_CLASSCHAT = 4;
	private final static int GROUP_ACTION_GROUPMEMBER = 5;
	private final static int GROUP_ACTION_DELETE = 6;
	
	//下面是ChatReceiver的类
	FMServiceBroadcastReceiver m_BRService;
	
	/**
	 * Request codes that onActivityResult switches on. FM_CONTACT_SEARCH is the one
	 * pickManFromContact uses.
	 */
	static final int FM_ACTION_PICK = 301;
	static final int FM_CONTACT_SEARCH = 302;


	/**
	 * The outer switch reads msg.what. For web replies, msg.arg2 picks the request mode and
	 * msg.arg1 carries the result code. Returning true marks the message as handled; false lets
	 * the Handler fall through to its own default handling.
	 */
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case FMMessage.MSG_WEB_RETURN:
			switch(msg.arg2)
			{
			case FMRefreshWeb.WEBMSG_MODE_REFRESHSTATE:
				// Only the hint is hidden here, never shown. The count returned excludes the
				// system row, so a result above zero means at least one friend or group is stored.
				if(refreshListAdapterFromDB()>0)
				{
					showIntroduce(false);
				}
				return true;
			case FMRefreshWeb.WEBMSG_MODE_ADDNEWFRIEND:
				// These bundle keys must match the ones FMRefreshWeb writes into the reply.
				String sPhone = msg.getData().getString("Login Number");
				int iNetState = msg.getData().getInt("Man net state");
				String sWebName = msg.getData().getString("Man webname");
				doAddNewFriendMsg(msg.arg1,sPhone,iNetState,sWebName);
				return true;
			case FMRefreshWeb.WEBMSG_MODE_ADDNOTE:
				return true;
			case FMRefreshWeb.WEBMSG_MODE_ADDNEWGROUP:
				//创建群组 arg1返回的结果，1为成功，2为已存在，否则为失败
				if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK)
				{
					int iGroupId = msg.getData().getInt("GroupId");
					String sGroupName = msg.getData().getString("GroupName");
					String sGroupMobil = msg.getData().getString("GroupMobil");
					// Stores the new group as type 4 with state 2, both in memory and in the
					// database. The refresh that follows rebuilds the list from the database,
					// which gives the group its database ID and serial number.
					addToItemAndDB(sGroupMobil,sGroupName,iGroupId,4,2);
					if(refreshListAdapterFromDB()>0)
					{
						showIntroduce(false);
					}
					showShortToast(R.string.add_group_success);
				}
				else if(msg.arg1 == FMRefreshWeb.WEB_RETURN_HAD)
				{
					showShortToast(R.string.add_group_had);
				}
				else
				{
					showShortToast(R.string.add_group_fail);
				}
				return true;
			// Search results arrive one message per group, followed by a separate
			// WEBMSG_MODE_SEARCHGROUP_FINISH message. The list grows until that finish message
			// opens the dialog.
			case FMRefreshWeb.WEBMSG_MODE_SEARCHGROUP_ITEM:
				if(m_cSearchGroups == null)
				{
					m_cSearchGroups = new ArrayList<FMGroupData>();
				}
				String sGroupMobil = msg.getData().getString("GroupMobil");
				// Does a contacts lookup on the UI thread for every group that arrives.
				String sCreator = ContactSearchActivity.getDisplayNameByPhone(this, sGroupMobil,false);
	    		m_cSearchGroups.add(new FMGroupData(msg.getData().getInt("GroupId"),
	    				                            msg.getData().getString("GroupName"),
	    				                            sGroupMobil,sCreator));
				return true;
			case FMRefreshWeb.WEBMSG_MODE_SEARCHGROUP_FINISH:
				// Hides the spinner that searchGroup showed, whether the search succeeded or
				// failed.
				showProgressBar(false);
				if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK)
				{
					showAddToGroupDlg();
				}
				else
				{
					showShortToast(R.string.search_group_fail);
				}
				return true;
			case FMRefreshWeb.WEBMSG_MODE_EXISTFROMGROUP:
				return true;
			case FMRefreshWeb.WEBMSG_MODE_REQINTOGROUP:
				//请求加入群组成功，还是失败
				if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK)
				{
					showShortToast(R.string.success_reqintogroup);
				}
				else if(msg.arg1 == FMRefreshWeb.WEB_RETURN_HAD)
				{
					showShortToast(R.string.had_reqintogroup);
		    		// The server says the user already belongs to the group, so the friend list is
		    		// reloaded to bring that group into the local table.
		    		reloadFriendFromWeb();
				}
				else
				{
					showLongToast(R.string.fail_reqintogroup);
				}
				return true;
			case FMRefreshWeb.WEBMSG_MODE_ERROR:
				// Errors are shown only while the device reports being online. When it is offline,
				// web errors pass silently.
				if(FMNetInfo.isNetOnline(this)== true)
				{
					switch(msg.arg1)
					{
					case FMRefreshWeb.WEB_RETURN_NOAPPROVAL:
						showLongToast(R.string.oversession);
						break;
					default:
						showLongToast(R.string.unknow_web_error);
						break;
					}
				}
				return true;
			case FMRefreshWeb.WEBMSG_MODE_RELOADFRIEND:
				if(msg.arg1 == FMRefreshWeb.WEB_RETURN_OK)
				{
					// After a full reload, the hint shows only if the table holds no friend or
					// group rows.
					showIntroduce(refreshListAdapterFromDB() == 0);
				}
				return true;
			default:
				return false;
			}
		case FMMessage.MSG_NETINFO:
			// Only arg1 == 0 hides the progress bar. Any other value is consumed without effect.
			if(msg.arg1 == 0)
			{
				showProgressBar(false);
			}
			return true;
		default:
			return false;
		}
	}
	
	private void showAddToGroupDlg()
	{
		// Uses the results collected from the search item messages. The dialog's callback gives
		// back the chosen group's ID.
		final FMDlgAddToGroup groupDlg = new FMDlgAddToGroup(this,m_cSearchGroups);
		groupDlg.setTitle(R.string.dlg_group_title);
		groupDlg.setOnAddToGroupListener(new FMDlgAddToGroup.OnAddToGroupListener()
		{
			public void onAddToGroup(int iGroupID)
			{
				//对此序号进行加入操作
				reqIntoExistGroup(iGroupID);
				// The join request is sent before the dialog closes. Its outcome returns later as
				// WEBMSG_MODE_REQINTOGROUP.
				groupDlg.dismiss();
			}
		});
		groupDlg.show();
	}
	
	private void reqIntoExistGroup(int iGroupID)
	{
		//显示等待的消息
		showLongToast(R.string.sendreqintogroup);
		// Each request gets its own FMRefreshWeb, and the reply comes back through m_handler.
		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,m_sMyNumber);
		web.reqIntoExistGroup(iGroupID);
	}
	
	/**
	 * The three checks are independent. For example, WEB_RETURN_NO shows the "request sent" toast
	 * and then also offers the SMS invitation. WEB_RETURN_HAD shows the toast and stores the
	 * friend. WEB_RETURN_FALSE does nothing.
	 */
	private void doAddNewFriendMsg(int iReturn,String sPhone,int iNetState,String sWebName)
	{
		if(iReturn != FMRefreshWeb.WEB_RETURN_FALSE)
		{
			showLongToast(R.string.reqaddfriendsend);
		}
		if(iReturn == FMRefreshWeb.WEB_RETURN_NO)
		{
			//询问是否发短信，因为对方没有此软件	
			showSMSIntroduceDlg(sPhone);
		}
		if(iReturn == FMRefreshWeb.WEB_RETURN_HAD)
		{
			//加到数据库中，并且更新列表的时候要读到Web上的名字
			addNewFriendToDB(sPhone,iNetState,sWebName);
			// The returned count is ignored, so the hint's visibility is not updated on this path.
			refreshListAdapterFromDB();
		}
	}
	
	/**
	 * Inserts or updates one person row, matched by mobile number among type 0 rows only. An
	 * existing row gets the new STATE and WEBNAME and is marked selected, while its NAME and
	 * coordinates are kept. A new row gets its NAME from contacts, zero coordinates, CONTACTID 0
	 * and STATE 0; iNetState is used only when updating.
	 */
	private void addNewFriendToDB(String sMobil,int iNetState,String sWebName)
	{
		ContentResolver crDB = this.getContentResolver();
		//先看看有无此友好，如果有，只改状态。
		String sWhere = "MOBIL=? and TYPE=0";
		String[] sWhereArgs = {String.valueOf(sMobil)};
		Cursor cr = crDB.query(MapPointDBProvider.DB_MAN_URI, null, sWhere, sWhereArgs, null);
		if(cr.moveToFirst() == true)
		{
			//已经找到
			ContentValues cvValues = new ContentValues();
			cvValues.put("STATE", iNetState);
			cvValues.put("WEBNAME", sWebName);
			cvValues.put("SELECTED", 1);
			// Reuses the query's selection and arguments, so only the type 0 rows for this number
			// change.
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sWhere, sWhereArgs);
		}
		else
		{
			//没有找到，加入
			ContentValues cvValues = new ContentValues();
			String sRealName = ContactSearchActivity.getDisplayNameByPhone(this, sMobil, true);
			cvValues.put("NAME", sRealName);
			cvValues.put("WEBNAME", sWebName);
			cvValues.put("LAT", 0);
			cvValues.put("LNG", 0);
			cvValues.put("STATE", 0);
			cvValues.put("CONTACTID", 0);
			cvValues.put("MOBIL", sMobil);
			cvValues.put("TYPE", 0);
			cvValues.put("SELECTED", 1);
			crDB.insert(MapPointDBProvider.DB_MAN_URI,cvValues);
		}
		cr.close();
	}
	
	/**
	 * Updates STATE on every row with this mobile number, whatever its TYPE. It then updates only
	 * the first matching in-memory item. It does not call notifyDataSetChanged, so the caller must
	 * refresh the view.
	 */
	private void syncFriendFromWeb(String sPhone,int iState)
	{
		ContentResolver crDB = this.getContentResolver();
		String sWhere = "MOBIL = ?";
		String[] sWhereArgs = {String.valueOf(sPhone)};
		ContentValues cvValues = new ContentValues();
		cvValues.put("STATE", iState);
		crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sWhere, sWhereArgs);

		//同时更新内存中的Item
		Iterator<FMManListItem> it = m_ManList.iterator();
		while(it.hasNext())
		{
			FMManListItem item = it.next();
			if(item._sMobil.equals(sPhone))
			{
				item._iState = iState;
				break;
			}
		}
	}
	

	/**
	 * A list dialog whose tapped index goes straight to groupActionCarryout. The group it acts on
	 * is m_CurrentItem.
	 */
	private void showGroupActionDlg()
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.groupaction);
		dlgBuilder.setItems(R.array.groupaction_dlg,new DialogInterface.OnClickListener()
		{

			public void onClick(DialogInterface dialog, int which)
			{
				//选择是哪一项目，果断的执行.
				groupActionCarryout(which);
				
			}
			
		});
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
	}
	
	/**
	 * Every branch acts on m_CurrentItem, which the row-click listener set before this dialog
	 * opened.
	 */
	private void groupActionCarryout(int iWhich)
	{
		switch(iWhich)
		{
		case GROUP_ACTION_SHAREPOS:
			//共享给群组的
			sendPosTypeToWeb(POSTYPE_SHAREGROUP);
			break;
		case GROUP_ACTION_ONLYSHARETOMNG:
			//仅限管理员
			if(m_CurrentItem._iManType == 1)
			{
				sendPosTypeToWeb(POSTYPE_SHARETOMNG);
			}
			//对于聊天的群组则无此功能
			break;
		case GROUP_ACTION_HIDEPOS:
			sendPosTypeToWeb(POSTYPE_HIDE);
			break;
		case GROUP_ACTION_CHAT:
			//返回到地图群组聊天的部分
			returnMapChat();
			break;
		case GROUP_ACTION_CLASSCHAT:
			//进入到窗口群聊
			accessClassChat(m_CurrentItem);
			break;
		case GROUP_ACTION_GROUPMEMBER:
			//群成员管理
			accessGroupMember(m_CurrentItem);
			break;	
		case GROUP_ACTION_DELETE:
			//删除群组
			deleteItem(m_CurrentItem);
			break;
		case GROUP_ACTION_NONE:
			break;
		}
	}
	/**
	 * Sends _iContactID as the group ID, because for group rows that field holds the server's
	 * group ID.
	 */
	private void sendPosTypeToWeb(int iPosType)
	{
		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,m_sMyNumber);
		//通知周围的人修改此数据
		web.sendGroupPosType(m_CurrentItem._iContactID,iPosType);
	}
	/**
	 * A list dialog of friend actions. The tapped index is read through the MAN_ACTION constants.
	 */
	private void showManActionDlg()
	{
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.friendaction);
		dlgBuilder.setItems(R.array.friendaction_dlg,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				manActionCarryout(which);
				
			}
			
		});
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
	}
	
	private void manActionCarryout(int iAction)
	{
		switch(iAction)
		{
		case MAN_ACTION_NONE:
			break;
		case MAN_ACTION_TRAVAL:
			//跟踪还是给留言
			if(m_CurrentItem._iState != 0)
			{
				returnTraval();
			}
			else
			{
				//对方没有登录，请留言
				FMRefreshWeb webNote = new FMRefreshWeb(this,this.m_handler,m_sMyNumber);
				webNote.addNote(m_CurrentItem._sMobil, FMSocketFormat.SOCKET_CLIENT_REQTRAVAL,null ,0L);
				showShortToast(R.string.autonote);
			}
			break;
		case MAN_ACTION_CHAT:
			returnMapChat();
			break;
		case MAN_ACTION_CLASSCHAT:
			//进入到对话窗里
			accessClassChat(m_CurrentItem);
			break;
		case MAN_ACTION_DELETE:
			deleteItem(m_CurrentItem);
			break;
		case MAN_ACTION_SHARE:
			break;
		}
	}
	
	/**
	 * Builds the toast with empty text and then sets the resource text. It is placed at the
	 * bottom, 100 pixels up.
	 */
	private void showShortToast(int iR)
	{
		Toast toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    toast.setText(iR);
	    toast.setGravity(Gravity.BOTTOM, 0, 100);
	    toast.show();
	    return;
	}
	private void showLongToast(int iR)
	{
		Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
	    toast.setText(iR);
	    toast.setGravity(Gravity.BOTTOM, 0, 100);
	    toast.show();
	    return;
	}
	/**
	 * Marks a person's unread private messages (MODE 1, GROUPID 0 or less, matching TELPHONE) as
	 * READSTATE 2. For a group row this matches on the group's mobile field, not its group ID.
	 */
	private void changeToReadStateToDB(FMManListItem item)
	{
		ContentResolver crDB = this.getContentResolver();
		ContentValues cvValues = new ContentValues();
		String sWhere = "READSTATE=0 and MODE=1 and GROUPID<=0 and TELPHONE=?";
		String[] sWhereArgs = {String.valueOf(item._sMobil)};
		//将此人的未读消息改为已处理状态
		cvValues.put("READSTATE", 2);
		crDB.update(MapPointDBProvider.DB_CHAT_URI, cvValues, sWhere, sWhereArgs);
	}
	/**
	 * Opens the chat screen. "GroupID" carries _iContactID, which for a group is the group ID and
	 * for a person is their contact ID, and "ChatManType" lets ManChat tell the two apart.
	 */
	private void accessClassChat(FMManListItem item)
	{
		//去掉此聊天的事件，并转到窗口聊天地图中
		changeToReadStateToDB(item);
		Intent intentChat = new Intent(this,ManChat.class);
		intentChat.putExtra("MyNumber", m_sMyNumber);
		intentChat.putExtra("ChatPhone",item._sMobil);
		intentChat.putExtra("ChatManName", item._sName);
		intentChat.putExtra("IsLogin", m_bLogin);
		intentChat.putExtra("GroupID", item._iContactID);
		intentChat.putExtra("ChatManType", item._iManType);
		startActivity(intentChat);
	}
	
	/**
	 * Opens the system event list. The system row's unread badge is recomputed from the database
	 * when this screen resumes.
	 */
	private void accessSysEvent()
	{
		Intent intentSys = new Intent(this,SysEvent.class);
		intentSys.putExtra("MyNumber", m_sMyNumber);
		intentSys.putExtra("IsLogin", m_bLogin);
		startActivity(intentSys);
	}
	
	/**
	 * Does nothing for person rows. The extras come from m_CurrentItem, not from the item
	 * argument; both are the same at the one call shown. The result comes back to onActivityResult
	 * under ID_INTENT_GROUPMEMBER.
	 */
	private void accessGroupMember(FMManListItem item)
	{
		//转到群成员管理窗口
		if(item._iManType == 1 ||
		   item._iManType == 4)
		{
			Intent intentMember = new Intent(this,GroupMember.class);			
			intentMember.putExtra("MyNumber", m_sMyNumber);
			intentMember.putExtra("GroupName", m_CurrentItem._sName);
			intentMember.putExtra("IsLogin", m_bLogin);
			intentMember.putExtra("GroupID", m_CurrentItem._iContactID);
			intentMember.putExtra("ChatManType", m_CurrentItem._iManType);
			intentMember.putExtra("GroupSyncDate", m_CurrentItem._sGroupSyncDate);
			startActivityForResult(intentMember,FMMessage.ID_INTENT_GROUPMEMBER);
		}
	}	
	
	private void showSMSIntroduceDlg(String sPhone)
	{
		// Copied into a final local so the button listener can capture it.
		final String sfPhone = new String(sPhone);
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendSMSIntroduce(sfPhone);
			}
       });	
	    dlgBuilder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//取消就不做任何事。
			}
		});

		dlgBuilder.setTitle(R.string.smsnotify);
		dlgBuilder.setMessage(R.string.smsintroduce);
		
		AlertDialog dlgSMS = dlgBuilder.create();
		dlgSMS.show();
		
	}
	/**
	 * Opens the messaging app on an smsto: URI with the invitation text pre-filled in "sms_body".
	 * The user still sends the message there.
	 */
	private void sendSMSIntroduce(String sPhone)
	{
		//调用短信接口函数
		Uri smsToUri = Uri.parse("smsto:"+sPhone);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
		
		//添加短信内容
		String sMsg = getString(R.string.smsintrocontent);
		intent.putExtra("sms_body",sMsg);
		startActivity(intent);
	}
	
    /**
     * Inflates the same menu as the options menu and sends clicks through doPopupMenu.
     */
    private void showPopupMenu(View anchorView) {
    	 PopupMenu popup = new PopupMenu(this, anchorView);
    	 popup.setOnMenuItemClickListener(doPopupMenu);
    	 popup.inflate(R.menu.manpoint_menu);

    	 popup.show();
    	
    }
    
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//隐藏标题条
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature must come before setContentView; the platform throws if it is
		// called after the content is set.
		this.setContentView(R.layout.manpoint);
		//初始化handler，接收Web的消息
		this.m_handler = new Handler(this);
		//取得好友列表窗口，设置Adapter
		m_lvMans = (ListView)findViewById(R.id.lst_manpoint);
		// Starts empty. onResume, which runs after onCreate, fills it from the database.
		m_ManList = new ArrayList<FMManListItem>();
		m_ManListAdapter = new ManListAdapter(this,R.layout.manpointlist,m_ManList);
		//绑定 Adapter
		m_lvMans.setAdapter(m_ManListAdapter);
		//设置触发Listener
		m_lvMans.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int iPosition, long lID) {
				//调用队列的对应内容的函数
				m_CurrentItem = (FMManListItem)parent.getItemAtPosition(iPosition);
				
				//点击时弹出对话框
				if(m_CurrentItem._iManType == 1 ||
				   m_CurrentItem._iManType == 4)	
				{
					showGroupActionDlg();
				}
				else if(m_CurrentItem._iManType == 99)
				{
					//这里要显示系统消息
					accessSysEvent();
				}
				else
				{
					showManActionDlg();
				}
			}
			
		});//结束了事件设置
		
        // Capture button clicks
        ImageButton btnReturn = (ImageButton)this.findViewById(R.id.btn_manleft);
        btnReturn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btn_manleft)
				{
					returnOK();
				}	
			}
        	
        });
        ImageButton btnSearch = (ImageButton)this.findViewById(R.id.btn_mansearch);
        btnSearch.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				if(v.getId() == R.id.btn_mansearch)
				{
					if(m_ManList.size() <=1)
					{
						//说明没有Friend，则从Web读出一次好友.为1是因为有一条系统消息
						reloadFriendFromWeb();
					}
					pickManFromContact();
				}	
			}
        	
        });
        ImageButton btnGroup = (ImageButton)this.findViewById(R.id.btn_mangroup);
        btnGroup.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.btn_mangroup)
				{
					if(m_ManList.size() <=1)
					{
						//说明没有Friend，则从Web读出一次好友.为1是因为有一条系统消息
						reloadFriendFromWeb();
					}
					// Does not check login itself; actionForGroup does.
					actionForGroup();
				}	
			}
        	
        });
        ImageButton btnMore = (ImageButton)this.findViewById(R.id.btn_more);
        btnMore.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) 
			{
				showPopupMenu(v);
			}
        	
        });
        TextView txtTitle = (TextView)this.findViewById(R.id.btn_mantitle);
        txtTitle.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) 
			{
				createAndShowTitleDlg();
			}
        	
        });
        //读出参数
		Intent intentParent = this.getIntent();
		// Extras are read at the end of onCreate, but before onResume, which is the first place
		// m_bLogin and m_sMyNumber are used. If the caller omits them, m_bLogin is false and
		// m_sMyNumber is null.
		m_bLogin = intentParent.getBooleanExtra("IsLogin", false);
		m_sMyNumber = intentParent.getStringExtra("MyNumber");
		m_iReqCode = intentParent.getIntExtra("ReqCode", 0);

	}
	
	/**
	 * Only a logged-in user can create or search groups. Otherwise a toast asks them to log in.
	 */
	private void actionForGroup()
	{
		if(m_bLogin)
		{
			createAndShowGroupDlg();
		}
		else
		{
			Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
		    toast.setText(R.string.returntologin);
		    toast.setGravity(Gravity.BOTTOM, 0, 100);
		    toast.show();
		}
	}
	
	/**
	 * The tapped index, 0 to 3, selects the filter mode in manSelectByTitle.
	 */
	private void createAndShowTitleDlg(){
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.selectman);
		dlgBuilder.setItems(R.array.manpoint_title_dlg,new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				manSelectByTitle(which);
			}
		});
		AlertDialog dlg = dlgBuilder.create();
		dlg.show();
	}
	
	/**
	 * One dialog with two uses. "Add" checks the typed name and creates a group. "Search" accepts
	 * any text, trimmed, even empty, and searches for groups.
	 */
	private void createAndShowGroupDlg(){
		//创建群组的一般性过程。
		final Dialog diaGroup = new Dialog(this);
		diaGroup.setContentView(R.layout.dlggroupaction);
		diaGroup.setTitle(R.string.dlg_group_title);
		Button btnAdd = (Button)diaGroup.findViewById(R.id.btn_groupdlg_add);
		btnAdd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				EditText edtName = (EditText)diaGroup.findViewById(R.id.edt_groupdlg_name);
				String sName = edtName.getText().toString();
				// Rejects empty names and names containing '-', ',' or '='. For example, "team,1"
				// shows the error and leaves the dialog open so the user can fix it.
				if(sName == null || sName.equals("") || sName.contains("-")||
				   sName.contains(",")|| sName.contains("="))
				{
					//群组名为空或含有非法字符
					showLongToast(R.string.error_groupname);
				}
				else
				{
					// The create request is sent before the dialog closes. Its result comes back
					// as WEBMSG_MODE_ADDNEWGROUP.
					addNewGroup(sName);
					diaGroup.dismiss();
				}
			}
		});
		//搜索的动作
		Button btnSearch = (Button)diaGroup.findViewById(R.id.btn_groupdlg_search);
		btnSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				EditText edtName = (EditText)diaGroup.findViewById(R.id.edt_groupdlg_name);
				String sName = edtName.getText().toString();
				if(m_cSearchGroups != null)
				{
					// Clears the previous results, because search replies only ever append to this
					// list.
					m_cSearchGroups.clear();
				}
				searchGroup(sName.trim());
				diaGroup.dismiss();
			}
		});
		diaGroup.show();
	}
	
	private void addNewGroup(String sName)
	{
		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
		web.addNewGroup(sName);
	}
	private void searchGroup(String sName)
	{
		// The spinner stays visible until WEBMSG_MODE_SEARCHGROUP_FINISH, MSG_NETINFO with arg1 0,
		// or the next onResume hides it.
		showProgressBar(true);
		showLongToast(R.string.wait_search_group);
		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
		web.searchGroup(sName);
	}
	private void showProgressBar(boolean bIsShow)
	{
		ProgressBar pb = (ProgressBar)this.findViewById(R.id.progress_man);
		if(bIsShow)
		{
			pb.setVisibility(View.VISIBLE);
		}
		else
		{
			pb.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sets selection flags by filter: 0 selects every row, 1 selects rows with a non-zero state, 2
	 * selects rows whose state has the GPS or 3G bit, and 3 selects rows with state 0. The system
	 * row is included too. An index outside 0 to 3 leaves every flag unchanged. Changes stay in
	 * memory until updateItemToDB runs.
	 */
	private void manSelectByTitle(int iIndex)
	{
		//得到参数后，找到各个项目，做处理
		Iterator<FMManListItem> it = m_ManList.iterator();
		while(it.hasNext())
		{
			FMManListItem item = it.next();
			switch(iIndex)
			{
			case 0:
				//全部
				item._bSelected = true;
				break;
			case 1:
				//在线的
				if( item._iState != 0)
				{
					item._bSelected = true;
				}
				else
				{
					item._bSelected = false;
				}
				break;
			// Selects items whose state has bit 4 or bit 2 set (e.g. 6); a state such as 1 is
			// cleared.
			case 2:
				//同一网段的
				if(item._iState != 0 &&
						((item._iState & FMNetInfo.NET_STATE_GPS)== FMNetInfo.NET_STATE_GPS||
		                 (item._iState & FMNetInfo.NET_STATE_3G)== FMNetInfo.NET_STATE_3G))
				{
					item._bSelected = true;
				}
				else
				{
					item._bSelected = false;
				}
				break;
			case 3:
				//不在线的
				if(item._iState == 0)
				{
					item._bSelected = true;
				}
				else
				{
					item._bSelected = false;
				}
				break;
			}
		}
		m_ManListAdapter.notifyDataSetChanged();	
	}

	
	/**
	 * Saves the selection flags before building the result, because the caller reads SELECTED from
	 * the database. The back key takes this same path.
	 */
	private void returnOK()
	{
		//保存当前的状态到ＤＢ
		updateItemToDB(m_iCurrentType);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("ReturnMode", RETURNMODE_OK);
		returnIntent.putExtra("CurrentOvarlay", m_iCurrentType);
		returnIntent.putExtra("ReqCode", this.m_iReqCode);
		setResult(RESULT_OK,returnIntent);
		finish();
	}
	
	private void returnTraval()
	{
		//缺省肯定是打勾了
		m_CurrentItem._bSelected = true;
		//保存当前的状态到ＤＢ
		updateItemToDB(m_iCurrentType);
		Intent intent = new Intent();
		intent.putExtra("ReturnMode", RETURNMODE_TRAVAL);
		intent.putExtra("CurrentPhone", m_CurrentItem._sMobil);
		intent.putExtra("ReqCode", 0);
		setResult(RESULT_OK,intent);
		finish();
	}
	private void returnMapChat()
	{
		//缺省肯定是打勾了
		m_CurrentItem._bSelected = true;
		//保存当前的状态到ＤＢ
		updateItemToDB(m_iCurrentType);
		Intent intent = new Intent();
		intent.putExtra("ReturnMode", RETURNMODE_MAPCHAT);
		intent.putExtra("CurrentPhone", m_CurrentItem._sMobil);
		intent.putExtra("GroupID", m_CurrentItem._iContactID);
		intent.putExtra("ReqCode", 0);
		setResult(RESULT_OK,intent);
		finish();
	}
	
	/**
	 * Writes each item's SELECTED flag to the row with the same ID, reusing one ContentValues that
	 * only ever holds that key. Items with _iID 0, such as the system row and rows added without a
	 * refresh, target ID 0. It returns the in-memory size, which counts the system row.
	 */
	private int updateItemToDB(int iOverlayType)
	{
		ContentResolver crDB = this.getContentResolver();
		Iterator<FMManListItem> it = m_ManList.iterator();
		int iID = 0;
		String sWhere = "ID = ?";
		ContentValues cvValues = new ContentValues();
		while(it.hasNext())
		{
			FMManListItem item = it.next();
			iID = item._iID;
			cvValues.put("SELECTED", item._bSelected ? 1 : 0);
			String[] sWhereArgs = {Integer.toString(iID)};
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sWhere, sWhereArgs);
		}
		//返回第一个，是表征着共多少个Man，方便调用者处理不为0
		return m_ManList.size();
	}
	
	/**
	 * Always returns true. The chosen contact returns to onActivityResult under FM_CONTACT_SEARCH.
	 */
	private boolean pickManFromContact() {
		Intent intent = new Intent(this, ContactSearchActivity.class);
		startActivityForResult(intent, FM_CONTACT_SEARCH); 
		return true;
	}		
	
	/**
	 * Matches only person rows (type 0). A group whose ID equals the contact ID does not count as
	 * a match.
	 */
	private boolean checkIfInItem(int iContactID)
	{
		Iterator<FMManListItem> it = m_ManList.iterator();
		while(it.hasNext())
		{
			FMManListItem item = it.next();
			if(iContactID == item._iContactID) 
			{
				if(item._iManType == 0)
				{
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Matches any row type by exact string, so the caller must first remove '-' and spaces from
	 * the number.
	 */
	private boolean checkIfInItem(String sMobil)
	{
		Iterator<FMManListItem> it = m_ManList.iterator();
		while(it.hasNext())
		{
			FMManListItem item = it.next();
			if(sMobil.equals(item._sMobil))
			{
				return true;
			}
		}
		return false;
	}	
	
	/**
	 * Walks the picked contacts until it finds the first one that is not yet listed and has a
	 * phone number. It sends an add-friend request for that contact and returns, so each call
	 * sends at most one request.
	 */
	private void addCursorNewFriendToWeb(Cursor crPeople)
	{
		//现在有了每个人的名称，查看 当前的手机号
		if(crPeople.moveToFirst())
		{
			do
			{
				String sName = crPeople.getString(crPeople.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
				int iIndex = crPeople.getInt(crPeople.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
				int  iHas = crPeople.getInt(crPeople.getColumnIndexOrThrow(ContactsContract.PhoneLookup.HAS_PHONE_NUMBER));
				//先查看此人是否已经在好友或者分组列表中了，如果是，则跳过，否则加入。
				if(checkIfInItem(iIndex) == false)
				{
					if(iHas > 0)
					{
						String sNumber = getDefaultMobil(iIndex);//要去掉号码中的-号。
						// Removes only '-'. Spaces stay, unlike on the contact-search path.
						sNumber = sNumber.replace("-", "");
						checkManAddFriend(sNumber);
						return;
					}
				}
            }
            while(crPeople.moveToNext());
		}
	}
	/**
	 * The short constructor gives _iID 0 and a selected state. The row ID the database assigns is
	 * not copied back, so a later refresh is needed to get it.
	 */
	private void addToItemAndDB(String sMobil,String sName,int iContactID,int iManType,int iManState)
	{
		//加到内存中
		FMManListItem item = new FMManListItem(sName,iContactID,sMobil);
		item._iState = iManState;
		item._iManType = iManType;
		m_ManList.add(item);
		m_ManListAdapter.notifyDataSetChanged();
		//再加到数据库中
		saveItemToDB(item);
	}
	
	/**
	 * Does nothing when not logged in. The server's reply comes back as WEBMSG_MODE_ADDNEWFRIEND
	 * and is handled by doAddNewFriendMsg.
	 */
	private void checkManAddFriend(String sMobil)
	{
		if(m_bLogin == true)
		{
            //请求Web加此人为好友
            FMRefreshWeb reqWeb = new FMRefreshWeb(this,this.m_handler,m_sMyNumber);
            reqWeb.checkManAddNewFriend(sMobil);
		}
	}
	
    private String getDefaultMobil(int iId)
    {
		// Returns the first phone row for the contact, or null when it has none. The ID is joined
		// into the selection text, and the log lines record the number and its type.
		Cursor c = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
		null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + iId ,
		null,null);  
	    //得到手机号码
	    if (c.moveToNext())
	    {
	        String phoneNumber = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
		    int iType = c.getInt(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
	 
	        Log.d("TAG ", "Number is : " + phoneNumber);

	        Log.d("ManPoint","getDefaultMobil phone TYPE is :"+iType);
	        c.close();
	        return phoneNumber;
	    }
	    else
	    {
	    	c.close();
	    	return null;
	    }
    }
    
    /**
     * NAME comes from a contacts lookup on the item's mobile number, while WEBNAME stores the
     * item's _sName. It returns true for any non-null item and false only for null.
     */
    private boolean saveItemToDB(FMManListItem item)
    {
        if(item != null)
        {    	
    	    ContentResolver crDB = this.getContentResolver();
    		ContentValues cvValues = new ContentValues();
    		//查找名字
    		String sRealName = ContactSearchActivity.getDisplayNameByPhone(this, item._sMobil, true);
    		cvValues.put("NAME", sRealName);
    		cvValues.put("WEBNAME", item._sName);
    		cvValues.put("LAT", item._iLat);
    		cvValues.put("LNG", item._iLng);
    		cvValues.put("STATE", item._iState);
    		cvValues.put("CONTACTID", item._iContactID);
    		cvValues.put("MOBIL", item._sMobil);
    		if(item._bSelected)
    		{
    			cvValues.put("SELECTED", 1);
    		}
    		else
    		{
    			cvValues.put("SELECTED", 0);
    		}
    		cvValues.put("TYPE", item._iManType);
    		crDB.insert(MapPointDBProvider.DB_MAN_URI,cvValues);
    		return true;
        }
        else
        {
        	return false;
        }
        
    }
    /**
     * Rebuilds m_ManList from scratch. First comes the system row, carrying the count of unread
     * MODE 2 messages. Then comes each man-table row of type 0, 1 or 4, in cursor order, with its
     * own unread count. It returns the number of man rows read, not counting the system row.
     */
    private int refreshListAdapterFromDB()
    {
		//清除当前队列
		m_ManList.clear();
		//加入系统消息的Item
		ContentResolver crDB = this.getContentResolver(); 
		FMManListItem itemSystem = new FMManListItem(getString(R.string.systemname),
				                                     0,
				                                     getString(R.string.systemmobil));
		itemSystem._iManType = 99;
		itemSystem._bSelected = false;
		String sSysWhere = "READSTATE = 0 and MODE = 2";
		Cursor cursorSys = crDB.query(MapPointDBProvider.DB_CHAT_URI, null, sSysWhere, null, null);
		// An empty result leaves the unread count at 0; otherwise the count is the number of rows.
		if(cursorSys.moveToFirst() == true)
		{
			int iCount = cursorSys.getCount();
			itemSystem._iEventCount = iCount;
			
		}else
		{
			itemSystem._iEventCount = 0;
		}
		//将系统消息加到最前方
		m_ManList.add(itemSystem);
		cursorSys.close();

		//之后再把好友和群组读出来
		String sWhere = "TYPE = 0 or TYPE = 1 or TYPE = 4";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_MAN_URI, null, sWhere, null, null);
		
		int iID = 0;
		String sName = null;
		String sWebName = null;
		String sGroupSyncDate = null;
		String sDisName;
		String sMobil = null;	
		int iState = 0;
		String sIP = null;	
		int iContactID = 0;	
		int iLat = 0;	
		int iLng = 0;
		boolean bSel = false;
		int iCount = 0;
		int iManType = 0;
		int iGroupSN = 0;

		String sEventWhere = "READSTATE = 0 and MODE = 1 and GROUPID <= 0 and TELPHONE = ?";
		String sEventGroup = "READSTATE = 0 and MODE = 1 and GROUPID = ?";
		String[] sEventProject = new String[1];
        sEventProject[0] = "READSTATE";
        String[] sEventWhereArg;
        Cursor cursorEvent;	
        
		if(cursor.moveToFirst() == true)
		{
			iCount = cursor.getCount();
			do
			{
                // Columns are read by position from a query with a null projection, so this
                // depends on the table's column order: 0 ID, 1 NAME, 2 STATE, 3 the string read as
                // sIP, 4 MOBIL, 5 CONTACTID, 6 LAT, 7 LNG, 8 SELECTED, 9 WEBNAME, 10 TYPE, 11 the
                // group sync date.
                iID = cursor.getInt(0);
                sName = cursor.getString(1);
                //对于将Man列出事件来要做处理。
                sWebName = cursor.getString(9);
                sMobil = cursor.getString(4);
                iState = cursor.getInt(2);
                sIP = cursor.getString(3);
                iContactID = cursor.getInt(5);
                iLat = cursor.getInt(6);
                iLng = cursor.getInt(7);
		        bSel = (cursor.getInt(8) == 0) ? false : true;
		        iManType = cursor.getInt(10);
		        // With WEBNAME "Bob" and NAME "Robert", the list shows "Bob(Robert)". A null NAME
		        // shows "Bob". A null WEBNAME shows NAME alone.
		        if(sWebName != null)
		        {
		        	if(sName == null)
		        	{
		        		sDisName = sWebName;
		        	}
		        	else
		        	{
	                    sDisName = sWebName + "(" + sName + ")";
		        	}
		        }
		        else
		        {
		        	sDisName = sName;
		        }
	
		        FMManListItem item; 
		        // Only selected groups take a serial number, counted in cursor order. For example,
		        // three groups with the middle one unchecked get 1, 0 and 2, and setGroupSN
		        // chooses the icon from that number.
		        if(bSel && (iManType == 1 || iManType == 4))
		        {
		        	iGroupSN++;
		            item = new FMManListItem(iID,sDisName,sMobil,iContactID,iState,
		        		sIP,iLat,iLng,bSel,iManType,iGroupSN);
		        }
		        else
		        {
			        item = new FMManListItem(iID,sDisName,sMobil,iContactID,iState,
					                         sIP,iLat,iLng,bSel,iManType,0);
		        }
		        
		    	if(iManType == 1 || iManType == 4)
		    	{
		    		//对应的组Dates
		    		sGroupSyncDate = cursor.getString(11);
		    		item._sGroupSyncDate = sGroupSyncDate;
                    //读出群ID号码相等的未读消息
		    		sEventWhereArg = new String[1];
		    		sEventWhereArg[0] = Integer.toString(iContactID);
                    // A group's unread count comes from messages whose GROUPID equals its ID. A
                    // person's count comes from messages with GROUPID 0 or less sent from that
                    // number. Only the row count is used, so only READSTATE is fetched.
                    cursorEvent = crDB.query(MapPointDBProvider.DB_CHAT_URI, sEventProject, sEventGroup, sEventWhereArg, null);
		    		
		    	}
		    	else
		    	{
                    //读出群ID号码不大于零的，对个人的未读聊天内容
				    sEventWhereArg = new String[1];
				    sEventWhereArg[0] = sMobil;
                    cursorEvent = crDB.query(MapPointDBProvider.DB_CHAT_URI, sEventProject, sEventWhere, sEventWhereArg, null);
		    	}
			    if(cursorEvent.moveToFirst() == true)
			    {
				    int iEventCount = cursorEvent.getCount();
				    item._iEventCount = iEventCount;			    	
			    }
			    else
			    {
			    	item._iEventCount = 0;
			    }
			    cursorEvent.close();
		        m_ManList.add(item);
			}
			while(cursor.moveToNext());
		}
		cursor.close();
		m_ManListAdapter.notifyDataSetChanged();
		// Returns 0 when the table has no matching rows, which callers read as "show the hint".
		return iCount;
    }
    
    
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		//处理返回的多个情况：
		//群成员管理返回
		//pick，是来自通讯录
		//contact search是来自联系人搜索
		switch(requestCode)
		{
		case FMMessage.ID_INTENT_GROUPMEMBER:
            // The && stops before data is read when the result is not RESULT_OK. Only an "exit
            // group" return leads to a delete.
            if(resultCode == RESULT_OK && data.getIntExtra("ReturnMode", 0) == GroupMember.RETURNMODE_EXITGROUP)
            {
              int iGroupID = data.getIntExtra("GroupID", -1);
              // Only a positive group ID starts the local delete and the server exit.
              if(iGroupID > 0)
              {
                deleteGroupItem(iGroupID);
              }
            }
			break;
		case FM_ACTION_PICK:
            if(resultCode == RESULT_OK)
            {
              Uri uriData = data.getData();
              Cursor cr =  this.managedQuery(uriData, null, null, null,null);
			  // Sends at most one add-friend request for the picked contacts.
			  addCursorNewFriendToWeb(cr);
              cr.close();    	    
            }
			break;
		case FM_CONTACT_SEARCH:
            if(resultCode == RESULT_OK)
            {
              if(m_bLogin == true)
              {            	  
  				int iIndex = data.getIntExtra("Search_ID",-1);
				String sMobil = data.getStringExtra("Search_Number");
				String sName = data.getStringExtra("Search_Name");
				//要从上手机号这中删除‘-’和‘空格’
				String sNew = sMobil.replace("-", "");
				sNew = sNew.replace(" ", "");
				// A number already in the list is silently ignored.
				if(checkIfInItem(sNew) == false)
				{
					checkManAddFriend(sNew);
					//再要写入到数据库中并通知刷新ListView
		            addToItemAndDB(sNew,sName,iIndex,0,0);
	            }
	          }
	          else
	          {
					Toast toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
				    toast.setText(R.string.returntologin);
				    toast.setGravity(Gravity.BOTTOM, 0, 100);
				    toast.show();
	          }
           }
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// Back saves the selection and returns RESULT_OK, not a cancel.
		case KeyEvent.KEYCODE_BACK:
			//按下返回键，保存当前选择后返回
			returnOK();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
 	
	private void stopChatReceiver()
	{
		// Must pair with startChatReceiver. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		this.unregisterReceiver(this.m_BRService);	
	}
	
	private void startChatReceiver()
	{
		// The action string must match the one the service broadcasts.
		IntentFilter filter = new IntentFilter("FM_Service_New_Event");
		m_BRService = new FMServiceBroadcastReceiver();
		this.registerReceiver(m_BRService, filter);
	}
	
 	@Override
 	protected void onPause() {
 		// Unregisters before the superclass call, keeping register/unregister balanced across
 		// onResume and onPause.
 		stopChatReceiver();
 		super.onPause();
 	} 
 	@Override
 	protected void onResume() {
 		super.onResume();
	
 		// Clears any spinner left from a search whose reply never arrived.
 		showProgressBar(false);
		//每次激活后，都要显示
 		if(refreshListAdapterFromDB() > 0)
		{
			//把介绍去掉
			showIntroduce(false);
		}
		else
		{
			//显示介绍，并要去Web读出东
			showIntroduce(true);
	        // With nothing stored locally, asks the server for the friend list. Its reply,
	        // WEBMSG_MODE_RELOADFRIEND, refreshes the list and the hint.
	        reloadFriendFromWeb();			
		}
		//从service中收到广播
 		startChatReceiver();
 	
 	}
 
	/**
	 * Asks the server for contacts' online states. The reply, WEBMSG_MODE_REFRESHSTATE, reloads
	 * the list from the database.
	 */
	private void requestManState()
	{
		//要想网络发送联系人状态：
    	FMRefreshWeb RefreshMan = new FMRefreshWeb(this,m_handler,m_sMyNumber);
    	RefreshMan.refreshState();	
	}

	/**
	 * Toggles the hint text. GONE also frees its layout space.
	 */
	private void showIntroduce(boolean bShow)
	{
		TextView tv = (TextView)findViewById(R.id.txt_manintroduce);
		if(bShow)
		{
			tv.setVisibility(View.VISIBLE);
		}
		else
		{
			tv.setVisibility(View.GONE);
		}
	}
	/**
	 * Uses the same menu resource as the popup, so the handler below serves both.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manpoint_menu, menu);
		return true;
	}
	@Override
 	public boolean onOptionsItemSelected(MenuItem item) {
 	    // Handle item selection
 	    switch (item.getItemId()) {
 	    case R.id.menu_manpoint_selall:
 	    	//在此Manpoint中，选择当前全部人
 	    	selectAllItem();
 	        return true;
 	    case R.id.menu_manpoint_convert:
 	    	//对当前菜单的选择当前人
 	    	convertSelItem();
 	        return true;
 	    case R.id.menu_manpoint_del:
 		    //在此Manpoint中，删除当前选择的人
 	    	Iterator<FMManListItem> it = m_ManList.iterator();
 	    	//是否有Group有Item
 	    	boolean bHasGroup = false;
 	    	while(it.hasNext())
 	    	{
 	    		FMManListItem itemMan = it.next();
 	    		//如果队列中有选择的人组，则对于所有的人都提出主动删除
 	    		if(itemMan._bSelected == true && 
 	    		   (itemMan._iManType == 1 || 
 	    		    itemMan._iManType == 4))
 	    		{
 	    			bHasGroup = true;
 	    			break;
 	    		}
 	    	}
 	    	//如果是组，则要汇报
 	    	if(bHasGroup)
 	    	{
 	    		showDeleteItemDia();
 	    	}
 	    	else
 	    	{
 	    		//安序删除
 	    		deleteSelItem();
 	    	}
 	        return true;

 	    default:
 	    	return super.onOptionsItemSelected(item);
 	    }
 	}
 	
 	/**
 	 * The dialog cannot be dismissed by back or by tapping outside. Yes deletes every selected
 	 * row, people included; No just closes.
 	 */
 	private void showDeleteItemDia()
 	{
 	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
 	    builder.setMessage(R.string.delgroupdia_message)
 	           .setCancelable(false)
 	           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
 	               public void onClick(DialogInterface dialog, int id) {
 	          	        deleteSelItem();
 	               }
 	           });
 	           builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
  	               public void onClick(DialogInterface dialog, int id) {
  	                    dialog.cancel();
  	               }
  	           });
  	    final AlertDialog delDialog = builder.create();
  	    delDialog.show();
 	}
 	
 	/**
 	 * Selects every row, the hidden system row included, and redraws the list.
 	 */
 	private void selectAllItem()
 	{
 		Iterator<FMManListItem> it = m_ManList.iterator();
 		while(it.hasNext())
 		{
 			FMManListItem item = it.next();
 			item._bSelected = true;
 		}
 		m_ManListAdapter.notifyDataSetChanged();
 	}
 	/**
 	 * Clears every flag in memory and redraws. Nothing is saved until updateItemToDB runs.
 	 */
 	private void cancelAllItem()
 	{
 		Iterator<FMManListItem> it = m_ManList.iterator();
 		while(it.hasNext())
 		{
 			FMManListItem item = it.next();
 			item._bSelected = false;
 		}
 		m_ManListAdapter.notifyDataSetChanged();
 	} 	
 	/**
 	 * Inverts each row's flag, so the system row flips as well.
 	 */
 	private void convertSelItem()
 	{
 		Iterator<FMManListItem> it = m_ManList.iterator();
 		while(it.hasNext())
 		{
 			FMManListItem item = it.next();
 			item._bSelected = !item._bSelected;
 		}
 		m_ManListAdapter.notifyDataSetChanged();
 	}
 	
 	/**
 	 * Works only on the people overlay and only while online and logged in, because each local
 	 * delete is matched by a server request. For a selected group it also removes every row whose
 	 * CONTACTID equals the group ID and exits the group on the server. A person is deleted from
 	 * the server by mobile number.
 	 */
 	private void deleteSelItem()
 	{
 		if(m_iCurrentType != Main.OVERLAYTYPE_PEOPLE)
 		{
 			//这种情况，该功能无效
 			return;
 		}

 		//有否网络，如果在没有网络的情况下，不能进行删除所选的项目
 		if(FMNetInfo.isNetOnline(this) == false || this.m_bLogin == false)
 		{
 			showLongToast(R.string.returntologin);
			return;
 		} 		
 		ContentResolver crDB = this.getContentResolver();
 		String sWhere = "ID = ?";
 		Iterator<FMManListItem> it = m_ManList.iterator();
 		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
 		while(it.hasNext())
 		{
 			FMManListItem item = it.next();
 			if(item._iManType == 99) continue; //隐藏的系统消息行，全选和反选也会选中它，不能删
 			if(item._bSelected == true)
 			{
 				web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);//每个请求一个，线程读的是它的m_sRequest
 				String[] sWhereArgs = {Integer.toString(item._iID)};
 				crDB.delete(MapPointDBProvider.DB_MAN_URI, sWhere, sWhereArgs);
 				
 				if(item._iManType == 1 ||
 				   item._iManType == 4)
 				{
 					//如果是群组，则要看此组下所有的人，然后也要删除
 					String sGroup = "CONTACTID = " + item._iContactID;
 					crDB.delete(MapPointDBProvider.DB_MAN_URI, sGroup, null);
 					//再要退出群组
 					web.exitFromGroup(item._iContactID);
 				}
 				else
 				{ 	
 					//在网上删除掉数据
 					web.deleteFriend(item._sMobil);
 				}
 			}
 		}
 		
 		// Rebuilds the list from the database after all the deletes.
 		refreshListAdapterFromDB();
 	} 	
 	
 	
 	/**
 	 * The single-row version of deleteSelItem, without the overlay check. It needs network and
 	 * login for the same reason.
 	 */
 	private void deleteItem(FMManListItem item)
 	{
 		if(FMNetInfo.isNetOnline(this) == false || this.m_bLogin == false)
 		{
 			showLongToast(R.string.returntologin);
			return;
 		} 		
 		ContentResolver crDB = this.getContentResolver();
 		String sWhere = "ID = ?";
 		String[] sWhereArgs = {Integer.toString(item._iID)};
 		crDB.delete(MapPointDBProvider.DB_MAN_URI, sWhere, sWhereArgs);
 		
 		if(item._iManType == 1 ||
 		   item._iManType == 4)
 		{
 			//如果是群组，则要看此组下所有的人，然后也要删除
			String sGroup = "CONTACTID = " + item._iContactID;
 			crDB.delete(MapPointDBProvider.DB_MAN_URI, sGroup, null);
 			//再要退出群组
 			FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
 			web.exitFromGroup(item._iContactID);
 		}
 		else
 		{ 	
 			//在网上删除掉数据
 			FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
 			web.deleteFriend(item._sMobil);
 		}
 		refreshListAdapterFromDB();
 	} 		
 	
 	
 	 /**
 	  * Deletes every row whose CONTACTID equals the group ID. That includes the group's own row,
 	  * since groups store their ID there. It then exits the group on the server. The guard returns
 	  * before the refresh.
 	  */
 	 private void deleteGroupItem(int iGroupID)
 	 {
 		if(FMNetInfo.isNetOnline(this) == false || this.m_bLogin == false)
 		{
 			showLongToast(R.string.returntologin);
			return;
 		} 		
 		if(iGroupID > 0)
 		{
 	 		ContentResolver crDB = this.getContentResolver();
 	 		String sWhere = "CONTACTID=" + iGroupID;
 	 		crDB.delete(MapPointDBProvider.DB_MAN_URI, sWhere, null);
 	 		//要发给Web
 	 		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
 	 		web.exitFromGroup(iGroupID);
 		}
 		refreshListAdapterFromDB();
 	 }
 	
 	/**
 	 * The reply comes back as WEBMSG_MODE_RELOADFRIEND.
 	 */
 	private void reloadFriendFromWeb()
 	{
 		FMRefreshWeb web = new FMRefreshWeb(this,this.m_handler,this.m_sMyNumber);
 		web.reloadFriend();
 	} 	
 	
	/**
	 * One row of the list. _iManType is 0 for a person, 1 or 4 for a group and 99 for the system
	 * row. _iContactID holds the contact ID for a person and the group ID for a group. _iState is
	 * a set of FMNetInfo bit flags, where 0 means offline. _iID is the database row ID, or 0
	 * before a refresh.
	 */
	private class FMManListItem
	{
		public int _iID;
		public String _sName;
		public String _sMobil;
		public int _iState;
		public String _sIP;
		public int _iContactID;
		public int _iLat;
		public int _iLng;
		public boolean _bSelected;
		public int _iManType;
		public int _iEventCount;
		public int _iGroupSN = 0;  //仅对组有效，表征着自己是群组中的第几个
		public String _sGroupSyncDate;//组同步的时间，对于组有效
		//两种构造函数
		FMManListItem(int iID,String sName,String sMobil,int iContactID,
				int iState,String sIP,int iLat,int iLng,boolean bSelected,
				int iManType,int iGroupSN)
		{
			this._iID = iID;
			this._sName = sName;
			this._sMobil = sMobil;
			this._iState = iState;
			this._sIP = sIP;
			this._iContactID = iContactID;
			this._iLat = iLat;
			this._iLng = iLng;
			this._bSelected = bSelected;
			this._iManType = iManType;
			this._iEventCount = 0;
			this._iGroupSN = iGroupSN;
		}
		
		/**
		 * Used for rows not yet stored and for the system row. They start with ID 0, type 0 and
		 * selected, and callers change the type and state afterwards.
		 */
		FMManListItem(String sName,int iContactID,String sMobil)
		{
			this._iID = 0;
			this._sName = sName;
			this._sMobil = sMobil;
			this._iState = 0;
			this._iLat = 0;
			this._iLng = 0;
			this._iContactID = iContactID;
			this._bSelected = true;
			this._iManType = 0;
			this._iEventCount = 0;
			this._iGroupSN = 0;
		}
	}


	
	/**
	 * Binds m_ManList to rows built from the layout passed in. Its checkbox and badge listeners
	 * write to the items and call back into the activity.
	 */
	private class ManListAdapter extends ArrayAdapter<FMManListItem>{

		//原视图的ID
		int m_iResource;
		
		ManListAdapter(Context context,int res,List<FMManListItem> items)
		{
			super(context,res,items);
			m_iResource = res;
		}

		/**
		 * Chooses among three icon sets. The "logged into this group" set applies when the state
		 * has the SUPPORTPOS bit or the type is 4. The online set applies when the 3G or WIFI bit
		 * is set. Otherwise the offline set applies. Serials 1 to 9 get a numbered icon; 0 or
		 * anything above 9, for example 12, gets the plain one.
		 */
		private void setGroupSN(FMManListItem item,ImageView imgGroup)
		{
			if( ((item._iState & FMNetInfo.NET_STATE_SUPPORTPOS) == FMNetInfo.NET_STATE_SUPPORTPOS) ||
					 item._iManType == 4)
			{
				//说明本身登录了此组
				switch(item._iGroupSN)
				{
				case 1:
					imgGroup.setImageResource(R.drawable.group1);
					break;
				case 2:
					imgGroup.setImageResource(R.drawable.group2);					
					break;
				case 3:
					imgGroup.setImageResource(R.drawable.group3);					
					break;
				case 4:
					imgGroup.setImageResource(R.drawable.group4);					
					break;
				case 5:
					imgGroup.setImageResource(R.drawable.group5);					
					break;
				case 6:
					imgGroup.setImageResource(R.drawable.group6);					
					break;
				case 7:
					imgGroup.setImageResource(R.drawable.group7);					
					break;
				case 8:
					imgGroup.setImageResource(R.drawable.group8);					
					break;
				case 9:
					imgGroup.setImageResource(R.drawable.group9);					
					break;
				default:
					imgGroup.setImageResource(R.drawable.group);
					break;
				}
			}
			else
			{
				//没有登录此组，按在线状态显示图标
				if((item._iState & FMNetInfo.NET_STATE_3G)== FMNetInfo.NET_STATE_3G||
				   (item._iState & FMNetInfo.NET_STATE_WIFI)== FMNetInfo.NET_STATE_WIFI)
				{
					//在线
					switch(item._iGroupSN)
					{
					case 1:
						imgGroup.setImageResource(R.drawable.grouponline1);
						break;
					case 2:
						imgGroup.setImageResource(R.drawable.grouponline2);					
						break;
					case 3:
						imgGroup.setImageResource(R.drawable.grouponline3);					
						break;
					case 4:
						imgGroup.setImageResource(R.drawable.grouponline4);					
						break;
					case 5:
						imgGroup.setImageResource(R.drawable.grouponline5);					
						break;
					case 6:
						imgGroup.setImageResource(R.drawable.grouponline6);					
						break;
					case 7:
						imgGroup.setImageResource(R.drawable.grouponline7);					
						break;
					case 8:
						imgGroup.setImageResource(R.drawable.grouponline8);					
						break;
					case 9:
						imgGroup.setImageResource(R.drawable.grouponline9);					
						break;
					default:
						imgGroup.setImageResource(R.drawable.grouponline);
						break;
					}
				}
				else
				{
					//离线
					switch(item._iGroupSN)
					{
					case 1:
						imgGroup.setImageResource(R.drawable.groupoffline1);
						break;
					case 2:
						imgGroup.setImageResource(R.drawable.groupoffline2);					
						break;
					case 3:
						imgGroup.setImageResource(R.drawable.groupoffline3);					
						break;
					case 4:
						imgGroup.setImageResource(R.drawable.groupoffline4);					
						break;
					case 5:
						imgGroup.setImageResource(R.drawable.groupoffline5);					
						break;
					case 6:
						imgGroup.setImageResource(R.drawable.groupoffline6);					
						break;
					case 7:
						imgGroup.setImageResource(R.drawable.groupoffline7);					
						break;
					case 8:
						imgGroup.setImageResource(R.drawable.groupoffline8);					
						break;
					case 9:
						imgGroup.setImageResource(R.drawable.groupoffline9);					
						break;
					default:
						imgGroup.setImageResource(R.drawable.groupoffline);
						break;
					}
				}
			}
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent){
			LinearLayout layView;

			// A new row is wrapped in a LinearLayout that holds the inflated layout. A recycled
			// row is reused as it is.
			if(convertView == null){
				layView = new LinearLayout(getContext());
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				inflater.inflate(m_iResource,layView,true);
			}else{
				layView = (LinearLayout)convertView;
			}
			// The click listeners are reattached on every bind, so a recycled
			// row always acts on its current position.
			FMManListItem item = getItem(position);
			ImageView imgMan = (ImageView)layView.findViewById(R.id.img_ManIcon);
			//将人和组分开来显示
			if(item._iManType == 99)
			{
				imgMan.setImageResource(R.drawable.system_msg);
			}
			else if(item._iManType == 0)
			{
				// The SUPPORTPOS bit is checked before the 3G and WIFI bits, so a row with both
				// shows the position icon.
				if((item._iState & FMNetInfo.NET_STATE_SUPPORTPOS)== FMNetInfo.NET_STATE_SUPPORTPOS)
				{
					imgMan.setImageResource(R.drawable.manpoint);
				}
				else if((item._iState & FMNetInfo.NET_STATE_3G)== FMNetInfo.NET_STATE_3G||
				   (item._iState & FMNetInfo.NET_STATE_WIFI) == FMNetInfo.NET_STATE_WIFI)
				{
					imgMan.setImageResource(R.drawable.manonline);	
				}
				else
				{
				    imgMan.setImageResource(R.drawable.manoffline);
				}
            }
			else
			{
				//组的图标中带有序号
				setGroupSN(item,imgMan);
			}
			TextView txtNumber = (TextView)layView.findViewById(R.id.txt_ManListRow1);
			// The badge shows the unread count only when it is above zero. Otherwise both its
			// background and text are cleared, so a recycled row shows no old count.
			if(item._iEventCount > 0)
			{
				txtNumber.setBackgroundResource(R.drawable.chat_left);
			    txtNumber.setText(Integer.toString(item._iEventCount));
			    
			}
			else
            { 
				txtNumber.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			    txtNumber.setText("");
			}
		    txtNumber.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					// Tapping the badge opens the chat directly, skipping the action dialog, and
					// it does not set m_CurrentItem.
					if(getItem(position)._iManType == 99)
					{
						accessSysEvent();
					}
					else
					{
					    accessClassChat(getItem(position));
					}
				}
			});
		    TextView txtTitle = (TextView)layView.findViewById(R.id.txt_ManListName);
		    TextView txtPhone = (TextView)layView.findViewById(R.id.txt_ManListNumber);
			txtTitle.setText(item._sName);
			if(item._iManType != 99)
			{
			    txtPhone.setText(item._sMobil);
			}
			else
			{
				txtPhone.setText("");
			}
			CheckBox chkSel = (CheckBox)layView.findViewById(R.id.chk_ManListRow3);
            // The system row's checkbox is unchecked and hidden.
            if(item._iManType == 99)
            {
            	//如果是系统消息的txt
            	chkSel.setChecked(false);
            	chkSel.setVisibility(View.GONE);
            }
            else
            {
			    chkSel.setChecked(item._bSelected);
			    chkSel.setVisibility(View.VISIBLE);
            }
			chkSel.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) 
				{
					CheckBox chkSel = (CheckBox)v;
					// Writes straight to the item in memory. The value reaches the database only
					// when the activity returns through updateItemToDB.
					getItem(position)._bSelected = chkSel.isChecked();
				}
				
			});
			return layView;
	    }
		/**
		 * Only passes the call to ArrayAdapter.
		 */
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
		}
		
	}
	
	   /**
	    * Reloads the list when the service reports at least one new event. It then always cancels
	    * the service notification, since the user is already looking at the list.
	    */
	   public class FMServiceBroadcastReceiver extends BroadcastReceiver{
		//为了捕获从service中广播的内容
	   
		  public void onReceive(Context context,Intent intent)
		  {
			  int iEventCount = intent.getIntExtra("ServiceEventCount",0);
			  if(iEventCount >=1)
			  {
				  refreshListAdapterFromDB();
			  }
			  //将通知消息撤下
			  NotificationManager mNotificationManger = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			  mNotificationManger.cancel(FMService.FMSERVICE_NOTIFICATION_ID);
			  
		  }
	   }	
	
}
