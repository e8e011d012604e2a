package com.renvozo.libmtsns.framwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.renvozo.libmtsns.Facebook.PlatformFacebook;
import com.renvozo.libmtsns.Facebook.PlatformFacebookConfig;
import com.renvozo.libmtsns.Facebook.PlatformFacebookSSOShare;
import com.renvozo.libmtsns.Instagram.PlatformInstagram;
import com.renvozo.libmtsns.Line.PlatformLine;
import com.renvozo.libmtsns.SinaWeibo.PlatformSinaWeibo;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.Tencent.PlatformTencent;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.Weixin.WXBaseEntryActivity;
import com.renvozo.libmtsns.framwork.model.ErrorInfo;
import com.renvozo.libmtsns.framwork.platform.Platform;
import com.renvozo.libmtsns.framwork.platform.PlatformListener;
import com.renvozo.mtxx.R;
import com.renvozo.mtxx.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing and login through each platform, as the save-and-share screen and the login screens use them. */
@RunWith(RobolectricTestRunner.class)
public class SnsManagerTest {

    private Activity activity;
    private String picture;
    private final List<String> events = new ArrayList<>();
    private final PlatformListener listener = new PlatformListener() {
        @Override
        public void onStatus(Platform platform, int action, ErrorInfo info, Object... extra) {
            events.add(info.getErrorCode() + " " + info.getMessage());
        }

        @Override
        public void onCancel(Platform platform, int action) {
            events.add("cancel " + action);
        }
    };

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        File file = new File(activity.getCacheDir(), "share.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        picture = file.getPath();
    }

    private Platform platform(Class<?> type) {
        Platform platform = SnsManager.getPlatform(activity, type);
        platform.setListener(listener);
        return platform;
    }

    private String string(int id) {
        return activity.getString(id);
    }

    @Test
    public void eachPlatformEndsInItsOwnMessage() {
        PlatformFacebookSSOShare.PhotoShareRequest facebook = new PlatformFacebookSSOShare.PhotoShareRequest();
        facebook.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        platform(PlatformFacebookSSOShare.class).launch(facebook);
        assertEquals(string(R.string.share_uninstalled_facebook), ShadowToast.getTextOfLatestToast());

        PlatformWeixin.ImageShare weixin = new PlatformWeixin.ImageShare();
        weixin.imagePath = picture;
        platform(PlatformWeixin.class).launch(weixin);
        assertEquals(string(R.string.share_uninstalled_weixin), ShadowToast.getTextOfLatestToast());

        PlatformWeiboSSOShare weibo = (PlatformWeiboSSOShare) platform(PlatformWeiboSSOShare.class);
        assertFalse(weibo.isValidated());
        weibo.doExecute(new PlatformWeiboSSOShare.AuthParams());
        assertEquals(string(R.string.share_uninstalled_sina), ShadowToast.getTextOfLatestToast());

        PlatformTencent.FallbackShare qqImage = new PlatformTencent.FallbackShare();
        qqImage.imagePath = picture;
        qqImage.uninstalledTips = "no QQ";
        platform(PlatformTencent.class).launch(qqImage);
        assertEquals("no QQ", ShadowToast.getTextOfLatestToast());

        PlatformInstagram.ImageShareParams instagram = new PlatformInstagram.ImageShareParams();
        instagram.imagePath = picture;
        platform(PlatformInstagram.class).launch(instagram);
        assertEquals(string(R.string.share_uninstalled_instagram), ShadowToast.getTextOfLatestToast());

        PlatformLine.ShareParams line = new PlatformLine.ShareParams();
        line.imagePath = picture;
        line.uninstalledTips = "no Line";
        platform(PlatformLine.class).launch(line);
        assertEquals("no Line", ShadowToast.getTextOfLatestToast());

        events.clear();
        PlatformTencent.FriendShare qqLink = new PlatformTencent.FriendShare();
        qqLink.content = "look";
        qqLink.targetUrl = "https://share.example/p/1";
        platform(PlatformTencent.class).launch(qqLink);
        assertEquals("[-1001 , -1008 " + string(R.string.share_cancel) + "]", events.toString());
    }

