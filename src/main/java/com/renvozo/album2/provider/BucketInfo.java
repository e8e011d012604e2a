/*
 * Holds the data for one album folder: its id, name, path, item count, last-modified time, and a
 * thumbnail given by name, path and Uri. Values come in through the six-argument constructor or
 * the setters and go out through the getters. As a Parcelable, writeToParcel writes seven fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order.
 */
package com.renvozo.album2.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 相册目录的信息，<br>
 */
public class BucketInfo implements Parcelable {
	private   String     thumbName;
	private   String     thumbPath;
	private   long       bucketId;
	private   String     bucketName;
	private   String     bucketPath;
	private   int        count;
	private   long       dateModified;
	private   Uri        thumbUri;

	public Uri getThumbUri() {
		return thumbUri;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setThumbUri(Uri thumbUri) {
		this.thumbUri = thumbUri;
	}

	public void setThumbName(String thumbName) {
		this.thumbName = thumbName;
	}

	public String getThumbName() {
		return thumbName;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}
	
	public BucketInfo() {
	}
	
	public void setBucketPath(String bucketPath) {
		this.bucketPath = bucketPath;
	}

	/**
	 * Leaves dateModified at 0 and thumbUri null until their setters are called.
	 */
	public BucketInfo(String thumbName, String thumbPath, long bucketId, String bucketName, String bucketPath, int count) {
		this.thumbName = thumbName;
		this.thumbPath = thumbPath;
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.bucketPath = bucketPath;
		this.count = count;
	}

	public long getBucketId() {
		return bucketId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getBucketName() {
		return bucketName;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof BucketInfo) {
			BucketInfo o2 = (BucketInfo) o;
			// Two buckets are equal only when both the id and the path match; name, count, date
			// and thumbnail are ignored.
			return (o2.getBucketId() == getBucketId())
					&& (o2.getBucketPath().equals(getBucketPath()));
		}
		return false;
	}

	public int getCount() {
		return count;
	}

	public String getBucketPath() {
		return bucketPath;
	}

	public long getDateModified() {
		return dateModified;
	}

	@Override
	public String toString() {
		return "BucketInfo{" +
				"ThumbName='" + thumbName + '\'' +
				", ThumbPath='" + thumbPath + '\'' +
				", BucketId=" + bucketId +
				", BucketName='" + bucketName + '\'' +
				", BucketPath='" + bucketPath + '\'' +
				", Count=" + count +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the reads in the Parcel constructor exactly. thumbUri is
		// not written, so a copy read back has a null thumbUri.
		dest.writeString(thumbName);
		dest.writeString(thumbPath);
		dest.writeLong(bucketId);
		dest.writeString(bucketName);
		dest.writeString(bucketPath);
		dest.writeInt(count);
		dest.writeLong(dateModified);
	}
	
	public static final Parcelable.Creator<BucketInfo> CREATOR = new Parcelable.Creator<BucketInfo>() {

		@Override
		public BucketInfo createFromParcel(final Parcel source) {
			return new BucketInfo(source);
		}

		// Returns an array of the size asked for.
		@Override
		public BucketInfo[] newArray(final int size) {
			return new BucketInfo[size];
		}

	};
	
	/**
	 * Reads the values in exactly the order writeToParcel wrote them; reading one out of turn
	 * would shift every later value into the wrong field.
	 */
	public BucketInfo(Parcel in) {
		this.thumbName = in.readString();
		this.thumbPath = in.readString();
		this.bucketId = in.readLong();
		this.bucketName = in.readString();
		this.bucketPath = in.readString();
		this.count = in.readInt();
		this.dateModified = in.readLong();
	}
}
