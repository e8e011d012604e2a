package com.renvozo.image_process.types;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvozo.core.face.InterPoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.image_process.BitmapCache;
import com.renvozo.image_process.BitmapUtils;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.uxkit.util.storage2.MemoryInfo;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Index of one image cache file and its sibling ".facedata" file. Only the paths, cached/delegated
 * state, flags and extras cross a Parcel; the bitmap, face data and locks are transient and start
 * empty on the receiving side.
 */
public class CacheIndex implements Parcelable {
    
    private static final String LOG_TAG = CacheIndex.class.getSimpleName();

    public static final Creator<CacheIndex> CREATOR = new Creator<CacheIndex>() {
        @Override
        public CacheIndex createFromParcel(Parcel in) {
            return new CacheIndex(in);
        }

        @Override
        public CacheIndex[] newArray(int size) {
            return new CacheIndex[size];
        }
    };

    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss.SSS", Locale.getDefault());

    private String cachePath;
    private String facePath;
    
    private boolean cached = false;
    private boolean delegated = false; 
    private int flags = 0;
    private Bundle extras = null;

    private transient volatile boolean bitmapLoading = false;
    private transient NativeBitmap nativeBitmap;
    private Bitmap javaBitmap;
    
    private transient Lock bitmapLock = new ReentrantLock();
    private transient Condition bitmapReady = bitmapLock.newCondition();

    private transient FaceData faceData = null;
    private transient InterPoint interPoint = null;

    private transient volatile boolean faceDataLoading = false;
    private transient Lock faceDataLock = new ReentrantLock();
    private transient Condition faceDataReady = faceDataLock.newCondition();

