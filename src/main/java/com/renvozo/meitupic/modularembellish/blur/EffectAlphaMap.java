/*
 * Keeps an alpha per blur type inside a min–max range read from shared preferences. setAlpha
 * scales a 0–1 slider value into that range, and getRatio maps a stored alpha back to 0–1.
 */
package com.renvozo.meitupic.modularembellish.blur;

import android.util.SparseArray;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.util.prefs.SharedPrefs;

public class EffectAlphaMap
{
	/**
	 * 记录每一个blur对应的alpha值
	 */
	private final SparseArray<Float> alphas = new SparseArray<Float>();

	/**
	 * alpha值的取值范围，用于在alpha值与seekbar值之间换算
	 */
	private final float minValue = SharedPrefs.getFloat(BaseApplication.getApplication(), "sp_key_blur_seek_bar_min", 0f);
	private final float maxValue = SharedPrefs.getFloat(BaseApplication.getApplication(), "sp_key_blur_seek_bar_max", 1f);

	public EffectAlphaMap()
	{
		// Five types start at the range midpoint, for example 0.5 with the default range of 0 to
		// 1.
		alphas.put(1, minValue + (maxValue - minValue) / 2);
		alphas.put(6, minValue + (maxValue - minValue) / 2);
		alphas.put(4, minValue + (maxValue - minValue) / 2);
		alphas.put(2, minValue + (maxValue - minValue) / 2);
		alphas.put(7, minValue + (maxValue - minValue) / 2);
	}

	public float getRatio(int type)
	{
		//alpha值与取值范围宽度的比值
		float ratio = (alphas.get(type) - minValue) / (maxValue - minValue);
		Debug.log("EffectAlphaMap", "ratio: " + ratio);
		return ratio;
	}

	/**
	 * 设置alpha值
	 * @param value 应为0~1
	 */
	public void setAlpha(int type, float value)
	{
		//value为seekbar上的值（0~1），换算到min~max范围内的alpha值
		value = minValue + value * (maxValue - minValue);
		Debug.log("EffectAlphaMap", "alpha: " + value);
		alphas.put(type, value);
	}

	/**
	 * 从SparseArray中获取alpha数值
	 */
	public float getAlpha(int type)
	{
		// For a type that was never put, get returns null, and unboxing it throws
		// NullPointerException.
		return alphas.get(type);
	}
}