    @Test
    public void facebookLogoutCancelsEveryPendingRequest() {
        Platform facebook = platform(PlatformFacebook.class);
        facebook.login();
        PlatformFacebook.PendingGraphRequest photo = new PlatformFacebook.PendingGraphRequest();
        photo.image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.requireValidation = false;
        facebook.launch(photo); // no publish permission yet: it asks for it and waits
        events.clear();
        facebook.logout();
        assertEquals("[-1008 null, -1008 " + string(R.string.login_cancel) + ", 0 "
                + string(R.string.logout_success) + "]", events.toString());
    }

    @Test
    public void instagramAndLineGetThePictureThroughTheFileProvider() {
        for (String app : new String[]{"com.instagram.android", "jp.naver.line.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        PlatformInstagram.ImageShareParams instagram = new PlatformInstagram.ImageShareParams();
        instagram.imagePath = picture;
        instagram.text = "my edit";
        platform(PlatformInstagram.class).launch(instagram);
        PlatformLine.ShareParams line = new PlatformLine.ShareParams();
        line.text = "only text";
        platform(PlatformLine.class).launch(line);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals("text/plain", sent.getType());
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", sent.getPackage());
        assertEquals("my edit", sent.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.renvozo.mtxx.mtsns.fileprovider", stream.getAuthority());
        assertEquals("[-1001 , -1001 ]", events.toString());
    }

    @Test
    public void weixinReportsWhatItsEntryActivityBroadcasts() {
        platform(PlatformWeixin.class);
        activity.sendBroadcast(new Intent(WXBaseEntryActivity.WXMESSAGE_FILTER).putExtra("errCode", 0));
        activity.sendBroadcast(new Intent(WXBaseEntryActivity.WXMESSAGE_FILTER).putExtra("errCode", -2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[0 " + string(R.string.share_success) + ", -1008 " + string(R.string.share_cancel) + "]", events.toString());
    }

    @Test
    public void weChatsAnswerThroughItsEntryActivityReachesTheShareListener() {
        platform(PlatformWeixin.class);
        // WeChat answers through its SDK's channel, to <package>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        Intent answer = answer(resp);
        assertEquals(WXEntryActivity.class.getName(), activity.getPackageManager().resolveActivity(answer, 0).activityInfo.name);

        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("[0 " + string(R.string.share_success) + "]", events.toString());
    }

    /** WeChat's answer sent through its SDK's channel, as the intent it starts. */
    private Intent answer(BaseResp resp) {
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(activity, args);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void weixinTakesOnlyTheAnswerToTheLoginItAskedFor() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        PlatformWeixin weixin = (PlatformWeixin) platform(PlatformWeixin.class);
        weixin.login();
        SendAuth.Req req = new SendAuth.Req(shadowOf(activity).getNextStartedActivity().getExtras());
        activity.sendBroadcast(new Intent(WXBaseEntryActivity.WXMESSAGE_FILTER).putExtra("errCode", 0).putExtra("authCode", "other"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "granted";
        resp.state = req.state;
        Robolectric.buildActivity(WXEntryActivity.class, answer(resp)).setup().pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("granted", weixin.getAuthCode());
        assertEquals("[0 " + string(R.string.share_success) + "]", events.toString());
    }

    @Test
    public void loginReportsTheWeiboAnswerAndHoldsBackWhatNeedsIt() {
        Platform weibo = platform(PlatformSinaWeibo.class);
        weibo.login();
        PlatformSinaWeibo.StatusUploadRequest upload = new PlatformSinaWeibo.StatusUploadRequest();
        upload.imagePath = picture;
        upload.text = "hello";
        weibo.launch(upload);
        assertEquals("[cancel 65537, cancel 65537]", events.toString());
        assertEquals(3600, ((PlatformFacebookConfig) SnsManager.findPlatformConfig(activity,
                com.renvozo.libmtsns.Facebook.PlatformFacebook.class)).getUserInterval());
    }
}
