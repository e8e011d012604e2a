// Stand-in for the Baidu Mobads SDK's failure reasons (not served by any registry).
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
