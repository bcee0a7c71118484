/*
 * Runs one HttpComm GET or POST on AsyncTask's background thread, then hands the response and the
 * method to the listener on the main thread. All request settings are fixed in the constructor. As
 * with any AsyncTask, each instance can be executed only once.
 */
package com.dalratix.general.communication;

import android.os.AsyncTask;

public class HttpTask extends AsyncTask<Void, Void, HttpComm.HttpResponse> {
    private String urlStr;
    private String sendDataStr;
    private int readTimeout;
    private int connectTimeout;
    private HttpTaskListener listener;

    enum HTTP_METHOD {
        get,
        post
    }

    /**
     * Chooses getProc or postProc. sendDataStr is used only for post.
     */
    private HTTP_METHOD method;

    public HttpTask(HTTP_METHOD method, String urlStr, String sendDataStr,int readTimeout, int connectTimeout,
                    HttpTaskListener listener) {
        this.method = method;
        this.urlStr = urlStr;
        this.sendDataStr = sendDataStr;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
        this.listener = listener;
    }

    @Override
    protected HttpComm.HttpResponse doInBackground(Void... sendData) {
        HttpComm httpComm = new HttpComm();
        HttpComm.HttpResponse response = null;
        switch (method) {
            case get:
                response = httpComm.getProc(urlStr, readTimeout, connectTimeout);
                break;
            case post:
                response = httpComm.postProc(urlStr, sendDataStr, readTimeout, connectTimeout);
                break;
        }
        return response;
    }

    @Override
    protected void onPostExecute(HttpComm.HttpResponse result) {
        super.onPostExecute(result);
        // Without a listener the response is dropped.
        if (listener != null) {
            listener.onPostExecute(method, result);
        }
    }

    public interface HttpTaskListener {
        void onPostExecute(HTTP_METHOD method, HttpComm.HttpResponse httpResponse);
    }
}
