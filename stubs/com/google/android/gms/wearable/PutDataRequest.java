// Stand-in for Play services' com.google.android.gms.wearable.PutDataRequest: an item to put.
package com.google.android.gms.wearable;

import android.net.Uri;

public class PutDataRequest {
	final Uri uri;
	final DataMap dataMap;

	PutDataRequest(Uri uri, DataMap dataMap) {
		this.uri = uri;
		this.dataMap = dataMap;
	}
}
