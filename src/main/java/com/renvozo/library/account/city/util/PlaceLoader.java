/*
 * Loads the country, province and city hierarchy from a JSON asset chosen by the current language
 * code, and caches it in one static list per language. getCountries holds a shared lock, then
 * picks the list and the asset. loadCountries parses only while that list is empty and hands each
 * country's provinces JSON to loadProvinces, which hands each province's cities JSON to
 * loadCities. The asset maps numeric-string ids to entries: a country id to "country" and
 * "provinces", a province id to "province" and "citys", and a city id to the city name.
 */
package com.renvozo.library.account.city.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.renvozo.library.account.city.util.AccountSdkPlace.City;
import com.renvozo.library.account.city.util.AccountSdkPlace.Country;
import com.renvozo.library.account.city.util.AccountSdkPlace.Province;
import com.renvozo.library.account.util.AccountLanauageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceLoader {

    private static final List<Country> cnPlaces = Collections.synchronizedList(new ArrayList<Country>());
    private static final List<Country> enPlaces = new ArrayList<Country>();
    private static final List<Country> twPlaces = new ArrayList<Country>();
    private final static Object lock = new Object();

    /**
     * Returns the cached list object itself, so every later call for that language gets the same
     * instance.
     */
    public static List<Country> getCountries(Context context) {
        synchronized (lock) {
            String zhHresult = AccountLanauageUtil.getLanguageCode();
            // 根据不同语言获取不同的json数据
            if (AccountLanauageUtil.zhHans.equalsIgnoreCase(zhHresult))//简体中文
            {
                return loadCountries(context, cnPlaces, "CityCode_CN");
            } else if (AccountLanauageUtil.zhHant.equalsIgnoreCase(zhHresult))//繁体中文
            {
                return loadCountries(context, twPlaces, "CityCode_TW");
            } else {
                // Any language code other than the two Chinese variants uses the English asset.
                return loadCountries(context, enPlaces, "CityCode_EN");
            }
        }
    }

    /**
     * 加载国家数据
     */
    private static List<Country> loadCountries(Context context, List<Country> list, String language) {
        // Parses only on first use. An empty list, including one left empty by a failed read, is
        // parsed again on the next call. A list partly filled before a JSON error is kept as it
        // is.
        if (list.size() < 1) {
            InputStream inputStream = null;
            AssetManager assetManager = context.getAssets();
            try {
                // readStream leaves the stream open, so the finally block closes it. The bytes are
                // decoded with the platform default charset.
                inputStream = assetManager.open(language);
                // 读取
                String json = new String(readStream(inputStream));
                try {
                    // 获取root的对象
                    JSONObject root = new JSONObject(json);

                    // 获取到root的所有key，是字符串
                    Iterator<?> iterator = root.keys();
                    // Each key must parse as an int; a NumberFormatException is not caught here
                    // and propagates out of getCountries.
                    while (iterator.hasNext()) {
                        Country country = new Country();

                        // 获取到的是国家code，转成int
                        int countryId = Integer.parseInt((String) iterator.next());
                        country.id = countryId;
                        // 通过key，获取到key对应的jsonobject
                        JSONObject countryJson = root.optJSONObject(String.valueOf(countryId));
                        // 获取到其中的国家名字
                        country.name = countryJson.optString("country");
                        //获取省市列表
                        JSONObject provinceJson = countryJson.optJSONObject("provinces");
                        //加载省市列表
                        loadProvinces(country.provinceArrayList, provinceJson);
                        // Countries are added in the order keys() returns them, after their
                        // provinces are loaded.
                        list.add(country);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return list;
    }

    /**
     * 加载城市数据
     */
    private static void loadCities(ArrayList<City> cityList, JSONObject cityJson) {
        // A missing "citys" object leaves the province's city list empty.
        if (cityJson != null) {
            Iterator<?> citysKey = cityJson.keys();
            while (citysKey.hasNext()) {
                City city = new City();
                // 获取到的是城市code
                int cityId = Integer.parseInt((String) citysKey.next());
                city.id = cityId;
                // 通过key，获取到key对应的城市名字
                String cityName = cityJson.optString(String.valueOf(cityId));
                city.name = cityName;
                cityList.add(city);
            }
        }
    }

    /**
     * 加载省份数据
     */
    private static void loadProvinces(List<Province> provinceList, JSONObject provinceJson) {
        // A missing "provinces" object leaves the country with no provinces.
        if (provinceJson != null) {
            Iterator<?> labelKey = provinceJson.keys();
            while (labelKey.hasNext()) {
                Province province = new Province();
                // 获取到的是省的code
                int labelId = Integer.parseInt((String) labelKey.next());
                province.id = labelId;
                // 通过key，获取到key对应的json
                JSONObject provinceNameJson = provinceJson.optJSONObject(String.valueOf(labelId));
                // 获取到其中的省名字
                String provinceName = provinceNameJson.optString("province");
                province.name = provinceName;
                //获取城市列表
                JSONObject cityJson = provinceNameJson.optJSONObject("citys");
                //加载城市数据
                loadCities(province.cityArrayList, cityJson);
                provinceList.add(province);
            }
        }
    }

    /**
     * 读取流中的数据
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        // Copies the stream in 1024-byte chunks until read returns -1; the caller owns and closes
        // the input stream.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        byte[] data = outputStream.toByteArray();
        outputStream.close();
        return data;
    }

}