    private CacheIndex() {
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: cachePath, facePath,
     * cached, delegated, flags, extras.
     */
    protected CacheIndex(Parcel in) {
        cachePath = in.readString();
        facePath = in.readString();
        cached = in.readByte() != 0;
        delegated = in.readByte() != 0;
        flags = in.readInt();
        extras = in.readBundle(Bundle.class.getClassLoader());
    }
    
    /**
     * Shallow copy: extras, nativeBitmap, faceData and interPoint are shared with src, so
     * recycling or clearing them through one instance affects the other. The locks are new, so
     * waits on the copy are not woken by a load started on src.
     */
    public static CacheIndex copy(CacheIndex src) {
        CacheIndex cache = new CacheIndex();
        cache.cachePath = src.cachePath;
        cache.facePath = src.facePath;
        cache.cached = src.cached;
        cache.delegated = src.delegated;
        cache.flags = src.flags;
        cache.extras = src.extras;
        cache.bitmapLoading = src.bitmapLoading;
        cache.nativeBitmap = src.nativeBitmap;
        cache.faceData = src.faceData;
        cache.interPoint = src.interPoint;
        return cache;
    }
    
    /**
     * <p>Check from the given unique file path, cached bitmap store here.</p>
     * 
     * @param cachePath Unique file path, contains cache name and image format.
     * 
     * @return cache index.
     * */
    public static CacheIndex fromPath(String cachePath) {
        CacheIndex cacheIndex = new CacheIndex();
        cacheIndex.cachePath = cachePath;
        cacheIndex.delegated = isDelegatedPath(cachePath);
        
        try {
            cacheIndex.cached = new File(cachePath).exists();
        } catch (Throwable e) {
            Debug.logException(LOG_TAG, e);
        }

        return cacheIndex;
    }

    /**
     * With getOriginal true and facePath set, this returns the adopted source's face data file;
     * otherwise it returns this index's own. Returns null only when both paths are empty. If only
     * facePath is set and getOriginal is false, the result is "null.facedata".
     */
    private String getFaceDataPath(boolean getOriginal) {
        if (!TextUtils.isEmpty(cachePath) || !TextUtils.isEmpty(facePath)) {
            String facedataPath; 
            if (!TextUtils.isEmpty(facePath) && getOriginal) { // Check maybe adopted face data cache file.
                facedataPath = facePath + ".facedata";
            } else {
                facedataPath = cachePath + ".facedata";
            }
            return facedataPath;
        }
        return null;
    }

    /**
     * <p>Create a unique file path, contains cache name and image format.</p>
     * 
     * @param dirPath Absolute directory name of file.
     * 
     * @return File cachePath.
     * */
    public static String createCachePath(String dirPath) {
        // Names have millisecond resolution, so two calls within the same millisecond give the
        // same path. SimpleDateFormat is not thread-safe, and this shared instance is used without
        // a lock.
        String timeStamp = DATE_FORMAT.format(new Date());
        return dirPath + File.separator + "cache_" + timeStamp + ".ppm";
    }   

    /**
     * <p>Generate a delegated CacheIndex instance, its path is the parent path
     * with the delegated suffix.</p> 
     * 
     * @param parentPath The path of parent cache index.
     * 
     * @return A delegated cache index with path fix.
     * */
    public static CacheIndex createDelegated(String parentPath) {
        CacheIndex cacheIndex = new CacheIndex();
        cacheIndex.cachePath = parentPath + ".delegated";
        cacheIndex.delegated = true;
        return cacheIndex;
    }
    
    public static boolean isDelegatedPath(String path) {
        // Any path that contains the marker counts, not only one that ends with it, so
        // "a.delegated.ppm" is delegated too.
        if (!TextUtils.isEmpty(path) && path.contains(".delegated")) {
            return true;
        }
        return false;
    }

    private NativeBitmap readImageCache() {
        if (cached) {
            try {
                // After adoptCache, facePath points at the source cache, so the image is read from
                // there instead of from this index's own path.
                final String path = !TextUtils.isEmpty(facePath) ? facePath : cachePath;
                return CacheUtil.cache2image(path);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.logException(LOG_TAG, e);
            }
        }
        return null;
    }

    private FaceData readFaceDataCache() {
        final String path = getFaceDataPath(true);
        try {
            // A null or empty path skips the existence check and goes on to read face data from
            // it.
            if (!TextUtils.isEmpty(path) && !new File(path).exists()) {
                return null;
            }
        } catch (Exception e) {
            Debug.logException(LOG_TAG, e);
            return null;
        }
        FaceData facedata = new FaceData();
        // When nothing is cached, this returns an empty FaceData rather than null.
        if (cached) {
            try {
                if (!CacheUtil.cache2FaceData(path, facedata)) {
                    return null;
                }
                // interPoint is computed only if a bitmap is already loaded; a face data load that
                // finishes first leaves it null until getInterPoint is called.
                if (interPoint == null && BitmapUtils.isValid(nativeBitmap)) {
                    interPoint = new InterPoint();
                    interPoint.run(nativeBitmap, facedata);
                }
                return facedata;
            } catch (Exception e) {
                e.printStackTrace();
                Debug.logException(LOG_TAG, e);
            }
        } else {
            return facedata;
        }
        return null;
    }

    /**
     * <p>Store the face data that has already been loaded to reduce the overhead of loading.</p>
     * 
     * <p>Ignored while face data is loading or if the face data is null.</p>
     * 
     * @param faceData Face data need to attach.
     * @param interPoint Interpolated points of the face data.
     * 
     * @return this.
     * */
    public CacheIndex setFaceData(FaceData faceData, InterPoint interPoint) {
        // While an async load is running, the given data is dropped so the loader's result is not
        // overwritten.
        if (!faceDataLoading && faceData != null) {
            this.faceData = faceData;
            this.interPoint = interPoint;
        }
        return this;
    }

    /**
     * <p>Store the bitmap that has already been loaded to reduce the overhead of loading.</p>
     * 
     * <p>Ignored while the bitmap is loading or if the bitmap is invalid. The bitmap
     * passed in will be attached as part of the CacheIndex instance.</p>
     * 
     * @param bitmap Bitmap need to attach.
     * 
     * @return this.
     * */
    public CacheIndex setNativeBitmap(NativeBitmap bitmap) {
        if (!bitmapLoading && BitmapUtils.isValid(bitmap)) {
            this.nativeBitmap = bitmap;
        }
        return this;
    }
    
    public String getPath() {
        return cachePath;
    }
    
    /**
     * <p>Add custom flags for description singlely property, 
     * the flag should be an non-zero integer as unit.</p>
     * 
     * <p>The flags are replaced by the source cache index flags when using
     * adoptCache(), copyFileFrom() or renameFrom() successfully.</p>
     * 
     * @param flag Customized flag object, an non-zero integer as unit.
     * */
    public void addFlags(int flag) {
        // Flags are bit masks OR-ed together; there is no way to clear one bit.
        flags |= flag;
    }
    
    /**
     * <p>Replace the extras with the given bundle, keeping its reference.</p>
     * 
     * @param extras Bundle in message.
     * */
    public void setExtras(Bundle extras) {
        this.extras = extras;
    }
    
    /**
     * <p>Save the {@link NativeBitmap} to cache path through
     * {@link #cacheBitmap(NativeBitmap)}, then write the face data next to it.
     * </p>
     * 
     * @param bitmap NativeBitmap need to store, need to be considered for recycling by caller.
     * @param facedata Face data to store alongside the bitmap.
     * 
     * @return Cached or not.
     * */
    public boolean save(NativeBitmap bitmap, FaceData facedata) {
        // The face data is written only if the bitmap cached. A face data write failure is logged
        // but does not change the returned value.
        if (cacheBitmap(bitmap)) {
            /* Warning: ensure that the absolute path of the parent directory exists.*/
            String parent = DirectoryUtils.getParentPath(cachePath);
            MemoryInfo.ensureDirectory(parent);
            try {
                CacheUtil.faceData2Cache(facedata, getFaceDataPath(false));
            } catch (Exception e) {
                e.printStackTrace();
                Debug.logException(LOG_TAG, e);
            }
        }
        return cached;
    }
    
    /**
     * <p>Replace the extras with a copy of the given bundle; null is ignored.</p>
     * 
     * @param extras AddOn extras, maybe null.
     * */
    public void setExtrasCopy(Bundle extras) {
        if (extras != null) {
            this.extras = new Bundle(extras);
        }
    }
    
    public boolean isCached() {
        return cached;
    }
    
    /**
     * True only if every bit of flag is set. A flag of 0 always matches.
     */
    public boolean hasFlags(int flag) {
        int mask = flags & flag;
        return (mask == flag);
    }
    
    /**
     * <p>Save the {@link NativeBitmap} to cache path.</p>
     * <p>After the bitmap is stored in the file, it can be accessed through 
     * {@link #fromPath(String)}.</p>
     * 
     * @param bitmap the bitmap need to process, caller is responsible for recycling the bitmap.
     * 
     * @return Cached or not.
     * */
    public boolean cacheBitmap(NativeBitmap bitmap) {
        boolean saved = false;
        if (!TextUtils.isEmpty(cachePath)) {
            // An index that is already cached is never overwritten; the call just reports true.
            if (!cached && BitmapUtils.isValid(bitmap)) {
                // This line runs before the write, so even if the write fails, any adopted path is
                // forgotten.
                facePath = null; // Drop the previously facePath to re-assign
                String parent = DirectoryUtils.getParentPath(cachePath);
                MemoryInfo.ensureDirectory(parent);
                try {
                    saved = CacheUtil.image2cache(bitmap, cachePath);
                    if (saved) {
                        // Renew cached flag to true
                        cached = true;
                    } 
                } catch (Exception e) {
                    e.printStackTrace();
                    Debug.logException(LOG_TAG, e);
                }
            }
            return (saved || cached);
        } 
        return saved;
    }
    
    /**
     * <p>Adopt the cached path from other CacheIndex instance.</p>
     * 
     * <p>This method only preparing the RAM information and KEEPS the source 
     * cache unchanged. To copy the file itself, use
     * {@link #copyFileFrom(CacheIndex from)} instead.</p>
     * 
     * @param from CacheIndex instance that has cache state.
     * 
     * @return Cached or not.
     * */
    public boolean adoptCache(CacheIndex from) {
        // Only memory state changes. This index's own file is not created, and cachePath stays as
        // it was.
        if (from.isCached()) {
            this.facePath = !TextUtils.isEmpty(from.facePath) ? from.facePath : from.cachePath;
            this.cached = true;
            this.flags = from.flags;
        }
        return cached;
    }
    
    public boolean isDelegated() {
        return delegated;
    }
    
    /**
     * <p>Copy the cache file of the source to this cache path.</p>
     * 
     * @param from Whats parent it is.
     * 
     * @return Cached or not; false if copying failed.
     * */
    public boolean copyFileFrom(CacheIndex from) {
        // If the source is not cached, the current cached state is returned unchanged.
        if (from.isCached()) {
            File src = new File(!TextUtils.isEmpty(from.facePath) ? from.facePath : from.getPath());
            File dst = new File(cachePath);
            try {
                DirectoryUtils.copyFile(src, dst);
                File srcFace = new File(from.getFaceDataPath(true));
                if (srcFace.exists()) {
                    DirectoryUtils.copyFile(srcFace, new File(getFaceDataPath(false)));
                }
            } catch (Exception e) {
                Debug.logException(LOG_TAG, e);
                return false;
            } 
            facePath = null;
            cached = true;
            flags = from.flags;
        }
        return cached;
    }
    
    public int getFlags() {
        return flags;
    }
    
    /**
     * <p>Rename the source cache file name to this cache file path. </p>
     * 
     * <p>Rename the source cache file to this file, source cache would be erased.
     * Same as using {@link File#renameTo(File)}.
     * </p>
     * 
     * @return True if the rename was successfully.
     * */
    public boolean renameFrom(CacheIndex from) {
        if (from.isCached()) {
            File src = new File(from.getPath());
            File dst = new File(cachePath);
            try {
                // renameTo returns false on failure, for example across file systems. That false
                // clears the cached state even if this index was cached before.
                cached = src.renameTo(dst);
                if (cached) {
                    flags = from.flags;
                    from.cached = false;
                    facePath = null;
                    new File(from.getFaceDataPath(false)).renameTo(new File(getFaceDataPath(false)));
                }
            } catch (Exception e) {
                Debug.logException(LOG_TAG, e);
                return false;
            }
        }
        return cached;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public Bundle getExtras() {
        return extras;
    }
    
    @Override
    public boolean equals(Object o) {
        // Equality uses cachePath only. An empty path is never equal, not even to itself. hashCode
        // is not overridden, so these objects act inconsistently as hash keys.
        if (o instanceof CacheIndex && !TextUtils.isEmpty(cachePath) 
                && cachePath.equals(((CacheIndex) o).cachePath)) {
            return true;
        }
        return false;
    }
    
    /**
     * This first waits for any pending bitmap or face data load through releaseBitmap, then
     * deletes this index's own files. The adopted source file under facePath is kept.
     */
    public void deleteCache() {
        try {
            releaseBitmap();
            
            File cache = new File(cachePath);
            if (cache.exists() && cache.isFile()) {
                cache.delete();
            }

            String facepath = getFaceDataPath(false);
            if (!TextUtils.isEmpty(facepath)) {
                File face = new File(facepath);
                if (face.exists() && face.isFile()) {
                    face.delete();
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            Debug.logException(LOG_TAG, e);
        }
        cached = false;
    }

    /**
     * <p>Load a bitmap into current instance from cache on a background thread.
     * {@link #getBitmap()} and {@link #releaseBitmap()} wait for the loading to finish.</p>
     * */
    public void loadBitmapAsync() {
        // The loading flag is set here, before the task is queued, so a second call does not
        // start another load.
        if (!bitmapLoading && !BitmapUtils.isValid(nativeBitmap)) {
            bitmapLoading = true;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        bitmapLoading = true;
                        nativeBitmap = readImageCache();

                        // The Java bitmap is kept only on devices with at least 3072 MB of total
                        // memory. If the read returned null, the call below throws, and the catch
                        // block absorbs it.
                        if (MemoryInfo.getTotalMemoryMb() >= 3 * 1024) {
                            javaBitmap = nativeBitmap.getImage();
                            BitmapCache.getInstance().putBitmap(javaBitmap, nativeBitmap.hashCode());
                        }

                    } catch (Exception e) {
                        Debug.logException(LOG_TAG, e);
                    } finally {
                        bitmapLoading = false;
                        // The lock and condition are transient and may be null; without this check
                        // a null would throw inside finally.
                        if (bitmapLock != null && bitmapReady != null) {
                            bitmapLock.lock();
                            try {
                                bitmapReady.signal();
                            } finally {
                                bitmapLock.unlock();
                            }
                        }
                    }
                }
            });
        }
    }
    
