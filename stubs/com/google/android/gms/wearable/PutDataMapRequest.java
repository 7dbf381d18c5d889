// Stand-in for Play services' com.google.android.gms.wearable.PutDataMapRequest: a path and its values.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataMapRequest {
	private final String path;
	private final DataMap dataMap = new DataMap();

	private PutDataMapRequest(String path) {
		this.path = path;
	}

	/**
	 * Unlike Play services, this stub doesn't check that the path starts with "/".
	 */
	public static PutDataMapRequest create(String path) {
		return new PutDataMapRequest(path);
	}

	public DataMap getDataMap() {
		return dataMap;
	}

	public PutDataRequest asPutDataRequest() {
		return new PutDataRequest(Uri.parse("wear://local" + path), dataMap);
	}
}
