/*
 * Holds one search result place with its coordinates, its address parts, a type code and a
 * category. Package-private static setters let code in this package fill a new instance.
 * writeToParcel and the Parcel constructor must stay in the same order, because each field is read
 * back at the position where it was written.
 */
package com.renvozo.library.maps.search.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A place found around the searched point, as the search server returns it. The Parcel
 * constructor reads the fields in the order writeToParcel writes them.
 */
public class Poi implements Parcelable {

    /**
     * One part of the place's address, such as its city or its street.
     */
    public static class AddressComponent implements Parcelable {

        /**
         * The creator builds each part from the Parcel through the package-private constructor
         * below.
         */
        public static final Parcelable.Creator<AddressComponent> CREATOR = new AddressComponentCreator();

        private String name;
        private String type;

        /**
         * Must read in the same order as writeToParcel below.
         */
        AddressComponent(Parcel parcel) {
            name = parcel.readString();
            type = parcel.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(name);
            parcel.writeString(type);
        }
    }

    /**
     * PoiCreator calls the Parcel constructor, which cannot be seen outside this package.
     */
    public static final Parcelable.Creator<Poi> CREATOR = new PoiCreator();

    private String name;
    private String address;
    private double latitude;
    private double longitude;
    private List<AddressComponent> addressComponents;
    private int type;
    private String category;

    /**
     * Leaves every field at its default until the static setters fill it.
     */
    Poi() {
    }

    Poi(Parcel parcel) {
        name = parcel.readString();
        address = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        // readTypedList fills the list it is given, so a new list is made first; a parcelled Poi
        // always comes back with a non-null list.
        addressComponents = new ArrayList<>();
        // Each element is read with AddressComponent's creator, which matches writeTypedList
        // below.
        parcel.readTypedList(addressComponents, AddressComponent.CREATOR);
        type = parcel.readInt();
        category = parcel.readString();
    }

    /**
     * The setters are static and package-private, so only code in this package can change a Poi,
     * and callers elsewhere see it as read-only.
     */
    static void setName(Poi poi, String name) {
        poi.name = name;
    }

    static void setAddress(Poi poi, String address) {
        poi.address = address;
    }

    static void setLatitude(Poi poi, double latitude) {
        poi.latitude = latitude;
    }

    static void setLongitude(Poi poi, double longitude) {
        poi.longitude = longitude;
    }

    static void setAddressComponents(Poi poi, List<AddressComponent> addressComponents) {
        poi.addressComponents = addressComponents;
    }

    static void setType(Poi poi, int type) {
        poi.type = type;
    }

    static void setCategory(Poi poi, String category) {
        poi.category = category;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order here defines the wire layout: name, address, latitude, longitude, the
        // component list, type and category.
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeTypedList(addressComponents);
        parcel.writeInt(type);
        parcel.writeString(category);
    }
}
