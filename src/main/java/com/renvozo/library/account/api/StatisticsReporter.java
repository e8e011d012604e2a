/*
 * Sends a statistics request to the environment's init.json endpoint, but only when a valid stored
 * login bean exists for the client id. Automatic reports are limited to one per five minutes.
 * checkNeedReport compares the time against lastReportTime and runs report on a background
 * executor. report resolves the client id and calls sendStatistics, which builds the request with
 * the access token and parameters and enqueues it with no callback. The timestamp changes only
 * when a request is actually built, so a failed token check lets the next checkNeedReport try
 * again.
 */
package com.renvozo.library.account.api;

import android.text.TextUtils;

import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountUrlUtil;
import com.renvozo.library.account.util.ExecutorUtil;
import com.renvozo.library.account.util.TokenStore;

import java.util.HashMap;

public class StatisticsReporter {
    private static String initJsonPath = "/init.json";
    /**
     * Starts at -1, so the first check always passes the five-minute gap.
     */
    private static long lastReportTime = -1;

    private static void sendStatistics(String clientId, final String hostClientId, final String moduleClientId, HashMap<String, String> params) {
        final AccountSdkLoginConnectBean loginBean = TokenStore.loadLoginBean(clientId);
        if (TokenStore.isBeanValid(loginBean)) {
            // Set before the request is queued, so the interval counts from the attempt, not from
            // any response.
            lastReportTime = System.currentTimeMillis();

            HttpRequest request = new HttpRequest();
            request.setUrl(AccountSdk.getEnvironmentUrl() + initJsonPath);
            request.addHeader("Access-Token", loginBean.getAccess_token());
            // Null or empty params are replaced by the common parameter set for the client id.
            // Otherwise putClientId is applied to the caller's own map, and the host and module
            // ids below also go into that map.
            if (params == null || params.isEmpty()) {
                params = AccountUrlUtil.buildCommonParams(clientId);
            } else {
                AccountUrlUtil.putClientId(params, clientId);
            }

            // Host and module ids are added only when a module client id is given. report passes
            // null for both, so its requests never carry them.
            if (!TextUtils.isEmpty(moduleClientId)) {
                params.put("host_client_id", hostClientId);
                params.put("module_client_id", moduleClientId);
            }

            AccountUrlUtil.addParamsToRequest(request, true, loginBean.getAccess_token(), params);

            HttpManager.getInstance().enqueueDefault(request, null);
        }
    }

    public static void report(HashMap<String, String> params){
        sendStatistics(AccountSdk.readClientId(), null, null, params);
    }

    //异步上报，距上次上报超过五分钟才再次执行
    public static boolean checkNeedReport() {
        long currentTime = System.currentTimeMillis();
        AccountSdkLog.debug("checkNeedCallStaticsApi " + lastReportTime + " currentTime - " + currentTime);
        // 300000 ms is five minutes. With the last report at 1,000,000 and now at 1,200,000, the
        // gap is 200,000, so nothing is scheduled and false is returned. True means a report was
        // scheduled, not that one was sent.
        if (currentTime - lastReportTime > 300000) {
            ExecutorUtil.execute4(new Runnable() {
                @Override
                public void run() {
                    report(null);
                }
            });
            return true;
        } else {
            return false;
        }
    }
}
