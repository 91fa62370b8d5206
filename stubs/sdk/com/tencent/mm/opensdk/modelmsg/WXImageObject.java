// Stand-in for the WeChat open SDK's WXImageObject: a picture message body (the picture's bytes).
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	public byte[] imageData;
}
