// Stand-in for Play services' com.google.android.gms.wearable.DataItem: an item of the data layer,
// "wear://local" plus its path, with the values put.
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
	private final Uri uri;
	final DataMap dataMap;

	DataItem(Uri uri, DataMap dataMap) {
		this.uri = uri;
		this.dataMap = dataMap;
	}

	public Uri getUri() {
		return uri;
	}
}
