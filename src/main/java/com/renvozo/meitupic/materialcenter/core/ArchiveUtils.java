/*
 * Extracts files from a zip archive, read from app assets or a file path, into a destination
 * directory, and reads a text asset back as URL-decoded text. An optional list of name prefixes
 * limits which entries are extracted. Entries whose canonical path would land outside the
 * destination are skipped. A file whose existing copy already has the same size and a matching
 * positive modification time is left alone. Extraction reports success or failure as a boolean
 * instead of throwing.
 */
package com.renvozo.meitupic.materialcenter.core;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveUtils {

	/**
	 * Reads the whole asset at path dir into memory and returns it URL-decoded, or null if
	 * opening, reading or decoding throws.
	 */
	static String readAssetText(Context context, String dir) {

		String result = null;
		InputStream is = null;
		try {
			is = context.getAssets().open(dir);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();

			byte[] buf = new byte[4096];
			int count;
			while ((count = is.read(buf)) != -1) {
				// The bytes are decoded once at the end with the platform charset, so a multi-byte
				// character split across two reads stays whole.
				bytes.write(buf, 0, count);
			}

			// URLDecoder also turns '+' into a space and %XX escapes into bytes; a malformed
			// escape throws, and the catch below then returns null.
			result = URLDecoder.decode(new String(bytes.toByteArray()), "utf-8");
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * 解压缩文件
	 * 
	 * @param zipFilePath
	 *            需要解压缩的文件，如果fromAssets为true则是从asset目录相对路径
	 * @param destDir
	 *            解压缩之后存放的目录
	 * @param archiveFilterList
	 *            前缀过滤，以File.pathSeparator分隔
	 * @param fromAssets
	 *            是否从asset拷贝
	 * @return 是否解压缩安装成功。
	 */
	public static boolean unzipArchive(Context context, boolean fromAssets, String zipFilePath, String destDir, String archiveFilterList) {
		// A null context or an empty path ends the call with false before any I/O.
		if (context == null || TextUtils.isEmpty(destDir) || TextUtils.isEmpty(zipFilePath)) {
			return false;
		}
		
		String[] archiveFilter = null;
		//add a filter list for target files/folders
		if (!TextUtils.isEmpty(archiveFilterList)) {
			// 解析得到解压缩文件的过滤器
			String seperatorFilter = File.pathSeparator;
			// Each piece is a name prefix, e.g. "a/:b/" on Android gives "a/" and "b/"; an empty
			// piece such as the one in "a/::b/" matches every entry.
			archiveFilter = archiveFilterList.split(seperatorFilter);
		}
		
		File dstFile;
		boolean result = true;
		dstFile = new File(destDir);
		// The destination is created up front; if mkdirs fails the call logs and returns false
		// without opening the archive.
		if (!dstFile.exists()) {
			result = dstFile.mkdirs();
			if (!result) {
				Debug.log("MaterialCenter", "\u7d20\u6750\u4e2d\u5fc3\u5347\u7ea7:\u89e3\u538b\u76ee\u5f55\u4e0d\u5b58\u5728\u5e76\u4e14\u521b\u5efa\u5931\u8d25");
				return false;
			}
		}
		
		ZipInputStream zin = null;
		try {
			long zipLastModifyTime = 0;
			InputStream inputStream = null;
			FileOutputStream fout = null;
			//解压缩输入流
			if (fromAssets) {
				inputStream = context.getAssets().open(zipFilePath);
			} else {
				inputStream = new FileInputStream(zipFilePath);
			}
			// Closing zin in the outer finally also closes this input stream, so it needs no close
			// of its own.
			zin = new ZipInputStream(inputStream);
			ZipEntry zipEntry;
			while ((zipEntry = zin.getNextEntry()) != null) {
				String fileName = zipEntry.getName();
				if (fileName == null) {
					continue;
				}

				//decides whether or not to accept the file in ZIP
				boolean unArchiveFile = false;
				// With a filter, an entry is kept only if its name starts with at least one
				// prefix, e.g. "a/x.png" passes "a/" while "c/y.png" does not; with no filter
				// every entry is kept.
				if (archiveFilter != null) {
					for (String filter : archiveFilter) {
						if (filter == null) {
							continue;
						}

						if (fileName.startsWith(filter)) {
							unArchiveFile = true;
							break;
						}
					}
				} else {
					unArchiveFile = true;
				}
				
				if (!unArchiveFile) {
					continue;
				}


				String outPath = destDir + File.separator + fileName;
				// 跳过会写到解压目录之外的条目
				if (!isInsideDir(destDir, outPath)) {
					continue;
				}
				// A plain file already at a directory entry's path is deleted and replaced by a
				// directory; any failed mkdirs or delete leaves result false and stops the loop.
				if (zipEntry.isDirectory()) {
					File it = new File(outPath);
					if (!it.exists()) {
						result = it.mkdirs();
						if (!result) {
							break;
						}
					} else if (!it.isDirectory()) {
						result = it.delete();
						if (!result) {
							break;
						}
						
						result = it.mkdirs();
						if (!result) {
							break;
						}
					}

				} else {
					// 文件不存在或者最后的更改时间发生变化才去解压缩，这样节省很多时间
					zipLastModifyTime = zipEntry.getTime();
					File outFile = new File(outPath);
					if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
						// 如果解压的文件发现父目录不存在则创建
						outFile.getParentFile().mkdirs();
					}

					// 文件不存在、长度不一致或者最后修改时间不一致则覆盖
					boolean doOver = !(outFile.exists() && zipEntry.getSize() == outFile.length()
							&& zipLastModifyTime > 0 && zipLastModifyTime == outFile.lastModified());
					if (doOver) {
						try {
							// Opened without append, so an old, longer file is truncated rather
							// than partly overwritten.
							fout = new FileOutputStream(outFile,false);
							int count = 0;
							byte[] buf = new byte[32768];
							// read returns -1 at the end of the current entry, not at the end of
							// the archive.
							while ((count = zin.read(buf, 0, buf.length)) != -1) {
								fout.write(buf, 0, count);
							}
							fout.flush();

							zin.closeEntry();

	                        //reset file last modified time
	                        if (!outFile.setLastModified(zipLastModifyTime)) {
	                            Debug.log("MaterialCenter", "setLastModified Fail");
	                        }
						} finally {
							if (fout != null) {
								try {
									fout.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								fout = null;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception turns the result to false, except a FileNotFoundException in asset
			// mode, which counts as success; that includes one from opening an output file, not
			// only a missing asset archive.
			e.printStackTrace();
			result = false;
			if (fromAssets) {
				if (e instanceof FileNotFoundException) {
					result = true;
				}
			}
		} finally {
			try {
				if (zin != null) {
					zin.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private static boolean isInsideDir(String dir, String path) throws IOException {
		String canonicalDir = new File(dir).getCanonicalPath();
		String canonicalPath = new File(path).getCanonicalPath();
		// The separator suffix stops a sibling such as "/data/out2" from passing as inside
		// "/data/out".
		return canonicalPath.equals(canonicalDir) || canonicalPath.startsWith(canonicalDir + File.separator);
	}
}
