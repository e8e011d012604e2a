/*
 * Native entry points that convert, rotate and scale camera frames held in byte arrays between
 * NV21, NV12, I420 and ARGB/RGBA layouts. The class loads no library itself, so its methods link
 * only once native code defining them has been loaded elsewhere.
 */
package com.renvozo.flycamera;

public class LibYUVWrapper {
	public native static void I420ToNV21(byte[] i420,byte[] nv21,int width,int height);
	public native static void ARGB8888ToNV12(byte[] argb_src,byte[] nv12_dst,int width,int height);
	public native static void ARGB8888ToNV21(byte[] argb_src,byte[] nv21_dst,int width,int height);
	public native static void NV12ToI420Rotate(byte[] nv12_src,byte[] i420_dst,int width,int height,int rotation,boolean flip);
	public native static void NV21ToI420Rotate(byte[] nv21_src,byte[] i420_dst,int width,int height,int rotation,boolean flip);
	public native static void NV21Scale(byte[] src,byte[] dst,int src_width,int src_height,int dst_width,int dst_height);
	/**
	 * STYUVView passes the preview size as w1,h1 and its even-rounded target size as w2,h2.
	 */
	public native static void NV21ToRGBARotateScale(byte[] nv21_src, byte[] rgba_dst, int w1, int h1, int w2, int h2, int orientation, boolean mirror, boolean downwise, byte[] tmpBuffer);
}
