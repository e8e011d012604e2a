package com.renvozo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.renvozo.account.server.AccountServer;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.billing.PurchaseManagerTest;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.meitupic.modularmaterialcenter.ActivityMaterialCategoryTest;
import com.renvozo.mtxx.MainActivity;
import com.renvozo.mtxx.global.config.AppSettings;
import com.renvozo.mtxx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The member center from the home screen: its packages, the login through the account page (also by WeChat), an unpaid purchase, the logout. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {

    /** Runs the main looper until done holds (or about ten seconds passed). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static final List<ActivityController<MemberCenterActivity>> opened = new ArrayList<>();

    /** The user leaves the centers a test opened (their logins still waiting end with them). */
    @After
    public void leaveTheCenters() {
        for (ActivityController<MemberCenterActivity> center : opened) {
            center.pause().stop().destroy();
        }
        opened.clear();
    }

    /** Opens the member center with the home screen's button and waits until its first load ended. */
    private static MemberCenterActivity openFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home.findViewById(R.id.home_member_center));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MemberCenterActivity> controller = Robolectric.buildActivity(MemberCenterActivity.class, started).setup();
        opened.add(controller);
        MemberCenterActivity center = controller.get();
        await(() -> !MemberCenterActivity.getDialog(center).isShowing());
        return center;
    }

    /** The account page a member center action opened, shown once its page said it is ready. */
    private static WebView openAccountPage(Activity from) throws Exception {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(AccountSdkWebViewActivity.class.getName(), started.getComponent().getClassName());
        // the page loads before the screen resumes, so that its spinner, which runs until the page is
        // ready, never starts here
        ActivityController<AccountSdkWebViewActivity> page = Robolectric.buildActivity(AccountSdkWebViewActivity.class, started)
                .create().start();
        WebView web = page.get().findViewById(com.renvozo.library.account.R.id.accountsdk_scroll_webview);
        await(() -> shadowOf(web).getLastLoadedUrl() != null);
        Matcher ready = Pattern.compile("http-equiv=\"refresh\" content=\"0;url=([^\"]+)\"").matcher(html(web));
        assertTrue(html(web), ready.find());
        follow(web, ready.group(1));
        page.resume().visible();
        assertTrue(web.isShown());
        return web;
    }

    /** The page the web view loaded (the account module unpacked from the app's assets). */
    private static String html(WebView web) throws IOException {
        return new String(Files.readAllBytes(new File(URI.create(shadowOf(web).getLastLoadedUrl())).toPath()),
                StandardCharsets.UTF_8);
    }

    /** Loads url in the page as its link or its server's redirect would: through the web view's client. */
    private static void follow(WebView web, String url) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A touch at the view's centre, sent through its window (a covered or empty view gets none). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        ActivityMaterialCategoryTest.tap(view);
    }

    /** The first package once the center listed them (after the store described their products). */
    private static View firstPackage(MemberCenterActivity center) throws InterruptedException {
        RecyclerView list = center.findViewById(R.id.recyclerview);
        await(() -> list.isShown() && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    @Test
    public void loggedOutTheCenterShowsLoginAndTheFailedChargeHomeLoad() throws Exception {
        MemberCenterActivity center = openFromHome();
        // state 1: not logged in
        assertEquals(View.VISIBLE, center.findViewById(R.id.button_login).getVisibility());
        assertEquals(center.getString(R.string.meitu_account_member_have_not_login), text(center, R.id.expire_text_view));
        // the charge home server is not reachable: error content with its retry action
        assertEquals(View.VISIBLE, center.findViewById(R.id.action_view).getVisibility());
        assertFalse(MemberInfoTask.isVip());
    }

    @Test
    public void aCenterRecreatedAfterRotationShowsOneMemberCenter() throws Exception {
        openFromHome();
        MemberCenterActivity center = opened.get(opened.size() - 1).recreate().get();
        await(() -> !MemberCenterActivity.getDialog(center).isShowing());
        assertEquals(1, ((ViewGroup) center.findViewById(R.id.member_center_container)).getChildCount());
    }

    /** The account and charge servers of the test environment, on a connected network. */
    private static AccountServer serve() throws IOException {
        AppSettings.setEnvironment(String.valueOf(AppSettings.ENV_TEST));
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the test environment's region setting (the region lookup's host is not served)
        RuntimeEnvironment.getApplication().getSharedPreferences("app_settings", 0).edit().putString("test_region", "US").apply();
        return new AccountServer(URI.create(AppSettings.getApiUrl("")).getPort(), new File("stubs/account/packages.json"));
    }

    /** Signs Ann in with the account page's form, answered by the sign-in stand-in. */
    private static void signIn(WebView web) throws IOException {
        String page = html(web);
        Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find() && page.contains("name=\"account\"") && page.contains("name=\"password\""));
        HttpURLConnection post = (HttpURLConnection) new URL(form.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write("account=Ann&password=secret".getBytes(StandardCharsets.UTF_8));
        assertEquals(302, post.getResponseCode());
        follow(web, post.getHeaderField("Location"));
    }

    @Test
    public void thePackagesComeFromTheServerTheLoginFromTheAccountPageAndAPurchaseIsUnpaidUntilLogout() throws Exception {
        try (AccountServer server = serve()) {
            IInAppBillingService.Stub store = PurchaseManagerTest.connectStore(Robolectric.buildActivity(Activity.class).get());
            store.addProduct("vip_month_sale", "$1.99", "Month");
            store.addProduct("vip_month", "$2.99", "Month");
            store.addProduct("vip_month_full", "$4.99", "Month");

            // logged out, the server's package with the store's prices
            MemberCenterActivity center = openFromHome();
            assertEquals(View.VISIBLE, center.findViewById(R.id.button_login).getVisibility());
            View row = firstPackage(center);
            assertEquals("$1.99", ((TextView) row.findViewById(R.id.product_id)).getText().toString());
            assertEquals("$4.99", ((TextView) row.findViewById(R.id.product_strike_price)).getText().toString());
            assertTrue(server.requests.get(0), server.requests.get(0).startsWith("/charge/home ")
                    && server.requests.get(0).contains("area=US"));

            // buying asks for a login first: the account page's form, answered by the sign-in stand-in
            tap(row.findViewById(R.id.action));
            WebView web = openAccountPage(center);
            signIn(web);

            // logged in, the purchase goes on and the store answers it unpaid
            await(() -> ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null);
            Dialog answer = ShadowDialog.getLatestDialog();
            assertEquals(center.getString(R.string.meitu_account_member_state_error_app_now),
                    ((TextView) answer.findViewById(R.id.tv_dialog_message)).getText().toString());
            assertEquals("Ann", text(center, R.id.name_view));
            assertTrue(((Activity) web.getContext()).isFinishing());

            // reopened: logged in, not a member
            MemberCenterActivity reopened = openFromHome();
            assertEquals("Ann", text(reopened, R.id.name_view));
            assertEquals(View.GONE, reopened.findViewById(R.id.button_login).getVisibility());
            assertEquals(reopened.getString(R.string.meitu_account_member_have_not_buy_gold), text(reopened, R.id.expire_text_view));
            String last = server.requests.get(server.requests.size() - 1);
            assertTrue(last, last.startsWith("/charge/home ") && last.contains("Access-Token="));
            assertFalse(MemberInfoTask.isVip());

            // the account page's log-out command signs the user out of the app
            MTAccount.login(reopened);
            follow(openAccountPage(reopened), "mtcommand://accountLogout");
            await(() -> AccountHelper.getUserBean() == null && AccountHelper.getUid() == 0);
            assertFalse(AccountHelper.isLoggedIn());
            assertEquals(View.VISIBLE, openFromHome().findViewById(R.id.button_login).getVisibility());
            assertNull(AccountHelper.getUserBean());
        }
    }

    @Test
    public void theLoginButtonLogsInAndTheOpenCenterShowsTheMemberState() throws Exception {
        try (AccountServer server = serve()) {
            MemberCenterActivity center = openFromHome();
            tap(center.findViewById(R.id.button_login));
            signIn(openAccountPage(center));
            await(() -> "Ann".equals(text(center, R.id.name_view)));
            assertEquals(View.GONE, center.findViewById(R.id.button_login).getVisibility());
            assertEquals(center.getString(R.string.meitu_account_member_have_not_buy_gold), text(center, R.id.expire_text_view));
        }
    }

    @Test
    public void theAccountPagesWeChatLoginGetsWeChatsAnswerThroughItsEntryActivity() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MemberCenterActivity center = openFromHome();
        tap(center.findViewById(R.id.button_login));
        WebView web = openAccountPage(center);
        Activity page = (Activity) web.getContext();
        follow(web, "mtcommand://accountLoginAuth?type=wechat&action=3"); // the page asks for a WeChat login
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals("com.tencent.mm", ask.getComponent().getPackageName());

        // WeChat answers with the login's code and the request's state through its SDK's channel, to <package>.wxapi.WXEntryActivity
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code";
        resp.state = new SendAuth.Req(ask.getExtras()).state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = page.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(page, args);
        Robolectric.buildActivity(WXEntryActivity.class, shadowOf(page).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"external_token\": \"wx-code\""));
    }

    @Test
    public void theLoginButtonOpensTheAccountWebLoginAgainAfterBackingOutAndTheAgreementItsPage() throws Exception {
        MemberCenterActivity center = openFromHome();
        tap(center.findViewById(R.id.button_login));
        Activity login = (Activity) openAccountPage(center).getContext();
        ShadowChoreographer.setPaused(true); // the web pages' spinners never stop
        login.onBackPressed();
        assertTrue(login.isFinishing());
        tap(center.findViewById(R.id.button_login));
        assertEquals(AccountSdkWebViewActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        tap(center.findViewById(R.id.agreement_button));
        Intent agreement = shadowOf(center).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ReadVipAgreementActivity.class, agreement).setup().get();
        WebView web = page.findViewById(R.id.common_wv);
        assertEquals("https://api.agreement.example/agreements/app/google.html?lang=en", shadowOf(web).getLastLoadedUrl());
    }
}
