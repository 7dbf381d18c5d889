// Stand-in for Play services' com.google.android.gms.wearable.DataMap: the values of a data item.
package com.google.android.gms.wearable;

import android.os.Bundle;

public class DataMap {
	final Bundle values = new Bundle();

	public void putInt(String key, int value) {
		values.putInt(key, value);
	}

	public void putBoolean(String key, boolean value) {
		values.putBoolean(key, value);
	}

	public void putString(String key, String value) {
		values.putString(key, value);
	}
}
