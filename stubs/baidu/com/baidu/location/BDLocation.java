// Stand-in for the Baidu location SDK's BDLocation: a platform fix seen through the SDK's getters.
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final Location m_loc;

	BDLocation(Location loc) {
		m_loc = loc;
	}

	/**
	 * Returns the platform latitude as is; Baidu's location gives it in the client option's
	 * coordinate type.
	 */
	public double getLatitude() {
		return m_loc.getLatitude();
	}

	public double getLongitude() {
		return m_loc.getLongitude();
	}

	public float getRadius() {
		return m_loc.getAccuracy();
	}

	public float getDerect() {
		return m_loc.getBearing();
	}

	public float getSpeed() {
		return m_loc.getSpeed();
	}

	public double getAltitude() {
		return m_loc.getAltitude();
	}

	public boolean hasAltitude() {
		return m_loc.hasAltitude();
	}

	public boolean hasSpeed() {
		return m_loc.hasSpeed();
	}

	public boolean hasRadius() {
		return m_loc.hasAccuracy();
	}
}
