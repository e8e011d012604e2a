/*
 * Holds integer codes for lip finishes, makeup part kinds, face deformation parts, regions and
 * languages, as plain static ints with no methods.
 */
package com.renvozo.makeup.surface;

public class MakeupType {
	public static int MOUTH_TYPE_Moisten = 0;
	public static int MOUTH_TYPE_Glossy = 1;
	public static int MOUTH_TYPE_Matt = 2;
	public static int MOUTH_TYPE_BittenLips = 3;

	/**
	 * The EP codes run from 1 through 13 but are declared out of numeric order, so EPBlusher is 3
	 * while EPBronzers is 6.
	 */
	public static int EPFundation = 1;
	public static int EPMouth = 2;
	public static int EPBronzers = 6;
	public static int EPEyeBrow = 4;
	public static int EPEye = 5;
	public static int EPBlusher = 3;
	public static int EPEyePupil = 7;
	public static int EPAccessories = 8;
	public static int EPDoubleeyelid = 9;
	public static int EPEyeLiner = 10;
	public static int EPEyeLash = 11;
	public static int EPHair = 12;
	public static int EPOther = 13;

	public static int MUFACE_COMMON = 0;// 脸部变形统一编号
	public static int MUFACE_MOUTH = 1;// 嘴唇
	public static int MUFACE_EYEBROW = 2;// 眉毛
	public static int MUFACE_EYE = 3;// 眼睛
	public static int MUFACE_CHEEK = 4;// 脸颊
	public static int MUFACE_FOREHEAD = 5;// 额头
	public static int MUFACE_HAIR = 6;// 头发
	public static int MUFACE_NOSE = 7;// 鼻子

	public static int AREA_CHINA = 0;
	public static int AREA_INDIA = 1;
	
	public static int MK_LANGUAGE_ZH = 0;//中文
	public static int MK_LANGUAGE_TW = 1;//台湾
	public static int MK_LANGUAGE_EN = 2;//英文
}
