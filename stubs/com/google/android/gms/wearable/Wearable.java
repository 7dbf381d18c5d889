// Stand-in for Play services' com.google.android.gms.wearable.Wearable (not served here): the entry to
// the phone-watch data layer, which the stand-in keeps within this process (see DataClient).
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {
	private static final DataClient dataClient = new DataClient();

	public static DataClient getDataClient(Context context) {
		return dataClient;
	}
}
