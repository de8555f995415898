// Stand-in for the Baidu location SDK's LocationClient: hands on the platform's last GPS or network fix.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class LocationClient {
	private final Context m_context;
	private final ArrayList<BDLocationListener> m_listeners = new ArrayList<BDLocationListener>();
	private final Handler m_handler = new Handler(Looper.getMainLooper());
	private LocationClientOption m_option = new LocationClientOption();

	private final Runnable m_scan = new Runnable() {
		public void run() {
			Location loc = lastFix();
			if (loc != null) {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(m_listeners)) {
					l.onReceiveLocation(new BDLocation(loc));
				}
			}
			// Any span above zero repeats here; Baidu's client locates only once for spans under
			// 1000 ms.
			if (m_option.m_iScanSpan > 0) {
				m_handler.postDelayed(this, m_option.m_iScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		m_context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		m_listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		m_option = option;
	}

	public void start() {
		m_handler.removeCallbacks(m_scan);
		m_handler.post(m_scan);
	}

	public void stop() {
		m_handler.removeCallbacks(m_scan);
	}

	/**
	 * Takes the platform's stored fix, where Baidu's client works out a fresh position itself.
	 */
	private Location lastFix() {
		LocationManager lm = (LocationManager) m_context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = m_option.m_bOpenGps ? lm.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
		Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (m_option.m_iPriority == LocationClientOption.NetWorkFirst) {
			return net != null ? net : gps;
		}
		return gps != null ? gps : net;
	}
}
