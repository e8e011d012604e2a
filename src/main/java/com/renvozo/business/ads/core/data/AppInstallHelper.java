/*
 * Records the installed packages and produces a filter code from them. The last non-empty code is
 * kept in default preferences so that later empty results can fall back to it.
 */
package com.renvozo.business.ads.core.data;

import android.text.TextUtils;

import com.renvozo.business.ads.analytics.common.entities.server.InstallPackageEntity;
import com.renvozo.business.ads.core.AdsGlobalConfig;
import com.renvozo.business.ads.core.data.net.task.FilterAppTask;
import com.renvozo.business.ads.core.utils.AppInstallFilter;

/**
 * 安装包助手。
 * 上传安装包，获取安装包过滤码。
 *
 */
public final class AppInstallHelper {

    public static void uploadInstallPackages() {
        AppInstallFilter.INSTANCE.addInstalledPackages(AdsGlobalConfig.getContext());
        // The upload task starts only while InstallPackageEntity is not marked as sent.
        if (!InstallPackageEntity.isSent()) {
            new FilterAppTask().requestAsync();
        }
    }

    /**
     * 应用安装包过滤码。
     *
     * @return 过滤码
     */
    public static String getBinaryFilter() {
        return AppInstallFilter.INSTANCE.applyCodeFilter(new AppInstallFilter.CodeFilter() {
            @Override
            public String apply(String ads) {
                // An empty code returns the stored "binaryFilter" value, or an empty string if
                // none was ever stored.
                if (TextUtils.isEmpty(ads)) {
                    return DefaultPreference.getDefaultString("binaryFilter", "");
                }
                DefaultPreference.putDefaultString("binaryFilter", ads);

                return ads;
            }
        });
    }

}
