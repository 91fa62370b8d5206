/*
 * Fetches the resource at a URL in the background and passes the text to a RequestListener, or
 * passes the caught exception when there is no result.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.galvatix.pp.net.PPHttpRequest;

public class AsyncAuthorizeGetTask extends AsyncTask<Object, String, String> {
    private Context mContext;
    private RequestListener mListener;
    private Exception mException;

    public AsyncAuthorizeGetTask(Context context, RequestListener l) {
        this.mContext = context;
        this.mListener = l;
    }

    /**
     * params[0] must be the URL string.
     */
    @Override
    protected String doInBackground(Object... params) {
        String response = null;
        if (!isCancelled()) {
            PPHttpRequest httpRequest = new PPHttpRequest();
            String url = (String) params[0];
            try {
                response = httpRequest.getResource(url, null);
            } catch (Exception e) {
                mException = e;
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        if (!isCancelled() && mListener != null) {
            if (result != null) {
                mListener.onComplete(result);
            } else {
                // mException is still null if getResource returned null without throwing, so
                // onError can receive null.
                mListener.onError(mException);
            }
        }
    }

    public interface RequestListener {
        public void onComplete(String result);

        public void onError(Exception e);
    }
}
