/*
 * send returns whatever the shared HttpManager's execute returns and lets its exceptions reach the
 * caller.
 */
package com.renvozo.library.optimus.apm.sender;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.http.HttpResponse;

import java.util.List;

import org.json.JSONObject;

/**
 * 默认实现，使用 sdk 自带的 {@link HttpManager} 作为上传实现。
 * 如果使用者想使用自己的Http上传器，可以实现 {@link StatSender}。
 */
public class DefaultStatSender implements StatSender{


    @Override
    public HttpResponse send(final HttpRequest request) throws Exception {
        return HttpManager.getInstance().execute(request);
    }

    /**
     * A no-op, so any file results passed here are dropped.
     */
    @Override
    public void attachFiles(List<JSONObject> files) {
        //do nothing
    }


}
