/*
 * Rebuilds AddressComponent objects from a Parcel by calling its Parcel constructor, and makes the
 * typed arrays the Parcelable contract needs.
 */
package com.renvozo.library.maps.search.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable creator for AddressComponent; reading is left entirely to the
 * AddressComponent(Parcel) constructor.
 */
final class AddressComponentCreator implements Parcelable.Creator<Poi.AddressComponent>
{

    public Poi.AddressComponent createAddressComponent(Parcel parcel)
    {
        // Reads name and then type, the order in which AddressComponent.writeToParcel writes them.
        return new com.renvozo.library.maps.search.common.Poi.AddressComponent(parcel);
    }

    /**
     * Returns an array of the requested size with null slots, as Parcel expects before it fills
     * them.
     */
    public Poi.AddressComponent[] createAddressComponentArray(int size)
    {
        return new com.renvozo.library.maps.search.common.Poi.AddressComponent[size];
    }

    @Override
    public Poi.AddressComponent createFromParcel(Parcel parcel)
    {
        // Delegates, so the Parcelable contract and direct callers share one path.
        return createAddressComponent(parcel);
    }

    @Override
    public Poi.AddressComponent[] newArray(int size)
    {
        return createAddressComponentArray(size);
    }
}
