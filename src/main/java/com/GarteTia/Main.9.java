package com.GarteTia;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Main extends Activity implements Handler.Callback
{
	MapView m_cMapView;
	MapController m_cMapController;
	Overlay m_cOverlays[] = new Overlay [ 11 ];
	FMMyLocOverlay m_cMyOverlay;
	boolean   m_bShowOverlays[];
	int       m_iMapViewMode;
	
	private Handler m_handle;
	private int m_iDisplayDPI;
	private String  m_sMyNumber;
	
	private void insertPhoneToDBMan( String sPhone )
	{
		ContentResolver crDB = getContentResolver();
		ContentValues cvValues = new ContentValues();
		
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection={ "contact_id" ,"display_name", "data1"};
		String sWhere = "data1=?";
		String[] whereArgs = { String.valueOf( sPhone ) };
		Cursor cursor = crDB.query(uri, projection, sWhere, whereArgs, null);
		// With no matching contact, the phone doubles as the name and CONTACTID is left unset.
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
	private void modifySysEventToDB( boolean bAccept, String sPhone, int iEventCode, int iGroupID )
	{
		ContentResolver crDB = getContentResolver();
		ContentValues cvValues = new ContentValues(); 
		
		String sWhere;
		String[] whereArgs = { sPhone };
		// A group id of 0 or less drops the group filter. Only unread rows (READSTATE=0) are
		// changed, so an already answered event is not touched again.
		if( iGroupID > 0 )
		{
			sWhere = "GROUPID="+iGroupID+" and TELPHONE=? and TYPE="+iEventCode+" and READSTATE=0"; 
		}
		else
		{
			sWhere = "TELPHONE=? and TYPE="+iEventCode+" and READSTATE=0" ; 
		}

		// Accepting sets read state 3 and refusing sets 4.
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
	private void sendMyResponse( boolean bAccept, String sPhone, String sOldChat, int iMode, int iGroupID )
	{
		// The pending row's read state is updated before the mode is checked, so an unknown mode
		// still marks the row but sends and saves nothing.
		modifySysEventToDB( bAccept, sPhone, iMode, iGroupID ) ;
		
		int iResponseMode;
		String sChat;
		Bundle data = new Bundle();
		if ( bAccept )
		{
			// The accepted response code is the mode plus 100, e.g. 5 becomes 105 and 14 becomes
			// 114.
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
					// Only an accepted friend request adds the phone to the man table, and only
					// when it is absent. Overlay 2 is then reloaded so the new row appears.
					if( isPhoneInManDB( sPhone ) == false)
					{
						this.insertPhoneToDBMan( sPhone );
						this.refreshOverlayByDB( 2 ) ;
					}
					break;
				case 14:
					iResponseMode = 114;
					sChat = this.getString( R.string.acceptreqintogroup ) + ":" + sOldChat ;
					// Only group modes carry the group id in the outgoing bundle.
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
			// The refused response code is the mode plus 200, e.g. 2 becomes 202.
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

	private void showAllManToast( boolean bIsShow, boolean bChangePos )
	{
		if( m_cOverlays[2] != null )
		{
			ArrayList<FMManOverlayItem> lItems = ((FMManOverlay)m_cOverlays[2]).getList();
			if( lItems != null )
			{
				for( int i = 0; i < lItems.size(); i ++ )
				{
					// An event count of 0 is passed, so showing every toast also clears each count
					// suffix.
					showManToast( i, bIsShow, bChangePos, 0 );
				}
			}
		}
		return ;
	}

	private void updateManEventCount( FMManOverlayItem cItem, int iEventCount )
	{
		// A positive count is appended to the title, e.g. "Ann" with 3 becomes "Ann[3]". Zero or
		// less shows the bare title.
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

	private void showManToast( FMManOverlayItem cItem, boolean bIsShow, boolean bChangePos, int iEvent )
	{
		// The toast view is created lazily on first show. createManTalkView takes the item's list
		// position, not the item.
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
					// The toast is attached only when a move is requested or it is not yet on the
					// map.
					if( bChangePos || m_cMapView.indexOfChild( cItem._vToast ) < 0 )
					{
						// A view that already has a parent cannot be added again, so it is removed
						// before being re-added with the new layout params.
						if( m_cMapView.indexOfChild( cItem._vToast ) >= 0 )
						{
							m_cMapView.removeView( cItem._vToast ) ;
						}
						MapView.LayoutParams mpParam;
						// Offsets are scaled from a 160 dpi baseline: at 160 dpi the toast sits 5
						// px right and 30 px up, at 320 dpi 10 px and 60 px. Integer division
						// truncates, so at 120 dpi the offsets are 3 and -22.
						mpParam = new MapView.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, geo, m_iDisplayDPI*5/160, m_iDisplayDPI*-30/160, 3);
						m_cMapView.addView( cItem._vToast, mpParam);
					}
				}
				cItem._vToast.setVisibility( View.VISIBLE )  ;
				// In view mode 4 the map pans to each toast as it is shown.
				if( m_iMapViewMode == 4 )
				{
					m_cMapController.animateTo( geo );
				}
			}
			else
			{
				// Hiding detaches the toast from the map as well as marking it GONE.
				m_cMapView.removeView( cItem._vToast );
				cItem._vToast.setVisibility( View.GONE )  ;
			}
		}
		return ;
	}

	private void showManToast( int iItem, boolean bIsShow, boolean bChangePos, int iEvent )
	{
		if( m_cOverlays[2] != null )
		{
			FMManOverlayItem cItem = (FMManOverlayItem) ((FMManOverlay)m_cOverlays[2]).getItem( iItem );
			if( cItem._vToast == null && bIsShow == true )
			{
				View v = createManTalkView( iItem );
				// If no view could be created, nothing is shown.
				if( v == null )
				{
					return ;
				}
			}

			showManToast( cItem, bIsShow, bChangePos, iEvent );
		}
		return ;
	}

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
			// The map is refreshed once after every toast has been repositioned.
			m_cMapView.refresh();
		}
		return ;
	}
	private void updateManItemToast( FMManOverlayItem item )
	{
		if( item._vToast != null && item._vToast.isShown() )
		{
			// The toast is detached and re-attached so it picks up the item's current point. Only
			// toasts already shown are moved. The offsets here are fixed pixel values.
			m_cMapView.removeView( item._vToast );
			GeoPoint geo = item.getPoint() ;
			MapView.LayoutParams mpParam;
			mpParam = new MapView.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, geo , 5, -30, 3);
			item._vToast.setVisibility( View.VISIBLE )  ;
			m_cMapView.addView( item._vToast, mpParam);
		}
		return ;
	}
	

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
			// The row is flagged selected so later lookups with SELECTED=0 skip it. The item is
			// still built from the row read by this cursor.
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sUpWhere  , whereArgs);
			cManItem = this.addOneCursorToManItem( cursor, 0 );
		}
		cursor.close();
		return cManItem ;
	}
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
			// This marks every row with this CONTACTID as selected, whatever its phone, so the
			// group's other rows no longer match the SELECTED=0 lookup.
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sUpWhere  , null);
			cManItem = this.addOneCursorToManItem( cursor, 0 );
		}
		cursor.close();
		return cManItem ;
	}

	private FMManOverlayItem getManItemByPhone( String sPhone, int iFormat, int iGroupID  )
	{
		FMManOverlayItem cItem = null;

		// Returns null while overlay 2 does not exist.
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
				// Codes 13, 12, 213, 14, 114 and 214 match on both phone and group id
				// (_iContactID). Every other code matches on phone alone.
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
				// On a miss, the item is loaded from rows not yet marked SELECTED and appended to
				// overlay 2. A null result leaves the overlay unchanged.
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

	private FMManOverlayItem addOneCursorToManItem( Cursor cCursor, int iGroupSN )
	{
		String sMobil ;
		String sName;
		String sIP;
		int    iNetState;
		int    iType ;
		FMManOverlayItem myItem;

		// Columns are read by position (4 mobile, 10 type, 1 name, 3 IP, 2 net state, 5 contact
		// id, 6/7 lat/lng, 9 nickname), so they depend on the table's column order. The user's own
		// number yields null unless its type is 4.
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
				// A zero latitude or longitude counts as no stored position, and a guessed point
				// near the user is used instead.
				if( iLat == 0 || iLng == 0 )
				{
					gp = this.guessGeoNearByMe();
				}
				else
				{
					gp = new GeoPoint( iLat , iLng );
				}
			}
			// A non-null nickname takes precedence over the display name.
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

	private void setManItemMarker( FMManOverlayItem myItem )
	{
		Drawable marker;
		Resources res = this.getResources();
		if( myItem._iManType == 2 )
		{
			if( myItem._iNetState == 0 )
			{
				// Group SN 1 to 9 selects a numbered icon. Any other value falls back to the
				// unnumbered one.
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
				// A net state of 0 gives the offline icon. A nonzero state with bit 0x8 set gives
				// the plain icon, and any other nonzero state gives the online icon.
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
			// Type 4 ignores net state and always uses the plain group icon set.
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
	private FMPointOverlay.FMPointOverlayItem addOneCusorToPointItem( Cursor cCursor )
	{
		FMPointOverlay.FMPointOverlayItem myPit;
		// Point columns are read by position, so they depend on the point table's column order.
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

	private FMManOverlayItem autoCreateItemByEvent( FMSocketFormat cFormat )
	{
		// Overlay 2 is created on demand with the offline marker as its default.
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
			// A null item list forces overlay flag 4 on, reloads overlay 2 from the database and
			// attaches it to the map before the lookup.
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
			// Only codes 13, 12, 213 and 14 pass the event's group id. Any other code looks up
			// with -1.
			if( iFormat == 13 || iFormat == 12 || iFormat == 213 || iFormat == 14 )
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
	}
}
