/*
 * Writes a bitmap to a file path at full quality in the format the caller picks, and separately
 * holds two float point arrays through plain getters and setters. The save method reports failure
 * as false rather than throwing: a null or recycled bitmap, a failed file creation or open, or a
 * failed flush or close.
 */
package com.renvozo.makeup.tool;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapData {
	private float[] mPointMask;
	private float[] mFaceResPoint;
	
	public static boolean saveBitmap2SD(Bitmap bitmap, String filePath, Bitmap.CompressFormat format)
	{
		File file = new File(filePath);
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		
		try
		{
			file.createNewFile();
		} 
		catch (IOException e)
		{
			return false;
		}
		
		FileOutputStream fileoutputstream = null;
		try {
			fileoutputstream = new FileOutputStream(file);
		} 
		catch (FileNotFoundException e) 
		{
			return false;
		}

		// Quality 100 is the top of the 0 to 100 scale; lossless formats such as PNG ignore it.
		bitmap.compress(format, 100, fileoutputstream);

		try {
			fileoutputstream.flush();
			fileoutputstream.close();
			return true;
		} 
		catch (IOException e) 
		{
			return false;
		}
	}
	
	public float[] getFaceResPoint() {
		return mFaceResPoint;
	}
	
	public float[] getPointMask() {
		return mPointMask;
	}
	
	public void setFaceResPoint(float[] points) {
		mFaceResPoint = points;
	}
	
	public void setPointMask(float[] points) {
		mPointMask = points;
	}
}
