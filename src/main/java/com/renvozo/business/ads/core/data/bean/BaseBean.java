/*
 * Base for beans parsed from server responses, so every response carries an error_code that
 * callers test through isContainErrorCode.
 */
package com.renvozo.business.ads.core.data.bean;

import com.renvozo.business.ads.core.utils.LogUtils;

import java.io.Serializable;

/**
 * 服务端返回数据的基类。error_code 不为 0 表示服务端返回了错误。
 */
public class BaseBean implements Serializable {
    private static final long serialVersionUID = 1802533712937541357L;
    protected static final boolean DEBUG = LogUtils.DEBUG;

    public int error_code;

    /**
     * Any nonzero code counts as an error. An int field starts at 0, so a bean whose code was
     * never set reports no error.
     */
    public boolean isContainErrorCode() {
        return error_code != 0;
    }
}
