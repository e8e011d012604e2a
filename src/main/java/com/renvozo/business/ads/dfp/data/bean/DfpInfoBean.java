/*
 * Data holder grouping a DFP native ad with the AdRequest, position, load type, UI type name and
 * DFP unit id used for it; callers set the public fields directly.
 */
package com.renvozo.business.ads.dfp.data.bean;

import com.google.android.gms.ads.AdRequest;
import com.renvozo.business.ads.core.data.bean.BaseBean;

/**
 * dfp ads data bean.
 */

public class DfpInfoBean extends BaseBean {
    private static final long serialVersionUID = 2684177787679118502L;

    public int position;
    public int adLoadType;
    public DfpNativeAd dfpNativeAd;//广告

    public AdRequest adRequest;

    public String uiType;
    public String dfpUnitId;
}
