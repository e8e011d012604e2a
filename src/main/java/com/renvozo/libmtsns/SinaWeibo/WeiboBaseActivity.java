/*
 * A blank activity that receives Weibo SDK share results and relays them to PlatformWeiboSSOShare
 * through a broadcast. onCreate and onNewIntent pass the incoming intent to a WbShareHandler. Its
 * callbacks broadcast errCode 0, 1 or 2 together with this app's package, then finish the
 * activity. ShareResultReceiver, registered under the same action, maps those codes back to
 * success, cancel and failure.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.platform.SnsBaseActivity;
import com.renvozo.libmtsns.framwork.util.AppUtils;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * 微博SSO模式时，用于响应SDK分享结果的Activity
 */
public class WeiboBaseActivity extends SnsBaseActivity implements WbShareCallback {

    /**
     * Set in onCreate. onNewIntent ignores intents while this is still null.
     */
    private WbShareHandler shareHandler = null;

    private void sendResultBroadcast(int errCode) {
        Intent intent = new Intent("com.renvozo.libmtsns.Weibo.MessageFilter");
        intent.putExtra("errCode", errCode);
        // ShareResultReceiver compares this value with its own package name and drops the
        // broadcast on a mismatch.
        intent.putExtra("package", AppUtils.getAppPackageName(this));
        sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SNSLog.info("WeiboBaseActivity onCreate");
        super.onCreate(savedInstanceState);
        // An empty layout is enough, because the activity only parses the result intent and
        // finishes.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        setContentView(relativeLayout);

        PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) SnsManager.findPlatformConfig((Context) this, PlatformSinaWeibo.class);
        // 处理启动本Activity时携带的分享结果
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();
        // Parsing errors are only logged. If no share callback then runs, the activity is not
        // finished here.
        try {
            shareHandler.doResultIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHandler != null) {
            try {
                shareHandler.doResultIntent(intent, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onWbShareSuccess() {
        SNSLog.info("WeiboBaseActivity onWbShareSuccess");
        sendResultBroadcast(0);
        finish();
    }

    @Override
    public void onWbShareCancel() {
        SNSLog.info("WeiboBaseActivity onWbShareCancel");
        sendResultBroadcast(1);
        finish();
    }

    @Override
    public void onWbShareFail() {
        SNSLog.info("WeiboBaseActivity onWbShareFail");
        sendResultBroadcast(2);
        finish();
    }

}
