/*
 * Bundles per-image boolean flags and a label into a Parcelable. writeToParcel writes the fields
 * in a fixed order that differs from their declaration order. The Parcel constructor reads them
 * back in exactly that order, so any added field must sit at the same position in both.
 */
package com.renvozo.image_process;

import android.os.Parcel;
import android.os.Parcelable;

class ImageStateFlags
  implements Parcelable
{
  /**
   * Android unparcels this type only through a public static field named CREATOR.
   */
  public static final Parcelable.Creator<ImageStateFlags> CREATOR = new Parcelable.Creator<ImageStateFlags>()
  {
    @Override
    public ImageStateFlags createFromParcel(Parcel parcel)
    {
      return new ImageStateFlags(parcel);
    }
    
    @Override
    public ImageStateFlags[] newArray(int size)
    {
      return new ImageStateFlags[size];
    }
  };
  public boolean cropped = false;
  public boolean dirty = false;
  public boolean enabled = true;
  public String label = "";
  public boolean locked = false;
  public boolean mirrored = false;
  public boolean rotated = false;
  public boolean smoothed = true;

  public ImageStateFlags() {}
  
  protected ImageStateFlags(Parcel parcel)
  {
    // The defaults are overwritten at once. The reads must follow the write order: cropped,
    // rotated, enabled, mirrored, smoothed, label, dirty, locked.
    this.cropped = false;
    this.rotated = false;
    this.enabled = true;
    this.mirrored = false;
    this.smoothed = true;
    this.label = "";
    this.dirty = false;
    this.locked = false;
    this.cropped = parcel.readByte() != 0;
    this.rotated = parcel.readByte() != 0;
    this.enabled = parcel.readByte() != 0;
    this.mirrored = parcel.readByte() != 0;
    this.smoothed = parcel.readByte() != 0;
    this.label = parcel.readString();
    this.dirty = parcel.readByte() != 0;
    this.locked = parcel.readByte() != 0;
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    // Each boolean takes one byte, 1 for true, and is read back as true when nonzero.
    parcel.writeByte((byte)(this.cropped ? 1 : 0));
    parcel.writeByte((byte)(this.rotated ? 1 : 0));
    parcel.writeByte((byte)(this.enabled ? 1 : 0));
    parcel.writeByte((byte)(this.mirrored ? 1 : 0));
    parcel.writeByte((byte)(this.smoothed ? 1 : 0));
    parcel.writeString(this.label);
    parcel.writeByte((byte)(this.dirty ? 1 : 0));
    parcel.writeByte((byte)(this.locked ? 1 : 0));
  }
}
