/*
 * Copies each upload item's file to a file beside it with an .uploading suffix. It returns only
 * the copies that completed, in item order.
 */
package com.renvozo.library.optimus.apm.utils;

import com.renvozo.library.optimus.apm.CancelSignal;
import com.renvozo.library.optimus.apm.File.FileUploadItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a copy of each file while it is uploaded, so a log that is still being written keeps the
 * state it had when the upload started; the caller deletes the copies afterwards.
 */
public class TempFileManager {

    public static List<File> copyFiles(List<FileUploadItem> items, boolean stopOnCancel, CancelSignal signal) {
        List<File> copies = new ArrayList<>();
        for (FileUploadItem item : items) {
            // With stopOnCancel set, the remaining items are skipped once the signal is canceled.
            // The copies made so far are still returned, so the caller can delete them.
            if (stopOnCancel && signal.isCanceled()) {
                break;
            }
            File file = item.getFile();
            File copy = new File(file.getPath() + ".uploading");
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, so the 8 KB buffer is streamed until then.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                copies.add(copy);
            } catch (Exception e) {
                // A failed copy is deleted so no partial file is left behind, and it is left out
                // of the result.
                copy.delete();
            }
        }
        return copies;
    }
}
