/*
 * Holds beauty options for native processing. Each setter stores its value in a Java field and
 * forwards it to a native settings object created in the constructor, whose handle nativeInstance
 * exposes so renderer calls can pass it along. Getters read only the Java fields and never query
 * native code. The field defaults and the China area are set only on the Java side, because the
 * constructor sends none of them to the native object.
 */
package com.renvozo.makeup.core;

import android.util.Log;

public class MakeupSetting {

	/**
	 * Native settings handle, fixed for the object's life and released through finalizer when the
	 * object is collected.
	 */
	private final long mNativeInstance;

	/**
	 * Java-side copies of the options. A setter is the only path that updates both a field and its
	 * native counterpart.
	 */
	private boolean BrightEye = true;
	private boolean DarkCircles = true;
	private boolean AutoContrast = false;
	private boolean CleanFleck = true;
	private boolean CulateBeautify = true;
	private boolean ThinFace = true;
	private boolean TeethWhiten = true;
	private boolean ZoomEye = true;
	private boolean FilmFocus = false;

	private boolean OverSeaVersion = false;
	private boolean Over4_2 = false;

	/**
	 * Strength values that setters forward to native code unchanged; no range is checked here.
	 */
	private float BigEyeAlpha = 0.5f;
	private float DarkCirclesAlpha = 0.5f;
	private float ThinFaceAlpha = 0.5f;
	private MuEffectArea area;
	private MuEffectModule2X effectModule2X = MuEffectModule2X.Makeup;

	public MakeupSetting() {
		mNativeInstance = nativeCreate();
		area = MuEffectArea.China;
	}

	/**
	 * Passes the handle to the native finalizer. super.finalize runs even if that native call
	 * throws.
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			Log.e("makeupcore", "java finalize render obj address=" + mNativeInstance);
			finalizer(mNativeInstance);
		} finally {
			super.finalize();
		}
	}

	public MuEffectArea getAreaLocation() {
		return area;
	}

	/**
	 * setAreaLocation sends the id, not the ordinal: China is 0 and Overseas 1.
	 */
	public static enum MuEffectArea {
		China(0), Overseas(1);
		public final int id;

		MuEffectArea(int id) {
			this.id = id;
		}
	}
	
	/**
	 * setEffectModule2X likewise sends the id: Makeup is 0 and PhotoStick 1.
	 */
	public static enum MuEffectModule2X {
		Makeup(0), PhotoStick(1);
		public final int id;

		MuEffectModule2X(int id) {
			this.id = id;
		}
	}

	public float getBigEyeAlpha() {
		return BigEyeAlpha;
	}

	public float getBlackEyeAlpha() {
		return DarkCirclesAlpha;
	}

	public MuEffectModule2X getEffectModule2X() {
		return effectModule2X;
	}

	public float getThinFaceAlpha() {
		return ThinFaceAlpha;
	}

	public boolean isAutoContrast() {
		return AutoContrast;
	}

	public boolean isBrightEye() {
		return BrightEye;
	}

	public boolean isCleanFleck() {
		return CleanFleck;
	}

	public boolean isCulateBeautify() {
		return CulateBeautify;
	}

	public boolean isDarkCircles() {
		return DarkCircles;
	}

	public boolean isFilmFocus() {
		return FilmFocus;
	}

	public boolean isOver4_2() {
		return Over4_2;
	}

	public boolean isOverSeaVersion() {
		return OverSeaVersion;
	}

	public boolean isTeethWhiten() {
		return TeethWhiten;
	}

	public boolean isThinFace() {
		return ThinFace;
	}

	public boolean isZoomEye() {
		return ZoomEye;
	}

	public long nativeInstance() {
		return mNativeInstance;
	}

	/**
	 * Stores the area before reading its id. A null argument is therefore kept in the field and
	 * then throws NullPointerException before native code is reached.
	 */
	public void setAreaLocation(MuEffectArea area) {
		this.area = area;
		nativeSetLocation(mNativeInstance, area.id);
	}

	public void setAutoContrast(boolean autoContrast) {
		AutoContrast = autoContrast;
		nativeAotuContrast(mNativeInstance, autoContrast);
	}

