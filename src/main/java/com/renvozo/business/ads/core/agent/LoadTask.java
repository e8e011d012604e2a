/*
 * Sends a load request that uses the given headers as its parameters, then turns the response into
 * a LoadBean and reports either success or an error code to the LoadListener. Three failures are
 * told apart: a transport failure gives -1001, a body that does not parse gives -200, and a bean
 * carrying its own error_code passes that code on.
 */
package com.renvozo.business.ads.core.agent;

import com.renvozo.business.ads.core.data.bean.LoadBean;
import com.renvozo.business.ads.core.data.net.json.JsonResolver;
import com.renvozo.business.ads.core.data.net.task.AdsLoadTask;
import com.renvozo.business.ads.core.utils.LogUtils;
import com.renvozo.http.HttpConfig;
import com.renvozo.http.HttpRequest;
import com.renvozo.e.download.ResponseCallback;
import com.renvozo.e.listener.Callback;

import java.util.List;
import java.util.Map;

/**
 * Load接口请求类
 */
public class LoadTask extends AdsLoadTask {
    private static final boolean DEBUG10 = LogUtils.DEBUG;
    private Map<String, String> headers;
    private LoadListener listener;

    public LoadTask(Map<String, String> headers, LoadListener listener) {
        this.headers = headers;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> buildParams() {
        // The map passed to the constructor is returned unchanged as the request parameters.
        return headers;
    }

    @Override
    protected HttpConfig createClient() {
        return null;
    }

    @Override
    protected void doRequest(String url, String method, Callback requestCallback) {
        super.doRequest(url, method, new ResponseCallback() {

            @Override
            public void onResponse(int code, Map<String, List<String>> headerFields, String response) {
                // The HTTP status code is only logged; the outcome depends on the body alone.
                if (DEBUG10) {
                    LogUtils.i("LoadTask", "load1 Task, onResponse, code : " + code + ", text : " + response);
                }
                LoadBean loadBean = JsonResolver.fromJson2(response, LoadBean.class);
                if (loadBean == null) {
                    notifyError(-200, new Exception("resolve failed"));
                } else {
                    handleLoadBean(loadBean);
                }
            }

            @Override
            public void onFailure(HttpRequest request, Exception e) {
                notifyError(-1001, new Exception("request on exception", e));
            }
        });
    }

    private void handleLoadBean(LoadBean loadBean) {
        // A bean that parses but reports an error code goes to onError with that code, not to
        // onSuccess.
        if (!loadBean.isContainErrorCode()) {
            notifySuccess(loadBean);
        } else {
            notifyError(loadBean.error_code, new Exception("loadBean contains error code : " + loadBean.error_code));
        }
    }

    protected void notifyError(final int error, final Exception e) {
        // With no listener, both outcomes are dropped and not even logged.
        if (null != listener) {
            if (DEBUG10) {
                LogUtils.i("LoadTask", "loadCallBack exception e : " + e + ", code : " + error);
            }
            listener.onError(error, e);
        }
    }

    private void notifySuccess(LoadBean loadBean) {
        if (null != listener) {
            if (DEBUG10) {
                LogUtils.i("LoadTask", "loadCallBack onResponse loadBean : " + loadBean);
            }
            listener.onSuccess(loadBean);
        }
    }
}
