/*
 * Serializable holder for a joint id plus mask and origin paths; @Keep stops code shrinking from
 * removing or renaming it.
 */
package com.renvozo.meitupic.cloudfilter;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * 分享实体类
 */
@Keep
public class ShareEntity implements Serializable {
    public String jointId;
    public String maskPath;
    public String originPath;
}
