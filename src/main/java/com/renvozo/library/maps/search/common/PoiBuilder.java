/*
 * Collects point-of-interest fields through chained setters and copies them into a new Poi in
 * build() through Poi's static setters. Address components are wrapped in an unmodifiable view, or
 * replaced by an empty list when never set, so a built Poi never holds a null component list.
 */
package com.renvozo.library.maps.search.common;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.List;

public class PoiBuilder
{

    private List<com.renvozo.library.maps.search.common.Poi.AddressComponent> addressComponents;
    private String address;
    private String category;
    private double latitude;
    private double longitude;
    private String name;
    private int type;

    /**
     * No method here changes type or category, so every Poi built by this class carries type -1
     * and category "UNKNOWN". Latitude and longitude stay 0.0 unless set.
     */
    public PoiBuilder()
    {
        type = -1;
        category = "UNKNOWN";
    }

    public PoiBuilder address(String address)
    {
        this.address = address;
        return this;
    }

    public PoiBuilder addressComponents(@NonNull List<com.renvozo.library.maps.search.common.Poi.AddressComponent> components)
    {
        addressComponents = components;
        return this;
    }

    public Poi build()
    {
        Poi poi = new Poi();
        Poi.setName(poi, name);
        Poi.setAddress(poi, address);
        Poi.setLatitude(poi, latitude);
        Poi.setLongitude(poi, longitude);
        if (addressComponents != null)
        {
            // The view still reads the caller's list, so later changes to that list show through
            // the built Poi.
            Poi.setAddressComponents(poi, Collections.unmodifiableList(addressComponents));
        } else
        {
            Poi.setAddressComponents(poi, Collections.emptyList());
        }
        Poi.setType(poi, type);
        Poi.setCategory(poi, category);
        return poi;
    }

    public PoiBuilder latitude(double latitude)
    {
        this.latitude = latitude;
        return this;
    }

    public PoiBuilder longitude(double longitude)
    {
        this.longitude = longitude;
        return this;
    }

    public PoiBuilder name(String name)
    {
        this.name = name;
        return this;
    }
}
