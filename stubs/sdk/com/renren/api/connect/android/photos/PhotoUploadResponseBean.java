// Stand-in for the Renren Connect SDK's photos.PhotoUploadResponseBean: the address ("src") of the
// uploaded photo.
package com.renren.api.connect.android.photos;

public class PhotoUploadResponseBean {

	private String src;

	public PhotoUploadResponseBean(String src) {
		this.src = src;
	}

	public String getSrc() {
		return src;
	}
}
