/*
 * Subscribes to the location package's WeatherLocator. For each position it reports, this class
 * looks up the local and the English place names with two Geocoder calls and merges them into the
 * saved Weather. Only the country, province, city and area fields are written; the other fields
 * keep their saved values.
 */
package com.renvozo.library.uxkit.util.weather;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.renvozo.library.uxkit.util.weather.location.GeoBean;
import com.renvozo.library.uxkit.util.weather.location.LocateObserver;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Locates the device and saves the place names (local and English) for location frames and
 * texts, read back by {@link WeatherUtils#loadWeather(Context)}.
 */
public class WeatherLocator implements LocateObserver {

    private Context context;

    /**
     * @param reverseGeocode look up the place names of the position
     */
    public void locate(Activity activity, boolean reverseGeocode) {
        // The application context is kept so that the stored field does not hold on to the
        // activity.
        context = activity.getApplicationContext();
        // Without reverseGeocode nothing is subscribed, and this object never updates the saved
        // place.
        if (reverseGeocode) {
            com.renvozo.library.uxkit.util.weather.location.WeatherLocator.getInstance().addObserver(this);
        }
    }

    @Override
    public void onLocated(GeoBean geo) {
        if (geo == null || !Geocoder.isPresent()) {
            return;
        }
        try {
            Address local = first(new Geocoder(context).getFromLocation(geo.latitude, geo.longitude, 1));
            Address english = first(new Geocoder(context, Locale.ENGLISH).getFromLocation(geo.latitude, geo.longitude, 1));
            // Both lookups must find an address, so the local and English names are always saved
            // together for the same position.
            if (local == null || english == null) {
                return;
            }
            Weather weather = WeatherUtils.loadWeather(context);
            weather.contury = local.getCountryName();
            weather.contury_en = english.getCountryName();
            weather.province = local.getAdminArea();
            weather.province_en = english.getAdminArea();
            weather.city = local.getLocality();
            weather.city_en = english.getLocality();
            weather.area = local.getSubLocality();
            weather.area_en = english.getSubLocality();
            WeatherUtils.saveWeather(context, weather);
        } catch (IOException e) {
            // no network: the place stays as last saved
        }
    }

    /**
     * A null geocoder result and an empty one both count as no address.
     */
    private static Address first(List<Address> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
