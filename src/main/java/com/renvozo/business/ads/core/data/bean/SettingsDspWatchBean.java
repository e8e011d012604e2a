/*
 * Pairs a DSP class path with an ad position, and gathers every position recorded for one class
 * path in a set of such pairs. equals and hashCode both use the two fields, so a hash set keeps
 * each pair only once. compareTo orders pairs by path, then by position.
 */
package com.renvozo.business.ads.core.data.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.business.ads.core.utils.CollectionUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class SettingsDspWatchBean extends BaseBean implements Cloneable, Comparable {

	private static final long serialVersionUID = -8759235672744377616L;
	/**
	 * dsp 的类名
	 */
	public String dspClassPath;
	/**
	 * 位置
	 */
	public int position;

	public SettingsDspWatchBean(String dspClassPath, int position) {
		this.dspClassPath = dspClassPath;
		this.position = position;
	}

	/**
	 * 通过 set 集合和 dsp 类名，寻找对应的所有位置
	 *
	 * @param watchSet  看门狗处理集合
	 * @param className dsp 类名
	 * @return 所有位置集合
	 */
	public static List<Integer> getPositionsByDsp(Set<SettingsDspWatchBean> watchSet, String className) {
		// A null or empty set, or a null or empty class name, yields the shared immutable empty
		// list, so callers must not add to it.
		if (CollectionUtils.isEmptySet(watchSet) || TextUtils.isEmpty(className)) {
			return Collections.emptyList();
		}
		List<Integer> result = new LinkedList<>();
		for (SettingsDspWatchBean bean : watchSet) {
			// Null entries are skipped, and positions come out in the set's iteration order.
			if (bean != null) {
				if (className.equals(bean.dspClassPath)) {
					result.add(bean.position);
				}
			}
		}
		return result;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		SettingsDspWatchBean copy = (SettingsDspWatchBean) super.clone();
		// String is immutable, so the copy and the original can share the same path reference.
		copy.dspClassPath = this.dspClassPath;
		copy.position = this.position;
		return copy;
	}

	@Override
	public int compareTo(@NonNull Object o) {
		if (o instanceof SettingsDspWatchBean) {
			SettingsDspWatchBean bean = (SettingsDspWatchBean) o;
			if (bean.dspClassPath.equals(this.dspClassPath) && bean.position == this.position) {
				return 0;
			}
			// Orders by class path first, then by position; returns -1 when the argument is
			// smaller and 1 when it is larger.
			int result = bean.dspClassPath.compareTo(this.dspClassPath);
			// Example: comparing this ("b", 1) with ("a", 5) gives "a".compareTo("b") < 0, so the
			// result is -1 and this sorts first; a sort therefore runs from the larger path to the
			// smaller.
			if (result != 0) {
				return result < 0 ? -1 : 1;
			}
			return bean.position < this.position ? -1 : 1;
		}
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		SettingsDspWatchBean that = (SettingsDspWatchBean) o;

		if (position != that.position) {
			return false;
		}
		return dspClassPath != null ? dspClassPath.equals(that.dspClassPath) : that.dspClassPath == null;
	}

	@Override
	public int hashCode() {
		int result = dspClassPath != null ? dspClassPath.hashCode() : 0;
		// Example: a null path with position 3 hashes to 0 * 31 + 3 = 3.
		result = 31 * result + position;
		return result;
	}

	@Override
	public String toString() {
		return "SettingsDspWatchBean { \n" +
				"dspClassPath = " + dspClassPath + "\n" +
				"position = " + position + " }";
	}
}
