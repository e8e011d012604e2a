/*
 * Keeps one shared MtbAdSetting, created when this holder class is first initialized.
 */
package com.renvozo.business.ads.meitu;

class AdSettingHolder {
    static final MtbAdSetting instance = new MtbAdSetting();
}
