/*
 * Copies Parcelable objects by writing them into a Parcel and reading them back, which gives new
 * instances instead of shared references. deepCopyParcelable goes through copyParcelable, using
 * writeValue and readValue with the object's own class loader. copyParcelableList instead uses the
 * Creator it is given and reuses one Parcel for every element.
 */
package com.renvozo.meitupic.materialcenter.core.utils;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class ParcelUtils {

	/**
	 * 通过 Parcel 深拷贝对象
	 */
	public static <T extends Parcelable> T deepCopyParcelable(@NonNull T in) {
		// readValue returns Object, so the result is cast unchecked back to the input's type.
		return (T) copyParcelable(in, in.getClass().getClassLoader());
	}

	public static <T extends Parcelable> Object copyParcelable(
			@NonNull T in, @NonNull final ClassLoader classLoader) {
		Parcel in_parcel = null;
		if (null != in && null != (in_parcel = Parcel.obtain())) {
			in_parcel.writeValue(in);
			// Rewinding to the start is needed, or reading would begin at the end of what was just
			// written.
			in_parcel.setDataPosition(0);
			return in_parcel.readValue(classLoader);
		}
		return null;
	}

	public static <T extends Parcelable, E extends Parcelable> void copyParcelableList(
			@NonNull List<T> in, @NonNull List<E> out, @NonNull Parcelable.Creator<E> creator) {
		if (null == in || null == out) {
			return;
		}
		// A null list returns before this point and leaves out unchanged. Otherwise out is
		// emptied, even when in is empty.
		out.clear();
		if (in.size() > 0) {
			Parcel parcel = Parcel.obtain();
			if (null != parcel) {
				for (int i = 0; i < in.size(); i++) {
					in.get(i).writeToParcel(parcel, 0);
					// writeToParcel writes no class header, so the creator reads the fields
					// straight from position 0. Each element is written at 0 over the previous
					// one, so three inputs give three fresh outputs.
					parcel.setDataPosition(0);
					out.add(creator.createFromParcel(parcel));
					parcel.setDataPosition(0);
				}
			}
		}
	}
}
