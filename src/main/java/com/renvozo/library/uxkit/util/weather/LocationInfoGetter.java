/*
 * Returns the saved Weather from preferences through WeatherUtils; the result is never null.
 */
package com.renvozo.library.uxkit.util.weather;

import android.content.Context;

/**
 * The place last found by {@link WeatherLocator}.
 */
public class LocationInfoGetter {

    public Weather getLocationInfo(Context context) {
        return WeatherUtils.loadWeather(context);
    }
}
