/*
 * Integer codes for filter kinds and uniform value types, plus the scale-type enum that
 * MTFilterGLRender turns into native codes.
 */
package com.renvozo.core;

public class MTFilterType {
	public static int Filter_None = 0x00000000;
	/**
	 * Filter codes run consecutively from 0x3E8 (1000) up to 0x3F2 (1010), and Filter_None is
	 * zero.
	 */
	public static int Filter_Old = 0x000003E8;
	public static int Filter_Mapy = 0x000003E9;
	public static int Filter_AB = 0x000003EA;
	public static int Filter_AB_Mask = 0x000003EB;
	public static int Filter_Gaussian = 0x000003EC;
	public static int Filter_MeiYan = 0x000003ED;
	public static int Filter_BlurAlong = 0x000003EE;
	public static int Filter_DarkCorner = 0x000003EF;
	public static int Filter_MeiYan_Normal = 0x000003F0;
	public static int Filter_MeiYan_Anatta = 0x000003F1;
	public static int Filter_Sharpness = 0x000003F2;

	public static int uvt_FLOAT = 1;
	public static int uvt_FLOAT_ARRAY = 11;
	public static int uvt_INT = 2;
	public static int uvt_INT_ARRAY = 22;
	public static int uvt_VECT2 = 32;
	public static int uvt_VECT3 = 33;
	public static int uvt_VECT4 = 34;
	public static int uvt_MAT2 = 42;
	public static int uvt_MAT3 = 43;
	public static int uvt_MAT4 = 44;

	/**
	 * MTFilterGLRender.setFilterScaleType maps these four constants to codes 0 to 3, so a new
	 * constant would need a case there.
	 */
	public enum MTFilterScaleType {
		Filter_Scale_NO, Filter_Scale_4_3, Filter_Scale_16_9, Filter_Scale_1_1
	}

}
