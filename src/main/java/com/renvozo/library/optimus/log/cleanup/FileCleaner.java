/*
 * Static helpers that prune a directory's direct entries by file age and, optionally, by total
 * size. Age is measured from each file's last-modified time to the current clock. Every deletion
 * goes through deleteFile, which renames a file before deleting it.
 */
package com.renvozo.library.optimus.log.cleanup;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class FileCleaner {
    public static void removeExpired(File dir, long maxKeepTimeMs) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            removeExpired(files, maxKeepTimeMs);
        }
    }

    public static void removeExpired(File[] files, long maxKeepTimeMs) {
        if (files != null && files.length > 0) {
            long curTime = System.currentTimeMillis();
            for (File f : files) {
                long lastModify = f.lastModified();
                // A file whose timestamp is in the future is kept, and a file is removed only when
                // its age strictly exceeds maxKeepTimeMs.
                if (curTime > lastModify && ((curTime - lastModify) > maxKeepTimeMs)) {
                    deleteFile(f);
                }
            }
        }
    }

    public static boolean deleteFile(File file) {
        if (file != null && file.exists()) {
            // The current time in ms is appended to the full path, so the renamed file stays in
            // the same directory; the original stays in place when the rename fails.
            File rename = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(rename);
            return rename.delete();
        }

        return false;
    }

    public static void trimDirectory(File dir, long maxKeepTimeMs, long maxDiskSizeBytes) {
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null || files.length <= 0) {
                return;
            }

            long totalSize = 0;
            List<File> remainFiles = new LinkedList<>();
            long curTime = System.currentTimeMillis();
            for (File f : files) {
                long lastModify = f.lastModified();
                // First pass: expired files are deleted and the sizes of the kept ones summed, so
                // the size limit applies only to what survives the age check.
                if (curTime <= lastModify || (curTime - lastModify) <= maxKeepTimeMs) {
                    totalSize += f.length();
                    remainFiles.add(f);
                } else {
                    deleteFile(f);
                }
            }

            // 超出磁盘上限时，从最旧的文件开始删除
            if (totalSize > maxDiskSizeBytes && remainFiles.size() > 0) {
                // Files are sorted oldest first and removed until the total fits; with a limit of
                // 100 and kept sizes 60, 50 and 40 from oldest, deleting the 60 leaves 90 and
                // stops.
                Collections.sort(remainFiles, new LastModifiedComparator());
                for (File f : remainFiles) {
                    totalSize -= f.length();
                    deleteFile(f);
                    if (totalSize <= maxDiskSizeBytes) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Orders files by ascending lastModified; it is a raw Comparator, so compare casts both
     * arguments to File.
     */
    private static final class LastModifiedComparator implements Comparator {
        private LastModifiedComparator() {
        }

        private int compareLongs(long first, long second) {
            return first < second ? -1 : (first == second ? 0 : 1);
        }

        public int compareByModified(File first, File second) {
            return this.compareLongs(first.lastModified(), second.lastModified());
        }

        @Override
        public int compare(Object first, Object second) {
            return this.compareByModified((File) first, (File) second);
        }
    }
}
