/* Stand-in for the Weibo SDK (not served by any registry): only the members the sns part calls. No Weibo app is ever found, and an authorization ends as cancelled. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
    public VideoSourceObject videoSourceObject;
}
