package com.renvozo.library.cloudbeautify;

/**
 * 结果回调，可以根据业务做不同的响应
 */
public interface BeautifyCallback {

    /**
     * 返回美化结果
     *
     * @param result 美化结果
     */
    void onResult(BeautifyResult result);

    /**
     * Receives progress updates, separate from the final onResult.
     */
    void onProgress(int progress);
}