    // Loads the face data on a background thread; getFaceData() and releaseBitmap() wait for it.
    public void loadFaceDataAsync() {
        // Once faceData is set, later calls do nothing until getFaceData or releaseBitmap clears
        // it.
        if (!faceDataLoading && faceData == null) {
            faceDataLoading = true;
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        faceDataLoading = true;
                        faceData = readFaceDataCache();
                    } catch (Exception e) {
                        Debug.logException(LOG_TAG, e);
                    } finally {
                        faceDataLoading = false;
                        if (faceDataLock != null && faceDataReady != null) {
                            faceDataLock.lock();
                            try {
                                faceDataReady.signal();
                            } finally {
                                faceDataLock.unlock();
                            }
                        }
                    }
                }
            });
        }
    }

    public void releaseBitmap() {
        if (bitmapLoading) {
            try {
                bitmapLock.lock();
                // Each wait is capped at 5 s and the loop checks the flag again, so a signal sent
                // before the wait started cannot block the caller forever.
                while (bitmapLoading && !BitmapUtils.isValid(nativeBitmap)) {
                    bitmapReady.await(5000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Debug.logException(LOG_TAG, e);
            } finally {
                bitmapLock.unlock();
            }
        }
        // The cache entry has to be removed before recycling, while the hashCode key still refers
        // to this bitmap.
        if (nativeBitmap != null) {
            BitmapCache.getInstance().removeBitmap(nativeBitmap.hashCode());
        } 
        BitmapUtils.recycle(nativeBitmap);
        nativeBitmap = null;
        javaBitmap = null;
        if (faceDataLoading) {
            try {
                faceDataLock.lock();
                while (faceDataLoading && faceData == null) {
                    faceDataReady.await(5000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Debug.logException(LOG_TAG, e);
            } finally {
                faceDataLock.unlock();
            }
        }
        if (faceData != null) {
            faceData.clear();
            faceData = null;
        }
    }

    /**
     * Hands ownership to the caller: the held bitmap is copied, the original is recycled, and the
     * cache entry moves to the copy's key. A second call therefore reads from disk again.
     */
    public NativeBitmap getBitmap() {
        if (bitmapLoading) {
            try {
                bitmapLock.lock();
                while (bitmapLoading && !BitmapUtils.isValid(nativeBitmap)) {
                    bitmapReady.await(5000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Debug.logException(LOG_TAG, e);
            } finally {
                bitmapLock.unlock();
            }
        }
        if (BitmapUtils.isValid(nativeBitmap)) {
            NativeBitmap nb = nativeBitmap.copy();
            if (MemoryInfo.getTotalMemoryMb() >= 3 * 1024) {
                Bitmap b = BitmapCache.getInstance().takeBitmap(nativeBitmap.hashCode());
                BitmapCache.getInstance().putBitmap(b, nb.hashCode());
            }
            nativeBitmap.recycle();
            return nb;
        } else {
            return readImageCache();
        }
    }

    /**
     * Like getBitmap, this hands the loaded data to the caller once, then clears it; later calls
     * re-read the file.
     */
    public FaceData getFaceData() {
        if (faceDataLoading) {
            try {
                faceDataLock.lock();
                while (faceDataLoading && faceData == null) {
                    faceDataReady.await(5000, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException e) {
                Debug.logException(LOG_TAG, e);
            } finally {
                faceDataLock.unlock();
            }
        }
        if (faceData != null) {
            SystemClock.currentThreadTimeMillis();
            FaceData fd = faceData.copy();
            faceData.clear();
            faceData = null;
            return fd;
        } else {
            return readFaceDataCache();
        }
    }

    /**
     * The result is cached after the first successful computation. It stays null until both face
     * data and a valid bitmap are held.
     */
    public InterPoint getInterPoint() {
        if (interPoint != null) {
            return interPoint;
        }
        if (faceData != null && BitmapUtils.isValid(nativeBitmap)) {
            interPoint = new InterPoint();
            interPoint.run(nativeBitmap, faceData);
        }
        return interPoint;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor.
        dest.writeString(cachePath);
        dest.writeString(facePath);
        dest.writeByte((byte) (cached ? 1 : 0));
        dest.writeByte((byte) (delegated ? 1 : 0));
        dest.writeInt(this.flags);
        dest.writeBundle(extras);
    }

}
