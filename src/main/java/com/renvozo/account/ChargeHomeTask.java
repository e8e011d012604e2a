/*
 * Loads the data for the charge home screen as an AbsTask. onStart sets up the billing client,
 * picks the endpoint URL from the API environment, and hands the rest to a runnable run through
 * TaskExecutor. That runnable stops if the billing client already reports purchases. Otherwise it
 * adds the language, region and shared post parameters, runs the HTTP request and parses the body
 * into a ChargeHomeData, which getData returns. Empty responses and exceptions end in
 * taskInterrupted with one shared code, success ends in taskFinished, and onStop cancels and
 * clears the request that the runnable checks before using it.
 */
package com.renvozo.account;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.account.member.ChargeHomeData;
import com.renvozo.http.HttpManager;
import com.renvozo.http.HttpRequest;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.billing.BillingClient;
import com.renvozo.library.charge.verify.ValidPaymentResult;
import com.renvozo.library.uxkit.util.thread.TaskExecutor;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.AnalyticsInitializer;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.meitupic.framework.util.ApiParams;
import com.renvozo.meitupic.materialcenter.core.utils.RegionManager;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.util.workflow.AbsTask;
import com.renvozo.webview.utils.GsonHelper;

import java.util.List;

import org.json.JSONObject;

/**
 * 首页拉取task
 */
public class ChargeHomeTask extends AbsTask {
    /**
     * Built by parseResponse inside the runnable; it stays null until a response reaches parsing,
     * so getData returns null before that and after an interruption that comes earlier.
     */
    private ChargeHomeData data;
    private BillingClient memberCache;
    /**
     * Created in onStart and used later by the runnable; onStop cancels it and sets it to null,
     * which is why the runnable checks for null before adding parameters.
     */
    private HttpRequest apiClient;

    @Override
    public void onStart() {
        // The client is set up with the activity here, before the runnable calls queryPurchases on
        // it.
        memberCache = AnalyticsInitializer.init();
        memberCache.setup(getActivity());
        // 通过网络查询首页数据
        apiClient = new HttpRequest();
        // Environment 0 selects the production URL; every other value uses the API host of its
        // environment (the test environment's is this machine).
        boolean online = AppSettings.getApiEnvironment() == 0;
        if (online) {
            apiClient.setUrl("https://api.example/charge/home");
        } else {
            apiClient.setUrl(AppSettings.getApiUrl("charge/home"));
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List purshases = memberCache.queryPurchases();
                    // Any existing purchase stops the task before a request is sent; a null list
                    // counts as none.
                    if (purshases != null && purshases.size() > 0) {
                        // 存在未处理的订单，中断任务
                        taskInterrupted(142858);
                        return;
                    }
                    // onStop may already have cleared the request; returning here ends the
                    // runnable without calling either taskFinished or taskInterrupted.
                    if (apiClient == null) {
                        return;
                    }
                    // 拼接接口所需数据
                    String language = "en";
                    // Maps the language type to the lang parameter: 1 sends "zh", 2 sends "tw",
                    // and any other value keeps "en".
                    switch (AppSettings.getInstance().getLanguageType(BaseApplication.getApplication(), true)) {
                        case 1:
                            language = "zh";
                            break;
                        case 2:
                            language = "tw";
                            break;
                        default:
                    }
                    apiClient.addFormParam("lang", language);
                    //选区接口以及地理位置
                    String region = RegionManager.getInstance().getCurrentRegion();
                    // The region cache age defaults to five minutes (1000 * 60 * 5 = 300000 ms);
                    // when debug is enabled the configured minutes are used instead, so 2 minutes
                    // gives 120000 ms.
                    long cacheTime = 1000 * 60 * 5;
                    if (AppSettings.isDebugEnabled()) {
                        cacheTime = AppSettings.getRegionCacheMinutes() * 60 * 1000;
                    }
                    // With no current region, 0 is passed in place of the cache age; the area
                    // parameter reads getCurrentRegion again after this call rather than reusing
                    // the earlier value.
                    RegionManager.getInstance().getRegion(TextUtils.isEmpty(region) ? 0 : cacheTime);
                    apiClient.addFormParam("area", RegionManager.getInstance().getCurrentRegion());
                    // 添加请求参数
                    ApiParams.addPostParams(apiClient);
                    //执行http请求
                    String editResult = HttpManager.getInstance().execute(apiClient).getBodyString();
                    if (TextUtils.isEmpty(editResult)) {
                        taskInterrupted(142858);
                        return;
                    }
                    ValidPaymentResult result = ValidPaymentResult.parse(editResult);
                    // An invalid-token code starts an account refresh whose callback does nothing;
                    // this response's data is still parsed and the task still finishes.
                    if (AccountHelper.isTokenInvalid(result.getCode())) {
                        AccountHelper.refreshAccount(new MemberCallback() {
                            @Override
                            public void onResult() {
                                // 结果无需处理
                            }
                        });
                    }
                    // Parsing comes before taskFinished so data is set by the time completion is
                    // reported; a JSON error thrown here is caught below and interrupts the task
                    // instead.
                    parseResponse(result.getData());
                    taskFinished();
                } catch (Exception e) {
                    taskInterrupted(142858);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a new ChargeHomeData from the response JSON; the banner url and name, the user object
     * and the products list are each set only when their key is present, so an absent products key
     * leaves the empty default list. The user and products values are read back as JSON strings
     * and converted by Gson.
     */
    private void parseResponse(String response) throws Exception {
        data = new ChargeHomeData();
        JSONObject resultObject = new JSONObject(response);
        if (resultObject.has("banner")) {
            JSONObject bannerObject = resultObject.optJSONObject("banner");
            if (bannerObject.has("url")) {
                data.setBannerUrl(bannerObject.optString("url"));
            }
            if (bannerObject.has("name")) {
                data.setBannerName(bannerObject.optString("name"));
            }
        }
        if (resultObject.has("user")) {
            UserMemberInfo user = GsonHelper.getInstance().fromJson(resultObject.optString("user"), UserMemberInfo.class);
            data.setUser(user);
        }
        if (resultObject.has("products")) {
            TypeToken<List<MemberPackageData>> token = new TypeToken<List<MemberPackageData>>() {
            };
            List<MemberPackageData> products = GsonHelper.getInstance().fromJson(resultObject.optString("products"), token.getType());
            data.setProducts(products);
        }
    }

    public ChargeHomeData getData() {
        return data;
    }

    @Override
    public void onStop(boolean hasActivityStopped) {
        // Cancels any request in progress and clears the field, so a runnable that has not reached
        // its null check yet stops there.
        if (apiClient != null) {
            apiClient.cancel();
            apiClient = null;
        }
    }
}
