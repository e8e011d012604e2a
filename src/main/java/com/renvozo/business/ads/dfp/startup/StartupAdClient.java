/*
 * Builds the DFP request for the startup page and extracts image URLs from DFP native content ads.
 * createStartupRequest reads the position and DSP config from the core StartupAdClient singleton,
 * picks a unit id from the DSP name, and writes that id into all four unit-id fields of the
 * builder. getLogoUrl and getLargeImageUrl both go through getImageUrl and return null when the
 * ad, image or Uri is absent; DfpMemoryCache uses them to check that an ad's images are already
 * cached.
 */
package com.renvozo.business.ads.dfp.startup;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.renvozo.business.ads.core.utils.CollectionUtils;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.business.ads.core.dsp.bean.StartupDspConfigNode;
import com.renvozo.business.ads.dfp.DfpRequest;

import java.util.List;

public class StartupAdClient {
    private static final boolean DEBUG = LogUtils.DEBUG;

    /**
     * 根据DSP名称生成开屏DFP请求对象
     *
     * @param dataDspName DSP名称
     * @return DFP请求对象
     */
    public static DfpRequest createStartupRequest(String dataDspName) {
        // This is the core-package class with the same simple name, hence the fully qualified
        // reference.
        int position = com.renvozo.business.ads.core.StartupAdClient.getInstance().getPositionId();

        StartupDspConfigNode dspConfigNode = com.renvozo.business.ads.core.StartupAdClient.getInstance().getStartupDspConfigNode();
        if (dspConfigNode == null) {
            if (DEBUG) {
                LogUtils.warn("MtbStartupAdClient[logPreImpression]", "startupDspConfigNode == null !");
            }
            // A missing config is replaced by an empty node so the unit-id getters below can be
            // called without null checks.
            dspConfigNode = new StartupDspConfigNode();
        }

        String unitId = null;
        // Names match case-insensitively, e.g. "DFP_TW" selects getDfpTwUnitId; any other name
        // leaves unitId null, which becomes "" below.
        if ("dfp".equalsIgnoreCase(dataDspName)) {
            unitId = dspConfigNode.getDfpUnitId();
        } else if ("dfp_tw".equalsIgnoreCase(dataDspName)) {
            unitId = dspConfigNode.getDfpTwUnitId();
        } else if ("dfp_mo".equalsIgnoreCase(dataDspName)) {
            unitId = dspConfigNode.getDfpMOUnitId();
        } else if ("dfp_hk".equalsIgnoreCase(dataDspName)) {
            unitId = dspConfigNode.getDfpHKUnitId();
        }
        if (TextUtils.isEmpty(unitId)) {
            if (DEBUG) {
                LogUtils.warn("MtbStartupAdClient[logPreImpression]", "unitId == null !");
            }
            // The builder always receives a non-null id, empty when none was found.
            unitId = "";
        }

        // The same chosen id fills the default, MO, TW and HK unit-id fields, and the DSP name is
        // recorded as the unit type.
        return new DfpRequest.Builder().setPosition(position).setPageId("startup_page_id").setCoreUnitId("1")
                .setDspIdentifier("mt-cpt")
                .setDfpUiTypeName("ui_type_splash")
                .setDfpUnitId(unitId).setDfpMoUnitId(unitId).setDfpTwUnitId(unitId).setDfpHkUnitId(unitId).setDspUnitType(dataDspName)
                .build();
    }

    /**
     * 从NativeAd.Image中取出Uri并转成String返回
     */
    private static String getImageUrl(NativeAd.Image image) {
        // A null image or an image without a Uri both produce null.
        if (image != null) {
            Uri uri = image.getUri();
            if (uri != null) {
                return uri.toString();
            }
        }

        if (DEBUG) {
            LogUtils.debug("MtbStartupAdClient[logPreImpression]", "getNativeUrlFromImage return null");
        }
        return null;
    }

    /**
     * 获取Logo的URL
     */
    public static String getLogoUrl(NativeContentAd nativeContentAd) {
        if (nativeContentAd == null) {
            if (DEBUG) {
                LogUtils.debug("MtbStartupAdClient[logPreImpression]", "getNativeLogoUrl nativeContentAd == null");
            }
            return null;
        }

        return getImageUrl(nativeContentAd.getLogo());
    }

    /**
     * 获取广告大图url
     */
    public static String getLargeImageUrl(NativeContentAd nativeContentAd) {
        if (nativeContentAd == null) {
            if (DEBUG) {
                LogUtils.debug("MtbStartupAdClient[logPreImpression]", "getNativeLargeImageUrl nativeContentAd == null");
            }
            return null;
        }

        // The large image is the first entry in the ad's image list; a null or empty list yields
        // null.
        List<NativeAd.Image> imageList = nativeContentAd.getImages();
        if (!CollectionUtils.isEmptyList(imageList)) {
            return getImageUrl(imageList.get(0));
        }

        if (DEBUG) {
            LogUtils.debug("MtbStartupAdClient[logPreImpression]", "getNativeLargeImageUrl nativeContentAd == null");
        }
        return null;
    }

}
