/*
 * Keeps the list of selected image Uris and a map from each Uri to the View that shows it.
 * canAddMore reports true while fewer than nine images are held; addImage does not check it.
 * trackedUris records each addImageView call, so a Uri registered several times keeps its view
 * mapping until its last registration is removed. setImages replaces the list, keeping only Uris
 * that resolve to a path of an existing file.
 */
package com.renvozo.album2.ui;

import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import com.renvozo.album2.provider.MediaPathUtil;
import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageSelection {
	public static Parcelable restoredState = null;
	public static String lastPath = null;
	private ArrayList<Uri> images = new ArrayList<Uri>(9);
	private Map<Uri, View> imageViews = new HashMap<Uri, View>(9);
	private ArrayList<Uri> trackedUris = new ArrayList<Uri>(9);

	public ArrayList<Uri> getImages() {
		return images;
	}

	public void removeImage(int index) {
		if (index < getCount()) {
			images.remove(index);
		}
	}

	public void removeUri(Uri uri) {
		int count = 0;
		int size = trackedUris.size();
		for (int i = 0; i < size; i++) {
			if (trackedUris.get(i).equals(uri)) count++;
		}
		// A duplicated Uri loses only its first occurrence and keeps its view. For example, a Uri
		// added twice needs two removeUri calls before its view is unmapped.
		if (count > 1) {
			for (int i = 0; i < size; i++) {
				if (trackedUris.get(i).equals(uri)) {
					trackedUris.remove(i);
					break;
				}
			}
		} else {
			trackedUris.remove(uri);
			imageViews.remove(uri);
		}
	}

	public void addImageView(Uri uri, View view) {
		trackedUris.add(uri);
		imageViews.put(uri, view);
	}

	public void setImages(ArrayList<Uri> imageUris) {
		this.images.clear();
		for (Uri uri : imageUris) {
			String path = MediaPathUtil.getFilePath(BaseApplication.getApplication(),uri);
			if (path != null && new File(path).exists()) {
				this.images.add(uri);
			}
		}
	}

	public int getCount() {
		return images.size();
	}

	public Uri getImage(int index) {
		if (index < images.size()) {
			return images.get(index);
		}
		return null;
	}

	public void addImage(final Uri uri) {
		images.add(uri);
	}

	public boolean canAddMore() {
		return (getCount() < 9);
	}

	public void clearImages() {
		images.clear();
	}
}
