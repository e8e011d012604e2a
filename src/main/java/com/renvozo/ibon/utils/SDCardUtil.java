/*
 * Builds fixed folder paths under the external storage root, reports free external storage in KB
 * (-1 when it is not mounted or the query fails), creates folders, reads total RAM from
 * /proc/meminfo and ends the app's own process. The storage check in existSD relies on
 * readSDCard's -1 result.
 */
package com.renvozo.ibon.utils;

import android.os.Environment;
import android.os.StatFs;

import com.renvozo.library.util.Debug.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SDCardUtil {
    /**
     * Resolved once when the class loads; every DIR constant builds on it, and some end with a
     * slash while others do not.
     */
    private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static final String DIR_WHEECAM_TEMP = SDCARD_PATH + "/.SELFIECITY";
	public static final String DIR_TEMP = DIR_WHEECAM_TEMP + "/.temp";

	public static final String DIR_THUM = DIR_WHEECAM_TEMP + "/.thumb/";

	public static final String DIR_COLLAGE = DIR_TEMP + "/.collage/";

	public static final String DIR_WHEECAM_MATERIALS = DIR_WHEECAM_TEMP + "/.MATERIALS/";

	public static final String DIR_WHEECAM_DOWNLOAD = DIR_TEMP + "/.download/";
	
	/**
	 * 检查SDcard是否可读写，如读写能正常使用，否则读取的可用空间将为负值
	 */
	private static boolean existSD(){
		// Only -1 is returned when storage is unusable, so any negative value means no SD card.
		long size = readSDCard();
		if (size < 0l) {
			return false;
		}
		return true;
	}

	public static boolean isSDExist() {
		return existSD();
	}
	
	/**
	 * 读取SDcard的可用空间
	 * @return SD card可用空间，KB(1024byte)为单位，不可用时为-1
	 */
	public static long readSDCard(){
	    long size = -1;
		try {
	        String sCs = Environment.getExternalStorageState();

	        if (Environment.MEDIA_MOUNTED.equals(sCs)) { // 外存可用
		        File sdcardDir = Environment.getExternalStorageDirectory();
		        StatFs sF = new StatFs(sdcardDir.getPath());
		        long blockSize = sF.getBlockSize(); // block的size
		        long blockCount = sF.getBlockCount(); // block总数
		        long availCount = sF.getAvailableBlocks(); // 空闲的block数目
		        // Multiplies before dividing, e.g. 1000 free blocks of 4096 bytes gives 4096000 /
		        // 1024 = 4000 KB.
		        return availCount*blockSize/1024;
	        }
	    } catch (Exception e) {
	      // Any error from StatFs is logged and the method returns -1.
	      Debug.b(e);
	    }
	    return size;
	} 
	
	public static void createDir(String dir) {
        // 目录不存在时创建
        File dirFile = new File(dir);
        if (!dirFile.exists()) {
            // Also creates missing parent folders; the result is not checked.
            dirFile.mkdirs();
        }

    }

	public static long getTotalMemory() {
	    String memInfoPath = "/proc/meminfo";// 系统内存信息文件
	    String firstLine;
	    long initial_memory = 0;

	    BufferedReader reader = null;
	    try {
	      reader = new BufferedReader(new FileReader(memInfoPath), 8);
	      firstLine = reader.readLine();
	    } catch (FileNotFoundException e) {
	      e.printStackTrace();
	      firstLine = null;
	    } catch (IOException e) {
	      e.printStackTrace();
	      firstLine = null;
	    } finally {
	      if (reader != null) {
	        try {
	          reader.close();
	        } catch (IOException e) {
	          e.printStackTrace();
	        }
	      }
	    }
	    if (firstLine != null) {
	      // Expects a first line like "MemTotal: 2048000 kB" and parses the text between the colon
	      // and the first 'k'.
	      initial_memory = Integer.parseInt(firstLine.substring(firstLine.indexOf(':') + 1, firstLine.indexOf('k')).trim());// 获得系统总内存，单位是KB
	    }
	    Debug.a(">>>total memory=" + initial_memory);
	    // Converts KB to MB, e.g. 2048000 / 1024 = 2000; returns 0 if the file could not be read.
	    return initial_memory / 1024;
	}
	
	public static boolean closeSelf() {
		// Kills the current process by its own pid.
		android.os.Process.killProcess(android.os.Process.myPid());
		return true;
	}

}
