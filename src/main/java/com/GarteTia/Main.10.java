package com.GarteTia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

public class Main extends Activity implements Handler.Callback {

	private String m_sMyNumber;

	private Handler m_handle;
	private boolean m_bLogin;

	FMMyLocOverlay m_cMyOverlay; // 我的位置覆盖物

	private int m_iNetState;

	int m_iCurrentManIndex;

	/**
	 * Slot 2 is always cast to FMManOverlay, so it must hold one, or be null where callers check
	 * for null.
	 */
	Overlay[] m_cOverlays = new Overlay[11]; // 2.他的POI覆盖物

	/**
	 * Dispatches one decoded server message by its format mode. A base code plus 100 is the peer
	 * accepting and plus 200 is the peer refusing: 5/105/205 for friends, 3/103/203 for travel,
	 * 14/114/214 for groups. Messages that fail to decode are dropped silently.
	 */
	private void doServerSocketMsg(String sServerReturn) {

		FMSocketFormat socketFormat = new FMSocketFormat();

		if (socketFormat.decodeInput(sServerReturn)) {

			int iFormat = socketFormat.getFormatMode();
			FMManOverlayItem item = autoCreateItemByEvent(socketFormat);

			switch (iFormat) {
			case 1:
			case 101:
				// 登陆IP的回复
				if (item != null) {
					// A login reply lifts only an offline (0) man to state 2; any other state is
					// left as it is.
					if (item._iNetState == 0)
						// 如果本来是离线的，则设置成有IP未上网
						item._iNetState = 2;
				}
				break;
			case 2:
			case 13:
			case 102:
				// 网络状态改变 登陆IP回复 POI回复
				if (item != null) {
					// 保证需要刷新时才刷新界面
					boolean bNeedRefresh = false;

					// -1 means the field was absent, so the point moves only when both coordinates
					// are present. Only a real coordinate change triggers a redraw; direction or
					// speed changes alone do not.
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
					// Bit 8 of _iNetState marks a man whose position is being shown. The marker is
					// rebuilt only on the first position report. After that the server state
					// replaces the old one but bit 8 is put back, so the flag survives every later
					// report.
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
			case 3:
			case 7: // 邀请组一起随机漫步

				// 收到对方的旅行邀请
				if (item != null) {
					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					// indexOf returns -1 when the item is not in the list. The dialog treats a
					// negative index as having no local item.
					int iItem = list.indexOf(item);
					String sTravalMsg = null;
					if (iFormat == 3) {
						sTravalMsg = getString(R.string.reqtraval) + ":" + socketFormat.getChat();
					} else {
						sTravalMsg = socketFormat.getChat();
					}
					// Travel (3) and group walk (7) invitations both open the dialog in mode 3.
					showReqDlg(socketFormat.getPhoneNumber(), item.getTitle(), socketFormat.getChat(), 3, iItem, 0);

				}
				break;
			case 4:
			case 6:
			case 12:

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

			case 5:
			case 105:
			case 205:

				// 回复添加为好友 拒绝 同意

				if (item != null) {

					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					setCurrentManIndex(list.indexOf(item));
					showManToast(m_iCurrentManIndex, true, false, 1);// 不控参数，显示聊天内容
					String sChat = null;
					if (iFormat == 105) {
						sChat = getString(R.string.acceptreqaddfriend);
					} else if (iFormat == 205) {
						sChat = getString(R.string.refusereqaddfriend);
					} else {
						sChat = getString(R.string.reqaddfriend);
					}
					showManTalk(item, sChat);
					showManChatControl(true);// 此时自动激活聊天编辑框
					// The peer's web nickname is stored only for men already on the map.
					updateManNickNameToDB(item._sPhoneNum, socketFormat.getFriendName());
				} else {
					// 如果是之前没有发现过的，则询问是否添加，选是则在界面发现
					if (iFormat == 5) {

						// A friend request from an unknown sender asks the user first. An
						// acceptance (105) from an unknown man adds him directly. A refusal (205)
						// from an unknown man is ignored.
						showReqDlg(socketFormat.getPhoneNumber(), socketFormat.getChat(), iFormat, -1);

					} else if (iFormat == 105) {
						addManToDBAndMap(socketFormat.getPhoneNumber(), socketFormat.getChat(), 105, socketFormat.getFriendName());
					}

				}

				break;
			case 14: {
				// 邀请加入组的请求
				int iGroupID = socketFormat.getGroupID();

				String sFriendName = ContactSearchActivity.getDisplayNameByPhone(this, socketFormat.getPhoneNumber(), true);
				String sChat = sFriendName + getString(R.string.reqintogroup_chat) + ":" + socketFormat.getGroupName();
				// Here the group name takes the name slot. The group ID travels with the dialog so
				// the reply can name the group.
				showReqDlg(socketFormat.getPhoneNumber(), socketFormat.getGroupName(), sChat, 14, -1, iGroupID);
			}
				break;
			case 114: {
				// 对方同意加入组
				int iGroupID = socketFormat.getGroupID();

				String sFriendName = ContactSearchActivity.getDisplayNameByPhone(this, socketFormat.getPhoneNumber(), true);
				String sChat = socketFormat.getGroupName() + getString(R.string.acceptreqintogroup) + ":" + sFriendName;

				// The group is written to the database with TYPE 1 before its marker is added.
				addGroupByWebReturn(socketFormat);
			}
				break;
			case 202:
			case 213:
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
			case 214: {
				// 对方拒绝加入组
				String sFriendName = ContactSearchActivity.getDisplayNameByPhone(this, socketFormat.getPhoneNumber(), true);
				String sChat = socketFormat.getGroupName() + getString(R.string.refusereqintogroup) + ":" + sFriendName;
			}
				break;
			case 103:
				if (item != null) {
					FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
					List<FMManOverlayItem> list = overlayMan.getList();
					setCurrentManIndex(list.indexOf(item));
					String sChat = getString(R.string.acceptreqtraval);
					// Accepting travel sets bit 8 before the position timer runs, so the peer's
					// location shows at once.
					item._iNetState |= 8;
					showManToast(m_iCurrentManIndex, true, false, 1);// 不控参数，显示聊天内容
					showManTalk(item, sChat);
					// 由于发送消息，再一次显示对方位置
					doPosTimerMsg();
				}
				break;

			case 203:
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

	private void addGroupByWebReturn(FMSocketFormat socketFormat) {
		addNewManToDB(socketFormat.getPhoneNumber(), socketFormat.getGroupName(), socketFormat.getGroupID(), 1, null);
		addNewGroupToMap(socketFormat.getPhoneNumber(), socketFormat.getGroupName(), socketFormat.getGroupID(), 1);
	}

	private void showReqDlg(String sPhone, String sChat, int iMode, int iItem) {

		String sName = ContactSearchActivity.getDisplayNameByPhone(this, sPhone, true);
		showReqDlg(sPhone, sName, sChat, iMode, iItem, 0);
	}

	/**
	 * Nothing is shown when sPhone is null. A null chat becomes a single space. The dialog cannot
	 * be cancelled, so it closes only through yes or no, and both send a response.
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
					// A local item is created only for a friend request (mode 5). For other modes
					// with no local item, only the response is sent.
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
	 * The database row is written first, as a plain man (TYPE 0, group 0). The method returns null
	 * when overlay slot 2 does not exist yet.
	 */
	private FMManOverlayItem addManToDBAndMap(String sPhone, String sChat, int iFormat, String sNickName) {
		String sName = ContactSearchActivity.getDisplayNameByPhone(this, sPhone, true);
		// 在通讯录及地图上立即出现，头像为未连接
		addNewManToDB(sPhone, sName, 0, 0, sNickName);
		FMManOverlayItem item = addNewManToMap(sPhone, sName, sChat, iFormat);

		return item;
	}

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

	/**
	 * Matches every row with this phone whatever its TYPE, group rows included.
	 */
	private void updateManNickNameToDB(String sPhone, String sNickName) {

		ContentResolver crDB = getContentResolver();
		String strWhere = "MOBIL=?";
		String[] sWhereArgs = { sPhone };

		ContentValues cvValues = new ContentValues();
		cvValues.put("WEBNAME", sNickName);

		crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, strWhere, sWhereArgs);

	}

	/**
	 * TYPE 0 rows are keyed by phone alone. Other types are also keyed by CONTACTID, so one phone
	 * can own one man row and one row per group.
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
			// An existing row keeps its NAME and its position. Its state is reset to 0 and it is
			// marked selected again.
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, strWhere, sWhereArgs);
		} else {
			ContentValues cvValues = new ContentValues();
			cvValues.put("NAME", sName);
			cvValues.put("WEBNAME", sNickName);
			// New rows start at 0,0 until a position report arrives.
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
	 * The state is always remembered but sent to the server only while logged in.
	 */
	private void doNetReceiverMsg(int iNetState) {
		m_iNetState = iNetState;
		if (m_bLogin)
			updateMyStateToWeb(m_iNetState);
	}

	private void sendReqClientMsg(int iSocketMode, String sPhone, Bundle data) {

		saveReqMsgToWeb(iSocketMode, sPhone, data);
	}

	/**
	 * Modes not listed send nothing. Every listed mode except 103, 203, 105 and 205 reads from
	 * data, so data must not be null for those.
	 */
	private void saveReqMsgToWeb(int iSocketMode, String sPhone, Bundle data) {
		FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);

		String sReq = null;
		int iGroupID = 0;
		long lDate = 0;
		switch (iSocketMode) {
		case 3:
			sReq = data.getString("Socket_Chat");
			lDate = data.getLong("Socket_Chat_DateTime");
			web.sendTravalReq(sPhone, sReq, lDate);
			break;
		case 103:
			web.acceptTravalReq(sPhone, true);
			break;
		case 203:
			web.acceptTravalReq(sPhone, false);
			break;
		case 4:
			sReq = data.getString("Socket_Chat");
			lDate = data.getLong("Socket_Chat_DateTime");
			web.addNote(sPhone, iSocketMode, sReq, lDate);
			break;
		case 105:
			web.acceptFriend(sPhone, true);
			break;
		case 205:
			web.acceptFriend(sPhone, false);
			break;
		case 6:
			// The group modes 6 and 7 collect every phone on the map into one addNoteToAll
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
		case 7:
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
		case 12:
			sReq = data.getString("Socket_Chat");
			lDate = data.getLong("Socket_Chat_DateTime");
			iGroupID = data.getInt("Socket_GroupID");

			web.addGroupChat(sPhone, iSocketMode, sReq, lDate, iGroupID);

			break;
		case 214:
			iGroupID = data.getInt("Socket_GroupID");
			web.acceptIntoGroup(iGroupID, sPhone, false);
			break;
		case 114:
			iGroupID = data.getInt("Socket_GroupID", 0);
			web.acceptIntoGroup(iGroupID, sPhone, true);
			break;

		}

	}

	private Bundle makeReqClientData(int iFormatMode) {
		Bundle rData = new Bundle();
		// 构造需要的数据
		Calendar cDate = Calendar.getInstance();
		Date dNow = cDate.getTime();
		// 注意获取的超过21亿的数据的处理
		long lNow = dNow.getTime();

		switch (iFormatMode) {
		case 1:
		case 101:
			// 网络改变 登陆成功
			rData.putInt("Socket_Netstate", m_iNetState);
			break;
		case 2:
		case 102:
			// Coordinates are degrees times 10^6, e.g. 39.9° is sent as 39900000.
			rData.putInt("Socket_LAT", m_cMyOverlay._gpMyPoint.getLatitudeE6());
			rData.putInt("Socket_LNG", m_cMyOverlay._gpMyPoint.getLongitudeE6());
			rData.putInt("Socket_SPEED", m_cMyOverlay.getSpeed());
			rData.putInt("Socket_DIRECT", m_cMyOverlay.getDirect());
			break;
		case 3:
		case 103:
		case 7:
			rData.putLong("Socket_Chat_DateTime", lNow);
			break;
		case 4:
		case 6:
		case 12:
			EditText edtChat = (EditText) this.findViewById(R.id.edt_map_chat);
			String sMsg = edtChat.getText().toString();
			rData.putString("Socket_Chat", sMsg);
			rData.putLong("Socket_Chat_DateTime", lNow);
			if (iFormatMode == 12) {
				// The group ID comes from the currently selected item, so m_iCurrentManIndex must
				// point at a group item in overlay slot 2.
				rData.putInt("Socket_GroupID", ((FMManOverlayItem) ((FMManOverlay) m_cOverlays[2]).getItem(m_iCurrentManIndex))._iContactID); // 组ID
			}
			break;

		}
		return rData;
	}

	/**
	 * Linear search that returns the first item with this phone. It returns null when the overlay
	 * or its list is missing.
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

	/**
	 * Sends one web request per man, all carrying the same data bundle.
	 */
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

	private void updateMansDataToDB() {
		ContentResolver crDB = getContentResolver();
		String strWhere = "MOBIL=?";
		// One ContentValues is reused for every row. It is safe because all four keys are
		// overwritten on each pass.
		ContentValues cvValues = new ContentValues();
		if (m_cOverlays[2] != null) {
			FMManOverlay overlayMan = (FMManOverlay) m_cOverlays[2];
			List<FMManOverlayItem> list = overlayMan.getList();
			if (list != null) {
				ListIterator<FMManOverlayItem> lIterator = list.listIterator();
				while (lIterator.hasNext()) {
					FMManOverlayItem item = lIterator.next();
					String[] sWhereArgs = { item._sPhoneNum };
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
	 * Switching plans always starts again at route 0. The old route toast is hidden before the
	 * overlays are rebuilt.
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

	private int m_iPlanIndex = 0;
	private int m_iRouteIndex = 0;

	MapView m_cMapView;
	int m_iMapViewMode;

}
