/*
 * Reads the Android MediaStore to build folder summaries (BucketInfo) and per-folder media lists
 * (ImageInfo) for images and, on request, videos. Each public method runs an image query first,
 * then optionally a matching video query, and combines the results. Two summaries of the same
 * folder are combined by adding their counts and keeping the thumbnail of whichever has the newer
 * modification date. Folder lists are then reordered so that camera, screenshot and DCIM folders
 * come first. The query helpers catch every exception, print it and return null, and always close
 * their cursor.
 */
package com.renvozo.album2.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.album2.provider.BucketInfo;
import com.renvozo.album2.provider.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;

/**
 * Holds no state; every method is static and works only from the Context passed in.
 */
public class MediaStoreBuckets {
	/**
	 * Builds one video summary for a bucket id from a single grouped row, counting only videos
	 * with a positive duration; returns null if there is no context, no resolver, no row or an
	 * error.
	 */
	private static BucketInfo queryVideoBucketById(Context context, final long mId) {
		BucketInfo bucketInfo = null;
		if (context == null) {
			return bucketInfo;
		}
		final ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return bucketInfo;
		}
		Cursor cursor = null;

		try {

			// the selection closes the provider's WHERE parenthesis so that a GROUP BY can be appended
			String where = null;
			where = "bucket_id = ? and duration>0 ) GROUP BY (bucket_id";

			// The query returns columns in projection order, so count(_id) is at index 6 here; the
			// other columns come from one row of the group and give the thumbnail.
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "date_modified", "_display_name", "_data", "bucket_display_name", "duration", "count(_id)" }, where, new String[] { mId + "" }, MediaStore.Video.Media.TITLE);

			// The filter is on one bucket_id and the rows are grouped by bucket_id, so the query
			// yields at most one row.
			if (cursor != null && cursor.moveToNext()) {
				final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				final String parentPath = getParentPath(data);
				final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				// count(_id) has no named column constant, so it is read by position; adding or
				// removing a projection column before it changes this index.
				final int count = cursor.getInt(6);

				final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
				bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
				bucketInfo.setDateModified(dateModified);
				bucketInfo.setThumbUri(uri);
			}

		} catch (Exception e) {
			// Any failure, including a rejected selection, makes the result null, so callers treat
			// a failure like an empty bucket.
			e.printStackTrace();
			bucketInfo = null;
		} finally {
			// Runs on success, on error and after the early return path, so the cursor is released
			// on every way out of the try.
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return bucketInfo;
	}

	/**
	 * 获取id为参数的bucket对象
	 * 
	 * @param context
	 * @param mId
	 * @param isIncludeVideo
	 *            是否包含视频，若参数为true，那么，获取id为mId的bucket的时候，就把id的图片视频都查询出来
	 * 
	 */
	public static BucketInfo getBucketById(Context context, final long mId, boolean isIncludeVideo) {
		// Null from either query means there is nothing to combine, so the other result is
		// returned as it is; for example, a video-only folder returns the video summary.
		BucketInfo imageBucket = queryImageBucketById(context, mId);
		if (isIncludeVideo) {
			BucketInfo videoBucket = queryVideoBucketById(context, mId);
			if (videoBucket == null) {
				return imageBucket;
			} else if (imageBucket == null) {
				return videoBucket;
			} else {
				// Changes imageBucket in place; with 10 images and 3 videos the result reports 13,
				// and its thumbnail switches to the video only if the video row is newer.
				mergeBucket(imageBucket, videoBucket);
				return imageBucket;
			}
		}

		return imageBucket;
	}

	/**
	 * Finds the video bucket whose files sit directly in the directory path, returning the first
	 * grouped row or null.
	 */
	private static BucketInfo queryVideoBucketByPath(final Context mContext, final String path) {
		if (path == null || mContext == null) {
			return null;
		}

		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// For path "/sdcard/DCIM", "/sdcard/DCIM/a.mp4" matches the first pattern, while
			// "/sdcard/DCIM/Camera/b.mp4" also matches the second and is excluded, so only files
			// directly in the folder are counted.
			final String path1 = path + "/%";
			final String path2 = path + "/%/%";
			String where = null;
			where = "_data LIKE ? AND _data NOT LIKE ? AND duration>0 ) GROUP BY (bucket_id";

			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "_data", "bucket_id", "bucket_display_name", "duration", "count(_id)" }, where, new String[] { path1, path2 }, MediaStore.Video.Media.TITLE);

			if (cursor != null) {
				// Returns from inside the loop, so only the first grouped row is used even if
				// several buckets have files in this directory.
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					final String parentPath = getParentPath(data);
					final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
					final long mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
					// count(_id) is the seventh projected column, so its index is 6.
					final int count = cursor.getInt(6);

					final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
					BucketInfo bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
					// Only the thumbnail URI is set here; this path leaves the modification date
					// unset, unlike the by-id and directory queries.
					bucketInfo.setThumbUri(uri);
					return bucketInfo;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Same combining rules as getBucketById, but looks up the folder by directory path.
	 */
	public static BucketInfo getBucketByPath(Context context, String path, boolean isIncludeVideo) {

		BucketInfo imageBucket = queryImageBucketByPath(context, path);
		if (isIncludeVideo) {
			BucketInfo videoBucket = queryVideoBucketByPath(context, path);
			if (videoBucket == null) {
				return imageBucket;
			} else if (imageBucket == null) {
				return videoBucket;
			} else {
				mergeBucket(imageBucket, videoBucket);
				return imageBucket;
			}
		}

		return imageBucket;

	}

	/**
	 * Returns the directory part of a file path, for example "/sdcard/DCIM/Camera/a.jpg" gives
	 * "/sdcard/DCIM/Camera"; returns null for a null or empty path or if File throws.
	 */
	private static String getParentPath(String data) {
		String parentPath = null;
		try {
			if (!TextUtils.isEmpty(data)) {
				parentPath = new File(data).getParent();
			}
		} catch (Exception e) {
		}

		return parentPath;
	}

	/**
	 * Lists one summary per video bucket; only the four listed MIME types with a positive duration
	 * are counted.
	 */
	private static ArrayList<BucketInfo> queryVideoBuckets(final Context mContext) {
		if (mContext == null) {
			return null;
		}
		ArrayList<BucketInfo> videoBuckets = null;
		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return videoBuckets;
		}

		Cursor cursor = null;
		try {

			String where = null;
			where = "mime_type IN ('video/mp4','video/3gp','video/3gpp','video/ext-mp4') and duration>0 ) GROUP BY (bucket_id";

			// Selection arguments are empty because the MIME list is written into the selection
			// text; rows are ordered by title, though getBuckets reorders them later.
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "duration", "count(_id)" },
					where, new String[] {}, MediaStore.Video.Media.TITLE);

			if (cursor != null) {
				// The list exists only when the cursor is non-null, so null means failure or no
				// resolver, while an empty list means no video folders.
				videoBuckets = new ArrayList<BucketInfo>();
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					final String name = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					final long mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
					final String bucketName = cursor.getString(cursor
							.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
					// This projection has eight columns, so count(_id) is at index 7.
					final int count = cursor.getInt(7);
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					final String parentPath = getParentPath(data);

					final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
					final long dateModified = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
					BucketInfo bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
					bucketInfo.setDateModified(dateModified);
					bucketInfo.setThumbUri(uri);
					videoBuckets.add(bucketInfo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			videoBuckets = null;
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return videoBuckets;
	}

	/**
	 * Lists the media of one bucket; without videos the images keep the query's newest-id-first
	 * order, and with videos both lists are joined and sorted again.
	 */
	public static ArrayList<ImageInfo> getBucketImages(Context context, long mId, boolean isIncludeVideo,
			boolean allowGif) {

		ArrayList<ImageInfo> images = queryImagesInBucket(context, mId, allowGif);
		if (!isIncludeVideo) {
			return images;
		}

		ArrayList<ImageInfo> videos = queryVideosInBucket(context, mId);
		// If one query failed, the other list is returned unsorted, in its own newest-id-first
		// order.
		if (images == null) {
			return videos;
		}
		if (videos == null) {
			return images;
		}
		
		// The merged list is the image list itself, now holding the video entries too.
		images.addAll(videos);
		// Sorts newest first by modification date; dates 100, 300 and 200 become 300, 200, 100,
		// and equal dates return 0, so those items keep their order.
		Collections.sort(images, new Comparator<ImageInfo>() {
			public int compare(ImageInfo element1, ImageInfo element2) {
				long dateModified1 = element1.getDateModified();
				long dateModified2 = element2.getDateModified();
				return (dateModified1 > dateModified2) ? -1 : ((dateModified1 < dateModified2) ? 1 : 0);
			}
		});
		return images;
	}

	/**
	 * 查询图片
	 * 
	 * @param mContext
	 * @return
	 */
	private static ArrayList<BucketInfo> queryImageBuckets(final Context mContext, final boolean allowGif) {
		// Lists one summary per image bucket, counting only files with a positive size; wbmp
		// images are always excluded.
		if (mContext == null) {
			return null;
		}

		ArrayList<BucketInfo> imageBuckets = null;
		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return imageBuckets;
		}

		Cursor cursor = null;

		try {
			String where = null;
			String[] whereArg = null;
			// With allowGif false, GIFs are also excluded, so a folder holding only GIFs
			// disappears from the list.
			if (allowGif) {
				where = "_size>0 AND mime_type!=?) GROUP BY (bucket_id";
				whereArg = new String[] { "image/vnd.wap.wbmp" };
			} else {
				where = "_size>0 AND mime_type!=? and mime_type!=?) GROUP BY (bucket_id";
				whereArg = new String[] { "image/gif", "image/vnd.wap.wbmp" };
			}
			// Rows come back ordered by bucket display name; count(_id) is the seventh column, at
			// index 6.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "count(_id)" }, where, whereArg, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			if (cursor != null) {
				imageBuckets = new ArrayList<BucketInfo>();
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					final long mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					final int count = cursor.getInt(6);
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					final String parentPath = getParentPath(data);
					final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

					final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					BucketInfo bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
					bucketInfo.setThumbUri(uri);
					bucketInfo.setDateModified(dateModified);
					imageBuckets.add(bucketInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			imageBuckets = null;
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}

		return imageBuckets;
	}

	/**
	 * @param context
	 * @param isIncludeVideo
	 *            true 包含视频文件夹 ； false 不包含视频文件夹
	 */
	public static ArrayList<BucketInfo> getBuckets(Context context, boolean isIncludeVideo, boolean allowGif) {

		// 查询图片桶
		ArrayList<BucketInfo> imageBuckets = queryImageBuckets(context, allowGif);

		// Without videos, an empty or missing image list becomes null rather than an empty list.
		if ((imageBuckets == null || imageBuckets.size() == 0) && isIncludeVideo == false) {
			return null;
		} else {
			// 不包含视频文件夹
			if (isIncludeVideo == false) {
				// Only image folders were requested, so the image list is reordered and returned.
				return prioritizeBuckets(imageBuckets);
			} else {
				// 包含视频文件夹
				ArrayList<BucketInfo> videoBuckets = queryVideoBuckets(context);
				// When video folders are missing or empty, the image list is used alone, and it
				// may itself be null or empty here.
				if (videoBuckets == null || videoBuckets.size() == 0) {
					return prioritizeBuckets(imageBuckets);
				} else if (imageBuckets == null) {
					// imageBuckets is null only after a failed query; an empty but non-null list
					// goes to the merge branch and yields just the video folders.
					return prioritizeBuckets(videoBuckets);
				} else {
					// Folders holding both kinds of media appear once, with their counts summed.
					return prioritizeBuckets(mergeBucketLists(imageBuckets, videoBuckets));
				}
			}
		}

	}

	/**
	 * Sorts the list by bucket name, then rebuilds it so that Camera or 相册 come first, then
	 * 100MEDIA, then Screenshots or 截屏, then DCIM, then all others in name order; lists of zero or
	 * one item are returned unchanged.
	 */
	private static ArrayList<BucketInfo> prioritizeBuckets(ArrayList<BucketInfo> buckets) {
		if (buckets == null || buckets.size() <= 1) {
			return buckets;
		}

		// The set keeps insertion order and ignores entries already added, so a bucket placed by
		// an earlier pass is not moved by a later one; duplicates are judged by BucketInfo.equals
		// and hashCode.
		LinkedHashSet<BucketInfo> set = new LinkedHashSet<BucketInfo>();

		// After sorting, [DCIM, Alpha, Camera, Screenshots] becomes [Alpha, Camera, DCIM,
		// Screenshots], and the passes below turn it into [Camera, Screenshots, DCIM, Alpha].
		Collections.sort(buckets, new Comparator<BucketInfo>() {

			public int compare(BucketInfo b1, BucketInfo b2) {

				// A null entry or name compares as equal to everything, so such entries are not
				// moved by name.
				if (b1 == null || b2 == null || b1.getBucketName() == null || b2.getBucketName() == null)
					return 0;
				return b1.getBucketName().compareTo(b2.getBucketName());
			}

		});

		/************ camera ***********/
		for (int i = 0; i < buckets.size(); i++) {
			String bucketName = buckets.get(i).getBucketName();
			// Camera is matched case-sensitively, while 100MEDIA and DCIM below ignore case.
			if (!TextUtils.isEmpty(bucketName) && (bucketName.equals("Camera") || bucketName.equals("相册"))) {
				set.add(buckets.get(i));
			}
		}

		/************ 100MEDIA ***********/
		for (int i = 0; i < buckets.size(); i++) {
			String bucketName = buckets.get(i).getBucketName();
			if (!TextUtils.isEmpty(bucketName) && bucketName.equalsIgnoreCase("100MEDIA")) {
				set.add(buckets.get(i));
			}
		}

		/************ 截屏 ***********/
		for (int i = 0; i < buckets.size(); i++) {
			String bucketName = buckets.get(i).getBucketName();
			if (!TextUtils.isEmpty(bucketName) && (bucketName.equals("Screenshots") || bucketName.equals("截屏"))) {
				set.add(buckets.get(i));
			}
		}

		/************ DCIM ***********/
		for (int i = 0; i < buckets.size(); i++) {
			String bucketName = buckets.get(i).getBucketName();
			if (!TextUtils.isEmpty(bucketName) && bucketName.equalsIgnoreCase("DCIM")) {
				set.add(buckets.get(i));
			}
		}

		// Appends every bucket not already placed, in the sorted name order.
		for (int i = 0; i < buckets.size(); i++) {
			if (!set.contains(buckets.get(i))) {
				set.add(buckets.get(i));
			}
		}

		// The caller's list is refilled in place and the same object is returned.
		buckets.clear();
		buckets.addAll(set);
		return buckets;
	}

	/**
	 * Returns a new list that starts with all image buckets and appends only the video buckets
	 * that match no image bucket.
	 */
	private static ArrayList<BucketInfo> mergeBucketLists(ArrayList<BucketInfo> imageBuckets,
			ArrayList<BucketInfo> videoBuckets) {

		ArrayList<BucketInfo> buckets = new ArrayList<BucketInfo>();
		// addAll copies references, so when mergeIntoList changes an element of imageBuckets, the
		// same object in the result changes too.
		buckets.addAll(imageBuckets);
		for (int i = 0; i < videoBuckets.size(); i++) {
			// A matched video bucket is folded into its image bucket and left out of the result,
			// so each folder appears once.
			boolean isMerged = mergeIntoList(imageBuckets, videoBuckets.get(i));
			if (!isMerged) {
				buckets.add(videoBuckets.get(i));
			}
		}

		return buckets;
	}

	/**
	 * Adds bucketItem's count to bucket and, if bucketItem is newer, copies its date, thumbnail
	 * name, path and URI; bucketItem itself is not changed.
	 */
	private static void mergeBucket(BucketInfo bucket, BucketInfo bucketItem) {
		// 数量相加
		bucket.setCount(bucket.getCount() + bucketItem.getCount());

		// 获取Bucket下面最新的Media日期最新的缩略图
		long lastModifiedDate = bucket.getDateModified();
		long currentModifiedDate = bucketItem.getDateModified();
		// The comparison is strict, so on equal dates the first bucket keeps its own thumbnail.
		if (currentModifiedDate > lastModifiedDate) {
			bucket.setDateModified(currentModifiedDate);
			bucket.setThumbName(bucketItem.getThumbName());
			bucket.setThumbPath(bucketItem.getThumbPath());
			bucket.setThumbUri(bucketItem.getThumbUri());
		}
	}

	/**
	 * Merges bucketItem into the first element that equals it and reports whether a match was
	 * found.
	 */
	private static boolean mergeIntoList(ArrayList<BucketInfo> buckets, BucketInfo bucketItem) {
		boolean isMerged = false;
		int size = buckets.size();
		for (int i = 0; i < size; ++i) {
			BucketInfo bucket = buckets.get(i);
			// Matching relies on BucketInfo.equals, and only the first match receives the counts.
			if (bucket.equals(bucketItem)) {

				mergeBucket(bucket, bucketItem);

				isMerged = true;
				break;
			}
		}

		return isMerged;
	}

	/**
	 * 通过id查询bucket
	 * 
	 * @param mContext
	 * @param mId
	 * @return
	 */
	private static BucketInfo queryImageBucketById(final Context mContext, final long mId) {
		// Builds one image summary for a bucket id, counting every image with a positive size;
		// unlike the list query, no MIME type is excluded.
		BucketInfo bucketInfo = null;
		if (mContext == null) {
			return bucketInfo;
		}
		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return bucketInfo;
		}
		Cursor cursor = null;

		try {

			String where = null;
			where = "_size>0 AND bucket_id = ?) GROUP BY (bucket_id";
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "date_modified", "_display_name", "_data", "bucket_display_name", "count(_id)" },
					where, new String[] { mId + "" }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			// The filter on one bucket id together with grouping by bucket_id yields at most one
			// row.
			if (cursor != null && cursor.moveToNext()) {
				final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				final String parentPath = getParentPath(data);
				final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// This projection has six columns, so count(_id) is at index 5.
				final int count = cursor.getInt(5);

				final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));
				bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
				bucketInfo.setDateModified(dateModified);
				bucketInfo.setThumbUri(uri);

			}

		} catch (Exception e) {
			e.printStackTrace();
			bucketInfo = null;
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return bucketInfo;
	}

	/**
	 * Finds the image bucket holding files directly in path, using the same one-level LIKE
	 * patterns as the video lookup; it has no size filter, so empty files are counted.
	 */
	private static BucketInfo queryImageBucketByPath(final Context mContext, final String path) {
		if (path == null || mContext == null) {
			return null;
		}

		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			final String path1 = path + "/%";
			final String path2 = path + "/%/%";
			String where = null;
			where = "_data LIKE ? AND _data NOT LIKE ?) GROUP BY (bucket_id";

			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "_display_name", "_data", "bucket_id", "bucket_display_name", "count(_id)" }, where, new String[] { path1, path2 }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			if (cursor != null) {
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					final String parentPath = getParentPath(data);
					final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					final long mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					// With six projected columns, count(_id) is at index 5.
					final int count = cursor.getInt(5);

					final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					BucketInfo bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
					// Only the thumbnail URI is set here, not the modification date.
					bucketInfo.setThumbUri(uri);
					return bucketInfo;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Like getBucketByPath, but both helpers here set the modification date, so the merge can
	 * compare dates and pick the newer thumbnail.
	 */
	public static BucketInfo getMergedBucketByPath(Context context, String path, boolean isIncludeVideo) {
		BucketInfo imageBucket = queryNonEmptyImageBucketByPath(context, path);

		if (isIncludeVideo) {
			BucketInfo videoBucket = queryVideoBucketByDirectory(context, path);
			if (videoBucket == null) {
				return imageBucket;
			} else if (imageBucket == null) {
				return videoBucket;
			} else {
				mergeBucket(imageBucket, videoBucket);
				return imageBucket;
			}
		}

		return imageBucket;

	}

	/**
	 * Lists every image of one bucket with a positive size, wbmp excluded and GIFs excluded unless
	 * allowGif is true; returns null on failure and an empty list for an empty bucket.
	 */
	private static ArrayList<ImageInfo> queryImagesInBucket(Context context, final long mId, final boolean allowGif) {
		if (context == null) {
			return null;
		}
		final ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		Cursor cursor = null;
		ArrayList<ImageInfo> images = null;
		final Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		try {
			String where = null;
			String[] whereArg = null;
			if (allowGif) {
				where = "bucket_id=? and mime_type!=? and _size>?";
				// The size bound "0" is passed as a selection argument, so the placeholder count
				// must match: three here and four in the non-GIF branch.
				whereArg = new String[] { String.valueOf(mId), "image/vnd.wap.wbmp", "0" };
			} else {
				where = "bucket_id=? and mime_type!=? and mime_type!=? and _size>?";
				whereArg = new String[] { String.valueOf(mId), "image/vnd.wap.wbmp", "image/gif", "0" };
			}
			
			
			// Newest id first, which is the final order when videos are not mixed in.
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "date_modified", "bucket_id", "bucket_display_name", "_id", "_data", "_display_name" }, where, whereArg, MediaStore.Images.Media._ID + " DESC");

			if (cursor != null) {

				images = new ArrayList<ImageInfo>();
				while (cursor.moveToNext()) {
					final String bucketName = cursor
							.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					final String name = cursor
							.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					final Uri uri = ContentUris.withAppendedId(imgUri, id);
					final long dateModified = cursor.getLong(cursor
							.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

					// The bucket id comes from the parameter, not the row; the filter makes the
					// two equal.
					ImageInfo imageInfo = new ImageInfo(mId, bucketName, id, name, data, uri, dateModified);
					images.add(imageInfo);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			images = null;
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return images;

	}

	/**
	 * Summarises the video bucket of files directly in path, with a positive duration, including
	 * date and thumbnail; returns null when nothing matches.
	 */
	private static BucketInfo queryVideoBucketByDirectory(Context mContext, String path) {
		if (path == null || mContext == null) {
			return null;
		}

		BucketInfo bucketInfo = null;
		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return bucketInfo;
		}

		Cursor cursor = null;
		try {
			final String path1 = path + "/%";
			final String path2 = path + "/%/%";
			String where = null;
			where = "_data LIKE ? AND _data NOT LIKE ? and duration>0 ) GROUP BY (bucket_id";

			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "duration", "count(_id)" }, where, new String[] { path1, path2 }, MediaStore.Video.Media.TITLE);

			// Only the first grouped row is used.
			if (cursor != null && cursor.moveToNext()) {
				final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
				final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				final String parentPath = getParentPath(data);
				final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
				final long mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
				// Eight projected columns put count(_id) at index 7.
				final int count = cursor.getInt(7);

				final Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));
				bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
				bucketInfo.setDateModified(dateModified);
				bucketInfo.setThumbUri(uri);

			}
		} catch (Exception e) {
			e.printStackTrace();
			bucketInfo = null;
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return bucketInfo;
	}

	/**
	 * Lists the videos of one bucket with an allowed MIME type, positive size and positive
	 * duration, newest id first.
	 */
	private static ArrayList<ImageInfo> queryVideosInBucket(Context context, final long mId) {
		if (context == null) {
			return null;
		}
		final ContentResolver cr = context.getContentResolver();
		if (cr == null) {
			return null;
		}
		Cursor cursor = null;
		ArrayList<ImageInfo> videos = null;
		final Uri imgUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		try {
			String where = null;
			where = "bucket_id=? and mime_type IN ('video/mp4','video/3gp','video/3gpp','video/ext-mp4') and _size>? and duration>0";

			// The two arguments fill the bucket_id and _size placeholders in that order.
			cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "date_modified", "duration", "bucket_id", "bucket_display_name", "_id", "_data", "_display_name" }, where, new String[] { String.valueOf(mId), "0" }, MediaStore.Video.Media._ID + " DESC");

			if (cursor != null) {

				videos = new ArrayList<ImageInfo>();
				while (cursor.moveToNext()) {
					final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
					final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
					final Uri uri = ContentUris.withAppendedId(imgUri, id);
					final long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
					final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));

					// Uses the ImageInfo constructor that also takes a duration.
					ImageInfo item = new ImageInfo(mId, bucketName, id, name, data, uri, duration, dateModified);
					videos.add(item);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			videos = null;
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return videos;

	}

	/**
	 * 非空才能算作是一个文件夹，这里不包括视频的文件夹
	 * 
	 * @param mContext
	 * @param path
	 * @return
	 */
	private static BucketInfo queryNonEmptyImageBucketByPath(Context mContext, String path) {
		// Summarises the image bucket of files directly in path, counting only files with a
		// positive size and setting the date and thumbnail for later merging.
		if (path == null || mContext == null) {
			return null;
		}

		final ContentResolver cr = mContext.getContentResolver();
		if (cr == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			final String path1 = path + "/%";
			final String path2 = path + "/%/%";
			String where =null;
			where = "_size>0 AND _data LIKE ? AND _data NOT LIKE ?) GROUP BY (bucket_id";

			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id", "date_modified", "_display_name", "_data", "bucket_id", "bucket_display_name", "count(_id)" }, where, new String[] { path1, path2 }, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

			if (cursor != null) {
				// Returns on the first row, so at most one bucket is reported.
				while (cursor.moveToNext()) {
					final long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					final String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
					final String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
					final String parentPath = getParentPath(data);
					final String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
					final long mId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
					// Seven projected columns put count(_id) at index 6.
					final int count = cursor.getInt(6);
					final long dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

					final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
					BucketInfo bucketInfo = new BucketInfo(name, data, mId, bucketName, parentPath, count);
					bucketInfo.setDateModified(dateModified);
					bucketInfo.setThumbUri(uri);
					return bucketInfo;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && (!cursor.isClosed())) {
				cursor.close();
			}
		}
		return null;
	}

}
