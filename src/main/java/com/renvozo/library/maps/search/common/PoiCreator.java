/*
 * Rebuilds Poi objects from a Parcel by calling the Poi Parcel constructor, and makes the Poi
 * arrays the Parcelable contract needs.
 */
package com.renvozo.library.maps.search.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for Poi; each record is read by the Poi(Parcel) constructor, so field order
 * must match Poi's writer.
 */
final class PoiCreator implements Parcelable.Creator<Poi>
{

    public Poi createPoi(Parcel parcel)
    {
        return new Poi(parcel);
    }

    public Poi[] createPoiArray(int size)
    {
        // The slots start as null, and Parcel fills them one by one.
        return new Poi[size];
    }

    @Override
    public Poi createFromParcel(Parcel parcel)
    {
        return createPoi(parcel);
    }

    @Override
    public Poi[] newArray(int size)
    {
        return createPoiArray(size);
    }
}
