/*
 * Holds a country, province and city as one serializable place that compares by numeric ids, with
 * text builders that join the names. Country and Province each carry a list of the level below,
 * which PlaceLoader fills from JSON assets. The id constructor builds only an unbroken prefix of
 * the hierarchy. equals and the text builders follow the same rule: a lower level counts only when
 * every level above it is present.
 */
package com.renvozo.library.account.city.util;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 地点对象（国家、省份、城市）。
 */
public class AccountSdkPlace implements Serializable {
    public Country country;
    public Province province;
    public City city;

    public AccountSdkPlace(Country country, Province province, City city) {
        this.country = country;
        this.province = province;
        this.city = city;
    }

    /**
     * Builds each level only when its id is positive and the level above was built, so ids (86, 0,
     * 5) give a country with a null province and city. Names stay null; only ids are set.
     */
    public AccountSdkPlace(Integer countryId, Integer provinceId, Integer cityId) {
        if (countryId != null && countryId > 0) {
            this.country = new Country(countryId);
            if (provinceId != null && provinceId > 0) {
                this.province = new Province(provinceId);
                if (cityId != null && cityId > 0) {
                    this.city = new City(cityId);
                }
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // A null or non-place argument goes to Object.equals, an identity check, so the result is
        // false.
        if (o == null || !(o instanceof AccountSdkPlace)) {
            return super.equals(o);
        }
        AccountSdkPlace place = (AccountSdkPlace) o;
        // With both countries present and equal, provinces must match by id or both be null, and
        // the same goes for cities. Unequal countries fall back to the identity check in
        // Object.equals.
        if (place.country != null && this.country != null) {
            if (this.country.equals(place.country)) {
                // If one place has a province and the other does not, the reference comparison
                // yields false. If both are null it yields true, whatever the cities hold.
                return (place.province != null && this.province != null)
                        ? place.province.id == this.province.id && ((place.city != null && this.city != null) ? place.city.id == this.city.id : place.city == this.city)
                        : place.province == this.province;
            }
            return super.equals(o);
        }
        // Reached when at least one country is null. One null and one set gives false, and both
        // null gives true whatever the lower levels hold.
        if (place.country != this.country) {
            return false;
        }
        return true;
    }
    /**
     * 获取地点描述文本。
     *
     * @return 地点文本。
     */
    public String getText() {
        // Joins names with one space. The province is added only when its name is non-empty, and
        // the city only after a province was added. For example, a set country name, an empty
        // province name and a set city name give just the country name.
        StringBuilder builder = new StringBuilder();
        if (country != null) {
            builder.append(country.name);
            if (province != null && !TextUtils.isEmpty(province.name)) {
                builder.append(" " + province.name);
                if (city != null && !TextUtils.isEmpty(city.name)) {
                    builder.append(" " + city.name);
                }
            }
        }
        return builder.toString();
    }

    /**
     * 获取地点描述文本，以两个空格分隔。
     *
     * @return 地点文本。
     */
    public String getTextTwoSpace() {
        // Same rules as getText, but with two spaces between names.
        StringBuilder builder = new StringBuilder();
        if (country != null) {
            builder.append(country.name);
            if (province != null && !TextUtils.isEmpty(province.name)) {
                builder.append("  " + province.name);
                if (city != null && !TextUtils.isEmpty(city.name)) {
                    builder.append("  " + city.name);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        return "Place{" +
                "country=" + country +
                ", province=" + province +
                ", city=" + city +
                '}';
    }

    /**
     * Orders and compares countries by id alone; the name and province list play no part.
     * compareTo returns 0 for any non-Country argument.
     */
    public static class Country implements Serializable, Comparable {
        public int id;
        public String name;

        public ArrayList<Province> provinceArrayList = new ArrayList<>();

        public Country() {
        }

        public Country(int id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Country) {
                return id - ((Country) o).id;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Country)) {
                return super.equals(o);
            } else if (((Country) o).id == this.id) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "Country{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }

    /**
     * Like Country, ordered and compared by id only; cityArrayList is filled by PlaceLoader.
     */
    public static class Province implements Serializable, Comparable {
        public String name;
        public int id;
        public ArrayList<City> cityArrayList = new ArrayList<>();

        public Province() {
        }

        public Province(int id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof Province) {
                return id - ((Province) o).id;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Province)) {
                return super.equals(o);
            } else if (((Province) o).id == this.id) {
                return true;
            } else {
                return false;
            }
        }


        @Override
        public String toString() {
            return "Province{" +
                    "name='" + name + '\'' +
                    ", id=" + id +
                    '}';
        }
    }

    /**
     * Leaf level, compared and ordered by id only, with no child list.
     */
    public static class City implements Serializable, Comparable {
        public String name;
        public int id;

        public City() {
        }

        public City(int id) {
            this.id = id;
        }

        @Override
        public int compareTo(Object o) {
            if (o instanceof City) {
                return id - ((City) o).id;
            }
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof City)) {
                return super.equals(o);
            } else if (((City) o).id == this.id) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "City{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