	public void setBigEyeAlpha(float alpha) {
		BigEyeAlpha = alpha;
		nativeSetBigEyeAlpha(mNativeInstance, alpha);
	}

	/**
	 * Sets the dark-circle strength stored in DarkCirclesAlpha. The feature itself is switched on
	 * or off by setDarkCircles, not by this method.
	 */
	public void setBlackEyeAlpha(float alpha) {
		DarkCirclesAlpha = alpha;
		nativeSetBlackEyeAlpha(mNativeInstance, alpha);
	}

	public void setBrightEye(boolean brightEye) {
		BrightEye = brightEye;
		nativeBrightEye(mNativeInstance, brightEye);
	}

	/**
	 * The flag goes to the native spot-removal setter.
	 */
	public void setCleanFleck(boolean cleanFleck) {
		CleanFleck = cleanFleck;
		nativeRemoveSpots(mNativeInstance, cleanFleck);
	}

	public void setCulateBeautify(boolean culateBeautify) {
		CulateBeautify = culateBeautify;
		nativeCulateBeautify(mNativeInstance, culateBeautify);
	}

	public void setDarkCircles(boolean darkCircles) {
		DarkCircles = darkCircles;
		nativeRemoveBlackEye(mNativeInstance, darkCircles);
	}


	/**
	 * A null module is stored and then throws NullPointerException at id, as in setAreaLocation.
	 */
	public void setEffectModule2X(MuEffectModule2X effectModule) {
		this.effectModule2X = effectModule;
		nativeEffectModule(mNativeInstance, effectModule.id);
	}
	
	public void setFilmFocus(boolean filmFocus) {
		FilmFocus = filmFocus;
		nativeFilmFocus(mNativeInstance, filmFocus);
	}
	
	public void setOver4_2(boolean is) {
		Over4_2 = is;
		nativeIsOver4_2(mNativeInstance, is);
	}

	public void setOverSeaVersion(boolean is) {
		OverSeaVersion = is;
		nativeIsOverSeaVersion(mNativeInstance, is);
	}

	public void setTeethWhiten(boolean teethWhiten) {
		TeethWhiten = teethWhiten;
		nativeWhitenTeeth(mNativeInstance, teethWhiten);
	}

	/**
	 * Only switches slimming on or off; its strength is set separately through setThinFaceAlpha.
	 */
	public void setThinFace(boolean thinFace) {
		ThinFace = thinFace;
		nativeAutoSlimFace(mNativeInstance, thinFace);
	}

	public void setThinFaceAlpha(float alpha) {
		ThinFaceAlpha = alpha;
		nativeSetThinFaceAlpha(mNativeInstance, alpha);
	}

	public void setZoomEye(boolean zoomEye) {
		ZoomEye = zoomEye;
		nativeZoomEye(mNativeInstance, zoomEye);
	}

	private static native void finalizer(long nativeInstance);

	private static native void nativeAotuContrast(long nativeInstance, boolean autoContrast);

	private static native void nativeAutoSlimFace(long nativeInstance, boolean thinFace);

	private static native void nativeBrightEye(long nativeInstance, boolean brightEye);

	private static native long nativeCreate();

	private static native void nativeCulateBeautify(long nativeInstance, boolean culateBeautify);

	private static native void nativeEffectModule(long nativeInstance, int is);
	
	private static native void nativeFilmFocus(long nativeInstance, boolean is);
	
	private static native void nativeIsOver4_2(long nativeInstance, boolean is);

	private static native void nativeIsOverSeaVersion(long nativeInstance, boolean is);

	private static native void nativeRemoveBlackEye(long nativeInstance, boolean AutoAddDarkCircle);

	private static native void nativeRemoveSpots(long nativeInstance, boolean AutoRemoveSpots);

	private static native void nativeSetBigEyeAlpha(long nativeInstance, float alpha);

	private static native void nativeSetBlackEyeAlpha(long nativeInstance, float alpha);

	private static native void nativeSetLocation(long nativeInstance, int location);

	private static native void nativeSetThinFaceAlpha(long nativeInstance, float alpha);

	private static native void nativeWhitenTeeth(long nativeInstance, boolean WhitenTeeth);

	private static native void nativeZoomEye(long nativeInstance, boolean AutoAddBigEye);

}
