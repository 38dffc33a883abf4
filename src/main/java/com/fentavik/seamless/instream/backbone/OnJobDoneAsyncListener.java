/*
 * Moves listener callbacks off the caller's thread: completeJob starts a JobStatusCallbackWorker
 * that calls onJobDone from doInBackground on an AsyncTask background thread. Each completion
 * builds a new worker, loads it with the status and attachment and passes this listener as the
 * task parameter. Results that BaseNetworkUtility drains on the main thread therefore reach such a
 * listener on a background thread, where views must not be touched directly.
 */
package com.fentavik.seamless.instream.backbone;

import android.os.AsyncTask;
import android.os.Build;

public abstract class OnJobDoneAsyncListener<E> extends OnJobDoneListener<E> {

    @Override
    public void completeJob(int jobStatus) {
        completeJob(jobStatus, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void completeJob(int jobStatus, E jobAttachment) {
        // create worker
        JobStatusCallbackWorker worker = new JobStatusCallbackWorker()
                .setJobStatus(jobStatus)
                .setAttachment(jobAttachment);

        // call callbacks
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // doInBackground reads only the element at index 0, which is this listener.
            worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new OnJobDoneListener[]{this, null, null});
        } else {
            worker.execute(new OnJobDoneListener[]{this, null, null});
        }
    }

    private class JobStatusCallbackWorker extends AsyncTask<OnJobDoneListener<E>, Void, Void> {

        /**
         * Defaults to FAILED if setJobStatus is never called.
         */
        private int jobStatus = JobStatus.FAILED;
        private E attachment = null;

        @Override
        protected Void doInBackground(OnJobDoneListener<E>[] parms) {
            // do work in another thread
            if (parms != null && parms.length > 0) {
                OnJobDoneListener<E> callback = parms[0];
                callback.onJobDone(jobStatus, attachment);
            }
            return null;
        }

        JobStatusCallbackWorker setJobStatus(int jobStatus) {
            this.jobStatus = jobStatus;
            return this;
        }

        JobStatusCallbackWorker setAttachment(E jobAttachment) {
            this.attachment = jobAttachment;
            return this;
        }
    }
}
