/*
 * Models the JSON reply of a place search, with the status code and a data block that holds the
 * places, a page token and an inChina flag.
 */
package com.renvozo.library.maps.search.poi;

import com.renvozo.library.maps.search.common.Poi;

import java.util.List;

/**
 * Body of a place/around reply: code 0 with data on success.
 */
class PoiResponse {

    static class PoiResponseData {
        List<Poi> pois;
        /**
         * Token for requesting the next page of places.
         */
        String pageToken;
        boolean inChina;
    }

    /**
     * 0 means success, and only then is data expected.
     */
    int code;
    PoiResponseData data;
}
