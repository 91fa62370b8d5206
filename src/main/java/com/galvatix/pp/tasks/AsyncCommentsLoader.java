/*
 * Loads one page of comments for a message on a background thread and delivers it to
 * OnLoadedListener through a Handler created with the loader. Each request gets a new id and the
 * worker tags its message with that id. The Handler drops any message whose id is no longer
 * current, so only the latest request's result reaches the listener. cancel sets a flag that the
 * worker checks before loading and again before posting.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bean.PPMessage;
import com.bean.PPUser;
import com.galvatix.pp.net.OfficeApi;
import com.galvatix.pp.net.OfficeApiFactory;

import java.util.ArrayList;
import java.util.List;

public class AsyncCommentsLoader {
    public static final int WHAT_SUCCESS = 1;
    public static final int WHAT_ERROR = 2;

    private PPUser mLoginUser;
    private Context mContext;
    /**
     * Starts true and is set false by each request, so isCancel reports true until the first
     * request.
     */
    private volatile boolean isCancel = true;
    /**
     * Set false by request, and set back to true only by the worker of the newest request.
     */
    private volatile boolean isLoadComplete = true;
    private volatile int mRequestId;

    private OnLoadedListener mListener;

    public AsyncCommentsLoader(Context context, PPUser user, OnLoadedListener l) {
        mContext = context;
        mLoginUser = user;
        mListener = l;
    }

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // For example, if requests 1 and 2 are made and request 1 replies last, its arg1 is 1
            // while mRequestId is 2, so the reply is ignored.
            if (msg.arg1 != mRequestId) {
                return;
            }
            switch (msg.what) {
                case WHAT_SUCCESS:
                    Bundle bundle = msg.getData();
                    List<PPMessage> comments = bundle
                            .getParcelableArrayList("comments");
                    mListener.onComplete(comments,
                            bundle.getBoolean("hasnext"),
                            bundle.getBoolean("isFirstPage"));
                    break;
                case WHAT_ERROR:
                    mListener.onError((Exception) msg.obj);
                    break;
            }
        }
    };

    public void request(final PPMessage message, final PPMessage lastComment) {
        final int requestId;
        synchronized (this) {
            // The lock used here is the same one the completion check below uses, which keeps the
            // id and the flags consistent with each other.
            requestId = ++mRequestId;
            isCancel = false;
            isLoadComplete = false;
        }
        new Thread() {
            public void run() {
                if (!isCancel) {
                    OfficeApi api = OfficeApiFactory.createOfficeApi(mLoginUser,
                            mContext);
                    Message msg = mHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    msg.arg1 = requestId;
                    try {
                        // data[0] must be an ArrayList of PPMessage and data[1] a Boolean for
                        // hasNext. A failed cast is caught and reported as WHAT_ERROR.
                        Object[] data = api.getCommentsOfMessage(mContext,
                                mLoginUser, message, lastComment);
                        msg.what = WHAT_SUCCESS;
                        bundle.putParcelableArrayList("comments",
                                (ArrayList<PPMessage>) data[0]);
                        bundle.putBoolean("hasnext", (Boolean) data[1]);
                        // A null lastComment means the first page was requested.
                        bundle.putBoolean("isFirstPage", lastComment == null ? true
                                : false);
                        msg.setData(bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                        msg.what = WHAT_ERROR;
                        msg.obj = e;
                    }
                    if (!isCancel() && mListener != null) {
                        mHandler.sendMessage(msg);
                    }
                }
                // The id check stops an older worker that finishes late from marking a newer
                // request complete.
                synchronized (AsyncCommentsLoader.this) {
                    if (requestId == mRequestId) {
                        isLoadComplete = true;
                    }
                }
            };
        }.start();
    }

    public void cancel() {
        isCancel = true;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public boolean isLoadComplete() {
        return isLoadComplete;
    }

    public interface OnLoadedListener {
        public void onComplete(List<PPMessage> messages, boolean hasNext,
                boolean isFirstPage);

        public void onError(Exception e);
    }
}
