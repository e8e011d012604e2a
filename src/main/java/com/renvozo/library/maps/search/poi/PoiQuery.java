/*
 * Holds the immutable parameters of a place search around a point: coordinates, radius, optional
 * keyword and language, and an address flag. Queries are made through Builder, whose values are
 * copied once into final fields, with the radius clamped into 1..50000. The class also round-trips
 * through a Parcel, where writeToParcel and the Parcel constructor must keep the same field order.
 * It defines value equality, so queries can be compared or used as map keys.
 */
package com.renvozo.library.maps.search.poi;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public final class PoiQuery
    implements Parcelable, Cloneable
{
    public static final class Builder
    {

        private double latitude;
        private double longitude;
        private int radius;
        private String keyword;
        private String language;
        private boolean withAddress;

        /**
         * Starts with radius 1000 and withAddress true. Builder offers no setter for withAddress,
         * so it stays true for every query built here. The FloatRange limits are lint hints only,
         * and out-of-range coordinates pass through unchanged.
         */
        public Builder(@FloatRange(from = -90.0, to = 90.0) double latitude, @FloatRange(from = -180.0, to = 180.0) double longitude)
        {
            radius = 1000;
            withAddress = true;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        /**
         * IntRange is not enforced here; the PoiQuery constructor clamps the value instead.
         */
        public Builder radius(@IntRange(from = 1L, to = 50000L) int radius)
        {
            this.radius = radius;
            return this;
        }

        public Builder keyword(@Nullable String keyword)
        {
            this.keyword = keyword;
            return this;
        }

        @NonNull
        public PoiQuery build()
        {
            return new PoiQuery(this);
        }

        public Builder language(@Nullable String language)
        {
            this.language = language;
            return this;
        }
    }


    /**
     * Rebuilds queries through the private Parcel constructor. The two create helpers only back
     * the required createFromParcel and newArray overrides.
     */
    public static final Parcelable.Creator<PoiQuery> CREATOR = new Parcelable.Creator<PoiQuery>() {

        public PoiQuery createPoiQuery(Parcel parcel)
        {
            return new PoiQuery(parcel);
        }

        public PoiQuery[] createPoiQueryArray(int size)
        {
            return new PoiQuery[size];
        }

        @Override
        public PoiQuery createFromParcel(Parcel parcel)
        {
            return createPoiQuery(parcel);
        }

        @Override
        public PoiQuery[] newArray(int size)
        {
            return createPoiQueryArray(size);
        }

    };
    private final String keyword;
    private final double latitude;
    private final String language;
    private final double longitude;
    private final int radius;
    private final boolean withAddress;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other shifts every later value.
     */
    private PoiQuery(Parcel parcel)
    {
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        radius = parcel.readInt();
        keyword = parcel.readString();
        language = parcel.readString();
        boolean value;
        // Only the byte writeToParcel uses for true restores true. Any other byte gives false.
        if (parcel.readByte() == 49)
        {
            value = true;
        } else
        {
            value = false;
        }
        withAddress = value;
    }

    private PoiQuery(Builder builder)
    {
        latitude = builder.latitude;
        longitude = builder.longitude;
        keyword = builder.keyword;
        // Out-of-range radius values fall back to the default or the maximum.
        if (builder.radius < 1)
        {
            // For example, radius(0) or radius(-5) ends up as 1000.
            radius = 1000;
        } else
        if (builder.radius > 50000)
        {
            // For example, radius(80000) ends up as 50000, while radius(300) is kept as is.
            radius = 50000;
        } else
        {
            radius = builder.radius;
        }
        language = builder.language;
        withAddress = builder.withAddress;
    }


    public int describeContents()
    {
        return 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        PoiQuery query = (PoiQuery) obj;
        // Double.compare treats NaN as equal to itself and treats 0.0 and -0.0 as different,
        // unlike ==.
        if (Double.compare(query.latitude, latitude) != 0)
        {
            return false;
        }
        if (Double.compare(query.longitude, longitude) != 0)
        {
            return false;
        }
        if (radius != query.radius)
        {
            return false;
        }
        if (keyword != null)
        {
            if (!keyword.equals(query.keyword))
            {
                return false;
            }
        } else
        if (query.keyword != null)
        {
            return false;
        }
        // withAddress takes part in neither equals nor hashCode, so two queries that differ only
        // in that flag compare equal.
        if (language != null)
        {
            return language.equals(query.language);
        }
        return query.language == null;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public String getLanguage()
    {
        return language;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public int getRadius()
    {
        return radius;
    }

    @Override
    public int hashCode()
    {
        int languageHash = 0;
        long latitudeBits = Double.doubleToLongBits(latitude);
        // Folds the 64-bit pattern into an int by XOR-ing its high and low halves, the same way
        // Double.hashCode does.
        int latitudeHash = (int)(latitudeBits ^ latitudeBits >>> 32);
        long longitudeBits = Double.doubleToLongBits(longitude);
        int longitudeHash = (int)(longitudeBits ^ longitudeBits >>> 32);
        int radiusHash = radius;
        int keywordHash;
        if (keyword != null)
        {
            keywordHash = keyword.hashCode();
        } else
        {
            keywordHash = 0;
        }
        if (language != null)
        {
            languageHash = language.hashCode();
        }
        // Expands to ((((lat*31 + lng)*31 + radius)*31 + keyword)*31 + language). It uses the same
        // fields as equals, so equal queries hash alike.
        return (keywordHash + ((latitudeHash * 31 + longitudeHash) * 31 + radiusHash) * 31) * 31 + languageHash;
    }

    public boolean isWithAddress()
    {
        return withAddress;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeInt(radius);
        parcel.writeString(keyword);
        parcel.writeString(language);
        // The flag is stored as a single byte, which the Parcel constructor maps back to a
        // boolean.
        byte value;
        if (withAddress)
        {
            value = 49;
        } else
        {
            value = 48;
        }
        parcel.writeByte(value);
    }
}
