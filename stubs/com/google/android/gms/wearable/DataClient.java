// Stand-in for Play services' com.google.android.gms.wearable.DataClient: the data layer of this
// process. It keeps each item put, by its uri, and hands it as a changed-data event to every listener
// registered here; no watch is reached.
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataClient {
	public interface OnDataChangedListener {
		void onDataChanged(DataEventBuffer dataEvents);
	}

	final Map<String, DataItem> items = new LinkedHashMap<>();
	private final List<OnDataChangedListener> listeners = new ArrayList<>();

	DataClient() { }

	public synchronized void addListener(OnDataChangedListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	public synchronized void removeListener(OnDataChangedListener listener) {
		listeners.remove(listener);
	}

	public void putDataItem(PutDataRequest request) {
		DataItem item = new DataItem(request.uri, request.dataMap);
		List<OnDataChangedListener> targets;
		synchronized (this) {
			items.put(item.getUri().toString(), item);
			targets = new ArrayList<>(listeners);
		}
		for (OnDataChangedListener listener : targets) {
			listener.onDataChanged(new DataEventBuffer(Collections.singletonList(new DataEvent(item))));
		}
	}
}
