// Stand-in for the WeChat open SDK's WXMediaMessage: the message shared to WeChat.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;

	public String description;
}
