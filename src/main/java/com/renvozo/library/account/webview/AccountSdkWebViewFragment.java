/*
 * Hosts the account web pages in a WebView and connects them to native screens. onCreateView sets
 * up the top bars and the client id, then starts InitJsDataTask on a thread pool. That task
 * gathers client, device, token and SSO data into a header map off the main thread, then hands it
 * to the fragment and loads extra.subtitle. Page commands arrive as "mtcommand" URLs that
 * handleCustomScheme routes to a handler, which calls back into the listener methods here. Those
 * open pickers, crop screens or platform logins, and onActivityResult posts the results back to
 * the page as "javascript:" URLs built by buildJsCall. Back and close behaviour depends on
 * pageLoaded, currentUrl and the inherited isPageLoaded flag.
 */
package com.renvozo.library.account.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.event.ActivityClientIdEvent;
import com.renvozo.library.account.event.EmptyEvent;
import com.renvozo.library.account.bean.AccountSdkCityBean;
import com.renvozo.library.account.bean.AccountSdkContryBean;
import com.renvozo.library.account.bean.AccountSdkMTAppClientInfo;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.city.activity.AccountSdkChooseCityActivity;
import com.renvozo.library.account.city.activity.AccountSdkMobilePhoneCodeActivity;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.AccountSdkPlace;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.photocrop.AccountSdkCropExtra;
import com.renvozo.library.account.photocrop.AccountSdkPhotoCropActivity;
import com.renvozo.library.account.photocrop.cache.CropPathProvider;
import com.renvozo.library.account.protocol.AccountSdkCommandProtocol;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectCountryCodes;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectDate;
import com.renvozo.library.account.protocol.AccountSdkJsFunSelectRegion;
import com.renvozo.library.account.protocol.BaseJsHandler;
import com.renvozo.library.account.sso.AccountSSOBean;
import com.renvozo.library.account.sso.AccountSSOQuery;
import com.renvozo.library.account.sso.AccountTokenBean;
import com.renvozo.library.account.sso.fetch.AccountSSOFetcher;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.AccountPrefs;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkSettings;
import com.renvozo.library.account.util.DeviceInfo;
import com.renvozo.library.account.util.JsonUtil;
import com.renvozo.library.account.util.SecretEncoder;
import com.renvozo.library.account.util.WeakTargetTask;
import com.renvozo.library.account.widget.AccountSdkLoadingView;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.library.account.widget.AccountSdkWebView;
import com.renvozo.library.account.widget.date.DateWheelDialog;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.app.ResourceUtils;
import com.renvozo.library.util.display.DensityUtils;
import com.renvozo.library.util.file.DirectoryUtils;
import com.renvozo.library.util.file.UriUtils;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 加载网页的Fragment
 */
public class AccountSdkWebViewFragment extends BaseWebViewFragment implements View.OnClickListener, BaseJsHandler.JsHandlerListener {
    public static final String TAG = AccountSdkWebViewFragment.class.getName();
    /**
     * 顶部栏可以选择是加载本地的布局还是MD布局
     */
    private AccountSdkTopBar topBar;
    /**
     * Both bars are always inflated and always updated together; only their visibility decides
     * which one the user sees, so every title or button change is applied to both.
     */
    private AccountSdkMDTopBarView mdTopBar;
    /**
     * Keyed by AccountSdkPlatform ordinal, this holds the last int each platform callback received
     * from the page. Only the GOOGLE entry is read back, in the 9001 result branch, and it
     * defaults to 0 if never set.
     */
    private SparseIntArray platformRequestCodes = new SparseIntArray();
    /**
     * 当前的网页链接
     */
    private String currentUrl = null;
    /**
     * Kept so onDestroy can cancel the task and drop the reference.
     */
    private InitJsDataTask initJsDataTask;
    private AccountSdkLoadingView loadingView;
    /**
     * Set by onPageLoaded or onFinish. Until then handleBack returns false, so a back press falls
     * through to exitPage instead of navigating inside the WebView.
     */
    private boolean pageLoaded = false;

