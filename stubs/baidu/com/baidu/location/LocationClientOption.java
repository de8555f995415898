// Stand-in for the Baidu location SDK's LocationClientOption, written from the app's calls.
package com.baidu.location;

public class LocationClientOption {
	public static final int GpsFirst = 1;
	public static final int NetWorkFirst = 2;

	boolean m_bOpenGps;
	int m_iScanSpan;
	int m_iPriority = GpsFirst;

	public void setOpenGps(boolean bOpen) {
		m_bOpenGps = bOpen;
	}

	public void setScanSpan(int iMillis) {
		m_iScanSpan = iMillis;
	}

	public void setPriority(int iPriority) {
		m_iPriority = iPriority;
	}

	public void setCoorType(String sType) {
	}

	public void setAddrType(String sType) {
	}

	public void setServiceName(String sName) {
	}
}
