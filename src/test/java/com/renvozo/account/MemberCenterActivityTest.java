package com.renvozo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.library.uxkit.util.throttle.ClickThrottle;
import com.renvozo.library.account.activity.AccountSdkWebViewActivity;
import com.renvozo.library.account.bean.AccountSdkLoginConnectBean;
import com.renvozo.library.account.util.AccountSdk;
import com.renvozo.library.account.util.TokenStore;
import com.renvozo.library.billing.model.PackageItem;
import com.renvozo.meitupic.framework.account.AccountHelper;
import com.renvozo.meitupic.framework.account.workflow.MemberInfoTask;
import com.renvozo.meitupic.framework.account.workflow.bean.MemberPackageData;
import com.renvozo.mtcommunity.common.bean.UserBean;
import com.renvozo.mtxx.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The member center from the home screen: the logged-out state, the failed product load, the product list, an unpaid purchase. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActivityTest {

    /** Opens the member center with the home screen's button and waits until its first load ended. */
    private static MemberCenterActivity openFromHome() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.home_member_center).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), started.getComponent().getClassName());
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class, started).setup().get();
        for (int i = 0; i < 500 && MemberCenterActivity.getDialog(center).isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(MemberCenterActivity.getDialog(center).isShowing());
        return center;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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
    public void aLoggedInPurchaseIsAnsweredUnpaidAndTheUserStaysNotVip() throws Exception {
        AccountSdkLoginConnectBean login = new AccountSdkLoginConnectBean();
        login.setAccess_token("token-1");
        login.setExpires_at(System.currentTimeMillis() / 1000L + 86400);
        login.setId_ex("42");
        TokenStore.saveAccessToken(login, AccountSdk.getClientId());
        UserBean user = new UserBean();
        user.setScreen_name("Ann");
        AccountHelper.saveUser(user);

        try {
            purchaseUnpaid();
        } finally {
            TokenStore.removeClient(AccountSdk.getClientId());
        }
    }

    private void purchaseUnpaid() throws Exception {
        MemberCenterActivity center = openFromHome();
        // state 2: logged in, not a member
        assertEquals("Ann", text(center, R.id.name_view));
        assertEquals(View.GONE, center.findViewById(R.id.button_login).getVisibility());

        // the store's products of a package the charge home answer names, as VipWorkflowTask hands them over
        List<MemberPackageData> packages = new Gson().fromJson(
                "[{\"type\":1,\"current\":\"vip_sale\",\"normal\":\"vip\",\"origin\":\"vip_full\",\"recommend\":1}]",
                new TypeToken<List<MemberPackageData>>() { }.getType());
        MemberCenterActivity.getMemberStateListener(center).updateVipPackages(Arrays.asList(
                new PackageItem("vip_sale", "$1.99", "Month"), new PackageItem("vip", "$2.99", "Month"),
                new PackageItem("vip_full", "$4.99", "Month")), 2, packages);
        RecyclerView list = center.findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        View row = list.getChildAt(0);
        assertEquals("$1.99", ((TextView) row.findViewById(R.id.product_id)).getText().toString());
        assertEquals("$4.99", ((TextView) row.findViewById(R.id.product_strike_price)).getText().toString());

        row.findViewById(R.id.action).performClick();
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() == MemberCenterActivity.getDialog(center); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog answer = ShadowDialog.getLatestDialog();
        assertTrue(answer.isShowing());
        assertEquals(center.getString(R.string.meitu_account_member_state_error_app_now),
                ((TextView) answer.findViewById(R.id.tv_dialog_message)).getText().toString());
        assertEquals(center.getString(R.string.meitu_account_member_have_not_buy_gold), text(center, R.id.expire_text_view));
        assertEquals(View.INVISIBLE, center.findViewById(R.id.expire_container).getVisibility());
        assertFalse(MemberInfoTask.isVip());
    }

    @Test
    public void theLoginButtonOpensTheAccountWebLoginAndTheAgreementItsPage() throws Exception {
        MemberCenterActivity center = openFromHome();
        ShadowChoreographer.setPaused(true); // the web pages' spinners never stop
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L); // shared by every tap in the process
        center.findViewById(R.id.button_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AccountSdkWebViewActivity.class.getName(),
                shadowOf(center).getNextStartedActivity().getComponent().getClassName());

        Thread.sleep(600); // the click throttle
        center.findViewById(R.id.agreement_button).performClick();
        Intent agreement = shadowOf(center).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(ReadVipAgreementActivity.class, agreement).setup().get();
        WebView web = page.findViewById(R.id.common_wv);
        assertEquals("https://api.agreement.example/agreements/app/google.html?lang=en", shadowOf(web).getLastLoadedUrl());
    }
}
