// Stand-in for the Renren Connect SDK's photos.PhotoUploadRequestParam: the picture file of a
// photos.upload call.
package com.renren.api.connect.android.photos;

import android.os.Bundle;

import java.io.File;

public class PhotoUploadRequestParam {

	private File file;

	public void setFile(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	/** REST parameters of the call (the file goes as the multipart part "upload") */
	public Bundle getParams() {
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");
		return params;
	}
}
