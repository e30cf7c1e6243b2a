package cn.sharesdk.wechat.utils;

/**
 * Stand-in for the WeChat app-extend payload: extInfo is the text the sender attached.
 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {

	public String extInfo;
}
