/*
 * Holds one face's adjustment values in four float arrays, one per feature group. Each array is
 * sized by its group's Max constant and indexed by that group's named constants. faceID ties the
 * set to a face and starts at -1.
 */
package com.renvozo.core.openglEffect;

public class MTTuneEffectParam {
	/**
	 * Indices restart at zero in each group, so EyeHeight 1 indexes eyeParam and NoseWingWidth 1
	 * indexes noseParam.
	 */
	public static int EyeSize = 0;
	public static int EyeHeight = 1;
	public static int EyeTilt = 2;
	public static int EyeDistance = 3;
	public static int EyeMax = 4;
	public float eyeParam[];
	
	public static int NoseSize = 0;
	public static int NoseWingWidth = 1;
	public static int NoseBridgeWidth = 2;
	public static int NoseUpDown = 3;
	public static int NoseHeadSize = 4;
	public static int NoseMax = 5;
	public float noseParam[];
	
	public static int MouthSize = 0;
	public static int MouthThick = 1;
	public static int MouthHeight = 2;
	public static int MouthMax = 3;
	public float mouthParam[];
	
	public static int FaceWidth = 0;
	public static int FaceCheekbones = 1;
	public static int FaceForeHead = 2;
	public static int FaceMandible = 3;
	public static int FaceChin = 4;
	public static int FaceMax = 5;
	public float faceParam[];
	
	public int faceID = -1;
	
	/**
	 * MTTuneEffect sends these ordinals to the processor, so their order matters.
	 */
	public static enum Type {
		MT_Common, MT_EyeLift, MT_NoseLift, MT_MouthLift, MT_FaceLift, MT_Feature, MT_Lighting,
	}
	
	public MTTuneEffectParam() {
		eyeParam = new float[EyeMax];
		noseParam = new float[NoseMax];
		mouthParam = new float[MouthMax];
		faceParam = new float[FaceMax];
	}
	
	/**
	 * Returns true if any entry is nonzero; {0, 0, 0.5} gives true, while null or empty gives
	 * false.
	 */
	public static boolean hasprocess(float[] arr) {
		if(arr != null) {
			for(int idx = 0; idx < arr.length; idx++) {
				if(arr[idx] != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
