/*
 * Receives WeChat SDK callbacks in an Activity. onCreate builds an IWXAPI from the app key of the
 * PlatformWeixin config found through SnsManager, and both onCreate and onNewIntent hand the
 * incoming intent to handleIntent, which calls back onReq or onResp. Each callback runs the
 * subclass hook wxRequest or wxResponse and then finishes the activity, and onResp also broadcasts
 * the outcome. Subclasses supply only the two hooks.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.renvozo.libmtsns.framwork.SnsManager;
import com.renvozo.libmtsns.framwork.util.AppUtils;
import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信请求及响应处理基础类
 * 注意：该类对微信请求及响应进行抽离。
 *
 */
public abstract class WXBaseEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate and reused by onNewIntent, so onCreate must run first.
	 */
	private IWXAPI api;

	public static final String WXMESSAGE_FILTER = "com.renvozo.libmtsns.Weixin.MessageFilter";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SNSLog.info("WXBaseEntryActivity onCreate");
		super.onCreate(savedInstanceState);

		// An empty layout, so the activity shows nothing while it relays the callback.
		setContentView(new RelativeLayout(this));
		
		// The config registered for PlatformWeixin must be a PlatformWeixinConfig; this cast sits
		// outside the try block.
		api = WXAPIFactory.createWXAPI(WXBaseEntryActivity.this, ((PlatformWeixinConfig)
				SnsManager.findPlatformConfig((Context) this, PlatformWeixin.class)).getAppKey(), false);
		
		// A failure in handleIntent is printed and swallowed; no callback runs then, so finish is
		// not reached from here.
		try{
			api.handleIntent(getIntent(), this);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SNSLog.info("WXBaseEntryActivity onNewIntent");
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// started the activity.
		setIntent(intent);
		
		try{
			api.handleIntent(intent, this);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		SNSLog.info("WXBaseEntryActivity onReq");
		wxRequest(req);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		SNSLog.info("WXBaseEntryActivity onResp");
		// The subclass hook runs before the broadcast is built and before finish.
		wxResponse(resp);
		// The result is sent as a broadcast limited to this package. Listeners receive errCode,
		// the transaction under the key "transation", and the auth code and state for login responses.
		Intent intent = new Intent(WXMESSAGE_FILTER);
        intent.putExtra("errCode", resp.errCode);
        intent.putExtra("transation", resp.transaction);
        intent.putExtra("package", AppUtils.getAppPackageName(this));
        intent.setPackage(getPackageName());
        if(resp.getType() == 1){
        	intent.putExtra("authCode", ((SendAuth.Resp) resp).code);
        	intent.putExtra("authState", ((SendAuth.Resp) resp).state);
        }
        sendBroadcast(intent);
		finish();
	}

	/**
	 * Hooks for subclasses, called on each request or response before the activity finishes; only
	 * responses are also broadcast.
	 */
	abstract protected void wxRequest(BaseReq req);
	abstract protected void wxResponse(BaseResp resp);
}
