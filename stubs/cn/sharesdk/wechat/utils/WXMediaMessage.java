package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat media message ShareSDK hands to WechatHandlerActivity.
 */
public class WXMediaMessage {

	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
