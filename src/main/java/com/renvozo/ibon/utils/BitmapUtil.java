/*
 * Static helpers that decode, resize, crop, rotate, round, encode and save Android Bitmaps, with
 * no state shared between calls. The decoding methods first read only the image bounds to choose a
 * sample size, then decode the reduced pixels, and some then fit the result into a maxW x maxH box
 * through resizeBitmap. The transform methods build a new Bitmap from a Matrix or by drawing on a
 * Canvas. Many take a clean flag and recycle the source only when a different object came back, so
 * callers must stop using the source in that case. cutFixedSizeWithRoundCorners chains
 * FittingWindow, FittingSquare and toRoundCorner, and each step recycles the step before it.
 */
package com.renvozo.ibon.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Util for Bitmap
 */
public class BitmapUtil
{

    /**
     * 获取bitmap矫正方向
     *
     * @param path imagepath
     * @return AttrString
     * */
    public static String getJpgOritation(String path){

        // Returns the raw EXIF orientation text from the nested helper, or null when the file
        // can't be read as EXIF or has no orientation tag.
        return getAtt.getAttri(path);

    }

    /**
     * Has no fields, so the lookup keeps no state between calls.
     */
    private static class getAtt {
        public static String getAttri(String imagePath){
            ExifInterface exifInterface = null;
            // An IOException here is only printed; exifInterface stays null and the method returns
            // null.
            try {
                exifInterface = new ExifInterface(imagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String oriAttr=null;
            if(exifInterface!=null){
                // The tag comes back as text such as "6", or null when it is absent, so callers
                // must parse it to an int before passing it to getCorrectBitmap.
                oriAttr = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            }
            return oriAttr;
        }
    }

    /**
     * 根据exif方向值矫正bitmap
     *
     * @param bitmap 处理对象
     * @param orientation exif方向值
     * @return 矫正后的bitmap，bitmap为null时返回null
     */
    public static Bitmap getCorrectBitmap(Bitmap bitmap, int orientation) {
        // Starts as the identity; each case below adds the transform for one EXIF orientation
        // value from 1 to 8.
        final Matrix matrix = new Matrix();
        switch (orientation) {
            case 1:
                // normal
                break;
            case 2:
                // flip horizontal
                matrix.preScale(-1.0F, 1.0F);
                break;
            case 3:
                matrix.preRotate(180.0F);
                break;
            case 4:
                // flip vertical
                matrix.preScale(1.0F, -1.0F);
                break;
            case 5:
                // transpose
                matrix.preScale(-1.0F, 1.0F);
                // The pre-calls multiply on the right, so the later call acts first on the pixels:
                // here the image is rotated 90 degrees and then mirrored horizontally.
                matrix.preRotate(90.0F);
                break;
            case 6:
                matrix.preRotate(90.0F);
                break;
            case 7:
                // transverse
                matrix.preRotate(90.0F);
                // The reverse order of case 5: the pixels are mirrored horizontally first and then
                // rotated 90 degrees.
                matrix.preScale(-1.0F, 1.0F);
                break;
            case 8:
                matrix.preRotate(270.0F);
                break;
            // Any other value, such as 0 or a value from a malformed tag, leaves the bitmap
            // unrotated.
            default:
                matrix.reset();
                break;
        }
        // The null check comes after the switch, so the matrix is built even when there is nothing
        // to apply it to.
        if (bitmap == null) {
            return null;
        }
        // With a 90 or 270 degree rotation, width and height swap: a 4000x3000 bitmap with
        // orientation 6 comes back as 3000x4000, and the result is placed so that it starts at
        // 0,0.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the bytes unchanged, creating missing parent folders first; write errors are only
     * printed and the method returns normally either way.
     */
    public static void saveImage(byte[] data, String imagePath) {
        File file = new File(imagePath);
        // imagePath must include a folder part, because dir is used without a null check.
        File dir = file.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        FileOutputStream fouts = null;
        try {
            fouts = new FileOutputStream(imagePath);
            fouts.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fouts != null) {
                try {
                    // A failure while closing is ignored, since the bytes were already written or
                    // the write already failed.
                    fouts.close();
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * 保存bitmap到文件
     *
     * @param path 文件路径
     * @param bitmap 保存对象
     * @param format 压缩格式
     * @param quality 压缩质量
     * @return bitmap无效时返回false，否则返回true
     */
    public static boolean saveImage(String path, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        // Null or recycled bitmaps are turned away before the file system is touched.
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        final File file = new File(path);
        final File dir = file.getParentFile();
        // As in the byte overload, path must include a folder part because dir is used without a
        // null check.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            final BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            // quality runs from 0 to 100 and applies to lossy formats; PNG ignores it.
            bitmap.compress(format, quality, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // true only means the bitmap was valid; an IOException from opening or writing the file is
        // printed and this return is still reached.
        return true;
    }

    /**
     * 获取图片的原始宽高
     */
    public static PointF getPictureOriginalSize(final String path) {

        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
        // no pixels; an unreadable file leaves them at -1. The size is the stored one, not
        // corrected for EXIF rotation.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new PointF(options.outWidth, options.outHeight);
    }

    /**
     * 用这种方式去解析byte避免OOM
     *
     * @param data byte data
     * @param maxW max width
     * @param maxH max height
     * @return bitmap
     */
    public static Bitmap byteToBitmap(byte[] data, int maxW, int maxH) throws IOException {

        // Two passes over the same bytes: the first reads only the bounds, the second decodes the
        // pixels with the chosen sample size.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        final double picWight = options.outWidth;
        final double picHeight = options.outHeight;
        Log.d("lz log","maxW:"+maxW+",maxH:"+maxH);
        // The larger of the two ratios, cut down to an int: 4000x3000 into a 1000x1000 box gives
        // max(4.0, 3.0) = 4, while 1500x1000 gives 1.5 and becomes 1. The decoder rounds
        // inSampleSize down to a power of two, so 3 acts as 2.
        final int scaleSize = (int)Math.max(picWight/maxW,picHeight/maxH);
        // A ratio of 1 or less keeps the default sample size, and the image is decoded at full
        // size.
        if (scaleSize > 1){
            options.inSampleSize = scaleSize;
        }
        Log.d("lz log", "byteToBitmap:" + scaleSize+","+picWight+","+picHeight);
        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // When Build.MODEL equals this one string, the final resize is skipped and the sampled
        // bitmap is returned as decoded.
        boolean flag = !Build.MODEL.equals("MT15i");
        // Sampling alone can leave the image larger than the box (1500x1000 stays 1500x1000 for a
        // 1000x1000 box), so resizeBitmap makes it fit; a non-positive box skips this.
        if (flag && null != bm && maxW > 0 && maxH > 0) {
            Bitmap newBitmap = resizeBitmap(bm, maxW, maxH);
            // resizeBitmap returns its input when nothing had to shrink, so the intermediate is
            // recycled only when it differs from the result.
            if (newBitmap != bm) {
                release(bm);// 回收原生bm
            }
            bm = newBitmap;
        }
        return bm;
    }

    /**
     * 用这种方式去解析byte避免OOM
     *
     * @param data byte data
     * @param maxW max width
     * @param maxH max height
     * @return bitmap
     */
    public static Bitmap loadBitmapFromByte(byte[] data, int maxW, int maxH) throws IOException {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // The ratio is rounded up, then reduced to the highest power of two at or below it: 3.2
        // becomes 4 and stays 4, 5.5 becomes 6 and then 4, and 0.5 becomes 1.
        final int scaleSize = Integer.highestOneBit((int)Math.ceil(Math.max(
                (double) options.outWidth / maxW, (double) options.outHeight / maxH)));
        // A result of 0 or 1 keeps the default sample size.
        if (scaleSize != 0 && scaleSize != 1) {
            options.inSampleSize = scaleSize;
        }

        options.inDither = false;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        // Unlike byteToBitmap, every decoded bitmap goes through resizeBitmap here, with no device
        // check and no test for a positive box.
        if (null != bm) {

            final Bitmap newBitmap = resizeBitmap(bm, maxW, maxH);
            if (newBitmap != bm) {
                release(bm);// 回收原生bm
            }
            bm = newBitmap;
        }

        return bm;
    }

    /**
     * Read a bitmap from a file
     *
     * @param path the path of the given file
     */
    public static Bitmap loadFromPath(String path, int maxW, int maxH)
    {
        // Any exception in the two decode passes, such as a missing file, is printed and turned
        // into a null result.
        try
        {

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));

            if (in != null)
            {
                // The bounds pass inside computeSampleSize reads from this stream, so the pixel
                // pass below opens the file again with a 16 KB buffer.
                options.inSampleSize = computeSampleSize(in, maxW, maxH);
                in = new BufferedInputStream(new FileInputStream(new File(path)), 16384);
            }


            options.inDither = false;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            Bitmap bm = BitmapFactory.decodeStream(in, null, options);
            // Only a positive box triggers the fit, and resizeBitmap leaves images that already
            // fit unchanged.
            if (null != bm && maxW > 0 && maxH > 0)
            {

                bm = resizeBitmap(bm, maxW, maxH);
            }
            return bm;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reads only the bounds from is and returns the larger ratio rounded up: 4000x3000 into
     * 1280x720 gives max(3.125, 4.17), which rounds up to 5. The decoder then rounds this down to
     * a power of two, here 4, and any ratio up to 1 gives 1.
     */
    private static int computeSampleSize(InputStream is, int maxW, int maxH)
    {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, options);
         return (int) Math.ceil(Math.max((double) options.outWidth / maxW,
                 (double) options.outHeight / maxH));
    }

    /**
     * Resize a bitmap, if the size of the bmp is less than the size, reserve it
     *
     * @param bm the bitmap
     * @param w max width
     * @param h max height
     */
    public static Bitmap resizeBitmap(Bitmap bm, int w, int h)
    {
        // Only ever shrinks: when both sides already fit, bm itself is returned, so callers
        // compare the result with bm before recycling. Otherwise a new scaled bitmap is returned
        // and bm is left untouched.
        int width = bm.getWidth();
        int height = bm.getHeight();
        boolean resize = false;
        if (width > w || height > h)
        {
            // larger than the size given, resize
            resize = true;
            // Width is fitted when the image is relatively wider than the w x h box. Every other
            // case fits height to h, including a landscape image that is only too tall. Example:
            // 400x300 with w=500, h=200 gives 266x200.
            if ((long) width * h > (long) height * w)
            {
                // The result is truncated: 800x600 into a 400x400 box takes this branch because
                // 800*400 > 600*400, and gives height 400/800*600 = 300, so 400x300.
                height = (int) (w / (float) width * height);
                width = w;
            } else
            {
                // Truncated the same way: 300x600 into a 400x400 box gives width 400/600*300 =
                // 200, so 200x400.
                width = (int) (h / (float) height * width);
                height = h;
            }
        }
        if (resize)
            bm = Bitmap.createScaledBitmap(bm, width, height, true);
        return bm;
    }

    /**
     * Rotates and then scales by ratio on both axes: 90 degrees with ratio 0.5 turns 400x200 into
     * 100x200. With degrees 0 or a null bmp, the input is returned and ratio is not applied. A
     * distinct result always causes the source to be recycled, since there is no clean flag.
     */
    public static Bitmap rotateBitmap(Bitmap bmp, int degrees, float ratio)
    {
        Bitmap pBitmap = bmp;
        if (degrees != 0 && bmp != null)
        {
            final Matrix matrix = new Matrix();
            matrix.setRotate(degrees, bmp.getWidth() / 2.0F, bmp.getHeight() / 2.0F);
            matrix.postScale(ratio, ratio);
            final Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0, 0,
                    bmp.getWidth(), bmp.getHeight(), matrix, true);
            if (bmp != rotatedBitmap)
            {
                bmp.recycle();
                pBitmap = rotatedBitmap;
            }
        }
        return pBitmap;
    }

    /**
     * x and y are the left and top edges, and w and h are the right and bottom edges in the
     * source, not a width and height. The output is (w - x) by (h - y): x=10, y=20, w=110, h=70
     * copies a 100x50 region.
     */
    public static Bitmap cut(Bitmap bmp, int x, int y, int w, int h,
            boolean clean)
    {
        // A right edge at or left of x is moved to x + 1, so the output is at least one pixel
        // wide.
        if (w <= x){
            w = x + 1;
        }
        if(h < y){
            h = y+1;
        }
        final  Bitmap bm;
        try {
            // The copy keeps the source's config; a failure to allocate returns null before the
            // source is touched.
            bm = Bitmap.createBitmap(w - x, h - y, bmp.getConfig());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            final Canvas c = new Canvas(bm);
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            c.drawBitmap(bmp, new Rect(x, y, w, h), new Rect(0, 0,w - x, h - y), paint);

            // The source is recycled only after the draw succeeded; if drawing throws, bm is still
            // returned and bmp is kept.
            if (clean)
            {
                bmp.recycle();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * 处理bitmap，缩放 旋转
     *
     * @param bitmap 处理对象
     * @param scaleX 宽度缩放比例
     * @param scaleY 高度缩放比例
     * @param degrees 旋转角度
     * @param clean 是否销毁来源跟目标之外的bitmap对象
     * @return 处理过的bitmap
     */
    public static Bitmap processBitmap(Bitmap bitmap, float scaleX, float scaleY,
                                       int degrees, boolean clean,int[] outWrapper) {
        // Scales first, then rotates about the origin, and createBitmap moves the result back to
        // 0,0: scale 0.5 by 0.5 with 90 degrees turns 400x200 into 100x200.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(degrees);

        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        // createBitmap can hand back the source object itself, so the source is recycled only when
        // it differs from the result and clean is set.
        if (ret != bitmap && clean) {
            bitmap.recycle();
        }
        return ret;
    }
    /**
     * 处理bitmap，缩放 旋转
     *
     * @param bitmap 处理对象
     * @param scaleX 宽度缩放比例
     * @param scaleY 高度缩放比例
     * @param degrees 旋转角度
     * @param clean 是否销毁来源跟目标之外的bitmap对象
     * @return 处理过的bitmap
     */
    public static Bitmap processBitmap(Bitmap bitmap, float scaleX, float scaleY,
                                       int degrees, boolean clean) {
        // Same transform as the overload above: the scale is applied before the rotation, and a
        // null or recycled input gives null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        final Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        matrix.postRotate(degrees);

        Bitmap ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        if (ret != bitmap && clean) {
            bitmap.recycle();
        }
        return ret;
    }

    /**
     * 构建固定尺寸带圆弧的bitmap
     *
     * @param bitmap 处理目标对象
     * @param maxW 最大的宽
     * @param maxH 最大的高
     * @param corner 圆弧度
     * @param clean 是否销毁来源跟目标之外的bitmap对象
     * @return 处理后的bitmap，失败时返回null
     */
    public static Bitmap cutFixedSizeWithRoundCorners(Bitmap bitmap,
            int maxW, int maxH, int corner, boolean clean)
    {
        // Compute the bitmap by fitting the window
        Bitmap newBmp = FittingWindow(bitmap, maxW, maxH, clean);

        // FittingWindow returns null on failure, and with clean set it has already recycled bitmap
        // by the time it succeeds.
        if (null != newBmp)
        {
            // Make the bitmap be square with equal width and height
            newBmp = FittingSquare(newBmp, true);

            // A corner of 0 or less skips rounding and returns the square as it is. The
            // intermediates are always passed with clean true, since they belong to this method.
            if (null != newBmp && corner > 0)
            {
                // Add rounded-corder decorations
                newBmp = toRoundCorner(newBmp, corner, true);
            }
        }
        return newBmp;
    }

    /**
     * 转换到圆弧的bitmap
     *
     * @param bitmap 处理目标对象
     * @param corner 圆弧大小
     * @param clean 是否销毁来源跟目标之外的bitmap对象
     * @return CORNER圆弧转换后的bitmap
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int corner, boolean clean)
    {
        // The output is always ARGB_8888 so the cut-off corners can be transparent whatever config
        // the source has.
        final Bitmap output;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            final Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);
            final float roundPx = (float) corner;

            paint.setAntiAlias(true);
            // Clears the canvas to fully transparent, so everything outside the rounded rectangle
            // ends up empty.
            canvas.drawARGB(0, 0, 0, 0);
            // Only the shape's coverage matters for the SRC_IN step below; the fill color itself
            // never shows in the output.
            paint.setColor(0xFF424242);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

            // SRC_IN keeps the source pixels only where the rounded rectangle was drawn, which
            // makes the corners outside the arcs transparent.
            paint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            // Recycling happens only after drawing; if drawing throws, output is still returned
            // and the source is kept.
            if (clean)
            {
                release(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return output;
    }

    /**
     * Bitmap转化为Byte Array
     *
     * @param bitmap Bitmap对象
     * @param quality 图片尺寸压缩质量
     * @return 如果参数获取到bitmap，返回bitemap byte数组，反之返回 null
     */
    public static byte[] BitmapToByte(Bitmap bitmap, int quality)
    {
        if (bitmap == null)
        {
            return null;
        }

        // Always JPEG, which drops any alpha; quality runs from 0 to 100.
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }

    /**
     * 使图片适合形定窗口
     *
     * @param bitmap 处理目标对象
     * @param maxW 最大的宽
     * @param maxH 最大的高
     * @param clean 是否销毁来源跟目标之外的bitmap对象
     * @return Bitmap
     */
    public static Bitmap FittingWindow(Bitmap bitmap, int maxW, int maxH,
            boolean clean)
    {
        // Fits the image inside maxW x maxH while keeping its shape, and unlike resizeBitmap it
        // also enlarges small images. Example: 200x100 into 300x300 takes the width branch, since
        // 200*300 > 100*300, and gives height 100*300/200 = 150, so 300x150. Integer division
        // truncates the derived side.
        Bitmap pBitmap = null;
        try {
            if (null != bitmap)
            {
                Bitmap ret = null;
                int orgWidth = bitmap.getWidth();
                int orgHeight = bitmap.getHeight();
                int dstWidth = orgWidth;
                int dstHeight = orgHeight;
                Bitmap.Config format = bitmap.getConfig();
                float scale;
                if (orgWidth * maxH > orgHeight * maxW)
                {
                    dstHeight = (orgHeight * maxW) / orgWidth;
                    dstWidth = maxW;
                    scale = ((float) dstWidth) / orgWidth;
                } else
                {
                    dstWidth = (orgWidth * maxH) / orgHeight;
                    dstHeight = maxH;
                    scale = ((float) dstHeight) / orgHeight;
                }
                scale = ((float) ((int) (scale * 1000))) / 1000;
                final Matrix matrixCheck = new Matrix();
                matrixCheck.reset();

                matrixCheck.preScale(scale, scale);

                // When the size is unchanged, a mutable copy is made so the result is a separate
                // object and recycling the source below does not affect it.
                if (orgWidth == dstWidth && orgHeight == dstHeight)
                {
                    ret = bitmap.copy(format, true);
                } else
                {
                    ret = createScaledBitmap(bitmap, dstWidth, dstHeight,
                            format);
                }

                pBitmap = ret;

                // The source is recycled only after the result exists; an exception earlier leaves
                // the source alone and returns null.
                if (clean)
                {
                    if (null != bitmap && !bitmap.isRecycled())
                    {
                        bitmap.recycle();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return pBitmap;
    }

    /**
     * 裁剪bitmap 为居中的正方形region
     *
     * @param bitmap 处理bitmap对象
     * @param clean 如果目标clean=true,源bitmap将镜recycle
     * @return cutted bitmap
     */

    public static Bitmap FittingSquare(Bitmap bitmap, boolean clean)
    {
        // Crops the centered square whose side is the shorter one: 300x200 gives left = 50, so
        // columns 50 to 249; for an odd difference such as 301x200, the extra column is dropped on
        // the right.
        Bitmap pbitmap = null;
        int top;
        int left;
        try {

            final int w = bitmap.getWidth();
            final int h = bitmap.getHeight();

            // A square input is returned as it is and never recycled, even with clean set, so the
            // caller keeps the same object.
            if (w == h)
            {
                return bitmap;
            } else if (w > h)
            {
                left = (w - h) / 2;
                top = 0;
            } else
            {
                top = (h - w) / 2;
                left = 0;
            }

            final Bitmap ret = Bitmap.createBitmap(bitmap, left, top, Math.min(w, h),
                    Math.min(w, h));

            if (ret != bitmap && clean)
            {
                bitmap.recycle();
            }

            pbitmap = ret;

            return pbitmap;
        }catch (Exception e) {
            e.printStackTrace();
        }

        return pbitmap;
    }

    /**
     * 裁剪image 为指定x,y,w,h范围内的bitmap region
     *
     * @param bitmap 处理bitmap对象
     * @param x 源bitmap如要裁剪的x坐标
     * @param y 源bitmap如要裁剪的y坐标
     * @param w region width
     * @param h region height
     * @return cutted bitmap
     */
    public static Bitmap cuteImage(Bitmap bitmap, int x, int y, int w, int h)
    {

        // Unlike cut, w and h are a width and height here. The region must lie inside the bitmap,
        // or createBitmap throws IllegalArgumentException, which goes up to the caller.
        final Bitmap desBitmap = Bitmap.createBitmap(bitmap, x, y, w, h);
        return desBitmap;
    }
    
    /**
     * 创建目标尺寸的图.
     * 
     * @param srcBitmap
     * @param dstWidth
     * @param dstHeight
     * @param config
     * 
     * @return the new scaled image
     */
    public static Bitmap createScaledBitmap(Bitmap srcBitmap, int dstWidth,
            int dstHeight, Bitmap.Config config)
    {
        // Stretches the whole source into exactly dstWidth x dstHeight with filtering, without
        // keeping its shape.
        Bitmap ret = null;
        try
        {
            final Paint paint = new Paint();
            paint.setDither(false);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // Sizes of zero or less become 1, because createBitmap rejects a zero or negative
            // size.
            if (dstWidth <= 0)
            {
                dstWidth = 1;
            }
            if (dstHeight <= 0)
            {
                dstHeight = 1;
            }

            // getConfig returns null for formats outside the public configs, so this falls back to
            // ARGB_8888.
            if (config == null)
            {
                config = Bitmap.Config.ARGB_8888;
            }
            final Bitmap dstImage = Bitmap.createBitmap(dstWidth, dstHeight, config);
            // ret is set before drawing, so a failure while drawing still returns the new bitmap,
            // while a failure to allocate returns null.
            ret = dstImage;

            final Canvas canvas = new Canvas(dstImage);
            canvas.drawBitmap(srcBitmap, new Rect(0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight()), new Rect(0, 0, dstWidth, dstHeight),
                    paint);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return ret;
    }
    /**
     * 同scale()，根据scale参数调整bitmap的宽高
     *
     * @param bmp 处理前的bitmap
     * @param sc 调整比例
     * @param clean 是否销毁来源跟目标之外的bitmap对象
     * @return 调整过的bitmap
     */
    public static Bitmap scale(Bitmap bmp, float sc, boolean clean)
    {
        // sc of exactly 1 makes a mutable copy. Otherwise each side is multiplied, truncated and
        // kept at least 1: 333x200 at 0.5 gives 166x100, and at 0.001 gives 1x1.
        Bitmap b = null;
        try
        {
            if (sc == 1.0F)
            {
               b = bmp.copy(bmp.getConfig(), true);

               if (clean && b != bmp)
                {
                    bmp.recycle();
                }
            } else
            {
                int w = (int) (bmp.getWidth() * sc);
                int h = (int) (bmp.getHeight() * sc);
                if (w < 1)
                {
                    w = 1;
                }

                if (h < 1)
                {
                    h = 1;
                }

                b = createScaledBitmap(bmp, w, h, bmp.getConfig());

                if (clean)
                {
                    bmp.recycle();
                }
            }


        }
        catch (OutOfMemoryError ex)
        {
            // out of memory: return whatever was produced so far
        }
        // null when OutOfMemoryError hit before b was assigned.
        return b;
    }

    /**
     * 图片文件加载的优化方法，解决OOM问题
     *
     * @param path 加载文件的路径
     * @param maxWidth 宽高的上限
     * @return 加载的bitmap，失败时返回null
     */
    public static Bitmap loadFromPath(String path,int maxWidth){
        // maxWidth bounds both sides when choosing the sample size, and no resize follows, so the
        // result can be larger than maxWidth: 3000x2000 with 1000 gives a ratio of 3, the decoder
        // uses 2, and the result is 1500x1000.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(path)));
            if (null != in){
                // The bounds pass reads this stream, so the next line reopens the file for the
                // pixel decode.
                options.inSampleSize = computeSampleSize(in,maxWidth,maxWidth);
                in = new BufferedInputStream(new FileInputStream(new File(path)),16*1024);
            }
            options.inDither = false;
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            final Bitmap bm = BitmapFactory.decodeStream(in,null,options);
            return bm;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * 从assets中加载图片
     *
     * @param drawableId assets中的文件路径
     */
    public static Bitmap loadImageFromAssets(Context context,String drawableId) {
        // Decodes the asset at full size with default options and no sampling; a failure to open
        // it is printed and gives null.
        final AssetManager assetManager = context.getAssets();
        InputStream is = null;
        Bitmap bm = null;
        try {
            is = assetManager.open(drawableId);
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }
    /**
     * The sample size is the longer side divided by thumbWidth and truncated: 4000x3000 with 300
     * gives 13, the decoder rounds that down to 8, and the result is 500x375. Images smaller than
     * thumbWidth give 0, which the decoder treats as 1. Any exception returns null without
     * logging.
     */
    public static Bitmap getThumbBmp(final String fileName, final int thumbWidth) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(fileName), null, options);

            int maxSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
            // Decode bitmap with inSampleSize
            options.inSampleSize = (int) ((float) maxSize / thumbWidth);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            return BitmapFactory.decodeStream(new FileInputStream(fileName), null, options);
        } catch (Exception e) {
            return null;
        }
    }

  /**
   * Same two-pass decode with a fixed divisor of 500 and RGB_565: 4000x3000 gives 8 and a 500x375
   * result, 1200 on the longer side gives 2, and anything under 500 gives 0, which is treated as
   * 1.
   */
  public static Bitmap getDetectFacesBitmap(final String fileName){
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(fileName), null, options);

            int maxSize = options.outWidth > options.outHeight ? options.outWidth : options.outHeight;
            // Decode bitmap with inSampleSize
            options.inSampleSize = maxSize / 500;
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return BitmapFactory.decodeStream(new FileInputStream(fileName), null, options);
        } catch (Exception e) {
            return null;
        }
    }

    /**Horizontal mirror*/
    public static Bitmap horzontalMirror(Bitmap srcBitmap,float x,float y,float im_scale){
        // x and y scale each axis, so x = -1 with y = 1 mirrors horizontally, and then im_scale
        // scales both sides: with im_scale 0.5, 400x200 becomes a mirrored 200x100. The source is
        // recycled whenever a distinct bitmap comes back.
        Matrix m = new Matrix();
        m.setScale(x, y);
        m.postScale(im_scale,im_scale);
        Bitmap bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(),m,true);
        if(bitmap != srcBitmap){
            srcBitmap.recycle();
        }
        return bitmap;
    }
    /**
     * 检查Bitmap是否有效
     *
     * @param bitmap
     * @return
     */
    public static boolean isValid(Bitmap bitmap)
    {
        // The same null-or-recycled test that saveImage and processBitmap apply before using a
        // bitmap.
        if (bitmap == null || bitmap.isRecycled())
        {
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * 释放Bitmap内存
     *
     * @param bitmap
     * @return
     */
    public static boolean release(Bitmap bitmap)
    {
        // Returns true only when this call did the recycling; a second call on the same bitmap, or
        // a null one, just returns false.
        if (bitmap == null || bitmap.isRecycled())
        {
            return false;
        } else
        {
            bitmap.recycle();
            return true;
        }
    }

}
