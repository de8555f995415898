package com.GarteTia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

/**
 * Map screen activity. Slot 2 of m_cOverlays holds the man overlay and slot 5 the photo overlay;
 * the methods below cast those slots to those types without further checks.
 */
public class Main extends Activity implements Handler.Callback
{
	Overlay[] m_cOverlays = new Overlay[11];
	MapView m_cMapView;
	MapController m_cMapController;
	FMMyLocOverlay m_cMyOverlay;
	private Handler m_handle;

	private boolean m_bLogin;
	private int m_iLoginReturn;
	boolean m_bLocationChanged;
	private String m_sMyNumber;
	int m_iMapViewMode;
	int m_iSendMode;
	int m_iCurrentManIndex;
	private int m_iDisplayDPI;

	private boolean loadMyPhotoThumToToast(FMPhotoOverlay.FMPhotoOverlayItem item)
	{
		boolean bReturn = false;
		
		ContentResolver crDB = getContentResolver();
		Cursor cursor;
		String sWhere = "ID=" + item._iID;
		cursor = crDB.query(
				MapPointDBProvider.DB_GALLY_URI, null, sWhere, null, null
			);
		// Columns are read by position. Gallery column 3 is the text shown and column 2 the photo
		// ID. Photo column 6 holds the thumbnail blob.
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
				
				// True only when both the gallery row and its photo row exist.
				bReturn = true;
			}
			crPhoto.close();
		}
		cursor.close();
		
		return bReturn;
	}

	private View createMyPhotoToast(int iItem)
	{
		View view1 = null;
		FMPhotoOverlay.FMPhotoOverlayItem item;

		
		item = (FMPhotoOverlay.FMPhotoOverlayItem)((FMPhotoOverlay)m_cOverlays[5])
				.getItem(iItem);
		
		if(item == null)
			return view1;

		final int fiGalleryID = item._iID;
		// The name line stays hidden until loadMyPhotoThumToToast fills it.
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

	private void startMyPhotoGalleryActivty(int iGallyID)
	{
		Intent intentPhoto = new Intent(this,gally.class);
		intentPhoto.putExtra("Current Gallery", iGallyID);
		intentPhoto.putExtra("Current Photo", -1);
		intentPhoto.putExtra("MyNumber", m_sMyNumber);

		// Request code 7 identifies this result in onActivityResult. A photo of -1 selects no
		// particular photo.
		startActivityForResult(intentPhoto, 7);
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
		ContentResolver crDB = getContentResolver();
		Cursor cursor;
		FMManOverlayItem item;
		String sSavePhone;
		String sChat;
		int iChatMode;
		int iSaveCount;

		// Rows come back sorted by TELPHONE, so all rows of one sender are adjacent. A MODE 2 row
		// resolves the sender's map item; if none exists, it creates one for type 105 (man) or
		// type 114 (group).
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
				if(iChatMode == 2)
				{
					int iGroupID = cursor.getInt(8);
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
					// A MODE 1 row for the same phone only raises the count. A row with a
					// different phone shows the toast of the item resolved so far, using this
					// row's text and the count gathered before it.
					if(sSavePhone.equals(cursor.getString(0)))
					{
						iSaveCount += 1;
					}
					else
					{
						if(item != null)
						{
							List<FMManOverlayItem> list;
							
							list = ((FMManOverlay)m_cOverlays[2]).getList();
							int iItem = list.indexOf(item);
							showManToast(iItem, true, true, iSaveCount);
							showManTalk(iItem, sChat);
						}
						iSaveCount = 1;
					}
				}
			}
			while(cursor.moveToNext());
		}
		cursor.close();
	}

	private void doPosTimerMsg()
	{
		if(m_cOverlays[2] == null)
			return;
		
		// The flag is cleared before the upload. A location change that arrives while the upload
		// runs sets it again, so the next tick sends that change.
		if(m_bLocationChanged == true)
		{
			m_bLocationChanged = false;
			FMRefreshWeb web = new FMRefreshWeb(this, m_handle, m_sMyNumber);
			web.updateLocation(m_cMyOverlay._gpMyPoint.getLatitudeE6(), 
					m_cMyOverlay._gpMyPoint.getLongitudeE6(),
					m_cMyOverlay.getDirect(), 
					m_cMyOverlay.getSpeed());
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
			// Each entry is numbered from 1 within its own list, skipping this device's number.
			// Two men give "&1=p1&2=p2". A group with contact 7 gives "&1=7_phone".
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
		// A request is sent only for a non-empty list, so a tick with no other men sends nothing.
		if(iId > 0)
			web.reqManPositionAndState(sStrings.toString(), iId);
		if(iGroupCount > 0)
			web.reqGroupPositionAndState(sGroups.toString(),
					iGroupCount);
	}

	private void doLocationSendMsg(int iLocSupportType)
	{
		// In mode 1, location types 1 and 3 switch to mode 2. Modes 5 and 6 refresh once with
		// true, then fall back to mode 1.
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
		// This flag is consumed by doPosTimerMsg. A location is uploaded only while sharing is
		// enabled.
		if(m_cMyOverlay.getCanShare() == true)
		{
			m_bLocationChanged = true;
		}
	}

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

	private void setCurrentManIndex(int iIndex)
	{
		m_iCurrentManIndex = iIndex;
		
		// The toast must exist before resetChatEdit and setMyToastTitle, because both read it.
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

	private void showMyToast(boolean bIsShow, boolean bChangePos)
	{
		// The toast view is built lazily here. If m_cMyOverlay is null, nothing can be built and
		// the call does nothing.
		if((m_cMyOverlay._vToast == null) && createMyToastView() == null)
			return;
		
		if(bIsShow)
		{
			TextView txtName =         (TextView)m_cMyOverlay._vToast.findViewById(R.id.txt_mantoastname);
			txtName.setVisibility(View.VISIBLE);
			
			GeoPoint geo = null;
			geo = m_cMyOverlay._gpMyPoint;
			MapView.LayoutParams mpParam;
			// The view is removed and re-added so that its anchor moves to the current location.
			// Calling setVisibility alone keeps the old GeoPoint.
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
		// The count is lowered on every tap, including when no event is pending.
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
		
		// Every unread MODE 1 row of this phone with the same text is marked as read (state 2),
		// not only the row that was returned.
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

	private void showManTalk(FMManOverlayItem item, String sTalk)
	{
		// A missing toast is created first with a count of 1 so that its text view exists.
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

	private View createManTalkView(int iItem)
	{
		View view1 = null;
		if(m_cOverlays[2] == null)
			return view1;
		
		// The listeners keep the list index, not the item. They fetch the item again when tapped,
		// so they act on whatever item is at that index at that moment.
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

	private void showGroupDialog(int iItem)
	{
		FMManOverlayItem item = (FMManOverlayItem)((FMManOverlay)m_cOverlays[2]).getItem(iItem);
		// A contact ID of 0 opens no dialog.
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
						// On close, all toasts are hidden and overlay 2 is reloaded from the
						// database, so membership changes made in the dialog appear.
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

	private void showManChatControl(boolean bShow)
	{
		// Chat controls open only for login results 2 or 4. Any other result shows a waiting toast
		// instead.
		if((m_iLoginReturn != 2) && (m_iLoginReturn != 4))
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
			// An index of -2 addresses everyone. Any other negative index returns before the
			// toolbar is shown.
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
				// Send mode 0 is raised to 1 (text chat) on first open.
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
					// Bit 8 of the net state marks a position already requested, so the button
					// offers to cancel it.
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
			// Mode 4 marks the toolbar as open. Hiding the toolbar returns the map to mode 1.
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

	private void sendManPosReqToAll(String sNote)
	{
		Bundle bData = makeReqClientData(7);
		bData.putString("Socket_Chat", sNote);
		sendReqClientMsg(7, null, bData);
		resetChatEdit();
	}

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
		
			Bundle data = makeReqClientData(3);
			data.putString("Socket_Chat", sNote);
			// The send time is in milliseconds since the epoch.
			data.putLong("Socket_Chat_DateTime", lNow);
			sendReqClientMsg(3, item._sPhoneNum, data);
		}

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
		// True when any MAN row has this MOBIL value, however many rows there are.
		if(cursor.getCount() > 0)
			bReturn = true;
		cursor.close();
		
		return bReturn;
	}

}
