/*
 * Decodes image files into bitmaps at reduced resolution, reads their dimensions, builds
 * timestamped JPEG file names, and saves or shrinks JPEGs on disk. Each decoding path makes two
 * passes over the file: a bounds-only decode fills BitmapFactory.Options with the width and
 * height, a sample-size calculation turns them into a divisor, and a second stream decodes the
 * pixels with that divisor. compressImageToSize decodes its source once and re-encodes it at
 * falling JPEG quality, writing each attempt to the output path and measuring that file until it
 * fits or quality reaches 1. Failures mostly come back as null or false rather than as exceptions.
 */
package com.renvozo.meitupic.framework.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.renvozo.library.uxkit.util.storage2.MediaUtils;
import com.renvozo.library.uxkit.util.storage2.StoragePaths;
import com.renvozo.library.util.bitmap.BitmapUtil;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.Debug.Debug;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Needs outWidth and outHeight already filled by a bounds-only decode, and returns 1 when
     * neither dimension exceeds the request. For example, a 4000x3000 image with a 1000x1000
     * request has halves of 2000 and 1500: at 1 both halves exceed 1000, so the size doubles to 2,
     * and 1500/2 = 750 stops the loop, giving a 2000x1500 decode.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // 宽高超过要求时, 按2的倍数增大采样率
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Doubling continues only while both halved sides stay above the request, so the
            // decoded image keeps each side above its requested length.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Returns null for an empty path or when either pass fails, including an OutOfMemoryError
     * during the pixel decode.
     */
    public static Bitmap decodeSampledBitmap(String bitmapPath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;

        if (!TextUtils.isEmpty(bitmapPath)) {

            // 读取原始图片尺寸, 用于计算decodeBitmap可用的inSampleSize
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            InputStream optsIs = null;
            try {
                optsIs = new FileInputStream(bitmapPath);
                BitmapFactory.decodeStream(optsIs, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (optsIs != null) {
                    try {
                        optsIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            options.inSampleSize = calculateInSampleSize(options, reqWidth,
                    reqHeight);// 计算出bitmap的缩放比例

            InputStream optsInput = null;
            try {
                // A new stream is opened because the bounds pass has already consumed the first
                // one.
                optsInput = new FileInputStream(bitmapPath);
                options.inJustDecodeBounds = false;// 计算好缩放比例后，这次可以去加载图片了
                bitmap = BitmapFactory.decodeStream(optsInput, null,
                        options);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                if (optsInput != null) {
                    try {
                        optsInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null for an empty path or when opening or reading throws. An unreadable but existing
     * file does not throw, so it still yields non-null options.
     */
    public static BitmapFactory.Options readBitmapOptions(String path) {
        BitmapFactory.Options opts = null;

        if (!TextUtils.isEmpty(path)) {
            // 只读取原始图片尺寸
            opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream optsIs = null;
            try {
                optsIs = new FileInputStream(path);

                BitmapFactory.decodeStream(optsIs, null, opts);
            } catch (Exception e) {
                e.printStackTrace();
                opts = null;
            } finally {
                if (optsIs != null) {
                    try {
                        optsIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return opts;
    }

    /**
     * The name is always temp.jpg, so every caller gets the same file and overwrites any earlier
     * one. The directory is created first so the path can be written.
     */
    public static String getTempImagePath() {
        final String tempDir = StoragePaths.tempDir;
        StoragePaths.ensureDirectory(tempDir);
        final String imagePath = tempDir + File.separator + "temp.jpg";
        return imagePath;
    }

    /**
     * Builds "MTXX_" followed by the 14-digit local time, so two calls within the same second
     * return identical names.
     */
    public static String generateTimestampName() {
        String appName = "MTXX";
        long timestampInMilliseconds = System.currentTimeMillis();

        return appName + "_" + TimeStampFormatter.formatTimestamp(timestampInMilliseconds);
    }

    /**
     * This method and the two after it differ only in the suffix appended to the shared timestamp
     * name.
     */
    public static String generateOriginalFileName() {
        return generateTimestampName() + "_org.jpg";
    }

    public static String generateJpgFileName() {
        return generateTimestampName() + ".jpg";
    }

    public static String generateShareFileName() {
        return generateTimestampName() + "_share.jpg";
    }

    /**
     * 带缩放的保存图片
     */
    public static boolean saveScaledBitmap(String sourcePath, String savePath, int reqWidth, int reqHeight) {
        // The request is treated as a pixel budget of reqWidth times reqHeight, not as side
        // lengths. The method returns false when decoding fails.
        Bitmap targetBitmap = decodeBitmapWithPixelLimit(sourcePath, reqWidth, reqHeight);
        if (targetBitmap != null && targetBitmap.isRecycled() == false) {
            return BitmapUtil.saveBitmap(targetBitmap, savePath, CompressFormat.JPEG);
        }
        return false;
    }

    /**
     * First adds the image to the media store, then requests a scan of the file.
     */
    public static void notifyMediaScanner(String imagePath, Context context) {
        MediaUtils.insertImage(imagePath, context);
        MediaUtils.scanFile(imagePath, context);
    }

    /**
     * 循环压缩图片为指定大小
     *
     * @param tempPath    源图片路径
     * @param outputPath  压缩为:outputPath这个路径下
     * @param doneLength  目标压缩大小
     * @param qualityStep 压缩比例的step
     */
    public static boolean compressImageToSize(String tempPath, String outputPath, long doneLength, int qualityStep) {
        BitmapFactory.Options opts = null;
        try {
            //用options记录读到内存的bitmap
            opts = readBitmapOptions(tempPath);
            if (opts == null) {
                return false;
            }
            Debug.log("ImageManager", " width" + opts.outWidth + " height:" + opts.outHeight + " density:" + opts.inDensity);
            final File tempFile = new File(tempPath);
            if (tempFile.exists()) {
                // From here on tempLength holds the size of the file most recently written, which
                // is what the loop compares against doneLength.
                long tempLength = tempFile.length();
                Debug.log("ImageManager", " src length:" + tempFile.length() + " srcTotalSpace:" + tempFile.getTotalSpace());
                //检测源文件是否已经小于或等于目标大小
                if (tempLength <= doneLength) {
                    //直接拷贝
                    DirectoryUtils.copyFile(tempPath, outputPath);
                    return true;
                }
                //初始化压缩参数
                Bitmap bmp = null;
                // One buffer is reused for every attempt and is reset after each save.
                ByteArrayOutputStream compressedStream = new ByteArrayOutputStream();
                int compressQuality = 100, previousQuality = 100;
                File targetFile = null;
                while (true) {
                    if (bmp != null && bmp.isRecycled() == false) {
                        bmp.recycle();
                    }
                    //读取文件进入bmp
                    InputStream tempFileStream = null;
                    try {
                        tempFileStream = new FileInputStream(tempPath);
                        // The options from readBitmapOptions are reused with bounds-only mode off,
                        // so the bitmap is decoded at full size with the default sample size.
                        opts.inJustDecodeBounds = false;
                        bmp = BitmapFactory.decodeStream(tempFileStream, null, opts);
                    } finally {
                        if (tempFileStream != null) {
                            try {
                                tempFileStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (bmp == null) {
                        return false;
                    }

                    boolean finishFlag = false;
                    while (!finishFlag && tempLength > doneLength) {
                        //计算压缩比例
                        double scale = (float) doneLength / tempLength;
                        previousQuality = compressQuality;
                        compressQuality = (int) Math.floor(scale * previousQuality);
                        Debug.log("ImageManager", "calculate quality:" + compressQuality + " preQuality:" + previousQuality);
                        // Rounding in the float division can make the ratio 1.0, so the quality is
                        // forced down by at least one. A raw value of 0 or below becomes 1 and
                        // marks this attempt as the last.
                        if (compressQuality >= previousQuality) {
                            compressQuality = previousQuality - 1;
                        } else if (compressQuality <= 0) {
                            compressQuality = 1;
                            finishFlag = true;
                        } else if (previousQuality - compressQuality > qualityStep) {
                            compressQuality = previousQuality - qualityStep;
                        }
                        Debug.log("ImageManager", "last quality:" + compressQuality + " preQuality:" + previousQuality);
                        bmp.compress(CompressFormat.JPEG,
                                compressQuality,
                                compressedStream);

                        //将本次压缩的图片保存到文件
                        byte[] bmpBuffer = compressedStream.toByteArray();
                        BitmapUtil.saveBitmap(BitmapFactory.decodeStream(
                                new ByteArrayInputStream(
                                        bmpBuffer),
                                null,
                                null), outputPath, CompressFormat.JPEG);
                        // Without the reset, the next attempt would be appended after this one's
                        // bytes.
                        compressedStream.reset();
                        targetFile = new File(outputPath);
                        if (targetFile.exists()) {
                            tempLength = targetFile.length();
                            Debug.log("ImageManager", " target length:" + tempLength);
                        } else {
                            return false;
                        }
                    }

                    // The inner loop exits only when the file fits or the final quality-1 attempt
                    // has run.
                    if (tempLength <= doneLength) {
                        Debug.log("ImageManager", " target length:" + targetFile.length() + " targetTotalSpace:" + targetFile.getTotalSpace());
                        return true;
                    }
                    // Quality 1 has been tried and the file is still above the target.
                    if (finishFlag) {
                        return false;
                    }
                    //仍未达到目标大小, 从已压缩的文件重新读取
                    tempPath = outputPath;
                }
            } else {
                return false;
            }
        } catch (OutOfMemoryError e) {
            Debug.logThrowable(e);
            return false;
        } catch (IOException e) {
            Debug.logThrowable(e);
            return false;
        }
    }

    /**
     * 计算缩放bitmap所使用的sampleSize(测试所得到的expectedSampleSize)
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        // Rounds the raw divisor up: to the next power of two up to 8, and above that to the next
        // multiple of 8. For example, 3 becomes 4, 5 becomes 8, 13 becomes 16 and 17 becomes 24.
        int initialSize = computeRawSampleSize(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * 限制像素数来decode bitmap
     */
    public static Bitmap decodeBitmapWithPixelLimit(String bitmapPath, int reqWidth, int reqHeight) {
        // Follows the same two-pass pattern as decodeSampledBitmap, but the divisor comes from a
        // pixel budget rather than from side lengths.
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(bitmapPath)) {

            // 读取原始图片尺寸, 用于计算decodeBitmap可用的inSampleSize
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream optsIs = null;
            try {
                optsIs = new FileInputStream(bitmapPath);
                BitmapFactory.decodeStream(optsIs, null, options);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (optsIs != null) {
                    try {
                        optsIs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            //根据像素限制获取sampleSize
            int requestPixelLimit = reqWidth * reqHeight;
            // Passing -1 for the side length leaves only the pixel budget. For example, a
            // 4000x3000 image with a 1,000,000-pixel budget gives ceil(sqrt(12)) = 4, which is
            // already a power of two, so the decode is 1000x750.
            int sampleSize = calculateSampleSize(options, -1, requestPixelLimit);
            options.inSampleSize = sampleSize;// 计算出bitmap的缩放比例

            InputStream optsInput = null;
            try {
                optsInput = new FileInputStream(bitmapPath);
                options.inJustDecodeBounds = false;// 计算好缩放比例后，这次可以去加载图片了
                bitmap = BitmapFactory.decodeStream(optsInput, null,
                        options);
            } catch (Exception | OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                if (optsInput != null) {
                    try {
                        optsInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * lowerBound is the smallest divisor that brings the pixel count within the budget. upperBound
     * is the largest divisor that keeps both sides at least minSideLength long. A value of -1
     * disables each bound, and a disabled upper bound becomes 128.
     */
    private static int computeRawSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the two constraints cannot both hold, the pixel budget wins.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) &&
                (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }
}
