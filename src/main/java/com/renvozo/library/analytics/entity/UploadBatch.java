/*
 * Collects UploadData items in insertion order and serializes them as one JSON array of each
 * item's toJson object, encoded as UTF-8 bytes.
 */
package com.renvozo.library.analytics.entity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class UploadBatch {
	private List<UploadData> items = new ArrayList<UploadData>();

	/**
	 * Returns the backing list itself, so changes made through it affect toBytes and isEmpty.
	 */
	public List<UploadData> getItems() {
		return items;
	}

	public void add(UploadData data) {
		this.items.add(data);
	}

	public byte[] toBytes() {
		try {
			JSONArray array = new JSONArray();
			for (UploadData data : this.items) {
				array.put(data.toJson());
			}
			return array.toString().getBytes("utf-8");
		} catch (UnsupportedEncodingException | JSONException e) {
			// A JSONException from an item's toJson, such as malformed params text, reaches the
			// caller unwrapped even though toBytes declares no checked exception.
			throw sneakyThrow(e);
		}
	}

	public boolean isEmpty() {
		return this.items.isEmpty();
	}

	@Override
	public String toString() {
		return this.items.toString();
	}

	// rethrows the checked exception unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
