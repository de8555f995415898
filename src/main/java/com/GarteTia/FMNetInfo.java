/*
 * Reads and changes the device's network and GPS state and reports connectivity changes to a
 * Handler. States are bit flags: checkNetworkInfo ORs WIFI, 3G and GPS into one int, and
 * isNetOnline tests that int for WIFI or 3G. The mobile data, wifi and GPS setters act on the
 * system directly, mobile data through reflection and GPS through a broadcast to the Settings
 * widget. regReceiver and unregReceiver go in pairs; between them, each connectivity broadcast
 * ends in one MSG_NETINFO message carrying a single state.
 */
package com.GarteTia;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class FMNetInfo {

	/**
	 * Values are powers of two so several fit in one int: wifi plus GPS is 1|4 = 5, and OFFLINE,
	 * 0, means no bit is set. SUPPORTPOS and NOSYNCTOWEB are never set in this class; FMManOverlay
	 * clears SUPPORTPOS.
	 */
	public static final int NET_STATE_OFFLINE = 0;
	public static final int NET_STATE_WIFI = 1;
	public static final int NET_STATE_3G = 2;
	public static final int NET_STATE_GPS = 4;
	public static final int NET_STATE_SUPPORTPOS = 8;
	public static final int NET_STATE_NOSYNCTOWEB = 16;
	
	private Context m_context = null;
	private Handler m_handler = null;
	
	FMNetInfo(Context context,Handler handler){
		m_context = context;
		m_handler = handler;
	}
	
	public static final void toggleMobileData(Context pContext, boolean pBoolean) {
		ConnectivityManager conMgr = (ConnectivityManager) pContext.getSystemService("connectivity");
		try {
			// Reaches the private mService object inside ConnectivityManager and calls its
			// setMobileDataEnabled method; if the field or method is absent or access is refused,
			// the exception is printed and the method returns.
			final Field iConMgrField = Class.forName(conMgr.getClass().getName()).getDeclaredField("mService");
			iConMgrField.setAccessible(true);
			final Object iConMgr = iConMgrField.get(conMgr);
			final Class<?> iConMgrClass = Class.forName(iConMgr.getClass().getName());
			final Method setMobileDataEnabledMethod = iConMgrClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(iConMgr, pBoolean);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

	}

	public void setGps(){
		// The 3 becomes the "custom:" value of the broadcast that setAndroidSetting builds.
		FMNetInfo.setAndroidSetting(m_context, 3);
	}
	
	public static final void setNetWifi(Context context,boolean bEnabled){
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE); 
		wm.setWifiEnabled(bEnabled);
	}
	
	public void setNet3G(boolean bEnabled){
		toggleMobileData(m_context,bEnabled);
	}

	public static final void setAndroidSetting(Context context, int iDevice){
		  Intent in = new   Intent(); 
		  // The intent names the Settings app's widget provider by class, with data "custom:" plus
		  // iDevice, e.g. "custom:3" from setGps; it goes out as a PendingIntent broadcast, and a
		  // cancelled intent is only printed.
		  in.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
		  in.addCategory("android.intent.category.ALTERNATIVE"); 
		  String sDevice = "custom:"+iDevice;
		  in.setData(Uri.parse(sDevice)); 
		  try{
		   PendingIntent pi = PendingIntent.getBroadcast(context, 0, in, 0); 
		   pi.send(); 
		  }catch(PendingIntent.CanceledException e){   
		   e.printStackTrace();  
		  }
		}

	public static final int checkNetworkInfo(Context context) {

			int iReturn = FMNetInfo.NET_STATE_OFFLINE;
			
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			//mobile 3G Data Network
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Only a CONNECTED state counts, so a network that is still connecting leaves its bit
			// clear; connected wifi with GPS on gives 5.
			if(mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED){
				iReturn |= FMNetInfo.NET_STATE_3G;
			}
			
			//wifi
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if(wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED){
				iReturn |= FMNetInfo.NET_STATE_WIFI;
			}
			
			//GPS
			if(checkGPSEnable(context)){
				iReturn |= FMNetInfo.NET_STATE_GPS;
			}
			return iReturn;
	}
	
	public static final boolean isNetOnline(Context context){
		int iNet = FMNetInfo.checkNetworkInfo(context);
		// GPS alone does not count as online: 4 gives false, while 5 gives true.
		return ((iNet&NET_STATE_WIFI)==NET_STATE_WIFI)||((iNet&NET_STATE_3G)==NET_STATE_3G);
	}
	
	public static final boolean checkGPSEnable(Context context) {
		LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
	
	public static final String getInetIpAddress()
    {
        String s = null;
        try
        {
            // getNetworkInterfaces can return null when there are no interfaces, hence the null
            // test.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null
                    && en.hasMoreElements();)
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> ipAddr = intf.getInetAddresses(); ipAddr.hasMoreElements();)
                {
                    InetAddress inetAddress = ipAddr.nextElement();
                    // Returns on the first address of the first interface that has one, of
                    // whatever kind; with no addresses, or after an exception, the result is null.
                    s = inetAddress.getHostAddress();
                    return s;
                }
            }
        }
        catch (Exception e)
        {
            Log.v("Main", "getInetIpAddress()");
        }
        return s;
    }

private BroadcastReceiver m_Receiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			Log.d("mark", "网络信息已改变");
			
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Connected mobile data is reported as 3G. The WIFI branch covers any other available
			// active network. Each message carries one state, not a combined bit set as from
			// checkNetworkInfo.
			if (mobNetInfo != null && mobNetInfo.isConnected()) { 
				// 数据网络
				sendNetMessage(FMNetInfo.NET_STATE_3G);
            } else { 
                if (info != null && info.isAvailable()) { 
                    // WIFI网络
                	sendNetMessage(FMNetInfo.NET_STATE_WIFI);
                } else { 
                    // 无网络
                	sendNetMessage(FMNetInfo.NET_STATE_OFFLINE);
                } 
            } 
			
		}
		
	}
};

public void regReceiver(){
	IntentFilter mFilter = new IntentFilter();
	mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	m_context.registerReceiver(m_Receiver, mFilter);
}

/**
 * Must follow regReceiver on the same context; Android throws IllegalArgumentException when a
 * receiver that is not registered is unregistered.
 */
public void unregReceiver(){
	m_context.unregisterReceiver(m_Receiver);
}

/**
 * m_handler must be non-null; arg2 stays 0, so only arg1 carries the state.
 */
private void sendNetMessage(int iNetState){
	Message msg = m_handler.obtainMessage();
	msg.arg1 = iNetState;
	msg.what = FMMessage.MSG_NETINFO;
	msg.sendToTarget();
}
	
}
