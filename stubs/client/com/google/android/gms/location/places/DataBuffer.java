// Stand-in for Google Play services' data buffers: a list of results with the call's status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;
import java.util.List;

class DataBuffer<T> implements Result, Iterable<T> {
	private final List<T> items;

	DataBuffer(List<T> items) {
		this.items = items;
	}

	@Override
	public Status getStatus() {
		return new Status(0, null);
	}

	public int getCount() {
		return items.size();
	}

	public T get(int position) {
		return items.get(position);
	}

	@Override
	public Iterator<T> iterator() {
		return items.iterator();
	}

	public void release() {
		items.clear();
	}
}