    /**
     * The extra is stored in the arguments bundle under the simple class name of AccountSdkExtra.
     */
    public static AccountSdkWebViewFragment newInstance(AccountSdkExtra extra) {
        AccountSdkWebViewFragment fragment = new AccountSdkWebViewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(AccountSdkExtra.class.getSimpleName(), extra);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Both arguments are spliced in verbatim, so handler must already be a valid script expression
     * and data an object literal or JSON. For example, handler H and data {date:'2011-11-11'} give
     * javascript:WebviewJsBridge.postMessage({handler: H,data: {date:'2011-11-11'}}); which
     * callers pass to requestUrl.
     */
    private String buildJsCall(String handler, String data) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:").append("WebviewJsBridge.postMessage({handler: ").append(handler).append(",").append("data: ").append(data).append("});");
        return builder.toString();
    }

    /**
     * Works only when the close button setting is on. The close buttons show only while the
     * WebView has history to go back to, and both bars are switched whichever one is visible.
     */
    private void updateTopBarState(WebView view) {
        if (AccountSdkSettings.isCloseButtonEnabled()) {
            if (!view.canGoBack()) {
                mdTopBar.hideRightButton();
                topBar.hideLeftSub();
            } else {
                topBar.showLeftSub();
                mdTopBar.showRightButton();
            }
        }
    }

    /**
     * Does nothing when detached or when no file exists at path, for example when a gallery URI
     * could not be resolved; the page then receives no image.
     */
    private void openPhotoCrop(String path, int requestCode) {
        if (getActivity() == null) {
            return;
        }
        if (DirectoryUtils.isFileExists(path)) {
            AccountSdkPhotoCropActivity.launch(getActivity(), path, requestCode);
        }
    }

    @Override
    public String getScheme() {
        // handleCustomScheme resolves the host of URLs with this scheme to a command handler.
        return "mtcommand";
    }

