// Stand-in for the Renren Connect SDK's feed.FeedPublishRequestParam: the fields of a
// feed.publishFeed call.
package com.renren.api.connect.android.feed;

import android.os.Bundle;

public class FeedPublishRequestParam {

	private Bundle params = new Bundle();

	public FeedPublishRequestParam(String name, String description, String url,
			String imageUrl, String caption, String actionName,
			String actionLink, String message) {
		params.putString("method", "feed.publishFeed");
		params.putString("name", name);
		params.putString("description", description);
		params.putString("url", url);
		params.putString("image", imageUrl);
		params.putString("caption", caption);
		params.putString("action_name", actionName);
		params.putString("action_link", actionLink);
		params.putString("message", message);
	}

	/** REST parameters of the call */
	public Bundle getParams() {
		return new Bundle(params);
	}
}
