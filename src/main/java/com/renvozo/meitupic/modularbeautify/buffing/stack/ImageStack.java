/*
 * Keeps a disk-backed undo/redo history in which each step position N owns two files, N_real.jpg
 * and N_show.jpg, in a cache directory. pushCacheImage writes a new step after discarding any redo
 * steps. undo and redo move the position and read the files back into caller bitmaps, and
 * replaceCacheImage overwrites the current step's files. mStateCount, mStatePosition and
 * mMaxBeginPosition together bound undo and redo, and the oldest step's files are deleted once the
 * step count passes the maximum. initStackData should run before the first push; otherwise files
 * go to the bare cache root.
 */
package com.renvozo.meitupic.modularbeautify.buffing.stack;

import android.text.TextUtils;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.util.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageStack implements Serializable {

  private final static String TAG = ImageStack.class.getName();
  private final static String REAL_SUFFIX = "_real.jpg";       //真实的文件的缓存后缀
  private final static String SHOW_SUFFIX = "_show.jpg";        //用于展示的文件的缓存后缀
  /**
   * Holds one model per pushed step that has not been discarded as a redo step, so index
   * mStateCount - 1 is the newest; it is not trimmed when old files are deleted.
   */
  private List<ImageStackModel> mStepQueue;    //存放每步操作的状态的集合
  private int mMaxStateCount = 10;//最多保存的步数
  private int mStateCount = 0;    //如果mStateCount > mStatePosition 则可以进行redo操作
  private int mStatePosition = 0;   //当前的位置
  /**
   * Positions below this are out of undo reach, and their files were deleted when it moved up.
   */
  private int mMaxBeginPosition = 0;  //可撤销到的最早位置
  private String mCacheDir = null;

  public ImageStack() {
    mStepQueue = new ArrayList<ImageStackModel>();
  }

  /**
   * 获取根目录
   */
  private String getCacheDir() {
    // Without initStackData, falls back to the application cache root.
    if (mCacheDir == null) {
      mCacheDir = StorageUtils.getCachePath(BaseApplication.getApplication());
      DirectoryUtils.makeDirs(mCacheDir);
    }
    return mCacheDir + "/";
  }

  /**
   * 得到当前步缓存的展示文件路径
   */
  private String getShowCachePath() {
    return getCacheDir() + mStatePosition + SHOW_SUFFIX;
  }

  /**
   * 得到某一步缓存的展示文件路径
   *
   * @param index 步骤索引
   */
  private String getShowCachePath(int index) {
    return getCacheDir() + index + SHOW_SUFFIX;

  }

  /**
   * 得到上一步缓存的展示文件路径
   */
  private String getPrevShowCachePath() {
    return getCacheDir() + (mStatePosition - 1) + SHOW_SUFFIX;
  }

  /**
   * 得到上一步缓存的真实文件路径
   */
  private String getPrevRealCachePath() {
    return getCacheDir() + (mStatePosition - 1) + REAL_SUFFIX;
  }

  /**
   * 得到正在显示的缓存的图片
   */
  public NativeBitmap getCurrentShowCacheImage() {
    return CacheUtil.cache2image(getShowCachePath());
  }

  /**
   * 得到上一步状态的缓存图片
   */
  public NativeBitmap getPrevShowCacheImage() {
    return CacheUtil.cache2image(getPrevShowCachePath());
  }

  /**
   * 是否可以undo
   */
  public boolean canUndo() {
    // Position 0 means nothing has been pushed yet.
    return mStatePosition > mMaxBeginPosition && mStatePosition > 0;
  }

  /**
   * 是否可以redo
   */
  public boolean canRedo() {
    // True after an undo until the next push or replace discards the steps above.
    return mStatePosition < mStateCount;
  }

  /**
   * 获取当前位置状态下缓存的真实图片路径
   */
  public String getRealCachePath() {
    return getCacheDir() + mStatePosition + REAL_SUFFIX;
  }

  /**
   * 获取某一步缓存的真实图片路径
   *
   * @param index 步骤索引
   */
  public String getRealCachePath(int index) {
    return getCacheDir() + index + REAL_SUFFIX;
  }

  /**
   * 获取正在当前位置状态下缓存的真正的图片
   */
  public NativeBitmap getCurrentRealCacheImage() {
    return CacheUtil.cache2image(getRealCachePath());
  }

  /**
   * 获取上一步缓存的真正的图片
   */
  public NativeBitmap getPrevRealCacheImage() {
    return CacheUtil.cache2image(getPrevRealCachePath());
  }

  //获取原图
  public NativeBitmap getOrignalRealCacheImage() {
    // The first push lands at position 1, so these files hold the first step until more than
    // mMaxStateCount + 1 steps are pushed, when they are deleted.
    return CacheUtil.cache2image(getCacheDir() + 1 + REAL_SUFFIX);
  }

  public NativeBitmap getOrignalShowCacheImage() {
    return CacheUtil.cache2image(getCacheDir() + 1 + SHOW_SUFFIX);
  }

  /**
   * 加入新缓存图片集并加入显示图片集
   */
  public boolean pushCacheImage(NativeBitmap realBmp, NativeBitmap bmp) {
    return pushCacheImage(realBmp, bmp, new ImageStackModel(ImageStackModel.MODE_NULL));
  }

  public boolean pushCacheImage(NativeBitmap realBmp, NativeBitmap bmp, ImageStackModel data) {
    // At least one bitmap is needed; a null one writes no file and counts as success.
    if ((realBmp == null && bmp == null)) {
      return false;
    }
    boolean result;

    //丢弃当前位置之后可redo的步骤
    while (mStateCount > mStatePosition) {
      mStepQueue.remove(mStateCount - 1);
      mStateCount--;
    }

    mStateCount++;
    mStatePosition++;
    data.setIndex(mStatePosition);
    mStepQueue.add(data);
    // With a maximum of 5, the first push gives max(1-5,1)=1 > 0, which deletes position 0's files
    // and sets begin to 1. The seventh push gives 2 > 1, which deletes position 1's files and sets
    // begin to 2, so undo stops at 2.
    int maxOffset = Math.max(mStateCount - mMaxStateCount, 1);
    if (maxOffset > mMaxBeginPosition) {
      //超出最大步数时删除最早一步的缓存文件
      DirectoryUtils.deleteFile(getRealCachePath(mMaxBeginPosition));
      DirectoryUtils.deleteFile(getShowCachePath(mMaxBeginPosition));
      mMaxBeginPosition = maxOffset;
    }

    // Both writes use the new position's paths; result is false if either write fails, yet the
    // step stays recorded.
    result = realBmp != null ? CacheUtil.image2cache(realBmp, getRealCachePath()) : true;
    result &= bmp != null ? CacheUtil.image2cache(bmp, getShowCachePath()) : true;
    return result;
  }

  /**
   * 重做一步，把对应的缓存图片读入传入的bitmap
   */
  public boolean redo(NativeBitmap displayBmp, NativeBitmap showBmp) {
    if (displayBmp == null && showBmp == null) {
      return false;
    }
    // canRedo is not checked here. The position moves first so that the paths point at the next
    // step, and it moves back if a read fails.
    mStatePosition++;//做为新的mStatePosition对应的缓存图片
    boolean result;
    result = displayBmp != null ? CacheUtil.cache2image(getRealCachePath(), displayBmp) : true;
    result &= showBmp != null ? CacheUtil.cache2image(getShowCachePath(), showBmp) : true;
    if (result) {
      return true;
    }
    mStatePosition--;
    return false;
  }

  /**
   * 撤销一步，只移动当前位置
   */
  public boolean undo() {
    if (canUndo()) {
      mStatePosition--;
      return true;
    }
    return false;
  }

  /**
   * 撤销一步，把对应的缓存图片读入传入的bitmap
   */
  public boolean undo(NativeBitmap displayBmp, NativeBitmap showBmp) {
    if (displayBmp == null && showBmp == null) {
      return false;
    }

    // canUndo is not checked here, so callers such as MixImageStack check it first.
    mStatePosition--;
    boolean result;
    result = displayBmp != null ? CacheUtil.cache2image(getRealCachePath(), displayBmp) : true;
    result &= showBmp != null ? CacheUtil.cache2image(getShowCachePath(), showBmp) : true;
    if (result) {
      return true;
    }
    mStatePosition++;
    return false;
  }


  /**
   * 丢弃当前位置之后的步骤，并用传入的图片替换当前步骤的缓存
   */
  public boolean replaceCacheImage(NativeBitmap displayBmp, NativeBitmap showBmp) {
    if (displayBmp == null && showBmp == null) {
      return false;
    }
    boolean result;
    //有未处理的进行删除
    while (mStateCount > mStatePosition) {
      mStepQueue.remove(mStateCount - 1);
      mStateCount--;
    }
    result = displayBmp != null ? CacheUtil.image2cache(displayBmp, getRealCachePath()) : true;
    result &= showBmp != null ? CacheUtil.image2cache(showBmp, getShowCachePath()) : true;
    return result;
  }

  /**
   * 初始化当前的栈，创建每一步缓存所临时保存的目录
   *
   * @param name 目录名，最大步数默认为10
   */
  public void initStackData(String name) {
    initStackData(name, 10);
  }

  /**
   * 初始化当前的栈，创建每一步缓存所临时保存的目录
   *
   * @param name 目录名
   * @param maxStateCount 保存的最大栈大小
   */
  public void initStackData(String name, int maxStateCount) {
    mMaxStateCount = maxStateCount;
    // An empty name falls back to the subdirectory temp.
    if (TextUtils.isEmpty(name)) {
      name = "temp";
    }
    mCacheDir = StorageUtils.getCachePath(BaseApplication.getApplication()) + File.separator + name;
    DirectoryUtils.makeDirs(mCacheDir);
  }


  public int getCurrentStatePosition() {
    return mStatePosition;
  }

}
