/*
 * Receives each formatted line in place of logcat once installed with Logger2.setWriter.
 */
package com.renvozo.fastdns.log;

public interface LogWriter {
	void print(int level, String tag, String msg);
}
