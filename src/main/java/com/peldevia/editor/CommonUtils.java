/*
 * Keeps an app-wide context in a static field and copies a content URI to the system clipboard.
 */
package com.peldevia.editor;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;

public class CommonUtils {
	/** Application context, set by PhotoEditor.onCreate. */
	public static Context mContext;

	/**
	 * 把保存后的图片 Uri 放到剪贴板
	 */
	public static void saveURItoClipText(Context context, Uri uri) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// newUri looks up the URI's MIME types through the resolver; the clip's label is URI.
		clipboard.setPrimaryClip(ClipData.newUri(context.getContentResolver(), "URI", uri));
	}
}
