/*
 * Holds WeChat settings on top of PlatformConfig: package and scope constants, an app secret that
 * is passed through SecretEncoder on every read, and a thumbnail size and user interval whose
 * setters raise values below 20 and 10 up to those floors.
 */
package com.renvozo.libmtsns.Weixin;

import com.renvozo.libmtsns.framwork.secret.SecretEncoder;
import com.renvozo.libmtsns.framwork.platform.PlatformConfig;

public class PlatformWeixinConfig extends PlatformConfig {
	public static final String WEIXIN_PACKAGE = "com.tencent.mm";
	public static final String WEIXIN_SCOPE = "snsapi_userinfo";
	private static final int DEFAULT_THUMBNAILSIZE = 20;
	private static final long DEFAULT_USER_INTERVAL = 10;
	
	private int ThumbnailSize = DEFAULT_THUMBNAILSIZE;
	/**
	 * Unlike ThumbnailSize, which starts at 20, this stays 0 until setUserInterval is called;
	 * setThumbnailSize(5) gives 20, while 32 stays 32.
	 */
	private long UserInterval;
	private String AppSecret;
	
	public String getAppSecret() {
		return SecretEncoder.encrypt(AppSecret, false);
	}
	public int getThumbnailSize() {
		return ThumbnailSize;
	}
	public long getUserInterval() {
		return UserInterval;
	}
	public void setAppSecret(String appSecret) {
		AppSecret = appSecret;
	}
	public void setThumbnailSize(int thumbnailSize) {
		ThumbnailSize = Math.max(thumbnailSize, DEFAULT_THUMBNAILSIZE);
	}
	public void setUserInterval(long userInterval) {
		UserInterval = Math.max(userInterval, DEFAULT_USER_INTERVAL);
	}
}
