// Stand-in for Google Play services (com.google.android.gms.common.data): a loaded list of entities.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractDataBuffer<T> {
	private List<T> items;

	protected AbstractDataBuffer(List<T> items) {
		this.items = new ArrayList<T>(items);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	public void close() {
		items = new ArrayList<T>();
	}
}
