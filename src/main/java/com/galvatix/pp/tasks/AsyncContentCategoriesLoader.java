/*
 * Supplies the content-store category list. It takes the cached copy from ContentStoreConfig and
 * fetches from the server, caching the result, only when the cache is empty. The listener's
 * onloadComplete is called once. On success it gets the list from onPostExecute. When the fetch
 * fails, onProgressUpdate shows the error in a Toast and passes null.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bean.PPCategory;
import com.galvatix.pp.config.ContentStoreConfig;
import com.galvatix.pp.net.PPHttpRequest;
import com.galvatix.pp.net.exception.NetworkException;

import java.util.ArrayList;
import java.util.List;

public class AsyncContentCategoriesLoader extends AsyncTask<Object, String, List<PPCategory>> {
    private OnLoadCompleteListener mListener;
    private Context mContext;
    /**
     * Whichever callback delivers first sets this flag, so the other one does not call the
     * listener again.
     */
    private boolean mCompleteDelivered;

    public AsyncContentCategoriesLoader(Context context, OnLoadCompleteListener l) {
        mContext = context;
        mListener = l;
    }

    @Override
    protected List<PPCategory> doInBackground(Object... params) {
        List<PPCategory> categoryList = new ArrayList<PPCategory>();
        if (!isCancelled()) {
            PPHttpRequest httpRequest = new PPHttpRequest();
            // The cached list replaces the new ArrayList above, and the server is asked only when
            // the cached list is empty.
            categoryList = ContentStoreConfig.getContentStoreList();
            if (categoryList.size() == 0) {
                try {
                    String categoryListStr = httpRequest.getContentStoreTypeMap();
                    categoryList = ContentStoreConfig.getContentStoreTypeList(categoryListStr);
                    // The raw response string is cached, not the parsed list.
                    ContentStoreConfig.saveContentStoreList(categoryListStr);
                } catch (NetworkException e) {
                    // The progress update runs on the UI thread before onPostExecute. The listener
                    // therefore gets null there, and the later call with the still-empty list is
                    // skipped.
                    publishProgress(e.getMessage());
                    ContentStoreConfig.saveContentStoreList("");
                    e.printStackTrace();
                }
            }
        }
        return categoryList;
    }

    @Override
    protected void onPostExecute(List<PPCategory> result) {
        if (mListener != null && !isCancelled() && !mCompleteDelivered) {
            mCompleteDelivered = true;
            mListener.onloadComplete(result);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (!isCancelled()) {
            Toast.makeText(mContext, values[0], Toast.LENGTH_LONG).show();
        }
        // Unlike the Toast, this call does not check isCancelled.
        if (mListener != null && !mCompleteDelivered) {
            mCompleteDelivered = true;
            mListener.onloadComplete(null);
        }
    }

    public interface OnLoadCompleteListener {
        public void onloadComplete(List<PPCategory> result);
    }
}
