/*
 * Downloads a URL to a file in the background and tells OnDownloadListener whether the file was
 * written. A destination under external storage is used as given. Otherwise only its last path
 * segment is used, as a file name in the app's private storage.
 */
package com.galvatix.pp.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncBigImageShow extends AsyncTask<String, Integer, String> {
    private OnDownloadListener listener;
    private Context context;
    private int file_length = 0;

    public AsyncBigImageShow(Context context, OnDownloadListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * params[0] is the source URL and params[1] the destination path. The path is returned on
     * success and null on any failure, which onPostExecute turns into true or false.
     */
    @Override
    protected String doInBackground(String... params) {
        FileOutputStream output = null;
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            String file_url = params[1];
            URL url_address = new URL(params[0]);
            conn = (HttpURLConnection) url_address
                    .openConnection();

            conn.setDoInput(true);
            conn.connect();
            inputStream = conn.getInputStream();
            file_length = conn.getContentLength();

            // Only a length of exactly 0 is rejected. getContentLength returns -1 when the length
            // is unknown, and such a response is still downloaded.
            if (file_length == 0) {
                throw new RuntimeException(" can not get the inputStream ");
            }

            if (inputStream == null) {
                throw new RuntimeException("stream is null");
            }

            // For example, "/data/x/abc.jpg" is not under external storage, so it becomes the
            // private file "abc.jpg".
            if (file_url.contains(Environment.getExternalStorageDirectory()
                    .getAbsolutePath())) {
                output = new FileOutputStream(file_url);
            } else {
                String[] arr = file_url.split("/");
                output = context.openFileOutput(arr[arr.length - 1],
                        Context.MODE_PRIVATE);
            }

            byte[] data = new byte[4096];
            // Copies in 4096-byte blocks until read returns -1 at the end of the stream.
            while (true) {
                int count = inputStream.read(data);
                if (count == -1)
                    break;

                output.write(data, 0, count);
            }
            if (output != null) {
                output.flush();
                output.close();
            }
            return file_url;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onDownload(result != null);
        }
    }

    /**
     * A cancelled download reports false, since onPostExecute is not called after cancellation.
     */
    @Override
    protected void onCancelled() {
        if (listener != null) {
            listener.onDownload(false);
        }
        super.onCancelled();
    }

    public interface OnDownloadListener {
        public void onDownload(Boolean result);
    }

}
