/*
 * Stores one Weather as Gson JSON under a single preference key and reads it back.
 */
package com.renvozo.library.uxkit.util.weather;

import android.content.Context;

import com.renvozo.library.uxkit.util.json.GsonProvider;
import com.renvozo.util.prefs.SharedPrefs;

/**
 * The last located place, kept in preferences.
 */
public class WeatherUtils {

    static final String KEY_WEATHER = "key_last_weather";

    /**
     * @return the saved place, or an empty one when nothing was located yet
     */
    public static Weather loadWeather(Context context) {
        String json = SharedPrefs.getString(context, KEY_WEATHER);
        Weather weather = json == null ? null : GsonProvider.getGson().fromJson(json, Weather.class);
        // A missing entry or a null parse result gives a fresh Weather with every field null, so
        // callers need no null check; malformed JSON is not caught here.
        return weather == null ? new Weather() : weather;
    }

    static void saveWeather(Context context, Weather weather) {
        SharedPrefs.putString(context, KEY_WEATHER, GsonProvider.getGson().toJson(weather));
    }
}
