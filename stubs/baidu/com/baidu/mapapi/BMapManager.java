// Stand-in for the Baidu map SDK's BMapManager: a map service that knows no key.
package com.baidu.mapapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	public BMapManager(Context context) {
	}

	/** Every key is refused: the listener, if any, gets permission error 300 on the main thread. */
	public boolean init(String sKey, final MKGeneralListener listener) {
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(() -> listener.onGetPermissionState(300));
		}
		return false;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
