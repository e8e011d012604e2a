/*
 * Helpers for building signed HTTP requests: a language tag derived from the device locale, a
 * signature added as form parameters, and a check on response codes.
 */
package com.renvozo.library.cloudbeautify.log;

import android.text.TextUtils;

import com.renvozo.http.HttpRequest;
import com.renvozo.library.cloudbeautify.UploadSettings;
import com.renvozo.secret.SigEntity;

import java.util.Locale;

public class RequestUtils {

    public static String getLanguageTag() {

        String mLanguage = Locale.getDefault().getLanguage();
        if (TextUtils.isEmpty(mLanguage)) {
            return "";
        }

        // Chinese is split by country: no country, CN or CHN gives zh-Hans, any other country
        // (e.g. TW) gives zh-Hant; other languages return the bare code such as "en".
        if ("zh".equals(mLanguage)) {
            String country = Locale.getDefault().getCountry();
            String mLocal = "zh-Hans";
            if (!TextUtils.isEmpty(country)
                    && !country.equalsIgnoreCase("CN") && !country.equalsIgnoreCase("CHN")) {
                mLocal = "zh-Hant";
            }
            return mLocal;
        } else {
            return mLanguage;
        }
    }

    public static void addSignParams(HttpRequest request, String secretKey, String[] params) {
        String version_1_3_1 = "1.3.1";

        // The two extra slots hold the version and the language, appended after the caller's
        // params in that order; the same two values are also sent as form fields below, next to
        // the signature.
        String[] allParams = new String[params.length + 2];
        int i = 0;
        for (i = 0; i < params.length; i++) {
            allParams[i] = params[i];
        }

        String language = getLanguageTag();
        allParams[i++] = version_1_3_1;
        allParams[i++] = language;

        SigEntity sign = SigEntity.generatorSig(secretKey, allParams, UploadSettings.getSecretKey());

        request.addFormParam("version", version_1_3_1);
        request.addFormParam("lang", language);
        request.addFormParam("sig", sign.sig);
        request.addFormParam("sigTime", sign.sigTime);
        request.addFormParam("sigVersion", sign.sigVersion);
    }

    public static boolean isSuccessCode(int code) {
        // Only 200 and 206 (partial content) count as success.
        return code == 200 || code == 206;
    }
}
