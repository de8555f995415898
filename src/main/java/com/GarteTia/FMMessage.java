/*
 * Gathers shared constants: thirty-three string keys, thirteen small request codes and nineteen
 * message codes. The overlays and FMNetInfo in this code set Message.what to MSG_OVERLAY_ONTAP or
 * MSG_NETINFO and carry their details in arg1 and arg2.
 */
package com.GarteTia;

public class FMMessage {
	/**
	 * Any code comparing these keys sees the string value, not the constant name, so each value
	 * has to be kept exactly as written, spaces included, as in "Current Gallery".
	 */
	final static public String ID_INTENTEXTRA_PHONE ="MyNumber";
	final static public String ID_INTENTEXTRA_CURRENT_OVERLAY = "CurrentOvarlay";
	final static public String ID_INTENTEXTRA_CURRENT_PHONE = "CurrentPhone";
	final static public String ID_INTENTEXTRA_GROUPID = "GroupID";
	final static public String ID_INTENTEXTRA_GROUPNAME = "GroupName";
	final static public String ID_INTENTEXTRA_HADPOSEVENT = "ServiceHadPosEvent";
	final static public String ID_INTENTEXTRA_EVENTRETURN = "ServiceEventReturn";
	final static public String ID_INTENTEXTRA_HADNEWEVENT = "ServiceHadEvent";
	final static public String ID_INTENTEXTRA_EVENTCOUNT ="ServiceEventCount";
	final static public String ID_INTENTEXTRA_EVENTTYPE ="ServiceEventType";
	final static public String ID_INTENTEXTRA_LOGINRETURN="LoginReturn";
	final static public String ID_INTENTEXTRA_PASSWORD ="PassWord";
	final static public String ID_INTENTEXTRA_ISLOGIN ="IsLogin";
	final static public String ID_INTENTEXTRA_RETURNMODE ="ReturnMode";
	final static public String ID_INTENTEXTRA_PHOTO_MODE ="PhotoMode";
	final static public String ID_INTENTEXTRA_CURRENTGALLY = "Current Gallery";
	final static public String ID_INTENTEXTRA_CURRENTPHOTOID = "Current Photo";
	final static public String ID_INTENTEXTRA_SHAREWEB_MODE = "ShareWebMode";
	final static public String ID_INTENTEXTRA_SHAREWEB_PHOTOID = "SharePhotoID";
	final static public String ID_INTENTEXTRA_SHAREWEB_PHOTONAME = "SharePhotoName";
	final static public String ID_INTENTEXTRA_SHAREWEB_HYPER = "ShareWebHyper";
	final static public String ID_INTENTEXTRA_REQCODE ="ReqCode";
	final static public String ID_INTENTEXTRA_SEARCHCLASS ="SearchClass";
	final static public String ID_INTENTEXTRA_PROVINCE ="privence";
	final static public String ID_INTENTEXTRA_CITY ="city";
	final static public String ID_INTENTEXTRA_PHOTO_LAT = "PhotoLat";
	final static public String ID_INTENTEXTRA_PHOTO_LNG = "PhotoLng";
	final static public String ID_INTENTEXTRA_CHATMANTYPE ="ChatManType";
	final static public String ID_INTENTEXTRA_CHATPHONE ="ChatPhone";
	final static public String ID_INTENTEXTRA_CHATNAME ="ChatManName";
	final static public String ID_INTENTEXTRA_GROUPSYNCDATE ="GroupSyncDate";
	final static public String ID_INTENTEXTRA_HADPOINT = "hadPoints";
	final static public String ID_INTENTEXTRA_RECOMMANDPHONE ="RecommandPhone";
	
	/**
	 * These codes run from 1 to 13 without gaps or repeats; a new code needs a value not yet
	 * taken.
	 */
	final static public int ID_INTENT_MAPPOINT = 1;
	final static public int ID_INTENT_MANPOINT = 2;
	final static public int ID_INTENT_MANCHAT = 3;
	final static public int ID_INTENT_CAMERA = 4;
	final static public int ID_INTENT_SHAREPWAP = 5;
	final static public int ID_INTENT_SHAREPHOTOGALLY = 6;
	final static public int ID_INTENT_GALLY = 7;
	final static public int ID_INTENT_PHOTO = 8;
	final static public int ID_INTENT_SETTING = 9;
	final static public int ID_INTENT_DEMOSHOW = 10;
	final static public int ID_INTENT_SYSCAMERA = 11;
	final static public int ID_INTENT_GROUPMEMBER = 12;
	final static public int ID_INTENT_REG = 13;
	
	/**
	 * Message codes start at 128, above the 1 to 13 range, and each is distinct, though they are
	 * not listed in numeric order: 135 comes before 134, and 133, 136, 137 and 142 are not used. A
	 * new code must take a value that appears nowhere in this list.
	 */
	final static public int MSG_DLGTITLEOK = 128;
	final static public int MSG_TOAST_BUTTON = 129;
	final static public int MSG_TOAST_TIMER = 130;
	final static public int MSG_DLGROUTESLE = 131;
	final static public int MSG_LOCATION_SEND = 132;
	final static public int MSG_SERVERSOCKET_INPUT = 135;
	final static public int MSG_WEB_RETURN = 134;
	final static public int MSG_WEB_TIMER = 139;
	/**
	 * Sent by FMManOverlay, FMPhotoOverlay, FMMyLocOverlay and FMMyLocOverlay_R0 when a marker is
	 * tapped; arg1 holds the overlay type and arg2 the item index, which the two own-location
	 * overlays always send as 0.
	 */
	final static public int MSG_OVERLAY_ONTAP = 138;
	final static public int MSG_POS_TIMER = 140;
	/**
	 * Sent by FMNetInfo's connectivity receiver with a single NET_STATE value in arg1: 2 for
	 * mobile data, 1 for any other available network, 0 for none.
	 */
	final static public int MSG_NETINFO = 141;
	final static public int MSG_FOCUS_TIMER = 143;
	final static public int MSG_DEMO_SHOW = 144;
	final static public int MSG_CAMERA_PREVIEW = 145;
	final static public int MSG_APPOINTMENT_FRIEND_SELECT = 146;
	final static public int MSG_ADVISE_SHOW = 147;
	final static public int MSG_MAPVIEW_REFRESH = 148;
	final static public int MSG_SYSEVENT_REFRESH = 149;
	final static public int MSG_REGDIALOG_TIME = 150;
}
