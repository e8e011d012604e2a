/*
 * Immutable address record whose public fields are copied from a Builder. The builder collects
 * country, country code, province, city, district, street, street number and point of interest,
 * and build() also composes one combined address string from them. Fields left unset stay null,
 * and since the constructor is private, instances are made only through the builder.
 */
package com.renvozo.library.util.location;

/**
 * 地理位置信息
 */
public final class LocateInfo {
    public final String poi;//精确地址
    public final String address;
    public final String street;
    public final String streetNumber;
    public final String country;
    public final String countryCode;
    public final String province;
    public final String city;
    public final String district;

    private LocateInfo(Builder builder) {
        this.country = builder.country;
        this.countryCode = builder.countryCode;

        this.province = builder.province;
        this.city = builder.city;
        this.district = builder.district;

        this.street = builder.street;
        this.streetNumber = builder.streetNumber;
        this.poi = builder.poi;
        this.address = builder.address;
    }

    public static class Builder {
        private String poi = null;
        private String address = null;
        private String street = null;
        private String streetNumber = null;
        private String country = null;
        private String countryCode = null;
        private String province = null;
        private String city = null;
        private String district = null;

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * Concatenates country, province, city, street, street number and poi in that order, with
         * no separators and skipping nulls; district and countryCode never enter the string. For
         * example country "中国", province "广东省", city "深圳市" and street "深南大道" give "中国广东省深圳市深南大道".
         */
        public LocateInfo build() {
            StringBuffer str = new StringBuffer();
            if (this.country != null)
                str.append(country);
            if (this.province != null)
                str.append(province);
            if (this.province != null && this.city != null) {
                // City is appended only when both province and city are set, and is dropped when
                // both contain the same one of the four listed names, so province "北京市" with city
                // "北京市" yields "北京市" once; a city without a province is never appended.
                if (!((province.contains("北京") && city.contains("北京")) ||
                        (province.contains("上海") && city.contains("上海")) ||
                        (province.contains("天津") && city.contains("天津")) ||
                        (province.contains("重庆") && city.contains("重庆")))) {
                    str.append(city);
                }
            }
            if (this.street != null)
                str.append(street);
            if (this.streetNumber != null)
                str.append(streetNumber);
            if (this.poi != null)
                str.append(poi);
            // When every part is null the buffer stays empty and address keeps its builder value,
            // which no setter changes, so it stays null.
            if (str.length() > 0)
                this.address = str.toString();
            return new LocateInfo(this);
        }

        public Builder setCountryCode(String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        public Builder setProvince(String province) {
            this.province = province;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setDistrict(String district) {
            this.district = district;
            return this;
        }

        public Builder setStreet(String street) {
            this.street = street;
            return this;
        }

        public Builder setStreetNumber(String streetNumber) {
            this.streetNumber = streetNumber;
            return this;
        }

        public Builder setPoi(String poi) {
            this.poi = poi;
            return this;
        }
    }
}
