/*
 * Wraps the app's HTTP calls to its server. Most public methods first check the online flag
 * captured at construction, build a GET URL or POST body from their arguments and the stored own
 * number, and start a new thread that runs the request through FMHttpClient. The matching thread
 * method parses the reply as a key map, a list of lines or FMSocketFormat records, sometimes
 * writes rows into MapPointDBProvider tables through the ContentResolver, and posts a Message to
 * the supplied Handler with the operation in arg2 and the outcome in arg1. The fields m_sRequest,
 * m_sParam, m_sLoadFile and m_lDate are rewritten by every call, so launchers copy them into final
 * locals before starting their thread. Server permission errors are detected by checkQX and
 * checkMapQX and reported as WEBMSG_MODE_ERROR.
 */
package com.GarteTia;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FMRefreshWeb {

	public static final String WEB_SHAREPOS_TYPE_ALL = "FmAll";
	
	/**
	 * Keys of the Bundle attached to handler messages; receivers must read with these exact
	 * strings. BUNDLE_LOGIN_NUMBER is also reused for the friend's phone in add-friend replies,
	 * and the group keys are shared by the add, search and join replies.
	 */
	public final static String BUNDLE_WEB_WEBNAME = "Man webname";
	public final static String BUNDLE_WEB_NETSTATE = "Man net state";
	public final static String BUNDLE_LOGIN_NUMBER = "Login Number";
	public final static String BUNDLE_LOGIN_PASS = "Login password";
	public final static String BUNDLE_WEB_GETPOSITION = "Web GetPosition";
	public final static String BUNDLE_WEB_GETEVENT = "web GetEvent";
	public final static String BUNDLE_WEB_POSRECOMMAND = "PosRecommand";
	public final static String BUNDLE_WEB_BAIDUMAPAUTHOR = "BaiduMapAuthor";
	public final static String BUNDLE_WEB_GROUPID = "GroupId";
	public final static String BUNDLE_WEB_GROUPNAME = "GroupName";
	public final static String BUNDLE_WEB_GROUPMOBIL = "GroupMobil";
	public final static String BUNDLE_WEB_GROUPSTATE = "GroupState";
	public final static String BUNDLE_WEB_GETSYNCSHAREPOS = "Web SyncSharePos";
	public final static String BUNDLE_WEB_CHATDATESIGN = "ChatDateSign";
	public final static String BUNDLE_WEB_CHATSERVICEDATE = "ChatServiceDate";
	
	
	/**
	 * Operation codes placed in Message.arg2, so one handler can tell apart replies that all
	 * arrive with what set to MSG_WEB_RETURN; the values must stay distinct. WEBMSG_MODE_ERROR
	 * rides on the same channel and is posted in place of, or in addition to, the operation's own
	 * code.
	 */
	public final static int WEBMSG_MODE_REFRESHSTATE = 1;
	public final static int WEBMSG_MODE_UPDATENETSTATE = 2;
	public final static int WEBMSG_MODE_LOGIN = 3;
	public final static int WEBMSG_MODE_ADDNEWFRIEND = 4;
	public final static int WEBMSG_MODE_ADDNOTE = 5;
	public final static int WEBMSG_MODE_GETEVENT = 6;
	public final static int WEBMSG_MODE_GETEVENTMORE = 7;
	public final static int WEBMSG_MODE_GETEVENTMORE_FINISHI = 8;
	public final static int WEBMSG_MODE_SENDTRAVALREQ = 9;
	public final static int WEBMSG_MODE_GETPOSITION = 10;
	public final static int WEBMSG_MODE_GETPOSITION_FINISH = 11;
	public final static int WEBMSG_MODE_ACCEPTTRAVALREQ = 12;
	public final static int WEBMSG_MODE_REFUSETRAVALREQ = 13;
	public final static int WEBMSG_MODE_UPDATELOCATION = 14;
	public final static int WEBMSG_MODE_ADDNOTETOALL = 15;
	public final static int WEBMSG_MODE_SHAREPOSITION = 16;
	public final static int WEBMSG_MODE_SYNCSHAREPOS = 17;
	public final static int WEBMSG_MODE_SHAREPHOTO = 18;
	public final static int WEBMSG_MODE_SYNCSHAREPHOTO = 19;
	public final static int WEBMSG_MODE_LOADSHAREPHOTOTHUMB = 20;
	public final static int WEBMSG_MODE_ADDNEWGROUP = 21;
	public final static int WEBMSG_MODE_SEARCHGROUP_ITEM = 22;
	public final static int WEBMSG_MODE_SEARCHGROUP_FINISH = 23;
	public final static int WEBMSG_MODE_ADDTOEXISTGROUP = 24;
	public final static int WEBMSG_MODE_SENDGROUPPOSTYPE = 25;
	public final static int WEBMSG_MODE_SYNCGROUPMEMBER = 26;
	public final static int WEBMSG_MODE_SYNCGROUPMEMBER_NOCREATOR = 27;
	public final static int WEBMSG_MODE_ADDGROUPCHAT = 28;
	public final static int WEBMSG_MODE_EXISTFROMGROUP = 29;
	public final static int WEBMSG_MODE_DELETEFROMGROUP = 30;
	public final static int WEBMSG_MODE_GROUPPOSITION = 31;
	public final static int WEBMSG_MODE_GROUPPOSITION_FINISH = 32;
	public final static int WEBMSG_MODE_REQINTOGROUP = 33;
	public final static int WEBMSG_MODE_ACCEPTINTOGROUP = 34;
	public final static int WEBMSG_MODE_ACCEPTFRIEND = 35;
	public final static int WEBMSG_MODE_CANCELALLPOSITION = 36;
	public final static int WEBMSG_MODE_CANCELPOSITION = 37;
	public final static int WEBMSG_MODE_GETBAIDUMAPAUTHOR = 38;
	public final static int WEBMSG_MODE_SENDREGCODE = 39;
	public final static int WEBMSG_MODE_DELETEFRIEND = 40;
	public final static int WEBMSG_MODE_APPOINTMENT = 41;
	public final static int WEBMSG_MODE_SYNC_APPOINTMENT = 42;
	public final static int WEBMSG_MODE_ERROR = 43;
	public final static int WEBMSG_MODE_SELECTASGROUPCREATOR = 44;
	public final static int WEBMSG_MODE_RELOADFRIEND = 45;
	
	
	/**
	 * Result codes carried in arg1. WEB_RETURN_OK and WEB_RETURN_TRUE both equal 1, so a receiver
	 * sees no difference between them; WEB_RETURN_NOAPPROVAL marks a permission error found by
	 * checkQX or checkMapQX.
	 */
	public final static int WEB_RETURN_OK = 1;
	public final static int WEB_RETURN_NO = 0;
	public final static int WEB_RETURN_FALSE = -1;
	public final static int WEB_RETURN_SEARCHSHAREPOS = 4;
	public final static int WEB_RETURN_TRUE = 1;
	public final static int WEB_RETURN_HAD = 2;
	public final static int WEB_RETURN_NOAPPROVAL = -2;

	/**
	 * Sent by syncSharePosition as the sync date in place of the caller's date whenever bIsSearch
	 * is true.
	 */
	public final static String DEFAULT_SYNC_DATE = "2014-5-1";
	
	/**
	 * Login and registration results, parsed from the reply's ReturnCode and forwarded as arg1 of
	 * a WEBMSG_MODE_LOGIN message. LOGIN_RETURN_OFFLINE is also sent when the request fails or the
	 * reply carries no ReturnCode.
	 */
	public final static int  LOGIN_RETURN_OFFLINE = -1;
	public final static int  LOGIN_RETURN_INI = 0;
	public final static int  LOGIN_RETURN_OKIMSI = 1;
	public final static int  LOGIN_RETURN_OKPASSWORD = 2;
	public final static int  LOGIN_RETURN_OKREGIMSI = 3;
	public final static int  LOGIN_RETURN_OKREG = 4;
	public final static int  LOGIN_RETURN_OKREG_REFRESH = 5;
	public final static int  LOGIN_RETURN_IMSIALREADY = 11;
	public final static int  LOGIN_RETURN_NUMBERERROR = 12;
	public final static int  LOGIN_RETURN_PASSWORDERROR = 13;
	public final static int  LOGIN_RETURN_HASNUMBER = 14;
	public final static int  LOGIN_RETURN_PASSWORDMOREINPUT = 15;
	public final static int  LOGIN_RETURN_CONFIRMCODE_ERROR = 16;
	/**
	 * Passed unchanged as the mode parameter of login.
	 */
	public final static int  LOGIN_MODE_ERROR = -1;
	public final static int  LOGIN_MODE_IMSI = 1;
	public final static int  LOGIN_MODE_PASSWORD = 2;
	public final static int  LOGIN_MODE_REGIMSI = 3;
	public final static int  LOGIN_MODE_REGPASSWORD = 4;
	
	
	/**
	 * Holder for one shared map point. makeSharePosParam reads all thirteen fields: the text
	 * fields except _sMapID and _sPhone are URL-encoded and a null one is sent as an empty value,
	 * while _sMapID, _sPhone and the int fields are appended as they are.
	 */
	public static final class FMSharePositionData {

		public String _sMapID;
		public String _sTitle;
		public String _sDescription;
		public int _iLAT;
		public int _iLNG;
		public String _sProvince;
		public String _sCity;
		public String _sClass;
		public String _sShareNote;
		public int _iShareStar;
		public String _sPhone;
		public String _sHyper;
		public int _iFlags;

		/**
		 * Package-private, so instances are made only from classes in com.GarteTia.
		 */
		FMSharePositionData() {
		}
	}

	/**
	 * m_Context supplies the ContentResolver and string resources; m_Handler receives every result
	 * message, posted from the worker threads.
	 */
	Context m_Context;
	Handler m_Handler;
	/**
	 * Sampled once in the constructor and not refreshed anywhere in this class, so a network
	 * change after construction is only seen by a new instance.
	 */
	boolean m_bIsOnline = false;
	/**
	 * Own phone number, sent with nearly every request under number, mynumber, myNumber,
	 * phonenumber or sourcephone depending on the endpoint.
	 */
	String m_sMyNumber;
	/**
	 * URL and POST body of the latest call. They are shared by all methods and overwritten by
	 * each, so every launcher copies them into final locals before its thread starts; otherwise a
	 * second call could change them before the first thread reads them.
	 */
	String m_sRequest;
	String m_sParam;
	String m_sLoadFile;
	long m_lDate;

	/**
	 * Captures connectivity once; every method that checks m_bIsOnline relies on this snapshot.
	 */
	FMRefreshWeb(Context context, Handler handler, String sNumber) {
		m_Context = context;
		m_Handler = handler;
		m_sMyNumber = sNumber;

		m_bIsOnline = this.isOnline();
	}

	/**
	 * Returns true as soon as either the mobile or the Wi-Fi network reports CONNECTED. A null
	 * NetworkInfo for a type counts as not connected, and network types other than these two are
	 * not checked, so they yield false.
	 */
	public boolean isOnline() {
		ConnectivityManager conMan = (ConnectivityManager) m_Context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		//mobile 3G
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		//wifi

		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the constructor's snapshot, not a fresh check; call isOnline for the current state.
	 */
	public boolean getIsOnline() {
		return m_bIsOnline;
	}

	/**
	 * Puts the URL-encoded password, the raw own number and the mode into the query string. The
	 * result arrives later as a WEBMSG_MODE_LOGIN message from threadLogin; if encoding throws,
	 * the exception is only printed and no message is posted.
	 */
	public void login(String sPass, int iMode) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmlogin.asp?number="
					+ m_sMyNumber 
					+ "&password="
					+ URLEncoder.encode(sPass, "UTF-8") 
					+ "&mode="
					+ iMode;
			// Final copy so the thread uses this call's URL even if another call rewrites
			// m_sRequest first.
			final String fsRequest = m_sRequest;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadLogin(fsRequest);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Issues the login GET and turns the reply's ReturnCode into one login message. For
	 * LOGIN_RETURN_OKPASSWORD the Number and Password returned by the server go along; for any
	 * other parsed code only the code is sent. A failed request, a null map or a missing
	 * ReturnCode yields LOGIN_RETURN_OFFLINE. A non-numeric code makes parseInt throw
	 * NumberFormatException on the worker thread. The int result is not used by the launching
	 * Runnable.
	 */
	private int threadLogin(String sParam) {
		int iReturn = -1;
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestLoginGet(sParam)) {
			HashMap<String, String> mapReturn = httpClient.responseMap();
			String sReturnCode;
			if (mapReturn != null) {
				sReturnCode = mapReturn.get("ReturnCode");

				if (sReturnCode != null) {
					iReturn = Integer.parseInt(sReturnCode);
					if (iReturn == LOGIN_RETURN_OKPASSWORD) {
						String sReturnNumber = mapReturn.get("Number");
						String sReturnPass = mapReturn.get("Password");
						sendWebLoginMessage(iReturn, sReturnNumber, sReturnPass);
						return iReturn;
					}
					sendWebLoginMessage(iReturn,null,null);
					return iReturn;
				}
			}
		}
		sendWebLoginMessage(LOGIN_RETURN_OFFLINE,null,null);
		return iReturn;
	}

	/**
	 * POSTs the own number, the encoded password and name, and sCode unencoded; threadReg reports
	 * the outcome as a WEBMSG_MODE_LOGIN message.
	 */
	public void register(String sName,  String sPass, String sCode) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmreg.asp";
			m_sParam = "number=" + m_sMyNumber 
						+ "&password="
						+ URLEncoder.encode(sPass, "UTF-8") 
						+ "&name=" 
						+ URLEncoder.encode(sName, "UTF-8") 
						+"&code="
						+ sCode;
			final String fsRequest = m_sRequest, fsParam = m_sParam;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadReg(fsRequest, fsParam);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * LOGIN_RETURN_OKREG and LOGIN_RETURN_OKREG_REFRESH forward the returned Number and Password,
	 * LOGIN_RETURN_CONFIRMCODE_ERROR forwards only the Number, and every other code, even a valid
	 * one such as LOGIN_RETURN_NUMBERERROR, falls through to LOGIN_RETURN_OFFLINE, as does a
	 * failed request.
	 */
	private void threadReg(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			HashMap<String, String> mapReturn = httpClient.responseMap();
			String sReturnCode;
			if (mapReturn != null) {
				sReturnCode = mapReturn.get("ReturnCode");

				if (sReturnCode != null) {
					int iReturn = Integer.parseInt(sReturnCode);
					if (iReturn == LOGIN_RETURN_OKREG  || iReturn == LOGIN_RETURN_OKREG_REFRESH) {
						String sReturnNumber = mapReturn.get("Number");
						String sReturnPass = mapReturn.get("Password");
						sendWebLoginMessage(iReturn,sReturnNumber, sReturnPass);
						return;
					} else if (iReturn == LOGIN_RETURN_CONFIRMCODE_ERROR){
						String sNumber = mapReturn.get("Number");
						sendWebLoginMessage(iReturn,sNumber, null);
					    return;
				    }
				}
			}
		}
		sendWebLoginMessage(LOGIN_RETURN_OFFLINE,null,null);
	}
	
	/**
	 * Requests a registration code for the own number; threadCommanWeb reports the result under
	 * WEBMSG_MODE_SENDREGCODE.
	 */
	public void sendRegCode( ) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmsendregcode.asp?number=" + m_sMyNumber ;
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_SENDREGCODE, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Sends the integer state in the query string; the reply is decoded by threadCommanWeb into a
	 * WEBMSG_MODE_UPDATENETSTATE message.
	 */
	public void updateNetState(int iState) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmupdatenetstate.asp?number="
				+ m_sMyNumber + "&state=" + iState;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_UPDATENETSTATE, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Builds a POST body listing every stored contact number. An empty table gives a null body and
	 * an immediate REFRESHSTATE FALSE with no network call; otherwise the worker writes the
	 * returned states into the table before TRUE is posted.
	 */
	public void refreshState() {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmrefreshState.asp";
		m_sParam = this.makeRefreshStateReqString();

		if (m_sParam == null) {
			sendWebMessage(WEBMSG_MODE_REFRESHSTATE, WEB_RETURN_FALSE);
			return;
		}

		final String fsRequest = m_sRequest, fsParam = m_sParam;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (threadRefreshState(fsRequest, fsParam)) {
					sendWebMessage(WEBMSG_MODE_REFRESHSTATE, WEB_RETURN_TRUE);
				} else {
					sendWebMessage(WEBMSG_MODE_REFRESHSTATE, WEB_RETURN_FALSE);
				}
			}
		});
		thread.start();
	}

	/**
	 * If checkMapQX finds an error entry it posts ERROR itself and this returns false, so the
	 * launcher then also posts REFRESHSTATE FALSE; the handler receives two messages in that case.
	 * A null map also returns false, with only the FALSE message.
	 */
	private boolean threadRefreshState(String sRequest, String sParam) {
		boolean bReturn = false;
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sRequest, sParam)) {
			HashMap<String, String> mapReturn = httpClient.responseMap();
			if (this.checkMapQX(mapReturn) == false) {
				return bReturn;
			}

			if (mapReturn != null) {
				refreshDB(mapReturn);
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Produces mynumber=<own>&Count=<n>&1=<num>&2=<num>..., numbering rows from 1 in cursor order
	 * with dashes stripped from column 4. For example two rows holding 12-34 and 56-78 give
	 * mynumber=<own>&Count=2&1=1234&2=5678. Column 4 is read by position, so a change to the
	 * table's column order changes what is sent, and a null value there throws.
	 */
	private String makeRefreshStateReqString() {
		String sRequest = null;
		ContentResolver crDB = m_Context.getContentResolver();

		Cursor cursor = crDB.query(MapPointDBProvider.DB_MAN_URI, null, null,
				null, null);
		StringBuilder sbRequest = new StringBuilder("mynumber=" + m_sMyNumber
				+ "&");

		if (cursor.moveToFirst() == false) {
			cursor.close();
			return null;
		}

		int iID = 0;
		int iCount = cursor.getCount();
		sbRequest.append("Count=");
		sbRequest.append(iCount);
		do {
			iID++;
			sbRequest.append("&");
			sbRequest.append(iID);
			String sNumber = cursor.getString(4);
			sNumber = sNumber.replace("-", "");
			sbRequest.append("=" + sNumber);

		} while (cursor.moveToNext());
		cursor.close();
		sRequest = sbRequest.toString();

		return sRequest;
	}

	/**
	 * Writes server states back into DB_MAN_URI and returns false only when the table is empty.
	 */
	private boolean refreshDB(HashMap<String, String> mapReturn) {

		ContentResolver crDB = m_Context.getContentResolver();
		Cursor cursor = crDB.query(MapPointDBProvider.DB_MAN_URI, null, null,
				null, null);

		if (cursor.moveToFirst() == false) {
			cursor.close();
			return false;
		}

		ContentValues cvValues = new ContentValues();
		// Rows are updated by their ID, taken from column 0 of the same full-table cursor.
		String sWhere = "ID = ?";
		do {
			String sNumber = cursor.getString(4);
			int iID = cursor.getInt(0);
			String[] sWhereArgs = { Integer.toString(iID) };

			// The reply map is keyed by the same dash-free form the request used, so 12-34 is
			// looked up as 1234; parseInt throws if the value is not a number.
			String sState = mapReturn.get(sNumber.replace("-", ""));
			if (sState == null) {
				// continue inside do-while still evaluates moveToNext, so a number missing from
				// the reply skips only that row and leaves its STATE unchanged.
				continue;
			}
			// cvValues is reused across rows without clear; each row puts only STATE, so nothing
			// from an earlier row is carried over.
			cvValues.put("STATE", Integer.parseInt(sState));
			crDB.update(MapPointDBProvider.DB_MAN_URI, cvValues, sWhere,
					sWhereArgs);
		} while (cursor.moveToNext());
		cursor.close();
		return true;
	}

	/**
	 * Starts the upload of selected friends. The worker's boolean is discarded, so no success or
	 * failure message is posted, though checkQX still posts a permission error.
	 */
	public void updateSelFriend() {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadUpdateSelFriend();
			}
		});
		thread.start();
	}

	/**
	 * With no selected rows no request is made. responseString is read whatever requestGet
	 * returned, and checkQX treats a null reply the same as the error marker and posts NOAPPROVAL.
	 */
	private boolean threadUpdateSelFriend() {
		boolean bReturn = false;
		FMHttpClient httpClient = new FMHttpClient();
		String sRequest = makeUpdateSelFriendString();
		if (sRequest != null) {
			httpClient.requestGet(sRequest);
			String sReturn = httpClient.responseString();
			if (this.checkQX(sReturn)) {
				bReturn = true;
			}
		}
		return bReturn;
	}

	/**
	 * Same numbering as makeRefreshStateReqString (Count=<n>&1=<num>&2=...) but limited to rows
	 * with SELECTED=1, placed in a GET query string and without the own number. Returns null when
	 * nothing is selected.
	 */
	private String makeUpdateSelFriendString() {

		String sRequest = null;
		ContentResolver crDB = m_Context.getContentResolver();

		String sWhere = "SELECTED=1";
		Cursor cursor = crDB.query(MapPointDBProvider.DB_MAN_URI, null, sWhere,
				null, null);
		StringBuilder sbRequest = new StringBuilder(
				"http://www.fmserver.example/friendmap/fmupdateSelFriend.asp?");
		if (cursor.moveToFirst() == false) {
			cursor.close();
			return sRequest;
		}

		int iID = 0;
		int iCount = cursor.getCount();

		sbRequest.append("Count=");
		sbRequest.append(iCount);

		do {
			iID++;
			sbRequest.append("&");
			sbRequest.append(iID);

			String sNumber = cursor.getString(4);
			sNumber = sNumber.replace("-", "");
			sbRequest.append("=" + sNumber);

		} while (cursor.moveToNext());
		cursor.close();
		sRequest = sbRequest.toString();
		return sRequest;
	}

	/**
	 * POSTs the friend's phone as number and the own number as mynumber;
	 * threadCheckManAddNewFriend reports through sendWebNewFriendMessage.
	 */
	public void checkManAddNewFriend(String sPhone) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmaddnewfriend.asp";
		m_sParam = "number=" + sPhone + "&mynumber=" + m_sMyNumber;
		final String fsRequest = m_sRequest, fsParam = m_sParam;
		Thread thread = new Thread(new Runnable() {

			public void run() {
				threadCheckManAddNewFriend(fsRequest, fsParam);
			}
		});
		thread.start();
	}

	/**
	 * Reads upper-case keys, unlike the login replies. HAD posts WEB_RETURN_HAD; OK with HAS=YES
	 * posts WEB_RETURN_TRUE with the parsed NETSTATE and WEBNAME; OK otherwise posts
	 * WEB_RETURN_NO. A missing RETURNCODE or HAS key throws NullPointerException on equals. Any
	 * other code or a failed request posts WEB_RETURN_FALSE carrying the own number, while after a
	 * permission error only the ERROR message from checkMapQX is posted.
	 */
	private void threadCheckManAddNewFriend(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			HashMap<String, String> mapReturn = httpClient.responseMap();
			if (this.checkMapQX(mapReturn) == false) {
				return;
			}

			if (mapReturn != null) {
				if (mapReturn.get("RETURNCODE").equals("HAD")) {
					String sNumber = mapReturn.get("NUMBER");
					sendWebNewFriendMessage(WEB_RETURN_HAD, sNumber, 0, null);
					return;
				} else if (mapReturn.get("RETURNCODE").equals("OK")) {
					if (mapReturn.get("HAS").equals("YES")) {
						int iState = Integer.parseInt(mapReturn.get("NETSTATE"));
						String sNumber = mapReturn.get("NUMBER");
						String sWebName = mapReturn.get("WEBNAME");
						sendWebNewFriendMessage(WEB_RETURN_TRUE, sNumber, iState, sWebName);
						return;
					}

					String sNumber = mapReturn.get("NUMBER");
					sendWebNewFriendMessage(WEB_RETURN_NO, sNumber, 0, null);
					return;
				}
			}
		}
		sendWebNewFriendMessage(WEB_RETURN_FALSE, m_sMyNumber, 0, null);
	}

	/**
	 * An empty or null note is replaced by the default travel-request text. The note is encoded
	 * while both numbers and the datesign go in raw; note the parameter spelled myNumber here.
	 */
	public void sendTravalReq(String sPhone, String sNote, long lDate) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		String sSendNote;
		if (sNote == null || sNote.equals("")) {
			sSendNote = getDefaultNote(FMSocketFormat.SOCKET_CLIENT_REQTRAVAL);
		} else {
			sSendNote = sNote;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmsendtravalreq.asp";
			m_sParam = "number=" + sPhone + "&myNumber=" + m_sMyNumber
					+ "&note=" + URLEncoder.encode(sSendNote, "UTF-8")
					+ "&datesign=" + lDate;

			final String fsRequest = m_sRequest, fsParam = m_sParam;
			Thread thread = new Thread(new Runnable() {

				public void run() {
					threadSendTravalReq(fsRequest, fsParam);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * A failed request or a null reply posts SENDTRAVALREQ FALSE; otherwise the trimmed reply is
	 * decoded by sendCommanReturnMsg into OK, NO, FALSE or an ERROR message.
	 */
	public void threadSendTravalReq(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			String sReturn = httpClient.responseString();
			if (sReturn == null) {
				sendWebMessage(WEBMSG_MODE_SENDTRAVALREQ, WEB_RETURN_FALSE);
				return;
			} else {
				String sR = sReturn.trim();
				this.sendCommanReturnMsg(sR, WEBMSG_MODE_SENDTRAVALREQ);
				return;
			}
		}
		sendWebMessage(WEBMSG_MODE_SENDTRAVALREQ, WEB_RETURN_FALSE);
	}

	//短消息发送
	public void addNoteToAll(ArrayList<String> listPhones, int iMode,
			String sNote, long lDate) {
		// Sends one note to several phones in a single POST; the result arrives as a chat message
		// carrying lDate, from threadAddNoteToAll.
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		String sSendNote;
		if (sNote == null || sNote.equals("")) {
			sSendNote = getDefaultNote(iMode);
		} else {
			sSendNote = sNote;
		}

		try {
			// A null or empty list sends nothing and posts no message.
			if (listPhones != null && listPhones.size() > 0) {
				m_sRequest = "http://www.fmserver.example/friendmap/fmaddnotetoall.asp";
				StringBuilder sbParam = new StringBuilder("mynumber="
						+ m_sMyNumber + "&mode=" + iMode + "&note="
						+ URLEncoder.encode(sSendNote, "UTF-8") + "&datesign="
						+ lDate);
				// Appends &count=<n>&0=<p0>&1=<p1>..., indexed from 0 here, whereas
				// makeAppointmentPosParam numbers friends from 1. Phones are appended unencoded;
				// for ["a","b"] this adds &count=2&0=a&1=b.
				sbParam.append("&count=" + listPhones.size());
				for (int i = 0; i < listPhones.size(); i++) {
					sbParam.append("&" + i + "=" + listPhones.get(i));
				}
				m_sParam = sbParam.toString();
				// Stored in the shared field and immediately copied to a final so the thread sees
				// this call's datesign.
				m_lDate = lDate;
				final String fsRequest = m_sRequest, fsParam = m_sParam;
				final long flDate = m_lDate;
				Thread thread = new Thread(new Runnable() {

					public void run() {
						threadAddNoteToAll(fsRequest, fsParam, flDate);
					}
				});
				thread.start();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * lDate is echoed back in the bundle under BUNDLE_WEB_CHATDATESIGN, letting the handler pair
	 * the result with the note sent under that datesign. A failed request or null reply posts
	 * WEB_RETURN_NO with service date -1.
	 */
	private void threadAddNoteToAll(String sReq, String sParam, long lDate) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			String sReturn = httpClient.responseString();
			if (sReturn != null) {
				sendCommanReturnChatMsg(sReturn, WEBMSG_MODE_ADDNOTETOALL,
						lDate);
				return;
			}
		}
		sendWebChatMessage(WEBMSG_MODE_ADDNOTETOALL, WEB_RETURN_NO, lDate, -1);
	}

	/**
	 * Single-recipient form of addNoteToAll: encoded note, raw numbers, mode and datesign, with
	 * the result delivered as an ADDNOTE chat message.
	 */
	public void addNote(String sPhone, int iMode, String sNote, long lDate) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_lDate = lDate;

		String sSendNote;
		if (sNote == null || sNote.equals("")) {
			sSendNote = getDefaultNote(iMode);
		} else {
			sSendNote = sNote;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmaddnote.asp";
			m_sParam = "number=" + sPhone + "&myNumber=" + m_sMyNumber
					+ "&mode=" + iMode + "&note="
					+ URLEncoder.encode(sSendNote, "UTF-8") + "&datesign="
					+ lDate;
	
			final String fsRequest = m_sRequest, fsParam = m_sParam;
			final long flDate = m_lDate;
			Thread thread = new Thread(new Runnable() {
	
				public void run() {
					threadAddNote(fsRequest, fsParam, flDate);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same reply handling as threadAddNoteToAll under WEBMSG_MODE_ADDNOTE.
	 */
	private void threadAddNote(String sReq, String sParam, long lDate) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			String sReturn = httpClient.responseString();
			if (sReturn != null) {
				sendCommanReturnChatMsg(sReturn, WEBMSG_MODE_ADDNOTE, lDate);
				return;
			}
		}
		sendWebChatMessage(WEBMSG_MODE_ADDNOTE, WEB_RETURN_NO, lDate, -1);
	}

	/**
	 * Uses this instance's context for the static lookup.
	 */
	public String getDefaultNote(int iMode) {
		return getDefaultNote(m_Context, iMode);
	}

	/**
	 * Maps a socket mode to a localized default note. Only the eleven listed modes have their own
	 * text; any other mode, SOCKET_CLIENT_CHAT included, gets R.string.noteerror.
	 */
	public final static String getDefaultNote(Context context, int iMode) {
		String sReturn;
		switch (iMode) {
		case FMSocketFormat.SOCKET_CLIENT_REQTRAVAL:
			sReturn = context.getString(R.string.notereqtraval);
			break;
		case FMSocketFormat.SOCKET_RESPONSE_REQTRAVAL:
			sReturn = context.getString(R.string.acceptreqtraval);
			break;
		case FMSocketFormat.SOCKET_REFUSE_REQTRAVAL:
			sReturn = context.getString(R.string.refusereqtraval);
			break;

		case FMSocketFormat.SOCKET_CLIENT_TRAVAL:
			sReturn = context.getString(R.string.notetraval);
			break;
		case FMSocketFormat.SOCKET_CLIENT_ADDFRIEND:
			sReturn = context.getString(R.string.noteaddfriend);
			break;
		case FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND:
			sReturn = context.getString(R.string.acceptreqaddfriend);
			break;
		case FMSocketFormat.SOCKET_REFUSE_ADDFRIEND:
			sReturn = context.getString(R.string.refusereqaddfriend);
			break;

		case FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP:
			sReturn = context.getString(R.string.reqintogroup);
			break;
		case FMSocketFormat.SOCKET_RESPONSE_INTOGROUP:
			sReturn = context.getString(R.string.acceptreqintogroup);
			break;
		case FMSocketFormat.SOCKET_REFUSE_INTOGROUP:
			sReturn = context.getString(R.string.refusereqintogroup);
			break;

		case FMSocketFormat.SOCKET_CLIENT_CHATGROUP:
			sReturn = context.getString(R.string.chatgroup);
			break;

		default:
			sReturn = context.getString(R.string.noteerror);
		}

		return sReturn;
	}

	/**
	 * Fetches events limited to one chat partner; the worker stores them as chat rows and posts
	 * GETEVENTMORE.
	 */
	public void getChat(String sPhone) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmgetevent.asp?number="
				+ m_sMyNumber + "&chatphone=" + sPhone;
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadGetChat(fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * The reply list is records followed by a trailer whose total count is decoded first. With a
	 * positive count every element before the trailer is decoded and inserted into DB_CHAT_URI as
	 * unread (READSTATE 0) with MODE 1, then one GETEVENTMORE message with arg1 1 is posted. A
	 * count of zero, a single-element or null list, or a failed request posts nothing.
	 */
	private void threadGetChat(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			List<String> sReturnList = httpClient.responseList();

			// A null list passes this test and is then dropped by the size check; for a non-null
			// list checkQX examines only element 0 and posts NOAPPROVAL itself when it holds the
			// error marker.
			if (sReturnList == null || this.checkQX(sReturnList.get(0))) {

				if (sReturnList != null && sReturnList.size() > 1) {
					FMSocketFormat socketFormat = new FMSocketFormat();

					socketFormat.decodeInput(sReturnList.get(sReturnList
							.size() - 1));
					int iCount = socketFormat.getTotalCount();

					if (iCount > 0) {
						ContentResolver crDB = m_Context.getContentResolver();
						ContentValues cvValues = new ContentValues();

						// cvValues is not cleared between records, but each record puts the same
						// six keys, so no value leaks from the previous one.
						for (int i = 0; i < sReturnList.size() - 1; i++) {
							socketFormat.decodeInput(sReturnList.get(i));

							cvValues.put("TELPHONE",
									socketFormat.getPhoneNumber());
							cvValues.put("CHAT",
									socketFormat.getChat());
							cvValues.put("DATE",
									Long.valueOf(socketFormat.getDatetime()));
							cvValues.put("MODE", 1);
							cvValues.put("READSTATE", 0);
							cvValues.put("TYPE",
									socketFormat.getFormatMode());

							crDB.insert(MapPointDBProvider.DB_CHAT_URI,
									cvValues);
						}
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_GETEVENTMORE;
						msg.arg1 = 1;
						msg.what = FMMessage.MSG_WEB_RETURN;

						msg.sendToTarget();
						return;
					}
				}
			}
		}
	}

	/**
	 * Fetches all pending events for the own number; threadGetEvent sorts them into appointment
	 * messages and chat rows.
	 */
	public void getEvent() {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmgetevent.asp?number="
				+ m_sMyNumber;
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadGetEvent(fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Decodes every element before the trailer with one reused FMSocketFormat. Appointment records
	 * are not stored and each posts its own APPOINTMENT message; every other record becomes a
	 * DB_CHAT_URI row. The closing message depends on how many rows were inserted: more than one
	 * posts GETEVENTMORE with the count, exactly one posts GETEVENT with the first element's raw
	 * text, none posts nothing.
	 */
	private void threadGetEvent(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			List<String> sReturnList = httpClient.responseList();

			if (sReturnList == null || this.checkQX(sReturnList.get(0))) {

				if (sReturnList != null && sReturnList.size() > 1) {
					ContentResolver crDB = m_Context.getContentResolver();
					ContentValues cvValues = new ContentValues();

					int iCount = 0;
					FMSocketFormat socketFormat = new FMSocketFormat();
					for (int i = 0; i < sReturnList.size() - 1; i++) {

						socketFormat.decodeInput(sReturnList.get(i));
						int iFormat = socketFormat.getFormatMode();
						// Cleared for each record because NAME is put only for some kinds; without
						// this a previous record's NAME would be stored with the next one.
						cvValues.clear();

						// The appointment's PosRecommand ID goes to the handler in a bundle, and
						// continue skips both the insert and the count.
						if (iFormat == FMSocketFormat.SOCKET_CLIENT_APPOINTMENT) {
							long lPosRecommandID = socketFormat
									.getPosRecommandID();

							Message msg = m_Handler.obtainMessage();
							msg.arg2 = WEBMSG_MODE_APPOINTMENT;
							msg.arg1 = 1;
							Bundle data = new Bundle();
							data.putLong(BUNDLE_WEB_POSRECOMMAND,
									lPosRecommandID);
							msg.setData(data);
							msg.what = FMMessage.MSG_WEB_RETURN;
							msg.sendToTarget();
							continue;
						}

						cvValues.put("TELPHONE",
								socketFormat.getPhoneNumber());
						cvValues.put("CHAT",
								socketFormat.getChat());
						cvValues.put("DATE",
								Long.valueOf(socketFormat.getDatetime()));

						// MODE 2 for friend, group and travel request, accept and refuse kinds;
						// every other kind, chats included, gets MODE 1.
						if (iFormat == FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_RESPONSE_INTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_REFUSE_INTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_CLIENT_ADDFRIEND
								|| iFormat == FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND
								|| iFormat == FMSocketFormat.SOCKET_REFUSE_ADDFRIEND
								|| iFormat == FMSocketFormat.SOCKET_CLIENT_REQTRAVAL
								|| iFormat == FMSocketFormat.SOCKET_RESPONSE_REQTRAVAL
								|| iFormat == FMSocketFormat.SOCKET_REFUSE_REQTRAVAL) {

							cvValues.put("MODE", 2);
						} else {
							cvValues.put("MODE", 1);
						}

						cvValues.put("READSTATE", 0);
						cvValues.put("TYPE",
								iFormat);

						// GROUPID comes from the record only for group chat and the three join
						// kinds; all other rows store 0.
						if (iFormat == FMSocketFormat.SOCKET_CLIENT_CHATGROUP
								|| iFormat == FMSocketFormat.SOCKET_RESPONSE_INTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_REFUSE_INTOGROUP) {

							cvValues.put("GROUPID",
											socketFormat.getGroupID());
						} else {
							cvValues.put(
											"GROUPID",0);
						}

						// Group join kinds take the group name and friend kinds the friend's name;
						// chat kinds look the sender up locally below.
						if (iFormat == FMSocketFormat.SOCKET_RESPONSE_INTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_CLIENT_REQINTOGROUP
								|| iFormat == FMSocketFormat.SOCKET_REFUSE_INTOGROUP) {

							cvValues.put("NAME",
									socketFormat.getGroupName());

						} else if (iFormat == FMSocketFormat.SOCKET_CLIENT_ADDFRIEND
								|| iFormat == FMSocketFormat.SOCKET_RESPONSE_ADDFRIEND
								|| iFormat == FMSocketFormat.SOCKET_REFUSE_ADDFRIEND) {
							cvValues.put("NAME",
									socketFormat.getFriendName());

						} else if (iFormat == FMSocketFormat.SOCKET_CLIENT_CHAT) {

							// For a one-to-one chat the sender is searched among TYPE 0 rows by
							// MOBIL. WEBNAME, column 1 of the projection, wins over NAME, column
							// 0, and when neither is set or no row matches NAME stays unset.
							String sChatName = "MOBIL"
									+ " = ?" 
									+ " and " 
									+ "TYPE" + " = 0";
							
							String[] sSel = { "NAME",
									"WEBNAME" };
							Cursor cr = crDB.query(MapPointDBProvider.DB_MAN_URI,
									sSel, sChatName, new String[] { socketFormat.getPhoneNumber() }, null);

							if (cr.moveToFirst()) {

								if (cr.getString(1) != null) {
									cvValues.put("NAME",cr.getString(1));
								} else {
									if (cr.getString(0) != null) {
										cvValues.put(
												"NAME",
												cr.getString(0));
									}
								}

							}
						} else if (iFormat == FMSocketFormat.SOCKET_CLIENT_CHATGROUP) {
							
							// Group chat senders are searched among TYPE 0, 2 and 3 rows; TYPE 2
							// and 3 are the member rows written by threadSyncGroupMember. The same
							// WEBNAME-then-NAME preference applies.
							String sChatName = "MOBIL" + " = ?" + 
									    " and (" + 
								        "TYPE" + " = 0 or " +
										"TYPE" + " = 2 or " +
										"TYPE" + " = 3)";

							String[] sSel = {"NAME",
									"WEBNAME" };
							Cursor cr = crDB.query(MapPointDBProvider.DB_MAN_URI,
									sSel, sChatName, new String[] { socketFormat.getPhoneNumber() }, null);

							if (cr.moveToFirst()) {

								if (cr.getString(1) != null) {
									cvValues.put("NAME",cr.getString(1));
								} else {
									if (cr.getString(0) != null) {
										cvValues.put("NAME",cr.getString(0));
									}
								}
							}
						}

						crDB.insert(MapPointDBProvider.DB_CHAT_URI, cvValues);
						iCount++;
					}

					// With several inserts only the count is sent; the handler reads the rows back
					// from DB_CHAT_URI.
					if (iCount > 1) {
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_GETEVENTMORE;
						msg.arg1 = iCount;
						msg.what = FMMessage.MSG_WEB_RETURN;
						msg.sendToTarget();
						return;
					} else if (iCount == 1) {
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_GETEVENT;
						msg.arg1 = 1;
						msg.what = FMMessage.MSG_WEB_RETURN;
						Bundle data = new Bundle();
						// Carries the raw text of the reply's first element, not a decoded record.
						data.putString(BUNDLE_WEB_GETEVENT, sReturnList.get(0));
						msg.setData(data);
						msg.sendToTarget();
					}
				}
			}
		}
	}

	/**
	 * sGroups is appended directly after mynumber, so it has to be already formatted as &-prefixed
	 * pairs; iCount is sent as given, not derived from sGroups. This method does not consult
	 * m_bIsOnline.
	 */
	public void reqGroupPositionAndState(String sGroups, int iCount) {

		m_sRequest = "http://www.fmserver.example/friendmap/fmreqgrouppos.asp";
		m_sParam = "count=" + iCount + "&mynumber=" + m_sMyNumber + sGroups;

		final String fsRequest = m_sRequest, fsParam = m_sParam;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadReqGroupPositionAndState(fsRequest, fsParam);
			}
		});
		thread.start();
	}

	/**
	 * Forwards each element before the trailer raw, one GROUPPOSITION message apiece under
	 * BUNDLE_WEB_GETPOSITION, so the handler does the decoding; a GROUPPOSITION_FINISH follows. A
	 * single-element reply, a null list or a failed request posts nothing.
	 */
	private void threadReqGroupPositionAndState(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			List<String> sReturnList = httpClient.responseList();
			if (sReturnList == null || this.checkQX(sReturnList.get(0))) {
				if (sReturnList != null && sReturnList.size() > 1) {
					for (int i = 0; i < sReturnList.size() - 1; i++) {
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_GROUPPOSITION;
						msg.arg1 = 1;
						msg.what = FMMessage.MSG_WEB_RETURN;
						Bundle data = new Bundle();
						data.putString(BUNDLE_WEB_GETPOSITION,
								sReturnList.get(i));
						msg.setData(data);
						msg.sendToTarget();
					}
					Message msgend = m_Handler.obtainMessage();
					msgend.arg2 = WEBMSG_MODE_GROUPPOSITION_FINISH;
					msgend.arg1 = 1;
					msgend.what = FMMessage.MSG_WEB_RETURN;
					msgend.sendToTarget();
					return;
				}
			}
		}
	}

	/**
	 * Same framing as reqGroupPositionAndState: sPhones must already be &-prefixed pairs, iCount
	 * is sent as given, and m_bIsOnline is not consulted.
	 */
	public void reqManPositionAndState(String sPhones, int iCount) {

		m_sRequest = "http://www.fmserver.example/friendmap/fmreqmanpos.asp";
		m_sParam = "count=" + iCount + "&mynumber=" + m_sMyNumber + sPhones;
		final String fsRequest = m_sRequest, fsParam = m_sParam;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadReqManPositionAndState(fsRequest, fsParam);
			}
		});
		thread.start();
	}

	/**
	 * Same per-element forwarding as threadReqGroupPositionAndState, under GETPOSITION and
	 * GETPOSITION_FINISH with arg1 1.
	 */
	private void threadReqManPositionAndState(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			List<String> sReturnList = httpClient.responseList();
			if (sReturnList == null || this.checkQX(sReturnList.get(0))) {
				if (sReturnList != null && sReturnList.size() > 1) {
					for (int i = 0; i < sReturnList.size() - 1; i++) {
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_GETPOSITION;
						msg.arg1 = 1;
						msg.what = FMMessage.MSG_WEB_RETURN;
						Bundle data = new Bundle();
						data.putString(BUNDLE_WEB_GETPOSITION,
								sReturnList.get(i));
						msg.setData(data);
						msg.sendToTarget();
					}
					Message msgend = m_Handler.obtainMessage();
					msgend.arg2 = WEBMSG_MODE_GETPOSITION_FINISH;
					msgend.arg1 = 1;
					msgend.what = FMMessage.MSG_WEB_RETURN;
					msgend.sendToTarget();
					return;
				} else {
					Message msgend = m_Handler.obtainMessage();
					msgend.arg2 = WEBMSG_MODE_GETPOSITION_FINISH;
					msgend.arg1 = 0;
					msgend.what = FMMessage.MSG_WEB_RETURN;
					msgend.sendToTarget();
					return;
				}
			}
		}
	}

	/**
	 * bAccept becomes accept=1 or 0 in the query. The parameter is captured by the Runnable, which
	 * Java allows because it is never reassigned. m_bIsOnline is not consulted here.
	 */
	public void acceptTravalReq(String sPhone, boolean bAccept) {
		int i = (bAccept == true ? 1 : 0);
		m_sRequest = "http://www.fmserver.example/friendmap/fmaccepttravalreq.asp?number="
				+ sPhone + "&mynumber=" + m_sMyNumber + "&accept=" + i;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadAcceptTravalReq(fsRequest, bAccept);
			}
		});
		thread.start();
	}

	/**
	 * The reply is posted as ACCEPTTRAVALREQ or REFUSETRAVALREQ depending on bAccept; a null reply
	 * posts FALSE and a failed GET posts nothing.
	 */
	private void threadAcceptTravalReq(String sReq, boolean bAccept) {
		int iMsgMode;
		if (bAccept == true) {
			iMsgMode = WEBMSG_MODE_ACCEPTTRAVALREQ;
		} else {
			iMsgMode = WEBMSG_MODE_REFUSETRAVALREQ;
		}

		FMHttpClient httpClient = new FMHttpClient();
		String sReturn;
		if (httpClient.requestGet(sReq)) {
			sReturn = httpClient.responseString();
			if (sReturn == null) {
				sendWebMessage(iMsgMode, WEB_RETURN_FALSE);
			} else {
				String sR = sReturn.trim();
				this.sendCommanReturnMsg(sR, iMsgMode);
			}
		}
	}

	/**
	 * Latitude, longitude, speed and direction go into the query as plain integers;
	 * threadCommanWeb reports under WEBMSG_MODE_UPDATELOCATION.
	 */
	public void updateLocation(int iLat, int iLng, int iSpeed, int iDirect) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmupdatelocation.asp?number="
				+ m_sMyNumber
				+ "&lat="
				+ iLat
				+ "&lng="
				+ iLng
				+ "&speed="
				+ iSpeed + "&direct=" + iDirect;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_UPDATELOCATION, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * A null posData throws NullPointerException inside makeSharePosParam's try and comes back as
	 * null, as does an encoding failure; either case sends nothing and posts no message.
	 */
	public void sharePosition(FMSharePositionData posData) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmshareposition.asp";
		m_sParam = this.makeSharePosParam(posData);

		if (m_sParam != null) {
			final String fsRequest = m_sRequest, fsParam = m_sParam;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadCommanPost(WEBMSG_MODE_SHAREPOSITION, fsRequest,
							fsParam);
				}
			});
			thread.start();
		}
	}

	/**
	 * Returns the body and also leaves it in m_sParam. Encoded text turns spaces into plus signs,
	 * so a title of "A B" is sent as title=A+B; the own number is appended last as sourcephone.
	 */
	private String makeSharePosParam(FMSharePositionData posData) {
		try {
			m_sParam = "mapID=" + posData._sMapID 
							+ "&title="
							+ (posData._sTitle == null ? "" : URLEncoder.encode(posData._sTitle, "UTF-8")) 
							+ "&description="
							+ (posData._sDescription == null ? "" : URLEncoder.encode(posData._sDescription, "UTF-8")) 
							+ "&LAT=" 
							+ posData._iLAT
							+ "&LNG="
							+ posData._iLNG 
							+ "&province="
							+ (posData._sProvince == null ? "" : URLEncoder.encode(posData._sProvince, "UTF-8")) 
							+ "&city="
							+ (posData._sCity == null ? "" : URLEncoder.encode(posData._sCity, "UTF-8")) 
							+ "&class="
							+ (posData._sClass == null ? "" : URLEncoder.encode(posData._sClass, "UTF-8")) 
							+ "&note="
							+ (posData._sShareNote == null ? "" : URLEncoder.encode(posData._sShareNote, "UTF-8")) 
							+ "&star="
							+ posData._iShareStar 
							+ "&posphone="
							+ posData._sPhone 
							+ "&hyper="
							+ (posData._sHyper == null ? "" : URLEncoder.encode(posData._sHyper, "UTF-8"))
							+ "&flags=" 
							+ posData._iFlags 
							+ "&sourcephone="
							+ m_sMyNumber;
			return m_sParam;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Appends &friendscount=<n>&1=<f1>&2=<f2>..., numbered from 1 with i - 1 indexing the list;
	 * friends ["a","b"] add &friendscount=2&1=a&2=b. The combined body is also left in m_sParam.
	 */
	private String makeAppointmentPosParam(FMSharePositionData posData,
			ArrayList<String> lstFriends) {
		try {

			String sPosParam = makeSharePosParam(posData);
			StringBuilder sbFriends = new StringBuilder("&friendscount="
					+ lstFriends.size());
			for (int i = 1; i <= lstFriends.size(); i++) {
				sbFriends.append("&" + i + "=" + lstFriends.get(i - 1));
			}

			m_sParam = sPosParam + sbFriends.toString();

			return m_sParam;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null posData or list, or an empty list, returns without a request or a message.
	 */
	public void appointmentPosition(FMSharePositionData posData,
			ArrayList<String> lstFriends) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		if (lstFriends == null || posData == null) {
			return;
		}

		if (lstFriends.size() == 0) {
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmappointmentposition.asp";
		m_sParam = this.makeAppointmentPosParam(posData, lstFriends);

		if (m_sParam != null) {
			final String fsRequest = m_sRequest, fsParam = m_sParam;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadCommanPost(WEBMSG_MODE_APPOINTMENT, fsRequest,
							fsParam);
				}
			});
			thread.start();
		}
	}

	/**
	 * With bIsSearch the caller's syncDate is replaced by DEFAULT_SYNC_DATE and issearch=1 is
	 * sent. The two branches differ only in the trailing searchkey, which is added only when
	 * sSearchKey is non-null, so the null test inside the second branch always takes the encode
	 * path. m_bIsOnline is not consulted.
	 */
	public void syncSharePosition(String syncDate, String sProvince,
			String sCity, String sType, boolean bIsSearch, String sSearchKey) {
		try {
			String sSearchCode;
			String sFreshDate;

			if (bIsSearch == true) {
				sSearchCode = "1";
				sFreshDate = DEFAULT_SYNC_DATE;
			} else {
				sSearchCode = "0";
				sFreshDate = syncDate;
			}

			if (sSearchKey == null) {
				m_sRequest = "http://www.fmserver.example/friendmap/fmsyncsharepos.asp";
				m_sParam = "phonenumber="
						+ m_sMyNumber
						+ "&syncdate="
						+ sFreshDate
						+ "&province="
						+ (sProvince == null ? "" : URLEncoder.encode(sProvince,
								"UTF-8")) 
						+ "&city="
						+ (sCity == null ? "" : URLEncoder.encode(sCity, "UTF-8"))
						+ "&type="
						+ (sType == null ? "" : URLEncoder.encode(sType, "UTF-8"))
						+ "&issearch=" 
						+ sSearchCode;
			} else {
				m_sRequest = "http://www.fmserver.example/friendmap/fmsyncsharepos.asp";
				m_sParam = "phonenumber="
						+ m_sMyNumber
						+ "&syncdate="
						+ sFreshDate
						+ "&province="
						+ (sProvince == null ? "" : URLEncoder.encode(sProvince,
								"UTF-8"))
						+ "&city="
						+ (sCity == null ? "" : URLEncoder.encode(sCity, "UTF-8")) 
						+ "&type="
						+ (sType == null ? "" : URLEncoder.encode(sType, "UTF-8")) 
						+ "&issearch="
						+ sSearchCode 
						+ "&searchkey="
						+ (sSearchKey == null ? "" : URLEncoder.encode(sSearchKey, "UTF-8"));
			}

			final String fsRequest = m_sRequest, fsParam = m_sParam;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadSyncSharePosition(fsRequest, fsParam);
				}
			});
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Upserts share positions into DB_POSRECOMMAND_URI keyed by MAPID, driven by the trailer's
	 * total count. Only the two share-position response kinds and SOCKET_CLIENT_SYNCSHAREPOS are
	 * handled; other records are skipped. An existing MAPID gets its rating, recommender and FLAGS
	 * updated, and a new MAPID gets a full row.
	 */
	private void threadSyncSharePosition(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			List<String> sReturnList = httpClient.responseList();
			if (sReturnList == null || this.checkQX(sReturnList.get(0))) {
				if (sReturnList == null || sReturnList.size() <= 1) {
					return;
				}

				try {
					FMSocketFormat socketFormat = new FMSocketFormat();

					socketFormat.decodeInput(sReturnList.get(sReturnList
							.size() - 1));
					int iCount = socketFormat.getTotalCount();

					if (iCount > 0) {
						// 更新本地数据

						ContentResolver crDB = m_Context.getContentResolver();
						ContentValues cvValues = new ContentValues();

						// Becomes true once any search record is processed and stays true for the
						// rest of the loop.
						boolean bIsSearch = false;
						for (int i = 0; i < sReturnList.size() - 1; i++) {
							socketFormat.decodeInput(sReturnList.get(i));
							cvValues.clear();

							int iResponseMode = socketFormat.getFormatMode();
							if (iResponseMode == FMSocketFormat.SOCKET_RESPONSE_SYNCSHAREPOS
									|| iResponseMode == FMSocketFormat.SOCKET_RESPONSE_SEARCHSHAREPOS
									|| iResponseMode == FMSocketFormat.SOCKET_CLIENT_SYNCSHAREPOS) {
								String sMapId = socketFormat.getValue("MAPID");
								String sWhere = "MAPID=?";
								String[] sWhereArgs = { sMapId };
								String[] sSelect = {
										"ID",
										"MAPID",
										"FLAGS",
										"TYPE" };
								Cursor cr = crDB.query(
										MapPointDBProvider.DB_POSRECOMMAND_URI,
										sSelect, sWhere, sWhereArgs, null);

								// For a known MAPID only STAR, STARCOUNT, RECOMMANDPHONE,
								// RECOMMANDNOTE, FLAGS and possibly TYPE are changed; title,
								// position and the other columns are kept.
								if (cr.moveToFirst()) {
									String sUpWhere = "ID"
											+ "=" + cr.getInt(0);
									int iFlag = cr.getInt(2);
									int iType = cr.getInt(3);
									cr.close();

									cvValues.put(
											"STAR",
											socketFormat.getIntValue("STAR"));
									cvValues.put(
											"STARCOUNT",
											socketFormat.getIntValue("STARCOUNT"));
									cvValues.put(
											"RECOMMANDPHONE",
											socketFormat.getValue("RECOMMANDPHONE"));
									cvValues.put(
											"RECOMMANDNOTE",
											socketFormat.getValue("RECOMMANDNOTE"));

									String sType = socketFormat.getValue("RECOMMANDTYPE");
									// A stored TYPE 3 row whose new RECOMMANDTYPE is F is switched
									// to TYPE 4; any other combination keeps the stored TYPE.
									if (sType.equals("F")
											&& iType == 3) {
										cvValues.put(
												"TYPE",
												4);
									}
									// Search results OR in 0x10 and other syncs OR in 8 on top of
									// the stored flags, so bits already set survive: a stored
									// FLAGS of 1 becomes 17 after a search and 9 after a plain
									// sync.
									if (iResponseMode == FMSocketFormat.SOCKET_RESPONSE_SEARCHSHAREPOS) {
										iFlag |= 0x10;
										bIsSearch = true;
									} else {
										iFlag |= 8;
									}
									cvValues.put(
											"FLAGS",
											iFlag);

									crDB.update(
											MapPointDBProvider.DB_POSRECOMMAND_URI,
											cvValues, sUpWhere, null);
									// Skips the insert below; an existing MAPID is only ever
									// updated.
									continue;
								} else {
									cr.close();
								}

								cvValues.put(
										"MAPID",
										socketFormat.getValue("MAPID"));
								// This TYPE 4 is replaced a few lines down by the RECOMMANDTYPE
								// choice, since ContentValues keeps the last put for a key.
								cvValues.put(
										"TYPE",
										4);
								
								cvValues.put(
										"TITLE",
										socketFormat.getValue("TITLE"));
								cvValues.put(
										"DESCRIPTION",
										socketFormat.getValue("DESCRIPTION"));
								cvValues.put(
										"PHONE",
										socketFormat.getValue("PHONE"));
								cvValues.put(
										"LAT",
										socketFormat.getIntValue("LAT"));
								cvValues.put(
										"LNG",
										socketFormat.getValue("LNG"));
								cvValues.put(
										"HYPER",
										socketFormat.getValue("HYPER"));
								cvValues.put(
										"PROVINCE",
										socketFormat.getValue("PROVINCE"));
								cvValues.put(
										"CITY",
										socketFormat.getValue("CITY"));
								cvValues.put(
										"CLASS",
										socketFormat.getValue("CLASS"));
								cvValues.put(
										"STAR",
										socketFormat.getIntValue("STAR"));
								cvValues.put(
										"STARCOUNT",
										socketFormat.getIntValue("STARCOUNT"));
								cvValues.put(
										"RECOMMANDPHONE",
										socketFormat.getValue("RECOMMANDPHONE"));
								cvValues.put(
										"RECOMMANDNOTE",
										socketFormat.getValue("RECOMMANDNOTE"));

								String sType = socketFormat.getValue("RECOMMANDTYPE");
								// RECOMMANDTYPE S inserts TYPE 3; any other value inserts TYPE 4.
								if (sType.equals("S")) {
									cvValues.put("TYPE",
											3);
								} else {
									cvValues.put("TYPE",
											4);
								}

								// New rows start from the server's FLAGS and get the same 0x10 or
								// 8 bit as updated rows.
								int iFlag = socketFormat
										.getIntValue("FLAGS");
								if (iResponseMode == FMSocketFormat.SOCKET_RESPONSE_SEARCHSHAREPOS) {
									iFlag |= 0x10;
									bIsSearch = true;
								} else {
									iFlag |= 8;
								}

								cvValues.put(
										"FLAGS",
										iFlag);
								
								crDB.insert(MapPointDBProvider.DB_POSRECOMMAND_URI,
										cvValues);
							}
						}

						// arg1 is WEB_RETURN_SEARCHSHAREPOS (4) if any search record was
						// processed, otherwise 1. The message is posted only when the trailer
						// count is positive.
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_SYNCSHAREPOS;
						if (bIsSearch == true) {
							msg.arg1 = WEB_RETURN_SEARCHSHAREPOS;
						} else {
							msg.arg1 = 1;
						}
						msg.what = FMMessage.MSG_WEB_RETURN;
						msg.sendToTarget();
						return;
					}
				} catch(Exception e){
					Log.e("FMFMRefreshWeb.","threadSyncSharePosition");
				}

			}
		}

	}

	/**
	 * The note is URL-encoded here, defaulting to the R.string.share text when empty; an encoding
	 * failure sends an empty note. FMUploadWebFile performs the upload of sFileName together with
	 * the parameters. m_bIsOnline is not consulted.
	 */
	public void sharePhoto(String sFileName, int iLat, int iLng, int iStar,
			String sNote) {
		m_sRequest = "http://www.fmserver.example/friendmap/fmsharephoto.asp";
		String sSendNote;
		if (sNote == null || sNote.equals("")) {
			try {
				sSendNote = URLEncoder.encode(m_Context.getString(R.string.share),
						"UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				sSendNote = "";
			}
		} else {
			try {
				sSendNote = URLEncoder.encode(sNote, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				sSendNote = "";
			}
		}

		m_sParam = "lat=" + iLat + "&lng=" + iLng + "&star=" + iStar
				+ "&sourcephone=" + m_sMyNumber + "&note=" + sSendNote;
		m_sLoadFile = sFileName;

		final String fsRequest = m_sRequest, fsParam = m_sParam, fsLoadFile = m_sLoadFile;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadSharePhoto(fsRequest, fsParam, fsLoadFile);
			}
		});
		thread.start();
	}

	/**
	 * The trimmed reply passes through checkQX first; then only an exact OK or NO posts a
	 * SHAREPHOTO message, and any other text posts nothing.
	 */
	private void threadSharePhoto(String sReq, String sParam, String sFile) {
		FMUploadWebFile reqData = new FMUploadWebFile(m_Context, sReq, sParam,
				sFile, FMUploadWebFile.UPLOAD_FILETYPE_IMAGE, FMUploadWebFile.UPLOAD_THUMBTYPE_DB);
		String sReturn = reqData.postUploadFile();

		String sR = sReturn.trim();
		if (this.checkQX(sR) == false) {
			return;
		}

		if (sR.equals("OK")) {
			this.sendWebMessage(WEBMSG_MODE_SHAREPHOTO, WEB_RETURN_OK);
		} else if (sR.equals("NO")) {
			this.sendWebMessage(WEBMSG_MODE_SHAREPHOTO, WEB_RETURN_NO);
		}

		return;
	}

	/**
	 * syncDate is placed raw in the query string; m_bIsOnline is not consulted.
	 */
	public void syncSharePhoto(String syncDate) {
		m_sRequest = "http://www.fmserver.example/friendmap/fmsyncsharephoto.asp?phonenumber="
				+ m_sMyNumber + "&syncdate=" + syncDate;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadSyncSharePhoto(fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Inserts every record before the trailer into DB_PHOTORECOMMAND_URI with STATE 1; unlike
	 * threadSyncSharePosition it does not look for existing rows, so a record received twice is
	 * inserted twice. The same keys are put for each record, so the uncleared cvValues carries
	 * nothing over.
	 */
	private void threadSyncSharePhoto(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			List<String> sReturnList = httpClient.responseList();
			if (sReturnList == null || this.checkQX(sReturnList.get(0))) {
				if (sReturnList == null || sReturnList.size() <= 1) {
					return;
				}

				FMSocketFormat socketFormat = new FMSocketFormat();

				socketFormat
						.decodeInput(sReturnList.get(sReturnList.size() - 1));
				int iCount = socketFormat.getTotalCount();

				if (iCount > 0) {
					// 更新本地数据
					ContentResolver crDB = m_Context.getContentResolver();
					ContentValues cvValues = new ContentValues();
					for (int i = 0; i < sReturnList.size() - 1; i++) {
						// The comparison with "" uses ==, which compares references.
						if (sReturnList.get(i) == null
								|| sReturnList.get(i) == "") {
							continue;
						}

						socketFormat.decodeInput(sReturnList.get(i));

						cvValues.put("FILENAME",
								socketFormat.getValue("FILENAME"));
						cvValues.put("LAT",
								socketFormat.getIntValue("LAT"));
						cvValues.put("LNG",
								socketFormat.getIntValue("LNG"));
						cvValues.put("RECOMMANDPHONE",
								socketFormat.getValue("RECOMMANDPHONE"));
						cvValues.put("RECOMMANDNOTE",
								socketFormat.getValue("RECOMMANDNOTE"));
						cvValues.put("DATE",
								socketFormat.getValue("DATE"));
						cvValues.put("STATE",
								1);

						crDB.insert(MapPointDBProvider.DB_PHOTORECOMMAND_URI, cvValues);
					}
					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_SYNCSHAREPHOTO;
					msg.arg1 = 1;
					msg.what = FMMessage.MSG_WEB_RETURN;
					msg.sendToTarget();
					return;
				}
			}
		}
	}

	/**
	 * The database lookup runs on the calling thread and only the download is threaded. The file
	 * name comes from column 1 of the row whose PICID equals iDBIndex and is turned into a
	 * thumbnail path fetched from the server root; with no such row nothing happens.
	 */
	public void loadSharePhotoThum(int iItemIndex, int iDBIndex) {

		ContentResolver crDB = m_Context.getContentResolver();
		String sWhere = "PICID"
				+ "=" + iDBIndex;

		Cursor cursor = crDB.query(
				MapPointDBProvider.DB_PHOTORECOMMAND_URI,
				null, sWhere, null, null);

		// Final copies so the Runnable can capture the two indexes.
		final int fiItemIndex = iItemIndex;
		final int fiDBIndex = iDBIndex;

		if (cursor.moveToFirst()) {
			String sFileName = cursor.getString(1);
			String sThumbName = convertPhotoFileName2Thumb(sFileName);

			m_sRequest = "http://www.fmserver.example/" + sThumbName;

			final String fsRequest = m_sRequest;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadLoadSharePhotoThum(fsRequest, fiItemIndex,
							fiDBIndex);
				}
			});
			thread.start();
		}
		cursor.close();
	}

	/**
	 * Uses HttpURLConnection directly rather than FMHttpClient, with a 5-second connect timeout
	 * and no read timeout set. On HTTP 200 the whole body is stored as the THUMB blob of the PICID
	 * row, then LOADSHAREPHOTOTHUMB is posted with arg1 set to the caller's item index. A non-200
	 * status or an IOException posts nothing.
	 */
	private void threadLoadSharePhotoThum(String sRequest, int iItemIndex,
			int iDBIndex) {
		URL url;
		try {
			url = new URL(sRequest);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();

				// url io stream
				byte[] bData = FMRefreshWeb.readStreamToByte(inStream);
				inStream.close();

				if (bData != null) {
					// 更新数据
					ContentResolver crDB = m_Context.getContentResolver();
					ContentValues cv = new ContentValues();

					cv.put("THUMB",
							bData);
					String sWhere = "PICID"
							+ "=" + iDBIndex;
					crDB.update(MapPointDBProvider.DB_PHOTORECOMMAND_URI, cv, sWhere,
							null);

					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_LOADSHAREPHOTOTHUMB;
					msg.arg1 = iItemIndex;
					msg.what = FMMessage.MSG_WEB_RETURN;
					msg.sendToTarget();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the caller closes the input
	 * stream. An empty stream gives an empty array, and an exception while reading gives null.
	 */
	public static byte[] readStreamToByte(InputStream inStream) {
		// 将InputStream中的数据全部读入字节数组
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// read bytes from the input stream into the buffer
			while ((len = inStream.read(buffer)) != -1) {
				// write bytes from the buffer into output stream
				outStream.write(buffer, 0, len);
			}
			outStream.close();

			return outStream.toByteArray();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Replaces every occurrence of photo with thumb, so up/photo/p1.jpg becomes up/thumb/p1.jpg;
	 * the text is replaced wherever it appears, and a name without it comes back unchanged.
	 */
	public static final String convertPhotoFileName2Thumb(String sFileName) {
		String sReturn = sFileName.replace("photo", "thumb");
		return sReturn;
	}

	/**
	 * POSTs the own number and the encoded group name; threadAddNewGroup always posts an
	 * ADDNEWGROUP result unless a permission error or null map stops it first.
	 */
	public void addNewGroup(String sName) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmaddnewgroup.asp";
			m_sParam = "phonenumber=" + m_sMyNumber + "&groupname="
					+ URLEncoder.encode(sName, "UTF-8");
			final String fsRequest = m_sRequest, fsParam = m_sParam;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadAddNewGroup(fsRequest, fsParam);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * OK posts arg1 1 with the parsed GROUPID, GROUPNAME and GROUPMOBIL in the bundle; HAD posts
	 * arg1 2 with no bundle. Any other code, an empty map or a failed request posts -1. After
	 * checkMapQX returns false, whether it posted an ERROR or found a null map, nothing else is
	 * posted.
	 */
	private void threadAddNewGroup(String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			HashMap<String, String> mapReturn = httpClient.responseMap();
			if (this.checkMapQX(mapReturn) == false) {
				return;
			}

			if (mapReturn != null && mapReturn.size() > 0) {
				if (mapReturn.get("RETURNCODE").equals("OK")) {
					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_ADDNEWGROUP;
					msg.arg1 = 1;
					msg.what = FMMessage.MSG_WEB_RETURN;
					Bundle data = new Bundle();
					data.putInt(FMRefreshWeb.BUNDLE_WEB_GROUPID,
							Integer.parseInt(mapReturn.get("GROUPID")));
					data.putString(FMRefreshWeb.BUNDLE_WEB_GROUPNAME,
							mapReturn.get("GROUPNAME"));
					data.putString(FMRefreshWeb.BUNDLE_WEB_GROUPMOBIL,
							mapReturn.get("GROUPMOBIL"));
					msg.setData(data);
					msg.sendToTarget();
					return;
				} else if (mapReturn.get("RETURNCODE").equals("HAD")) {
					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_ADDNEWGROUP;
					msg.arg1 = 2;
					msg.what = FMMessage.MSG_WEB_RETURN;
					msg.sendToTarget();
					return;
				}
			}
		}

		Message msg = m_Handler.obtainMessage();
		msg.arg2 = WEBMSG_MODE_ADDNEWGROUP;
		msg.arg1 = -1;
		msg.what = FMMessage.MSG_WEB_RETURN;
		msg.sendToTarget();
	}

	/**
	 * Searches groups by encoded name; results arrive as a series of SEARCHGROUP_ITEM messages
	 * closed by SEARCHGROUP_FINISH.
	 */
	public void searchGroup(String sName) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmsearchgroup.asp?groupname="
					+ URLEncoder.encode(sName, "UTF-8");
			final String fsRequest = m_sRequest;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadSearchGroup(fsRequest);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The first element is decoded only to read its error code: UNKNOW posts ERROR/FALSE and
	 * OVERSESSION posts ERROR/NOAPPROVAL, and both end the search without a finish message.
	 * Otherwise a positive trailer count yields one SEARCHGROUP_ITEM per element before the
	 * trailer and SEARCHGROUP_FINISH with 1. Every remaining outcome, including zero matches or a
	 * failed request, posts SEARCHGROUP_FINISH with -1.
	 */
	private void threadSearchGroup(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {

			List<String> sReturnList = httpClient.responseList();

			FMSocketFormat socketFormat = new FMSocketFormat(); 
			if(sReturnList != null && socketFormat.decodeInput(sReturnList.get(0))){
				switch(socketFormat.getErrorCode()){
				case FMSocketFormat.SOCKET_ERRCODE_UNKNOW:
					sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_FALSE);
					return;
				case FMSocketFormat.SOCKET_ERRCODE_OVERSESSION:
					sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_NOAPPROVAL);
					return;
				default:
					break;
				}
			}
			
			if (sReturnList != null && sReturnList.size() > 1) {
				int iCount = 0;
				socketFormat.decodeInput(sReturnList.get(sReturnList.size() - 1));
				iCount = socketFormat.getTotalCount();

				if (iCount > 0) {
					for (int i = 0; i < sReturnList.size() - 1; i++) {
						socketFormat.decodeInput(sReturnList.get(i));
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_SEARCHGROUP_ITEM;
						msg.arg1 = 1;
						msg.what = FMMessage.MSG_WEB_RETURN;
						Bundle data = new Bundle();
						data.putInt(FMRefreshWeb.BUNDLE_WEB_GROUPID,socketFormat.getIntValue("GROUPID"));
						data.putString(FMRefreshWeb.BUNDLE_WEB_GROUPNAME,socketFormat.getValue("GROUPNAME"));
						data.putString(FMRefreshWeb.BUNDLE_WEB_GROUPMOBIL,socketFormat.getValue("GROUPMOBIL"));
						msg.setData(data);
						msg.sendToTarget();
					}
					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_SEARCHGROUP_FINISH;
					msg.arg1 = 1;
					msg.what = FMMessage.MSG_WEB_RETURN;
					msg.sendToTarget();
					return;
				}
			}
		}

		Message msg = m_Handler.obtainMessage();
		msg.arg2 = WEBMSG_MODE_SEARCHGROUP_FINISH;
		msg.arg1 = -1;
		msg.what = FMMessage.MSG_WEB_RETURN;
		msg.sendToTarget();
	}

	/**
	 * Joins the own number to an existing group by ID; threadAgreeAddToExistGroup reports under
	 * ADDTOEXISTGROUP.
	 */
	public void agreeAddToExistGroup(int iGroupID) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmaddtoexistgroup.asp?groupid="
				+ iGroupID + "&phonenumber=" + m_sMyNumber;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadAgreeAddToExistGroup(fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * OK posts arg1 1 with GROUPID, GROUPNAME, GROUPMOBIL and the parsed GROUPSTATE; any other
	 * reply or a failed request posts -1, and a permission error or null map stops without that
	 * message.
	 */
	private void threadAgreeAddToExistGroup(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {

			HashMap<String, String> mapReturn = httpClient.responseMap();
			if (this.checkMapQX(mapReturn) == false) {
				return;
			}

			if (mapReturn != null && mapReturn.size() > 0) {
				if (mapReturn.get("RETURNCODE").equals("OK")) {

					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_ADDTOEXISTGROUP;
					msg.arg1 = 1;
					msg.what = FMMessage.MSG_WEB_RETURN;
					Bundle data = new Bundle();
					data.putInt(FMRefreshWeb.BUNDLE_WEB_GROUPID,
							Integer.parseInt(mapReturn.get("GROUPID")));
					data.putString(FMRefreshWeb.BUNDLE_WEB_GROUPNAME,
							mapReturn.get("GROUPNAME"));
					data.putString(FMRefreshWeb.BUNDLE_WEB_GROUPMOBIL,
							mapReturn.get("GROUPMOBIL"));
					
					data.putInt(FMRefreshWeb.BUNDLE_WEB_GROUPSTATE,
							Integer.parseInt(mapReturn.get("GROUPSTATE")));
					
					msg.setData(data);
					msg.sendToTarget();
					return;
				}
			}
		}
		
		Message msg = m_Handler.obtainMessage();
		msg.arg2 = WEBMSG_MODE_ADDTOEXISTGROUP;
		msg.arg1 = -1;
		msg.what = FMMessage.MSG_WEB_RETURN;
		msg.sendToTarget();
	}

	/**
	 * Sends the chosen position type for a group; the reply is decoded by threadCommanWeb under
	 * SENDGROUPPOSTYPE.
	 */
	public void sendGroupPosType(int iGroupID, int iPosType) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmsendgrouppostype.asp?groupid="
				+ iGroupID
				+ "&phonenumber="
				+ m_sMyNumber
				+ "&postype="
				+ iPosType;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_SENDGROUPPOSTYPE, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * sSyncDate is placed raw in the query string.
	 */
	public void syncGroupMember(int iGroupID, String sSyncDate) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmsyncgroupmember.asp?groupid="
				+ iGroupID + "&syncdate=" + sSyncDate;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadSyncGroupMember(fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Replaces the stored member list of one group when the trailer count is positive: member rows
	 * (TYPE 2 or 3) for the group are deleted, the group's TYPE 1 and 4 rows get SYNCDATE set to
	 * the current local time, and each member record is inserted as a selected row. Records of
	 * other kinds are skipped.
	 */
	private void threadSyncGroupMember(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			List<String> sReturnList = httpClient.responseList();
			// A null list passes here and, failing the size check, ends as SYNCGROUPMEMBER with
			// arg1 0.
			if (sReturnList != null && this.checkQX(sReturnList.get(0)) == false) {
				return;
			}

			if (sReturnList != null && sReturnList.size() > 1) {

				FMSocketFormat socketFormat = new FMSocketFormat();

				socketFormat.decodeInput(sReturnList.get(sReturnList.size() - 1));
				int iCount = socketFormat.getTotalCount();

				if (iCount > 0) {
					// 更新本地数据

					ContentResolver crDB = m_Context.getContentResolver();
					ContentValues cvValues = new ContentValues();

					// The group ID is taken from the first element, so that record has to carry
					// GROUPID; it drives both the delete and the SYNCDATE update.
					socketFormat.decodeInput(sReturnList.get(0));
					String sWhere = "CONTACTID"
							+ "=" + socketFormat.getValue("GROUPID") + " and ("
							+ "TYPE" + " = 3 or "
							+ "TYPE" + " = 2)";
					crDB.delete(MapPointDBProvider.DB_MAN_URI, sWhere, null);

					String sSyncDate = "CONTACTID"
							+ "=" + socketFormat.getValue("GROUPID") + " and ("
							+ "TYPE" + " = 1 or "
							+ "TYPE" + " = 4)";
					
					ContentValues cvSyncDate = new ContentValues();
					// The timestamp is formatted as yyyy-MM-dd HH:mm:ss in the device's default
					// time zone, e.g. 10:05:09 in the morning prints as 10:05:09 after the date.
					SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					cvSyncDate.put("SYNCDATE",
							dateFormat.format(Calendar.getInstance().getTime()));
					crDB.update(MapPointDBProvider.DB_MAN_URI, cvSyncDate, sSyncDate, null);

					boolean bNoCreator = false;
					for (int i = 0; i < sReturnList.size() - 1; i++) {
						socketFormat.decodeInput(sReturnList.get(i));
						// A NOCREATOR record is not inserted but switches the final message to
						// SYNCGROUPMEMBER_NOCREATOR.
						if (socketFormat.getFormatMode() == FMSocketFormat.SOCKET_RESPONSE_SYNCGROUPMEMEBER_NOCREATOR) {
							bNoCreator = true;
							continue;
						} else if (socketFormat.getFormatMode() != FMSocketFormat.SOCKET_RESPONSE_SYNCGROUPMEMBER) {
							continue;
						}

						cvValues.put("CONTACTID", socketFormat.getValue("GROUPID"));
						cvValues.put("MOBIL",socketFormat.getValue("MEMBERPHONE"));

						// A missing name or the value -1 is replaced by the display name
						// ContactSearchActivity finds for the member's phone.
						String sName = socketFormat.getValue("MEMBERNAME");
						if (sName == null || sName.equals("-1")) {
							sName = ContactSearchActivity.getDisplayNameByPhone(m_Context, socketFormat.getValue("MEMBERPHONE"),true);
						}
						cvValues.put("NAME", sName);
						
						String sType = socketFormat.getValue("MEMBERTYPE");
						// Creator becomes TYPE 3 and every other member type TYPE 2; these are the
						// values deleted above on the next sync and searched by threadGetEvent for
						// group chat senders.
						if (sType.equals("Creator")) {
							cvValues.put("TYPE",
									3);
						} else {
							cvValues.put("TYPE",
									2);
						}
						
						// The uncleared cvValues is safe here because each member record puts the
						// same six keys.
						cvValues.put("SELECTED",true);

						crDB.insert(MapPointDBProvider.DB_MAN_URI, cvValues);
					}
					Message msg = m_Handler.obtainMessage();
					
					if(bNoCreator){
						msg.arg2 = WEBMSG_MODE_SYNCGROUPMEMBER_NOCREATOR;
					}else{
						msg.arg2 = WEBMSG_MODE_SYNCGROUPMEMBER;
					}
					msg.arg1 = 1;
					msg.what = FMMessage.MSG_WEB_RETURN;
					
					msg.sendToTarget();
					return;
				}
			}
		}
		
		// Reached on a failed request, a single-element or null list, or a zero count.
		Message msg = m_Handler.obtainMessage();
		msg.arg2 = WEBMSG_MODE_SYNCGROUPMEMBER;
		msg.arg1 = 0;
		msg.what = FMMessage.MSG_WEB_RETURN;
		msg.sendToTarget();
	}

	/**
	 * sReq supplies the note text; null or empty uses the default note for iSocketMode. The group
	 * ID and datesign are added to the same body shape as addNote.
	 */
	public void addGroupChat(String sPhone, int iSocketMode, String sReq,
			long lDate, int iGroupID) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}
		String sSendNote;
		if (sReq == null || sReq.equals("")) {
			sSendNote = getDefaultNote(iSocketMode);
		} else {
			sSendNote = sReq;
		}

		try {
			m_sRequest = "http://www.fmserver.example/friendmap/fmaddgroupchat.asp";
			m_sParam = "number=" + sPhone + "&myNumber=" + m_sMyNumber
					+ "&mode=" + iSocketMode + "&note="
					+ URLEncoder.encode(sSendNote, "UTF-8") + "&datesign="
					+ lDate + "&groupid=" + iGroupID;
			m_lDate = lDate;
			final String fsRequest = m_sRequest, fsParam = m_sParam;
			final long flDate = m_lDate;
			Thread thread = new Thread(new Runnable() {
				public void run() {
					threadAddGroupChat(fsRequest, fsParam, flDate);
				}
			});
			thread.start();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Same reply handling as threadAddNote under WEBMSG_MODE_ADDGROUPCHAT.
	 */
	private void threadAddGroupChat(String sReq, String sParam, long lDate) {

		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			String sReturn = httpClient.responseString();
			if (sReturn != null) {
				sendCommanReturnChatMsg(sReturn, WEBMSG_MODE_ADDGROUPCHAT,
						lDate);
				return;
			}
		}
		sendWebChatMessage(WEBMSG_MODE_ADDGROUPCHAT, WEB_RETURN_NO, lDate, -1);
	}

	/**
	 * Leaves a group; the reply is decoded by threadCommanWeb under WEBMSG_MODE_EXISTFROMGROUP.
	 */
	public void exitFromGroup(int iGroupID) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmexitfromgroup.asp?mynumber="
				+ m_sMyNumber + "&groupid=" + iGroupID;
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_EXISTFROMGROUP, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Removes sMobil, sent raw, from the group; reported under DELETEFROMGROUP.
	 */
	public void deleteFromGroup(int iGroupID, String sMobil) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmdeletefromgroup.asp?mynumber="
				+ m_sMyNumber + "&groupid=" + iGroupID + "&deletemobil=" + sMobil;
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_DELETEFROMGROUP, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Asks to join a group; reported under REQINTOGROUP.
	 */
	public void reqIntoExistGroup(int iGroupID) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmreqintoexistgroup.asp?mynumber="
				+ m_sMyNumber + "&groupid=" + iGroupID;
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_REQINTOGROUP, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Both branches build the same URL except for isaccept=1 or isaccept=0.
	 */
	public void acceptIntoGroup(int iGroupID, String sAcceptPhone,
			boolean bIsAccept) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}
		if (bIsAccept == true) {
			m_sRequest = "http://www.fmserver.example/friendmap/fmacceptintogroup.asp?mynumber="
					+ m_sMyNumber
					+ "&groupid="
					+ iGroupID
					+ "&acceptnumber="
					+ sAcceptPhone + "&isaccept=1";
		} else {
			m_sRequest = "http://www.fmserver.example/friendmap/fmacceptintogroup.asp?mynumber="
					+ m_sMyNumber
					+ "&groupid="
					+ iGroupID
					+ "&acceptnumber="
					+ sAcceptPhone + "&isaccept=0";
		}

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_ACCEPTINTOGROUP, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Same pattern as acceptIntoGroup without a group ID; reported under ACCEPTFRIEND.
	 */
	public void acceptFriend(String sAcceptPhone, boolean bIsAccept) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}
		if (bIsAccept == true) {
			m_sRequest = "http://www.fmserver.example/friendmap/fmacceptfriend.asp?mynumber="
					+ m_sMyNumber
					+ "&acceptnumber="
					+ sAcceptPhone + "&isaccept=1";
		} else {
			m_sRequest = "http://www.fmserver.example/friendmap/fmacceptfriend.asp?mynumber="
					+ m_sMyNumber
					+ "&acceptnumber="
					+ sAcceptPhone + "&isaccept=0";
		}

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_ACCEPTFRIEND, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Cancels all shared positions of the own number; reported under CANCELALLPOSITION.
	 */
	public void cancelAllPosition() {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmcancelallposition.asp?mynumber="
				+ m_sMyNumber;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_CANCELALLPOSITION, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Cancels sharing with one phone, sent raw; reported under CANCELPOSITION.
	 */
	public void cancelPosition(String sPhone) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmcancelposition.asp?mynumber="
				+ m_sMyNumber + "&phone=" + sPhone;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_CANCELPOSITION, fsRequest);
			}
		});

		thread.start();
	}

	/**
	 * Removes a friend on the server only; this method does not touch DB_MAN_URI.
	 */
	public void deleteFriend(String sFriendPhone) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmdeletefriend.asp?mynumber="
				+ m_sMyNumber + "&friendphone=" + sFriendPhone;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadCommanWeb(WEBMSG_MODE_DELETEFRIEND, fsRequest);
			}
		});
		thread.start();
	}

	/**
	 * Fetches a value from the server for the own number; threadGetBaiduMapAuthor delivers it in
	 * the BUNDLE_WEB_BAIDUMAPAUTHOR key.
	 */
	public void getBaiduMapAuthor() {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmgetbaidumap.asp?mynumber="
				+ m_sMyNumber;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadGetBaiduMapAuthor(fsRequest);
			}
		});

		thread.start();
	}

	/**
	 * A null reply posts arg1 -1 and an exact NO posts WEB_RETURN_NO; any other trimmed text is
	 * delivered in the bundle with WEB_RETURN_OK. A failed GET posts nothing.
	 */
	private void threadGetBaiduMapAuthor(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			String sReturn = httpClient.responseString();
			if (sReturn == null) {
				sendWebMessage(WEBMSG_MODE_GETBAIDUMAPAUTHOR, -1);
			} else {
				String sRtrim = sReturn.trim();
				if (sRtrim.equals("NO")) {
					sendWebMessage(WEBMSG_MODE_GETBAIDUMAPAUTHOR, WEB_RETURN_NO);
				} else {
					Message msg = m_Handler.obtainMessage();
					msg.arg2 = WEBMSG_MODE_GETBAIDUMAPAUTHOR;
					msg.arg1 = WEB_RETURN_OK;
					msg.what = 134;

					Bundle data = new Bundle();
					data.putString(FMRefreshWeb.BUNDLE_WEB_BAIDUMAPAUTHOR,
							sRtrim);
					msg.setData(data);

					msg.sendToTarget();
				}
			}
		}
	}

	/**
	 * Fetches one appointment position by its PosRecommand ID, the value threadGetEvent forwards
	 * in APPOINTMENT messages.
	 */
	public void syncAppointmenPosition(long lPosRecommandID) {
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmsyncappointment.asp?recommandid="
				+ lPosRecommandID;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadSyncAppointment(fsRequest);
			}
		});

		thread.start();
	}

	/**
	 * Only the first element is decoded, and only when the reply has more than one element. If it
	 * is a SYNC_APPOINTMENT response a full row is inserted into DB_POSRECOMMAND_URI with TYPE 10,
	 * overriding the earlier TYPE 4 put, and FLAGS ORed with 8, then TRUE is posted. Every other
	 * case except a permission error posts NO.
	 */
	private void threadSyncAppointment(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			List<String> sReturnList = httpClient.responseList();
			FMSocketFormat socketFormat;
			if (sReturnList != null && this.checkQX(sReturnList.get(0)) == false) {
				return;
			}

			if (sReturnList != null && sReturnList.size() > 1) {
				socketFormat = new FMSocketFormat();

				socketFormat.decodeInput(sReturnList.get(0));

				if (socketFormat.getFormatMode() == FMSocketFormat.SOCKET_RESPONSE_SYNC_APPOINTMENT) {
					ContentResolver crDB = m_Context.getContentResolver();
					ContentValues cvValues = new ContentValues();

					cvValues.put(
							"MAPID",
							socketFormat.getValue("MAPID"));
					cvValues.put("TYPE",
							4);
					cvValues.put(
							"TITLE",
							socketFormat.getValue("TITLE"));
					cvValues.put(
							"DESCRIPTION",
							socketFormat.getValue("DESCRIPTION"));
					cvValues.put(
							"PHONE",
							socketFormat.getValue("PHONE"));
					cvValues.put("LAT",
							socketFormat.getIntValue("LAT"));
					cvValues.put("LNG",
							socketFormat.getValue("LNG"));
					cvValues.put(
							"HYPER",
							socketFormat.getValue("HYPER"));
					cvValues.put(
							"PROVINCE",
							socketFormat.getValue("PROVINCE"));
					cvValues.put(
							"CITY",
							socketFormat.getValue("CITY"));
					cvValues.put(
							"CLASS",
							socketFormat.getValue("CLASS"));
					cvValues.put("STAR",
							socketFormat.getIntValue("STAR"));
					cvValues.put(
							"STARCOUNT",
							socketFormat.getIntValue("STARCOUNT"));
					cvValues.put(
							"RECOMMANDPHONE",
							socketFormat.getValue("RECOMMANDPHONE"));
					cvValues.put(
							"RECOMMANDNOTE",
							socketFormat.getValue("RECOMMANDNOTE"));

					cvValues.put("TYPE",
							10);

					int iFlag = socketFormat.getIntValue("FLAGS");
					iFlag |= 8;
					cvValues.put(
							"FLAGS",iFlag);

					crDB.insert(MapPointDBProvider.DB_POSRECOMMAND_URI,cvValues);

					sendWebMessage(WEBMSG_MODE_SYNC_APPOINTMENT,
							WEB_RETURN_TRUE);
					return;
				}

			}
		}
		sendWebMessage(WEBMSG_MODE_SYNC_APPOINTMENT, WEB_RETURN_NO);
	}

	/**
	 * Asks the server to make the own number creator of the group; the reply carries a group ID.
	 */
	public void selectAsGroupCreator(int iGroupID){
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}

		m_sRequest = "http://www.fmserver.example/friendmap/fmselectasgroupcreator.asp?groupid="
				+ iGroupID
				+ "&mynumber="
				+ m_sMyNumber;

		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadSelectAsGroupCreator(fsRequest);
			}
		});

		thread.start();
	}
	
	/**
	 * Any error code other than NONE is reported as ERROR/NOAPPROVAL, UNKNOW included, whereas
	 * sendCommanReturnMsg maps UNKNOW to FALSE. A negative GROUPID posts FALSE; otherwise the
	 * GROUPID itself goes in arg1. A failed GET posts nothing.
	 */
	private void threadSelectAsGroupCreator(String sReq){
		FMHttpClient httpClient = new FMHttpClient();
		String sTrim;
		
		FMSocketFormat sf;
		
		int iReturn;
		if(httpClient.requestGet(sReq)){
			String sReturn = httpClient.responseString();
			if(sReturn == null){
				sendWebMessage(WEBMSG_MODE_SELECTASGROUPCREATOR,WEB_RETURN_FALSE);
			}else{
				sTrim = sReturn.trim();
				sf = new FMSocketFormat();
				
				sf.decodeInput(sTrim);
				if(sf.getErrorCode() != FMSocketFormat.SOCKET_ERRCODE_NONE){
					sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_NOAPPROVAL);
				}else{ 
					iReturn = sf.getIntValue("GROUPID");
					if(iReturn < 0){
						sendWebMessage(WEBMSG_MODE_SELECTASGROUPCREATOR,WEB_RETURN_FALSE);
					}else{
						Message msg = m_Handler.obtainMessage();
						msg.arg2 = WEBMSG_MODE_SELECTASGROUPCREATOR;
						msg.arg1 = iReturn;
						msg.what = FMMessage.MSG_WEB_RETURN;

						msg.sendToTarget();
					}
				}
			}
		}		
	}
	
	/**
	 * Rebuilds the local friend list from the server; threadReloadFriend reports under
	 * RELOADFRIEND.
	 */
	public void reloadFriend(){
		if (m_bIsOnline == false) {
			sendNotOnlineMsg();
			return;
		}
		
		m_sRequest = "http://www.fmserver.example/friendmap/fmreloadfriend.asp?mynumber="
				   + m_sMyNumber;
		
		final String fsRequest = m_sRequest;
		Thread thread = new Thread(new Runnable() {
			public void run() {
				threadReloadFriend(fsRequest);
			}
		});

		thread.start();
	}
	
	/**
	 * Rebuilds DB_MAN_URI from scratch: every row is deleted before parsing, so a reply whose
	 * elements are all of other kinds leaves the table empty. Unlike the trailer-based replies,
	 * every element including the last is examined, and each RELOADFRIEND record is inserted with
	 * LAT, LNG and STATE set to 0 and SELECTED 1.
	 */
	private void threadReloadFriend(String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			List<String> sReturnList = httpClient.responseList();
			if (sReturnList != null && this.checkQX(sReturnList.get(0)) == false) {
				return;
			}

			if (sReturnList != null && sReturnList.size() > 1) {
				ContentResolver crDB = m_Context.getContentResolver();
				ContentValues cvValues = new ContentValues();

				crDB.delete(MapPointDBProvider.DB_MAN_URI, null, null);
				FMSocketFormat socketFormat = new FMSocketFormat();

				int iCount = 0;
				while (iCount < sReturnList.size()) {
					socketFormat.decodeInput(sReturnList.get(iCount));
					if (socketFormat.getFormatMode() != FMSocketFormat.SOCKET_RESPONSE_RELOADFRIEND) {
						iCount++;
						continue;
					}

					String sMobil = socketFormat.getValue("FRIENDPHONE");
					cvValues.clear();
					// For MANTYPE other than 4 NAME comes from the device contacts; MANTYPE 4 rows
					// get no NAME since cvValues was cleared.
					if(socketFormat.getIntValue("MANTYPE") != 4){
						String sRealName = ContactSearchActivity.getDisplayNameByPhone(m_Context, sMobil, true);
						cvValues.put("NAME", sRealName);
					}
					
					cvValues.put("WEBNAME", socketFormat.getValue("WEBNAME"));
					cvValues.put("LAT", 0);
					cvValues.put("LNG", 0);
					cvValues.put("STATE", 0);

					cvValues.put("CONTACTID",
							socketFormat.getValue("GROUPID"));
					cvValues.put("MOBIL", sMobil);
					cvValues.put("TYPE",
							socketFormat.getIntValue("MANTYPE"));

					cvValues.put("SELECTED", 1);

					crDB.insert(MapPointDBProvider.DB_MAN_URI, cvValues);

					iCount++;
				}
				
				Message msg = m_Handler.obtainMessage();

				msg.arg2 = WEBMSG_MODE_RELOADFRIEND;
				msg.arg1 = 1;
				msg.what = FMMessage.MSG_WEB_RETURN;

				msg.sendToTarget();
				return;
			}
		}
		// A failed request, a null list or a single-element reply posts WEB_RETURN_FALSE, and the
		// table is left untouched.
		Message msg = m_Handler.obtainMessage();

		msg.arg2 = WEBMSG_MODE_RELOADFRIEND;
		msg.arg1 = WEB_RETURN_FALSE;
		msg.what = FMMessage.MSG_WEB_RETURN;

		msg.sendToTarget();
	}
	
	/**
	 * Shared POST worker: a null reply posts FALSE under iMsg and any text goes to
	 * sendCommanReturnMsg. A failed request is reported as WEBMSG_MODE_ERROR/FALSE rather than
	 * under iMsg, so the operation gets no message of its own in that case.
	 */
	private void threadCommanPost(int iMsg, String sReq, String sParam) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestPost(sReq, sParam)) {
			String sReturn = httpClient.responseString();
			if (sReturn == null) {
				sendWebMessage(iMsg, WEB_RETURN_FALSE);
			} else {
				String sR = sReturn.trim();
				sendCommanReturnMsg(sR, iMsg);
			}
		}else{
			sendWebMessage(WEBMSG_MODE_ERROR, WEB_RETURN_FALSE);
		}
	}

	/**
	 * GET counterpart of threadCommanPost with the same reply handling and failure message; used
	 * by the one-shot actions such as updateLocation and deleteFriend.
	 */
	private void threadCommanWeb(int iMsg, String sReq) {
		FMHttpClient httpClient = new FMHttpClient();
		if (httpClient.requestGet(sReq)) {
			String sReturn = httpClient.responseString();
			if (sReturn == null) {
				sendWebMessage(iMsg, WEB_RETURN_FALSE);
			} else {
				String sR = sReturn.trim();
				this.sendCommanReturnMsg(sR, iMsg);
			}
		}else{
			sendWebMessage(WEBMSG_MODE_ERROR, WEB_RETURN_FALSE);
		}
	}

	/**
	 * A reply that FMSocketFormat cannot decode posts FALSE under iMsg. UNKNOW and OVERSESSION
	 * error codes post ERROR with FALSE or NOAPPROVAL; any other error code falls through to the
	 * return-code check, where OK posts WEB_RETURN_OK and anything else WEB_RETURN_NO.
	 */
	public void sendCommanReturnMsg(String sReturn, int iMsg) {
		FMSocketFormat sf = new FMSocketFormat();

		if (sf.decodeInput(sReturn)) {
			switch(sf.getErrorCode()){
			case FMSocketFormat.SOCKET_ERRCODE_UNKNOW:
				sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_FALSE);
			    return;
			case FMSocketFormat.SOCKET_ERRCODE_OVERSESSION:
				sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_NOAPPROVAL);
			    return;
			}
			switch (sf.getReturnCode()) {
			case FMSocketFormat.SOCKET_RETURNCODE_OK:
				this.sendWebMessage(iMsg, WEB_RETURN_OK);
				break;
			default:
				this.sendWebMessage(iMsg, WEB_RETURN_NO);
			}
		} else {
			this.sendWebMessage(iMsg, WEB_RETURN_FALSE);
		}

	}

	/**
	 * Success is judged by record kind rather than return code: a CHAT, CHATALL or CHATGROUP
	 * response posts OK with the server's SERVICEDATETIME as service date, and any other kind
	 * posts NO with -1. An undecodable reply goes through sendWebMessage, so that FALSE carries no
	 * datesign bundle.
	 */
	public void sendCommanReturnChatMsg(String sReturn, int iMsg, long lDate) {
		FMSocketFormat sf = new FMSocketFormat();
		if (sf.decodeInput(sReturn)) {
			switch(sf.getErrorCode()){
			case FMSocketFormat.SOCKET_ERRCODE_UNKNOW:
				sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_FALSE);
			    return;
			case FMSocketFormat.SOCKET_ERRCODE_OVERSESSION:
				sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_NOAPPROVAL);
			    return;
			}
			
			switch (sf.getFormatMode()) {
			case FMSocketFormat.SOCKET_RESPONSE_CHAT:
			case FMSocketFormat.SOCKET_RESPONSE_CHATALL:
			case FMSocketFormat.SOCKET_RESPONSE_CHATGROUP:
				sendWebChatMessage(iMsg, WEB_RETURN_OK, lDate,
						sf.getDatetime("SERVICEDATETIME"));
				break;
			default:
				sendWebChatMessage(iMsg, WEB_RETURN_NO, lDate, -1);
				break;
			}

		} else {
			this.sendWebMessage(iMsg, WEB_RETURN_FALSE);
		}
	}

	/**
	 * Returns true when the trimmed reply is non-null and contains the text 9001-ERRCODE nowhere;
	 * otherwise posts ERROR/NOAPPROVAL and returns false, so a null reply is reported as a
	 * permission error too.
	 */
	private boolean checkQX(String sReturn){
		//判断权限
		if(sReturn != null && sReturn.trim().indexOf("9001-ERRCODE") < 0){
			return true;
		}
		
		sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_NOAPPROVAL);
		return false;
	}
	
	/**
	 * Map form of checkQX keyed on 9001-ERRCODE: the value FMLoginOverSession posts NOAPPROVAL,
	 * any other value posts FALSE, and both return false. A null map returns false without
	 * posting, so callers that return on false report nothing in that case.
	 */
	private boolean checkMapQX(HashMap<String, String> sMap){
		if(sMap != null){
			String sErr = sMap.get("9001-ERRCODE");
			if(sErr != null){
				if(sErr.equals("FMLoginOverSession")){
					sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_NOAPPROVAL);
				}else{
					sendWebMessage(WEBMSG_MODE_ERROR,WEB_RETURN_FALSE);
				}
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * The datesign is the caller's own lDate; lServiceDate is -1 whenever no server time was
	 * obtained.
	 */
	private void sendWebChatMessage(int iMode, int iWebReturn, long lDate,
			long lServiceDate) {
		Message msg = m_Handler.obtainMessage();

		msg.arg2 = iMode;
		msg.arg1 = iWebReturn;
		msg.what = FMMessage.MSG_WEB_RETURN;
		Bundle data = new Bundle();
		data.putLong(FMRefreshWeb.BUNDLE_WEB_CHATDATESIGN, lDate);
		data.putLong(FMRefreshWeb.BUNDLE_WEB_CHATSERVICEDATE, lServiceDate);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * obtainMessage binds the message to m_Handler, so sendToTarget delivers it on the handler's
	 * thread even when called from a worker.
	 */
	private void sendWebMessage(int iMode, int iWebReturn) {
		Message msg = m_Handler.obtainMessage();

		msg.arg2 = iMode;
		msg.arg1 = iWebReturn;
		msg.what = FMMessage.MSG_WEB_RETURN;

		msg.sendToTarget();
	}

	/**
	 * Uses what MSG_NETINFO with arg1 NET_STATE_OFFLINE and no arg2, so it reaches a different
	 * branch of the handler than web replies; it is posted from the caller's thread before any
	 * request is built.
	 */
	private void sendNotOnlineMsg() {
		Message msg = m_Handler.obtainMessage();
		msg.arg1 = FMNetInfo.NET_STATE_OFFLINE;

		msg.what = FMMessage.MSG_NETINFO;
		msg.sendToTarget();
	}

	/**
	 * A bundle is attached only for the three success codes, with number and password, and for
	 * CONFIRMCODE_ERROR, with number only; every other code carries just arg1.
	 */
	private void sendWebLoginMessage(int iWebReturn,String sNumber, String sPass) {
		Message msg = m_Handler.obtainMessage();
		msg.arg2 = WEBMSG_MODE_LOGIN;
		msg.arg1 = iWebReturn;
		
		if(iWebReturn == LOGIN_RETURN_OKPASSWORD || iWebReturn == LOGIN_RETURN_OKREG || iWebReturn == LOGIN_RETURN_OKREG_REFRESH){
			Bundle data = new Bundle();
			data.putString(BUNDLE_LOGIN_NUMBER, sNumber);
			data.putString(BUNDLE_LOGIN_PASS, sPass);
			msg.setData(data);
		}
		
		if(iWebReturn == LOGIN_RETURN_CONFIRMCODE_ERROR){
			Bundle data = new Bundle();
			data.putString(BUNDLE_LOGIN_NUMBER, sNumber);
			msg.setData(data);
		}

		msg.what = FMMessage.MSG_WEB_RETURN;
		msg.sendToTarget();
	}

	/**
	 * Always attaches a bundle: the phone under BUNDLE_LOGIN_NUMBER, the net state (0 unless the
	 * friend exists) and the web name, which is null for every result except WEB_RETURN_TRUE.
	 */
	private void sendWebNewFriendMessage(int iWebReturn, String sPhone,
			int iState, String sWebName) {
		Message msg = m_Handler.obtainMessage();
		msg.arg2 = WEBMSG_MODE_ADDNEWFRIEND;
		msg.arg1 = iWebReturn;
		Bundle data = new Bundle();
		data.putString(FMRefreshWeb.BUNDLE_LOGIN_NUMBER, sPhone);
		data.putInt(FMRefreshWeb.BUNDLE_WEB_NETSTATE, iState);
		data.putString(FMRefreshWeb.BUNDLE_WEB_WEBNAME, sWebName);
		msg.setData(data);

		msg.what = FMMessage.MSG_WEB_RETURN;
		msg.sendToTarget();
	}
	
}
