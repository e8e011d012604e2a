/*
 * Holds the data for one image: its bucket id and name, its own id, name, path and content Uri,
 * its byte size, a type flag, its last-modified time, and its pixel width and height. The two
 * field constructors differ only in size and type: the one taking a size sets type to 1, and the
 * one without it sets both size and type to 0. Like BucketInfo it is Parcelable, with
 * writeToParcel and the Parcel constructor sharing one field order.
 */
package com.renvozo.album2.provider;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片资源的信息.<br>
 */
public class ImageInfo implements Parcelable {
	private long bucketId;
	private String bucketName;
	private long imageId;
	private String imageName;
	private String imagePath;
	private Uri uri;
	private long size;
	/**
	 * Starts at 0; only the constructor that takes a size sets it to 1, and otherwise it is
	 * restored from a parcel.
	 */
	private int type = 0;
	private long dateModified;
	/**
	 * width and height are set only through their setters or from a parcel. Neither field
	 * constructor touches them, so they start at 0.
	 */
	private int width;
	private int height;

	public ImageInfo() {
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public long getDateModified() {
		return dateModified;
	}

	public long getSize() {
		return size;
	}

	/**
	 * @param bucketId     bucketId
	 * @param bucketName   bucketName
	 * @param imageId      imageId
	 * @param imageName    imageName
	 * @param imagePath    imagePath
	 * @param size         size
	 * @param dateModified dateModified
	 */
	public ImageInfo(long bucketId, String bucketName, long imageId, String imageName, String imagePath, Uri uri,long size, long dateModified) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.imageId = imageId;
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.uri = uri;
		this.size = size;
		type = 1;
		this.dateModified = dateModified;
	}

	/**
	 * @param bucketId     bucketId
	 * @param bucketName   bucketName
	 * @param imageId      imageId
	 * @param imageName    imageName
	 * @param imagePath    imagePath
	 * @param dateModified dateModified
	 */
	public ImageInfo(long bucketId, String bucketName, long imageId, String imageName, String imagePath, Uri uri,long dateModified) {
		this.bucketId = bucketId;
		this.bucketName = bucketName;
		this.imageId = imageId;
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.uri = uri;
		// size and type are set to 0 here, so getType returns 0 for any object built through this
		// constructor.
		size = 0;
		type = 0;
		this.dateModified = dateModified;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public int getType() {
		return type;
	}

	public Uri getUri() {
		return uri;
	}

	public long getImageId() {
		return imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	@Override
	public String toString() {
		// Only the bucket and image ids, names and path appear; size, type, uri, date and
		// dimensions are left out.
		return "ImageInfo{" +
				"BucketId=" + bucketId +
				", BucketName='" + bucketName + '\'' +
				", ImageId=" + imageId +
				", ImageName='" + imageName + '\'' +
				", ImagePath='" + imagePath + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Ten values go out in this order, and the Parcel constructor reads them back in the same
		// order. uri is not written, so a copy read back has a null uri.
		dest.writeLong(bucketId);
		dest.writeString(bucketName);
		dest.writeLong(imageId);
		dest.writeString(imageName);
		dest.writeString(imagePath);
		dest.writeLong(size);
		dest.writeInt(type);
		dest.writeLong(dateModified);
		dest.writeInt(width);
		dest.writeInt(height);
	}

	public static final Parcelable.Creator<ImageInfo> CREATOR = new Parcelable.Creator<ImageInfo>() {

		@Override
		public ImageInfo createFromParcel(final Parcel source) {
			return new ImageInfo(source);
		}

		// Returns an array of the size asked for.
		@Override
		public ImageInfo[] newArray(final int size) {
			return new ImageInfo[size];
		}

	};

	/**
	 * Must read in the exact order writeToParcel used, or later values land in the wrong fields.
	 */
	public ImageInfo(Parcel in) {
		this.bucketId = in.readLong();
		this.bucketName = in.readString();
		this.imageId = in.readLong();
		this.imageName = in.readString();
		this.imagePath = in.readString();
		this.size = in.readLong();
		this.type = in.readInt();
		this.dateModified = in.readLong();
		this.width = in.readInt();
		this.height = in.readInt();
	}
}
