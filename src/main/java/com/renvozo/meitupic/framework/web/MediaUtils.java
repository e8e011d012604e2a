/*
 * Starts one image download at a time through the shared HttpManager queue and, once the file is
 * written, asks the media scanner to index it. A static canDownload flag gates downloadImage. The
 * flag is cleared when a request is enqueued and set again by the callback's onError or onFinish.
 * A call made while a download is in flight therefore returns false and enqueues nothing.
 */
package com.renvozo.meitupic.framework.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.FileDownloadCallback;

import java.io.File;

public class MediaUtils {

    /**
     * Shared by every caller in the process; true means no download is pending.
     */
    private static boolean canDownload = true;

    public static void scanMediaFile(Context context,
            String saveFilePath) {
        File file = new File(saveFilePath);
        // The scan broadcast is sent only for a file that exists; a missing path sends nothing.
        if (file.exists()) {
            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(file)));
        }
    }

    /**
     * Returns true when the request was enqueued, not when the file is saved; the result arrives
     * later through the callback.
     */
    public static boolean downloadImage(final Context context, final String imageUrl,
            final String saveFilePath) {
        if (canDownload) {
            canDownload = false;
            HttpRequest request = new HttpRequest();
            request.setUrl(imageUrl);
            HttpManager.getInstance()
                    .enqueueDefault(request,
                            new FileDownloadCallback(saveFilePath) {

                                @Override
                                public void onStart(long totalSize,
                                        long pos) {
                                }

                                @Override
                                public void onProgress(long totalSize,
                                        long fileSize, long pos) {
                                }

                                @Override
                                public void onError(HttpRequest request,
                                        int errorCode, Exception e) {
                                    // Reopens the gate on failure as well; without this, every
                                    // later call would return false.
                                    canDownload = true;
                                }

                                @Override
                                public void onFinish(long totalSize,
                                        long fileSize, long pos) {
                                    canDownload = true;
                                    Bitmap bitmap = BitmapFactory
                                            .decodeFile(saveFilePath);
                                    com.renvozo.library.uxkit.util.bitmapUtil.BitmapHelper.recycle(bitmap);
                                    // Scans only after the download has finished, so the media
                                    // index sees the complete file.
                                    scanMediaFile(context, saveFilePath);
                                }
                            });
            return true;
        } else {
            return false;
        }
    }

}
