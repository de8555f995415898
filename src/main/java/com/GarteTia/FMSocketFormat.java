/*
 * Builds and parses the text messages exchanged over the server socket. Each message is a numeric
 * mode, a dash, then comma-separated KEY=VALUE pairs, e.g. "104-PHONENUMBER=123,CHAT=hi".
 * decodeInput splits such a string into m_iFormatMode and the m_Values map. The typed getters then
 * read single keys, returning null or -1 when a key is missing or unparsable. The encode methods
 * go the other way: they build the string for a mode and record that mode in m_iFormatMode.
 * getReturnCode, getErrorCode and getTotalCount check m_iFormatMode first, so they depend on
 * whichever decode or encode ran last.
 */
package com.GarteTia;

import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class FMSocketFormat
{
	/**
	 * Matches the mode value held before any decode or encode sets one.
	 */
	public static final int SOCKET_FORMAT_NONE = 0;

	public static final int SOCKET_ERRCODE_NONE = 0;       
	public static final int SOCKET_ERRCODE_OVERSESSION = -2;      /*　過期 */  
	public static final int SOCKET_ERRCODE_UNKNOW = -1;           /*　不明 */  
	
	/* for server socket input */
	public static final String BUNDLE_SERVERSOCKET_INPUT = "Server socket input";

	public static final int SOCKET_CLIENT_TRAVAL        = 2;    /* 同行 */
	public static final int SOCKET_CLIENT_TRAVALGROUP   = 13;   /* 群組同行 */
	public static final int SOCKET_CLIENT_APPOINTMENT   = 15;   /* 發出位置 */
	
	/**
	 * Bundle keys for values carried in messages; encodetReq reads LAT, LNG, DIRECT, SPEED,
	 * NETSTATE, CHAT and CHAT_DATETIME from the caller's bundle.
	 */
	public static final String BUNDLE_SOCKET_ALT       = "Socket_ALT";
	public static final String BUNDLE_SOCKET_SPEED     = "Socket_SPEED";
	public static final String BUNDLE_SOCKET_DIRECT    = "Socket_DIRECT";
	public static final String BUNDLE_SOCKET_LAT       = "Socket_LAT";
	public static final String BUNDLE_SOCKET_LNG       = "Socket_LNG";
	public static final String BUNDLE_SOCKET_NETSTATE  = "Socket_Netstate";
	public static final String BUNDLE_SOCKET_CHAT      = "Socket_Chat";
	public static final String BUNDLE_SOCKET_CHAT_DATETIME = "Socket_Chat_DateTime";
	public static final String BUNDLE_SOCKET_GROUPID   = "Socket_GroupID";
	
	public static final int SOCKET_CLIENT_ONLINE     = 1;     /* 上線 */
	public static final int SOCKET_CLIENT_REQTRAVAL  = 3;     /* 尋求同行 */
	public static final int SOCKET_CLIENT_ADDFRIEND  = 5;     /* 新增好友 */
	public static final int SOCKET_CLIENT_CHAT       = 4;     /* 聊天 */
	public static final int SOCKET_CLIENT_CHATALL    = 6;     /* 廣播全部 */
	public static final int SOCKET_CLIENT_REQTRAVALALL  = 7;     /* 跟全部人要求同行 */
	public static final int SOCKET_CLIENT_SYNCSHAREPOS  = 8;    /* 同行位置上傳 */
	public static final int SOCKET_CLINT_SYNCSHAREPHOTO  = 9;   /* 同步拍照上傳 */
	public static final int SOCKET_CLIENT_SEARCHGROUP  = 10;	/* 群組資料尋求 */ 
	public static final int SOCKET_CLIENT_SYNCGROUPMEMBER = 11; /* 群組成需求 */
	public static final int SOCKET_CLIENT_CHATGROUP    = 12;    /* 群組訊息 */
    public static final int SOCKET_CLIENT_REQINTOGROUP = 14;    /* 加入一個群組 */

	/**
	 * Most responses are the client mode plus 100 (ONLINE 1 gives 101), and most refusals below
	 * are the mode plus 200 (TRAVAL 2 gives 202); several other codes in this block do not follow
	 * that pattern.
	 */
	public static final int SOCKET_RESPONSE_ONLINE      = 101;   /* 回報在線 */
	public static final int SOCKET_RESPONSE_TRAVAL      = 102;   /* 回報同行 */
	public static final int SOCKET_RESPONSE_REQTRAVAL   = 103;   /* 回報要求同行 */
	public static final int SOCKET_RESPONSE_CHAT        = 104;   /* 回報聊天 */
	public static final int SOCKET_RESPONSE_ADDFRIEND   = 105;   /* 回報新增好友 */
	public static final int SOCKET_RESPONSE_CHATALL     = 106;   /* 回報 全部 新增夥伴 */
	public static final int SOCKET_RESPONSE_SYNCSHAREPOS  = 108;    /* 同行位置上傳 */
	public static final int SOCKET_RESPONSE_SEARCHSHAREPOS  = 308;    /* 同行位置查詢 */
	public static final int SOCKET_RESPONSE_SYNCSHAREPHOTO = 109;   /* 同步拍照上傳 */
	public static final int SOCKET_RESPONSE_SEARCHGROUP = 110;   /* 群組查詢 */
	public static final int SOCKET_RESPONSE_SYNCGROUPMEMBER = 111; /* 群組成需求 */
	public static final int SOCKET_RESPONSE_SYNCGROUPMEMEBER_NOCREATOR = 211; /* 群組成需求 */
	public static final int SOCKET_RESPONSE_CHATGROUP   = 112;   /* 群組訊息 */
    public static final int SOCKET_RESPONSE_INTOGROUP = 114;     /* 加入一個群組 */
	public static final int SOCKET_RESPONSE_SYNC_APPOINTMENT = 16;    /* 同行位置需求 */
	public static final int SOCKET_RESPONSE_RELOADFRIEND = 17;

	public static final int SOCKET_RESPONSE_GROUPCREATOR = 18;/* 群組建立者 */
	public static final int SOCKET_RESPONSE_ERRCODE = 9001;      /* 錯誤碼  */
	public static final int SOCKET_RESPONSE_TOTALCOUNT = 9002;   /* 有多少個明細 */
	public static final int SOCKET_RESPONSE_RETURNCODE = 9000;   /* 回傳碼  */

	/* 回傳碼 */
	public static final int SOCKET_RETURNCODE_NO = 0;      /* ＮＯ　沒有 */
	public static final int SOCKET_RETURNCODE_OK = 1;      /* ＯＫ */
	public static final int SOCKET_RETURNCODE_HAD = 2;      /* Ｈａｄ　已經有了 */
	public static final int SOCKET_RETURNCODE_FALSE = -1;   /* 不明 */
	
	
	public static final int SOCKET_REFUSE_TRAVAL = 202;     /* 拒絕同行 */
	public static final int SOCKET_REFUSE_REQTRAVAL = 203;     /* 拒絕同行要求 */
	public static final int SOCKET_REFUSE_ADDFRIEND = 205;     /* 朋友拒新增 */
	public static final int SOCKET_REFUSE_TRAVALGROUP = 213;	/* 群組的不同行 */
	public static final int SOCKET_REFUSE_INTOGROUP = 214;      /* 拒絕加入群組 */
	

	
	/* for socket input params */ 
	private Map<String, String> m_Values;  // decode key-value input parameter from server socket(encode from client)

	/**
	 * Package-private, so only classes in com.GarteTia create instances; nothing is set until
	 * decodeInput or an encode method runs.
	 */
	FMSocketFormat()
	{
	}

	public int getFormatMode()
	{
		return m_iFormatMode;
	}
	
	/**
	 * For a mode-9000 message, maps the trimmed RETURNCODE value OK, NO or HAD to 1, 0 or 2. Any
	 * other value or mode gives -1.
	 */
	public int getReturnCode()
	{
		String sReturn;
		
		if (m_iFormatMode == SOCKET_RESPONSE_RETURNCODE)
		{
			sReturn = getValue("RETURNCODE");
			if (sReturn.equals("OK"))
			{
				return SOCKET_RETURNCODE_OK;		
			}
			else if (sReturn.equals("NO"))
			{
				return SOCKET_RETURNCODE_NO;		
			}
			else if (sReturn.equals("HAD"))
			{
				return SOCKET_RETURNCODE_HAD;		
			}
		}
		return SOCKET_RETURNCODE_FALSE;
	}
	
	/**
	 * For a mode-9001 message, FMLoginOverSession gives -2 and any other ERRCODE gives -1. Other
	 * modes give 0, meaning no error.
	 */
	public int getErrorCode()
	{
		String sReturn;
		
		if (m_iFormatMode == SOCKET_RESPONSE_ERRCODE)
		{
			sReturn = getValue("ERRCODE");
			if (sReturn.equals("FMLoginOverSession"))
			{
				return SOCKET_ERRCODE_OVERSESSION;		
			}
			else
			{
				return SOCKET_ERRCODE_UNKNOW;		
			}
		}
		return SOCKET_ERRCODE_NONE;
	}
	
	/**
	 * For a mode-9002 message, returns the COUNT field, or -1 if it is missing or not a number.
	 * Other modes give 0.
	 */
	public int getTotalCount()
	{
		if (m_iFormatMode == SOCKET_RESPONSE_TOTALCOUNT)
		{
			return getIntValue("COUNT");
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Set by decodeInput and by the encode methods, so after an encode the mode-specific readers
	 * see the encoded mode.
	 */
	private int m_iFormatMode = 0;
	
	/**
	 * Splits at the first dash only, so any '-' inside the pairs stays intact. Returns true only
	 * when the prefix is an integer and at least one pair was stored. A null string or a
	 * non-numeric prefix is caught and gives false.
	 */
	public boolean decodeInput(String sData)
	{
		boolean result = false;
		String[] saModes;
		try
		{
			saModes = sData.split("-", 2);
			if (saModes.length == 2)
			{
				// The mode is stored before the pairs are checked, so it can change even when the
				// method returns false.
				m_iFormatMode = Integer.parseInt(saModes[0]);
				m_Values = decodeValues(saModes[1]);
				if ((m_Values != null) && (m_Values.size() > 0))
				{
					result = true;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("FMSocketFormat", "decodeInput");
		}
		return result;
	}
	
	private Map<String, String> decodeValues(String sPairs)
	{
		String[] saPairs;
		Map<String, String> map = null;
		String[] sKeys;
		
		try
		{
			// Each piece is split on '='. "K=V" stores V. "K" and "K=" (split drops trailing
			// empties) store "-1". "K=A=B" has three parts and is skipped. A repeated key keeps
			// its last value.
			saPairs = sPairs.split(",");
			if (saPairs.length > 0)
			{
				map = new HashMap<String, String>();
				for (int i = 0; i < saPairs.length; i++)
				{
					sKeys = saPairs[i].split("=");
					if (sKeys.length == 2)
					{
						map.put(sKeys[0], sKeys[1]);
					}
					else if (sKeys.length == 1)
					{
						map.put(sKeys[0], "-1");
					}
				}
			}
		}
		catch (Exception e)
		{
			map = null;
			Log.e("FMSocketFormat", "decodeValues");
		}
		return map;
	}
	
	public Map<String, String> getKeyValues()
	{
		return m_Values;
	}
	
	/**
	 * Returns the trimmed value. A missing key, or no decoded map, makes the trim throw, which is
	 * caught and gives null.
	 */
	public String getValue(String sKey)
	{
		String sValue;
		
		try
		{
			sValue = m_Values.get(sKey);
			sValue = sValue.trim();
		}
		catch (Exception e)
		{
			sValue = null;
			Log.e("FMSocketFormat", "getValue");
		}
		return sValue;
	}
	
	/**
	 * Trims, then parses. Missing keys and non-numbers both give -1, which cannot be told apart
	 * from a real -1.
	 */
	public int getIntValue(String sKey)
	{
		int iValue;
		
		try
		{
			iValue = Integer.parseInt(m_Values.get(sKey).trim());
		}
		catch (Exception e)
		{
			iValue = -1;
			Log.e("FMSocketFormat", "getIntValue");
		}
		return iValue;
	}
	
	/**
	 * Unlike getIntValue this does not trim, so a value with surrounding spaces gives -1.
	 */
	public long getLongValue(String sKey)
	{
		long lValue;
		
		try
		{
			lValue = Long.parseLong(m_Values.get(sKey));
		}
		catch (Exception e)
		{
			lValue = -1;
			Log.e("FMSocketFormat", "getLongValue");
		}
		return lValue;
	}
	
	public static final String decodePhoneNumber(String sNumber)
	{
		return FMPasswordEncode.decode(sNumber);
	}
	public static final String encodePhoneNumber(String sNumber)
	{
		return FMPasswordEncode.encode(sNumber, 6);
	}
	public String getPhoneNumber()
	{
		return getValue("PHONENUMBER");
	}
	
	/**
	 * LAT and LNG are read as plain ints, the same form encodetReq writes them in.
	 */
	public int getLat()
	{
		return getIntValue("LAT");
	}
	
	public int getLng()
	{
		return getIntValue("LNG");
	}

	public int getSpeed()
	{
		return getIntValue("SPEED");
	}
	
	public int getDirect()
	{
		return getIntValue("DIRECT");
	}
	
	public int getNetState()
	{
		return getIntValue("NETSTATE");
	}

	public String getChat()
	{
		return getValue("CHAT");
	}
	
	public int getGroupID()
	{
		return getIntValue("GROUPID");
	}

	public String getGroupName()
	{
		return getValue("GROUPNAME");
	}
	
	public String getFriendName()
	{
		return getValue("FRIENDNAME");
	}
	
	/**
	 * Parses the value with the pattern yyyy-MM-dd HH:mm:ss in the device's default time zone,
	 * giving epoch milliseconds. A missing key or any other text yields -1.
	 */
	public long getDatetime(String sParam)
	{
		long dTime = -1;
		try
		{
			SimpleDateFormat formatASPDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dDate = formatASPDate.parse(m_Values.get(sParam));
			dTime = dDate.getTime();
		}
		catch (Exception e)
		{
			Log.e("FMSocketFormat." , "getDateTime");
		}
		
		return dTime;
	}
	
	public long getDatetime()
	{
		return getDatetime("DATETIME"); 
	}
	
	/**
	 * A missing or non-numeric ID gives -1.
	 */
	public long getPosRecommandID()
	{
		return getLongValue("POSRECOMMANDID");
	}

	/**
	 * Only modes 1 and 101 build a string, e.g. (1, "123", ip, 2) gives
	 * 1-PHONENUMBER=123,NETSTATE=2. Other modes return null and leave m_iFormatMode unchanged.
	 */
	public String encodeOnlineReq(int iMode, String sPhone, String sIP, int iNetState)
	{
		String sResponse = null;
		switch (iMode)
		{
			case SOCKET_CLIENT_ONLINE:
				sResponse = String.valueOf(SOCKET_CLIENT_ONLINE) + "-" + "PHONENUMBER="+sPhone+",NETSTATE="+iNetState;
				m_iFormatMode = SOCKET_CLIENT_ONLINE;
				break;
				
			case SOCKET_RESPONSE_ONLINE:
				sResponse = String.valueOf(SOCKET_RESPONSE_ONLINE) + "-" + "PHONENUMBER="+sPhone+",NETSTATE="+iNetState;
				m_iFormatMode = SOCKET_RESPONSE_ONLINE;
				break;
		}
		return sResponse;
	}
	
	/**
	 * Builds the outgoing string for the listed modes; any other mode, such as 13 or 15, returns
	 * null without changing m_iFormatMode.
	 */
	public String encodetReq(int iMode, String sPhone, Bundle data)
	{
		String sResponse = null;
		int iLat, iLng;
		Long dDatetime;
		
		int iDirect;				
		int iSpeed;				
		int iNetState = 0;
		
		switch (iMode)
		{
			case SOCKET_CLIENT_ONLINE:
			case SOCKET_RESPONSE_ONLINE:
				// Only the online modes accept a null bundle; the network state then defaults to
				// 0.
				if (data != null)
				{
					iNetState = data.getInt(BUNDLE_SOCKET_NETSTATE, 0);
				}
				sResponse = String.valueOf(iMode)+"-"+"PHONENUMBER="+sPhone+","+"NETSTATE="+iNetState;
				m_iFormatMode = iMode;
				break;
				
			case SOCKET_CLIENT_TRAVAL:
			case SOCKET_CLIENT_REQTRAVAL:
			case SOCKET_RESPONSE_TRAVAL:
			case SOCKET_RESPONSE_REQTRAVAL:
				// These modes need a bundle, and a missing key reads as 0. Lat 25, lng 121, direct
				// 90, speed 0 for mode 2 gives 2-PHONENUMBER=123,LAT=25,LNG=121,DIRECT=90,SPEED=0.
				iLat = data.getInt(BUNDLE_SOCKET_LAT);
				iLng = data.getInt(BUNDLE_SOCKET_LNG);
				iDirect = data.getInt(BUNDLE_SOCKET_DIRECT);
				iSpeed = data.getInt(BUNDLE_SOCKET_SPEED);
				sResponse = String.valueOf(iMode)+"-"+
					"PHONENUMBER="+sPhone
					+","+
					"LAT="+iLat+",LNG="+iLng
					+","+
					"DIRECT="+iDirect+",SPEED="+iSpeed;
				m_iFormatMode = iMode;
				break;
				
			case SOCKET_REFUSE_TRAVAL:
			case SOCKET_REFUSE_REQTRAVAL:
				sResponse = String.valueOf(iMode)+"-"+"PHONENUMBER="+sPhone;
				m_iFormatMode = iMode;
				break;
				
			case SOCKET_CLIENT_CHAT:
				String sChat;
				// ',' or '=' inside the text would split the pairs read back, so they are sent as
				// spaces.
				sChat = data.getString(BUNDLE_SOCKET_CHAT).replaceAll("[,=]", " ");
				// DATETIME is written as the raw long from the bundle, or 0 if it is absent.
				dDatetime = data.getLong(BUNDLE_SOCKET_CHAT_DATETIME);
				sResponse = String.valueOf(iMode)+"-"+"PHONENUMBER="+sPhone+","
					+
					"CHAT="+sChat
					+","+
					"DATETIME="+dDatetime;
				
				m_iFormatMode = iMode;
				break;
		}
		return sResponse;
	}
	
}
