package com.renvozo.business.ads.core.callback.marker;

/**
 * 额外传递变量, 保留参数
 */
public interface ExtraMarker {
}
