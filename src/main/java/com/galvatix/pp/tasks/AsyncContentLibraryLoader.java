package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPMessage;
import com.bean.Page;
import com.galvatix.pp.config.OfflineStore;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.json.ContentLibraryParser;

import java.util.List;

import org.json.JSONException;

/**
 * Loads one page of content-library messages and hands them, with the tid, to the listener. The
 * first page of a browse comes from the offline store when the store has text; other pages and
 * searches go to the network.
 */
public class AsyncContentLibraryLoader extends AsyncTask<Object, String, Void> {
	private List<PPMessage> mMessages;
	private Context mContext;
	private OnLoadCompleteListener mListener;
	private int tid;

	public AsyncContentLibraryLoader(Context context,
			OnLoadCompleteListener listener) {
		mContext = context;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(Object... params) {
		if (!isCancelled()) {
			int type = (Integer) params[0];
			tid = (Integer) params[1];
			Page page = (Page) params[2];
			String account = (String) params[3];
			String keyWord = (String) params[4];
			String backStr;
			PPHttpRequest httpRequest = new PPHttpRequest();
			try {
				if (keyWord != null && !keyWord.equals("")) {
					backStr = httpRequest.getSearchContentStore(keyWord,
							page.getCurPage());
					mMessages = ContentLibraryParser.String2ArrayList(backStr);
				} else {
					if (page.getCurPage() == 1) {
						backStr = OfflineStore
								.getTextStore((Integer) params[1]);
						// A non-empty stored text returns early and skips the network request.
						if (!backStr.equals("")) {
							mMessages = ContentLibraryParser
									.String2ArrayList(backStr);
							return null;
						}
					}
					if (mMessages != null && mMessages.size() != 0) {
						// doNothing
					} else {
						// Network fallback always asks for 20 items per page.
						backStr = httpRequest.getContentStore(type, tid,
								page.getCurPage(), account, 20);
						mMessages = ContentLibraryParser.String2ArrayList(backStr);
					}
				}
			} catch (JSONException e) {
				// On any failure mMessages stays null, and onPostExecute still calls the listener
				// with null.
				publishProgress("网络发生异常,请检查网络后重试");
				e.printStackTrace();
			} catch (Exception e) {
				publishProgress(e.getMessage());
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (mListener != null && !isCancelled()) {
			mListener.onloadComplete(mMessages, tid);
		}
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (!isCancelled()) {
			Toast.makeText(mContext, values[0], Toast.LENGTH_LONG).show();
		}
	}

	public interface OnLoadCompleteListener {
		public void onloadComplete(List<PPMessage> messages, int tid);
	}
}