    /**
     * Ignored when there is no WebView or the URL is empty. It serves both for page URLs and for
     * the script calls produced by buildJsCall.
     */
    public void requestUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) {
            AccountSdkLog.debug(url);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onPageLoaded(WebView webView, String url) {
        // Marks the page as loaded so handleBack may navigate inside the WebView. The page title
        // is copied into the bars only when extra.showNavBar is false.
        pageLoaded = true;
        updateTopBarState(webView);
        if (webView != null && !extra.showNavBar) {
            topBar.setTitle(webView.getTitle());
            mdTopBar.setTitle(webView.getTitle());
        }
    }

    @Override
    protected void onPageError2() {
        // Only the spinner is hidden here. A WebView hidden in onCreateView stays INVISIBLE,
        // because only onFinish makes it visible.
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * True while the WebView still shows the URL recorded by onShow, meaning the user is on the
     * starting page. Back then exits instead of navigating. It is false if either value is null.
     */
    private boolean isCurrentUrl() {
        if (currentUrl != null && webView != null && currentUrl.equals(webView.getUrl())) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleCustomScheme(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url.trim());
            AccountSdkCommandProtocol commandProtocol = AccountSdkCommandProtocol.setHost(uri.getHost());
            if (commandProtocol != null) {
                BaseJsHandler schemeProcessor = commandProtocol.getSchemeProcessor();
                if (schemeProcessor != null) {
                    schemeProcessor.setListener(this);
                    schemeProcessor.onPrepare(uri);
                    schemeProcessor.handle(uri, getActivity(), webView);
                    schemeProcessor.onComplete(uri);
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleBack() {
        // A press that isDoubleClick(300) reports as a repeat is consumed without action.
        // Otherwise false, meaning the caller should exit, is returned before the page loads, on
        // the starting URL, or when the base class cannot go back.
        if (!isDoubleClick(300)) {
            if (!pageLoaded) {
                return false;
            }
            if (isCurrentUrl()) {
                return false;
            } else if (!super.handleBack()) {
                return false;
            }
        }
        return true;
    }

    public void exitPage() {
        // While the inherited isPageLoaded flag is set, which onDismiss does, the first call only
        // clears it and posts ActivityClientIdEvent; the next call finishes the activity.
        // EmptyEvent is posted on finish only when extra.closeOnBack is set. onClick and onReset
        // return early when detached, before reaching here.
        if (isPageLoaded) {
            isPageLoaded = false;
            EventBus.getDefault().post(new ActivityClientIdEvent(getActivity(), "5002", ""));
        } else {
            getActivity().finish();
            if (extra != null && extra.closeOnBack) {
                EventBus.getDefault().post(new EmptyEvent());
            }
        }
    }

    @Override
    public void onShow() {
        // Records the shown URL as the starting page for isCurrentUrl and clears history so back
        // cannot return to earlier pages. The check is a plain substring match, so any URL
        // containing "refer" anywhere, query included, keeps its history.
        needsClearHistory = true;
        if (webView != null) {
            currentUrl = webView.getUrl();
            if (currentUrl != null && currentUrl.contains("refer")) {
                //如果跳转的URL中带了refer字段，就不做清除
                needsClearHistory = false;
            }
            if (needsClearHistory) {
                webView.clearHistory();
            }
        }
        AccountSdkLog.debug("mIsReLogin true");
    }

    @Override
    public void onFinish() {
        // Reveals the WebView hidden in onCreateView when showNavBar is set and stops the spinner.
        // It also counts as loaded for handleBack.
        pageLoaded = true;
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        // This and the next four callbacks share one pattern: store the int under a platform
        // ordinal, then forward it to the login listener. Here the mapping is QQ; onCountChanged
        // uses SINA, onSizeChanged FACEBOOK, onItemSelected GOOGLE and onModeChanged WECHAT. With
        // no listener, only the value is recorded.
        platformRequestCodes.put(AccountSdkPlatform.QQ.ordinal(), index);
        MTAccount.AccountSdkLoginFromWebListener listener = AccountSdk.getLoginListener();
        if (listener != null) {
            listener.onPlatformLogin(getActivity(), webView, AccountSdkPlatform.QQ, index);
        }
    }

    @Override
    public void onCountChanged(int count) {
        // SINA entry of platformRequestCodes, forwarded unchanged.
        platformRequestCodes.put(AccountSdkPlatform.SINA.ordinal(), count);
        MTAccount.AccountSdkLoginFromWebListener listener = AccountSdk.getLoginListener();
        if (listener != null) {
            listener.onPlatformLogin(getActivity(), webView, AccountSdkPlatform.SINA, count);
        }
    }

    @Override
    public void onSizeChanged(int size) {
        // FACEBOOK entry, forwarded unchanged.
        platformRequestCodes.put(AccountSdkPlatform.FACEBOOK.ordinal(), size);
        MTAccount.AccountSdkLoginFromWebListener listener = AccountSdk.getLoginListener();
        if (listener != null) {
            listener.onPlatformLogin(getActivity(), webView, AccountSdkPlatform.FACEBOOK, size);
        }
    }

    @Override
    public void onItemSelected(int index) {
        // The GOOGLE value stored here is the label the 9001 result branch passes to
        // onPlatformLoginResult.
        platformRequestCodes.put(AccountSdkPlatform.GOOGLE.ordinal(), index);
        MTAccount.AccountSdkLoginFromWebListener listener = AccountSdk.getLoginListener();
        if (listener != null) {
            listener.onPlatformLogin(getActivity(), webView, AccountSdkPlatform.GOOGLE, index);
        }
    }

    @Override
    public void onModeChanged(int mode) {
        // WECHAT entry, forwarded unchanged.
        platformRequestCodes.put(AccountSdkPlatform.WECHAT.ordinal(), mode);
        MTAccount.AccountSdkLoginFromWebListener listener = AccountSdk.getLoginListener();
        if (listener != null) {
            listener.onPlatformLogin(getActivity(), webView, AccountSdkPlatform.WECHAT, mode);
        }
    }

    /**
     * The three arguments are ignored. The chooser opens with request code 16, and
     * onActivityResult sends the chosen ids and names back to the page.
     */
    @Override
    public void onRegionSelected(String country, String province, String city) {
        //选择地区
        startActivityForResult(new Intent(getActivity(), AccountSdkChooseCityActivity.class), 16);
    }

    @Override
    public void onTitleChanged(String title) {
        // Both bars get the title since either may be the visible one.
        topBar.setTitle(title);
        mdTopBar.setTitle(title);
    }

    @Override
    public void onReset() {
        // Navigates back inside the WebView when possible; otherwise exits through exitPage. It is
        // a no-op when detached.
        if (getActivity() == null) {
            return;
        }
        if (!goBackInWebView()) {
            exitPage();
        }
    }

    @Override
    public void onTypeChanged(String type) {
        //查看国家列表
        Intent intent = new Intent(getActivity(), AccountSdkMobilePhoneCodeActivity.class);
        // Request code 17; the result branch parses the chosen code as an int before sending it to
        // the page.
        startActivityForResult(intent, 17);
    }

    //弹出日历
    @Override
    public void onDateSelected(String birthday) {
        // The initial date is parsed from birthday as yyyy-MM-dd: characters 0-4 give the year,
        // 5-7 the 1-based month (minus 1 for Calendar), and 8 onward the day. For example,
        // "1990-07-15" gives 1990, 6, 15. Null or empty input keeps today, and any parse or
        // substring failure also falls back to today.
        final Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentYear = calendar.get(Calendar.YEAR);
        int calendarYear = currentYear;
        int calendarMonth = currentMonth;
        int calendarDay = currentDay;
        if (birthday != null) {
            try {
                if (!birthday.equalsIgnoreCase("")) {
                    calendarYear = Integer.parseInt(birthday.substring(0, 4));
                    calendarMonth = Integer.parseInt(birthday.substring(5, 7)) - 1;
                    calendarDay = Integer.parseInt(birthday.substring(8));
                }
            } catch (Exception e) {
                calendarYear = calendar.get(Calendar.YEAR);
                calendarMonth = calendar.get(Calendar.MONTH);
                calendarDay = currentDay;
            }
        }

        DateWheelDialog.showDateDialog(getActivity(), calendarYear, calendarMonth, calendarDay, new DateWheelDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {

                // Today is built with currentMonth + 1 because Calendar months are 0-based, so it
                // uses the same month numbering as the listener's month and the two strings can be
                // compared.
                String date = year + "-" + DateWheelDialog.formatDate(month, day, "-");
                String currentDate = currentYear + "-" + DateWheelDialog.formatDate(currentMonth + 1, currentDay, "-");
                //选择的日期不能晚于当前日期，格式是2011-11-11，按字符串比较
                if (date.compareTo(currentDate) > 0) {
                    showToast(R.string.accountsdk_please_set_legal_date);
                    return;
                }
                // Sent as an object literal with a single-quoted value, e.g. {date:'1990-07-15'},
                // which buildJsCall splices in as is.
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                builder.append("date:'").append(date).append("'");
                builder.append("}");
                requestUrl(buildJsCall(AccountSdkJsFunSelectDate.handlerValue, builder.toString()));
            }
        });
    }

    @Override
    public void onDismiss() {
        // Arms exitPage so its next call posts ActivityClientIdEvent once instead of finishing.
        isPageLoaded = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class also sees every result. In this chain, 680 is the
        // camera return using the inherited imagePath, 681 the gallery return, and both open the
        // crop screen with 352, whose result posts the crop path to the page.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 680) //表示拍照返回
        {
            if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(imagePath)) {
                openPhotoCrop(imagePath, 352);
            }
        } else if (requestCode == 681) //表示从图库选择图片返回
        {
            // This local imagePath shadows the inherited field; it is resolved from the returned
            // URI.
            if (resultCode == Activity.RESULT_OK && data != null) {
                String imagePath = UriUtils.getPathFromUri(getActivity(), data.getData());
                openPhotoCrop(imagePath, 352);
            }
        } else if (requestCode == 352) //扣图返回之后
        {
            if (resultCode == Activity.RESULT_OK) {
                // The cropped file is read from CropPathProvider.getCropPath and posted to the
                // page.
                MTCommandOpenAlbumScript.postImageInfoToH5(webView, CropPathProvider.getCropPath());
            }
        } else if (requestCode == 16)// 选择地区
        {
            // Ids are turned into strings with + "". Levels missing from the place are left unset
            // on the bean before it is serialized to JSON for the page.
            if (resultCode == Activity.RESULT_OK && data != null) {
                AccountSdkPlace accountSdkPlace = (AccountSdkPlace) data.getSerializableExtra(AccountSdkChooseCityActivity.placeKey);
                if (accountSdkPlace != null) {
                    AccountSdkCityBean bean = new AccountSdkCityBean();
                    if (accountSdkPlace.country != null) {
                        bean.setCountry(accountSdkPlace.country.id + "");
                        bean.setCountry_str(accountSdkPlace.country.name);
                    }
                    if (accountSdkPlace.province != null) {
                        bean.setProvince(accountSdkPlace.province.id + "");
                        bean.setProvince_str(accountSdkPlace.province.name);
                    }
                    if (accountSdkPlace.city != null) {
                        bean.setCity(accountSdkPlace.city.id + "");
                        bean.setCity_str(accountSdkPlace.city.name);
                    }
                    requestUrl(buildJsCall(AccountSdkJsFunSelectRegion.handlerValue, JsonUtil.toJson(bean)));
                }
            }
        } else if (requestCode == 17) {
            //选择国家
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The phone code must parse as an int, e.g. "86" becomes 86. Any failure,
                // including a non-numeric code, is only logged and nothing is sent.
                AccountSdkMobileCodeBean bean = (AccountSdkMobileCodeBean) data.getSerializableExtra("MOBILE_CODE_BEAN");
                if (bean != null) {
                    AccountSdkContryBean countryBean = new AccountSdkContryBean();
                    try {
                        countryBean.setCountry(Integer.parseInt(bean.getCode()));

                        String callJs = buildJsCall(AccountSdkJsFunSelectCountryCodes.handlerName, JsonUtil.toJson(countryBean));
                        AccountSdkLog.debug(callJs);
                        requestUrl(callJs);
                    } catch (Exception e) {
                        AccountSdkLog.debug(e.toString());
                    }
                }
            }
        } else if (requestCode == 368) {
            if (resultCode == Activity.RESULT_OK) {
                // For 368 the camera crop path is posted directly, without opening a crop screen
                // here.
                MTCommandOpenAlbumScript.postImageInfoToH5(webView, CropPathProvider.getCameraCropPath());
            }
        } else if (requestCode == 369) {//头像比例的
            // 369 and 370 differ only in the crop box radius, padding and ratio. Both launch the
            // crop screen with request code 352, so the output reaches the page through the 352
            // branch.
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = UriUtils.getPathFromUri(getActivity(), data.getData());
                AccountSdkCropExtra extra = new AccountSdkCropExtra();
                extra.clipBoxRadius = DensityUtils.dip2fpx(18);
                extra.clipBoxPadding = (int) DensityUtils.dip2fpx(15);
                extra.clipBoxRatio = 1.5858823f;
                extra.clipBoxWidth = DensityUtils.dip2px(1.5f);
                AccountSdkPhotoCropActivity.launchWithExtra(getActivity(), imagePath, extra, 352);
            }
        } else if (requestCode == 370) {
            //头部封面的
            if (resultCode == Activity.RESULT_OK) {
                String imagePath = UriUtils.getPathFromUri(getActivity(), data.getData());
                AccountSdkCropExtra extra = new AccountSdkCropExtra();
                extra.clipBoxRadius = DensityUtils.dip2fpx(0);
                extra.clipBoxPadding = (int) DensityUtils.dip2fpx(48);
                extra.clipBoxRatio = 0.8368263f;
                extra.clipBoxWidth = DensityUtils.dip2px(1.5f);
                AccountSdkPhotoCropActivity.launchWithExtra(getActivity(), imagePath, extra, 352);
            }
        } else if (requestCode == 9001) {
            // Forwarded whatever the resultCode, with the label stored by onItemSelected, or 0
            // when none was stored.
            MTAccount.AccountSdkLoginFromWebListener listener = AccountSdk.getLoginListener();
            if (listener != null) {
                int label = platformRequestCodes.get(AccountSdkPlatform.GOOGLE.ordinal(), 0);
                listener.onPlatformLoginResult(getActivity(), webView, AccountSdkPlatform.GOOGLE, label, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null) {
            return;
        }
        int id = v.getId();
        if (id == AccountSdkMDTopBarView.leftImageViewId || id == AccountSdkTopBar.leftMenuLayoutId) {
            if (!handleBack()) {
                exitPage();
            }
        } else if (id == AccountSdkMDTopBarView.rightImageViewId || id == AccountSdkTopBar.leftSubId) {
            exitPage();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.accountsdk_webview_fragment, container, false);
        loadingView = (AccountSdkLoadingView) view.findViewById(R.id.accountsdk_loading);
        AccountSdkWebView webView = (AccountSdkWebView) view.findViewById(R.id.accountsdk_scroll_webview);
        // Forces a software layer when hardware acceleration is disabled in settings. A failure
        // there is only logged.
        if (!AccountSdkSettings.isHardwareAccelerationEnabled()) {
            try {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With showNavBar, the WebView stays hidden and the spinner shows until onFinish. The
        // background is coloured only when the setting is greater than 0, since the value is
        // passed to ResourceUtils.getColor.
        if (extra.showNavBar) {
            webView.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            if (AccountSdkSettings.getWebBackgroundColor() > 0) {
                view.findViewById(R.id.accountsdk_web_root_rl).setBackgroundColor(ResourceUtils.getColor(AccountSdkSettings.getWebBackgroundColor()));
            }
        }
        // An empty url is replaced by readClientId, so from here on extra.url holds a client id.
        // buildClientParams later receives it.
        if (TextUtils.isEmpty(extra.url)) {
            extra.url = AccountSdk.readClientId();
        }
        // When it differs from the current client id, the current id and secret are reset to the
        // values from readClientId and readClientSecret. An error is logged first if
        // isCurrentClient also rejects it.
        if (!extra.url.equals(AccountSdk.getClientId())) {
            if (!AccountSdk.isCurrentClient(extra.url)) {
                AccountSdkLog.error("传入进来的curClientId不等于当前的又不等于宿主的，流程上有问题（宿主和组件来回跳了）");
            }
            //判断是不是宿主组件的切换
            AccountSdk.setClientId(AccountSdk.readClientId());
            AccountSdk.setClientSecret(AccountSdk.readClientSecret());
        }
        webView.setUseCompatibleMode(true);
        setWebView(webView);
        topBar = (AccountSdkTopBar) view.findViewById(R.id.accountsdk_topbar);
        mdTopBar = (AccountSdkMDTopBarView) view.findViewById(R.id.accountsdk_topbar_md);
        // A freshly set WebView has no history, so with the close button enabled both close
        // buttons start hidden.
        updateTopBarState(webView);
        mdTopBar.setOnLeftClickListener(this);
        mdTopBar.setOnRightClickListener(this);
        // In MD mode the WebView is laid out below the MD bar, and the bind listener receives the
        // bar to populate.
        if (AccountSdkSettings.isMDTopBarEnabled()) {
            topBar.setVisibility(View.GONE);
            mdTopBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, mdTopBar.getId());
            webView.setLayoutParams(layoutParams);
            //传入顶部栏知会给宿主创建布局
            MTAccount.AccountSdkBindFromWebListener bindListener = AccountSdk.getBindListener();
            if (bindListener != null) {
                bindListener.onCreateTopBar(getActivity(), mdTopBar);
            }
        } else {
            mdTopBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }
        //不显示关闭按钮时，直接隐藏两个顶部栏的关闭按钮
        if (!AccountSdkSettings.isCloseButtonEnabled()) {
            mdTopBar.hideRightButton();
            topBar.hideLeftSub();
        }
        // The classic bar's whole-bar and left-sub clicks both route to onClick.
        topBar.setOnClickListener(this);
        topBar.setOnClickLeftSubListener(this);

        // Leaves the whole root invisible; this class never makes it visible again.
        if (extra.fullScreen) {
            view.setVisibility(View.INVISIBLE);
        }

        // Runs on THREAD_POOL_EXECUTOR so it does not wait behind other AsyncTasks on the default
        // serial executor. onDestroy cancels it.
        initJsDataTask = new InitJsDataTask(this, extra);
        initJsDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return view;
    }

    /**
     * Builds the header map in the background and delivers it to the fragment in onTargetResult,
     * which receives the fragment as a non-null target.
     */
    private static class InitJsDataTask extends WeakTargetTask<Fragment, Void, Void, Boolean> {

        private HashMap<String, String> clientParams;
        private AccountSdkExtra extra;

        private InitJsDataTask(Fragment target, AccountSdkExtra extra) {
            super(target);
            this.extra = extra;
        }

        /**
         * url is extra.url, which holds a client id after onCreateView. Host and module ids are
         * added only when isCurrentClient rejects it. Each SSO bean's token and client id are
         * encoded with SecretEncoder; entries are keyed by the encoded client id, so duplicates
         * overwrite, and the list is set only if non-empty. account_theme and istest are wrapped
         * in single quotes, and the booleans become "true" or "false".
         */
        private HashMap<String, String> buildClientParams(String url) {
            HashMap<String, String> clientParams = new HashMap<>();
            AccountSdkMTAppClientInfo info = new AccountSdkMTAppClientInfo();
            info.setClient_id(AccountSdk.readClientId());
            info.setClient_secret(AccountSdk.readClientSecret());
            info.setAccess_token(AccountSdk.getAccessToken(AccountSdk.readClientId()));
            if (!AccountSdk.isCurrentClient(url)) {
                info.setHost_client_id(AccountSdk.readClientId());
                info.setModule_client_id(AccountSdk.getClientId());
                info.setModule_client_secret(AccountSdk.getClientSecret());
            }
            info.setClient_channel_id(AccountSdk.getClientTag());
            info.setClient_language(AccountLanauageUtil.getLanguageCode());
            info.setClient_network(DeviceInfo.getNetworkType(BaseApplication.getApplication()));
            info.setClient_operator(DeviceInfo.getOperatorName(BaseApplication.getApplication()));
            info.setImei(DeviceInfo.getImei(BaseApplication.getApplication(), ""));
            info.setAndroid_id(DeviceInfo.getAndroidId(BaseApplication.getApplication()));
            info.setClient_model(DeviceInfo.getModel());
            info.setDevice_name(DeviceInfo.getBrandModel());
            info.setClient_os(DeviceInfo.getOsVersion());
            info.setMac(DeviceInfo.getMacAddress3(BaseApplication.getApplication()));
            info.setIccid(DeviceInfo.getIccid(BaseApplication.getApplication(), ""));
            info.setVersion(DeviceInfo.getVersionName());
            info.setSdk_version(AccountSdk.getVersion());
            info.setOs_type("android");
            info.setExpires_at(String.valueOf(MTAccount.getExpiresAt()));
            info.setRefresh_token(MTAccount.getRefreshToken());
            info.setRefresh_expires_at(String.valueOf(MTAccount.getRefreshExpiresAt()));

            AccountSSOFetcher fetcher = new AccountSSOFetcher();
            List<AccountSSOQuery> queries = fetcher.loadQueries();
            if (queries != null && queries.size() > 0) {
                HashMap<String, String> accessTokens = new HashMap<>();
                for (AccountSSOQuery query : queries) {
                    AccountSSOBean ssoBean = fetcher.loadBean(query);
                    if (ssoBean != null) {
                        AccountTokenBean tokenBean = new AccountTokenBean();
                        tokenBean.setAccess_token(SecretEncoder.encode(ssoBean.getAccess_token(), false));
                        tokenBean.setClient_id(SecretEncoder.encode(ssoBean.getClient_id(), false));
                        accessTokens.put(tokenBean.getClient_id(), tokenBean.getAccess_token());
                    }
                }
                if (!accessTokens.isEmpty()) {
                    info.setAccess_token_list(JsonUtil.toJson(accessTokens));
                }
            }

            clientParams.put("MTAppClientInfo", JsonUtil.toJson(info));
            clientParams.put("account_theme", "'" + AccountSdk.getEnvironment() + "'");
            clientParams.put("istest", "'" + AccountSdk.getDomainType() + "'");
            String historyInfo = AccountPrefs.getUserHistoryJson();
            AccountSdkLog.debug("user history info " + historyInfo);
            if (!TextUtils.isEmpty(historyInfo)) {
                clientParams.put("loginHistory", historyInfo);
            }
            boolean isAbroad = AccountSdk.isOverseas();
            AccountSdkLog.debug("isAbroad " + isAbroad);
            clientParams.put("isAbroad", isAbroad + "");
            boolean enableMultiIDC = AccountSdk.isSandbox();
            AccountSdkLog.debug("enableMultiIDC " + enableMultiIDC);
            clientParams.put("enableMultiIDC", enableMultiIDC + "");
            return clientParams;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With a null extra, clientParams stays null but true is still returned.
            // onTargetResult then does nothing, because it also requires extra.
            if (extra != null) {
                long timeStart = System.currentTimeMillis();
                clientParams = buildClientParams(extra.url);
                long timeEnd = System.currentTimeMillis();
                AccountSdkLog.debug("init js data time " + (timeEnd - timeStart));
            }
            return true;
        }

        @Override
        protected void onTargetResult(@NonNull Fragment target, Boolean result) {
            // Results for any other fragment type are ignored. Otherwise the headers are set
            // before extra.subtitle loads, so the first request already carries them.
            if (!(target instanceof AccountSdkWebViewFragment)) {
                return;
            }

            if (extra != null) {
                ((AccountSdkWebViewFragment) target).setHeaders(clientParams);
                ((AccountSdkWebViewFragment) target).loadUrl(extra.subtitle);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first keeps a late task result from loading a page after destruction. Then
        // the command protocol callbacks are cleared and the login listener is told, with super
        // running last.
        if (initJsDataTask != null) {
            initJsDataTask.cancel(true);
            initJsDataTask = null;
        }
        if (loadingView != null) {
            loadingView.stopLoading();
        }
        if (topBar != null) {
            topBar.release();
        }
        AccountSdkCommandProtocol.clearCallBack();
        MTAccount.AccountSdkLoginFromWebListener loginListener = AccountSdk.getLoginListener();
        if (loginListener != null) {
            loginListener.onDestroy(getActivity());
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the spinner animation only while it is still visible, meaning the page has not
        // finished loading.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.startLoading();
        }
    }
}
