/*
 * Sends one HTTP request at a time on a background AsyncTask and hands its single response to
 * every listener that asked while it was running. fetchDataAsynch queues the listener and, when
 * idle, marks the utility busy and starts a RequestWorker. The worker makes a blocking OkHttp call
 * with device headers on a pool thread. Its onPostExecute, on the main thread, passes the body
 * string (or null) to all queued listeners and resets the status to idle, with the status and
 * listener list guarded by a lock on that list.
 */
package com.fentavik.seamless.instream.backbone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fentavik.seamless.model.Device;
import com.fentavik.seamless.util.HttpUtilities;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNetworkUtility extends BaseObject {

    static class Status {
        public static final int BUSY = 1;
        public static final int IDLE = 0;
    }

    /**
     * Static, so one client is shared by every instance and subclass.
     */
    private static final OkHttpClient client = new OkHttpClient();

    // internal variables
    private int requestStatus = Status.IDLE;
    /**
     * Listeners waiting for the request in flight; every access is made while holding this list's
     * own lock.
     */
    private final List<OnJobDoneListener<Object>> asynchGetterStack = new ArrayList<OnJobDoneListener<Object>>();

    @SuppressLint("NewApi")
    public void fetchDataAsynch(String url, Headers headers, RequestBody body, OnJobDoneListener<Object> asynchGetter, Context context, Device device) {
        synchronized (asynchGetterStack) {
            // The status check and the switch to BUSY happen under the same lock that
            // onPostExecute takes, so two concurrent callers cannot both start a worker.
            switch (getRequestStatus()) {
                case Status.BUSY:
                    // While busy, this caller's url, headers and body are ignored and its listener
                    // receives the result of the request already running.
                    addAsynchGetter(asynchGetter);
                    break;
                default:
                    setStatus(Status.BUSY);
                    addAsynchGetter(asynchGetter);

                    // create request worker
                    RequestWorker requestWorker = new RequestWorker(context, device);
                    requestWorker.setUrl(url).setHeaders(headers).setBody(body);

                    // run worker
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        requestWorker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        requestWorker.execute();
                    }
                    break;
            }
        }
    }

    private void addAsynchGetter(OnJobDoneListener<Object> asynchGetter) {
        synchronized (asynchGetterStack) {
            // A null listener is not queued, but the request still runs.
            if (asynchGetter != null) {
                asynchGetterStack.add(asynchGetter);
            }
        }
    }

    /**
     * Pops from the end, so listeners are notified newest first: with A then B queued, B is called
     * before A. Each callback runs on the calling thread unless the listener moves it elsewhere.
     */
    private synchronized void drainAsynchGetterStack(int jobStatus, Object data) {
        while (asynchGetterStack.size() > 0) {
            OnJobDoneListener<Object> asynchGetter = asynchGetterStack.remove(asynchGetterStack.size() - 1);
            asynchGetter.completeJob(jobStatus, data);
        }
    }

    private int getRequestStatus() {
        return requestStatus;
    }

    private void setStatus(int status) {
        this.requestStatus = status;
    }

    public final class RequestWorker extends AsyncTask<Void, Void, String> {
        private String url;
        private Device device;
        private Headers headers;
        private RequestBody body;
        private Context context;

        @Override
        protected String doInBackground(Void... voids) {
            return request(url, headers, body, context);
        }

        public RequestWorker(Context context, Device device) {
            this.context = context;
            this.device = device;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (BaseNetworkUtility.this != null) {
                synchronized (asynchGetterStack) {
                    // Any non-null body, even an empty string, counts as SUCCEED. The status is
                    // still BUSY while draining, so a synchronous listener that calls
                    // fetchDataAsynch from its callback is queued, then popped by this same loop
                    // and given this result without a new request.
                    drainAsynchGetterStack(result != null ? OnJobDoneListener.JobStatus.SUCCEED : OnJobDoneListener.JobStatus.FAILED, result);
                    setStatus(BaseNetworkUtility.Status.IDLE);
                }
            }
        }
        
        public final String request(String url, Headers headers, RequestBody body, Context context) {
            // build request
            Request.Builder requestBuilder = new Request.Builder();
            if (url != null) {
                requestBuilder.url(url);
            }
            // With a body the request is a POST; otherwise the builder's default GET is used.
            if (body != null) {
                requestBuilder.post(body);
            }

            // build headers
            String userAgent = HttpUtilities.sharedInstance().getUserAgent(device);
            // With caller headers, set() replaces any existing values of these three names; device
            // must be non-null either way.
            Headers.Builder headersBuilder = (headers != null
                    ?
                    headers.newBuilder().set("User-Agent", userAgent).set("S-Device-Name", device.getName()).set("S-Adv-Id", device.getAdvertisingID(context))
                    :
                    new Headers.Builder()
                            .add("User-Agent", userAgent)
                            .set("S-Device-Name", device.getName())
                            .set("S-Adv-Id", device.getAdvertisingID(context)));
            requestBuilder.headers(headersBuilder.build());

            // build request
            Request request = requestBuilder.build();

            // parse data
            String requestData = null;
            // Any exception, including one from a null response body, is logged and leaves null,
            // which is reported as FAILED. The HTTP status code is not checked, so an error
            // response with a body is returned as data.
            try {
                Response response = client.newCall(request).execute();
                requestData = response.body().string();
            } catch (Exception e) {
                log("Failed request for url: " + url, Log.ERROR, e);
            }

            return requestData;
        }

        /**
         * These setters return the worker for chaining and must run before execution, since
         * doInBackground reads the fields.
         */
        public RequestWorker setUrl(String url) {
            this.url = url;
            return this;
        }

        public RequestWorker setHeaders(Headers headers) {
            this.headers = headers;
            return this;
        }

        public RequestWorker setBody(RequestBody body) {
            this.body = body;
            return this;
        }
    }

}
