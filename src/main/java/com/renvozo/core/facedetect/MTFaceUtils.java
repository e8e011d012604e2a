/*
 * Static Java bridge to native face-data routines: each wrapper unwraps FaceData or NativeBitmap
 * objects into native handles through nativeInstance() and hands them, with plain numbers or
 * arrays, to a matching native method, which either works on that data or answers with a boolean.
 * The static initializer loads the libraries before any native call can run. The two blink checks
 * run purely in Java on landmark points read back from FaceData.
 */
package com.renvozo.core.facedetect;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.Keep;

import com.getkeepsafe.relinker.ReLinker;
import com.renvozo.core.MteApplication;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

@Keep
public class MTFaceUtils {

  static {
    // Libraries load through ReLinker when an application context exists, otherwise through
    // System.loadLibrary; both branches load mttypes first and mtfacedetect last.
    if (MteApplication.getInstance().getContext() != null) {
      ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mttypes");
      // A failure loading MTLabFace is swallowed so the class still initializes, while a failure
      // for either other library makes class initialization fail.
      try {
        ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "MTLabFace");
      } catch (Throwable t) {
        // MTLabFace 加载失败时忽略
      }
      ReLinker.loadLibrary(MteApplication.getInstance().getContext(), "mtfacedetect");
    } else {
      System.loadLibrary("mttypes");
      try {
        System.loadLibrary("MTLabFace");
      } catch (Throwable t) {
        // MTLabFace 加载失败时忽略
      }
      System.loadLibrary("mtfacedetect");
    }
  }

  private static native boolean nativeCheckFaceDataIsValid(long faceData);

  public static boolean checkFaceDataIsValid(FaceData faceData) {
    // A null faceData throws NullPointerException here before any native call; the other wrappers
    // that dereference their arguments behave the same way.
    return nativeCheckFaceDataIsValid(faceData.nativeInstance());
  }

  private static native void nativeSpliceFaceData(long faceDataDst, int cropLeft, int cropTop,  int srcWdith, int srcHeight);

  /**
   * 拼接多人脸数据
   * @param srcOrgFaceData 待拼接的modified faceData
   * @param topLeft 原始人脸的topLeft
   */
  public static void spliceFaceData(FaceData srcOrgFaceData,Point topLeft, int srcWdith, int srcHeight) {
    nativeSpliceFaceData(srcOrgFaceData.nativeInstance(),topLeft.x,topLeft.y,srcWdith,srcHeight);
  }

  /**
   * 按Exif方向旋转faceData
   */
  private static native void nativeRotateFaceDataByExifOrientation(long faceData, int rotation);

  public static void rotateFaceDataByExifOrientation(FaceData faceData, int rotation) {
    nativeRotateFaceDataByExifOrientation(faceData.nativeInstance(),rotation);
  }

  /**
   * 放大faceData
   */
  private static native void nativeScaleFaceData(long faceData, float compensateArea);

  public static void scaleFaceData(FaceData faceData, float compensateArea) {
    nativeScaleFaceData(faceData.nativeInstance(),compensateArea);
  }

  /**
   * 剪切faceData
   */
  private static native void nativeCutFaceData(long faceData, int orgX, int orgY, int orgW, int orgH);

  public static void cutFaceData(FaceData faceData, Rect cutRect) {
    // The Rect becomes origin plus size: Rect(10, 20, 110, 220) passes 10, 20, 100, 200.
    nativeCutFaceData(faceData.nativeInstance(),cutRect.left, cutRect.top, cutRect.width(), cutRect.height());
  }

  private static native boolean nativeSearchFaceByFace(long[] splicesPicture, long targetPicture, int[] orgFaceData, int[] targetFaceData);

  private static native void nativeCropFaceImage(long inputBitmap, long inFaceData, long outputBitmap,
      long outFaceData, int maxFaceWidth, int minFaceWidth);

  public static NativeBitmap cropFaceImage(NativeBitmap inputBitmap, FaceData inFaceData, FaceData outFaceData,
      int maxFaceWidth, int minFaceWidth) {
    // Any null argument returns null with no native call; the width limits are passed unchecked.
    if (inputBitmap == null || inFaceData == null || outFaceData == null) {
      return null;
    }
    // A new NativeBitmap is passed as the output target and returned to the caller, and
    // outFaceData is passed as the output face data.
    NativeBitmap outputBitmap = NativeBitmap.createBitmap();
    nativeCropFaceImage(inputBitmap.nativeInstance(), inFaceData.nativeInstance(),
        outputBitmap.nativeInstance(), outFaceData.nativeInstance(), maxFaceWidth, minFaceWidth);
    return outputBitmap;
  }

  private static native boolean nativeRunPoseEstimate(long faceInfoPtr);

  public static boolean runPoseEstimate(FaceData faceInfoPtr) {
    return nativeRunPoseEstimate(faceInfoPtr.nativeInstance());
  }

  private static native boolean nativeJawLength(float distance[], int pixelDistance, int EULD_dis[], float Mouth_dis[]);

  /**
   * All arrays go straight to native code with no length or null checks.
   */
  public static boolean JawLength(float distance[],int pixelDistance,int EULD_dis[],float Mouth_dis[]){
    return nativeJawLength(distance,pixelDistance,EULD_dis,Mouth_dis);
  }

  private static native boolean nativeFacialRatio(float m_JawLength[], int m_JawEdge, int JawEdge[], float GaP_AVErateboal[]);
  public static boolean FacialRatio(float m_JawLength[],int m_JawEdge,int JawEdge[],float GaP_AVErateboal[]){
    return nativeFacialRatio(m_JawLength,m_JawEdge,JawEdge,GaP_AVErateboal);
  }



  private static native boolean nativeDetectJaw(long nativeBitmap , long faceData , int result[]);
  public static boolean JawShape(NativeBitmap nativeBitmap,  FaceData faceData , int result[]){
    return nativeDetectJaw(nativeBitmap.nativeInstance(),faceData.nativeInstance(),result);
  }

  private static native boolean nativeDetectCheek(long nativeBitmap , long faceData , int result[]);
  public static boolean CheekShape(NativeBitmap nativeBitmap,  FaceData faceData , int result[]){
    return nativeDetectCheek(nativeBitmap.nativeInstance(),faceData.nativeInstance(),result);

  }

  private static native boolean nativeConvertFaceDataByType(long faceData, int type);
  public static boolean convertFaceDataByType(FaceData faceData, int type){
    return nativeConvertFaceDataByType(faceData.nativeInstance(),type);
  }


  private static native boolean nativeComputeFaceTransParamAndcomputeWarpFAPoints(long facedata,int width,int height);
  public static boolean computeFaceTransParamAndcomputeWarpFAPoints(FaceData facedata,int width,int height){
    return nativeComputeFaceTransParamAndcomputeWarpFAPoints(facedata.nativeInstance(),width,height);
  }

  private static native boolean nativeCalculateFaceCluster(long[] facedata);
  /**
   * An empty list returns false without a native call; a null list throws NullPointerException at
   * size().
   */
  public static boolean calculateFaceCluster(ArrayList<FaceData> arrayList){
    if(arrayList.size()<=0)
      return false;
    // Handles are collected in list order, so a null element throws NullPointerException.
    long[] data=new long[arrayList.size()];
    for(int i=0;i<arrayList.size();i++){
      data[i]=arrayList.get(i).nativeInstance();
    }
    return nativeCalculateFaceCluster(data);
  }

  /**
   * 判断左眼是否眨眼
   */
  public static boolean isLeftEyeBlink(FaceData mtFaceData , int index) {

    // Rejects null data, zero faces, or an index at or past the face count; a negative index is
    // not caught here.
    if(mtFaceData==null||mtFaceData.getFaceCount()<=0||index>=mtFaceData.getFaceCount())
      return false;

    // Requests landmark set 2, scaled to the detect width and height.
    ArrayList<PointF> points = mtFaceData.getFaceLandmark(index, 2, mtFaceData.getDetectWidth(), mtFaceData.getDetectHeight());
    if (points == null)
      return false;

    // The list must then hold at least eight points, since the test reads indices 4 to 7: the eye
    // counts as blinking when (point 7 y minus point 5 y) divided by (point 6 x minus point 4 x)
    // is under 0.25, for example 3 / 20 = 0.15 returns true.
    if(points.size()<=0)
      return false;

    ///是眨眼!!!
    if(((points.get(7).y-points.get(5).y)/(points.get(6).x-points.get(4).x)) < 0.25f)
      return true;

    return false;
  }


  /**
   * 判断右眼是否眨眼
   */
  public static boolean isRightEyeBlink(FaceData mtFaceData , int index) {
    if(mtFaceData==null||mtFaceData.getFaceCount()<=0||index>=mtFaceData.getFaceCount())
      return false;

    ArrayList<PointF> points = mtFaceData.getFaceLandmark(index, 2, mtFaceData.getDetectWidth(), mtFaceData.getDetectHeight());
    if (points == null)
      return false;

    // Same test on points 13 to 16: (point 16 y minus point 14 y) divided by (point 13 x minus
    // point 15 x) under 0.25 returns true, e.g. 4 / 10 = 0.4 returns false.
    if(points.size()<=0)
      return false;

    ///是眨眼!!!
    if(((points.get(16).y-points.get(14).y)/(points.get(13).x-points.get(15).x)) < 0.25f)
      return true;

    // A ratio of 0.25 or more, or NaN when both differences are zero, ends here.
    return false;
  }


}
