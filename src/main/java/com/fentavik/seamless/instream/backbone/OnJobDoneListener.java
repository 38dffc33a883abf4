/*
 * Callback base class: completeJob forwards straight to onJobDone on the caller's thread, with the
 * one-argument form passing a null attachment. Subclasses override completeJob to change where
 * onJobDone runs.
 */
package com.fentavik.seamless.instream.backbone;

public abstract class OnJobDoneListener<E> {

    /**
     * Result codes passed as jobStatus; BaseNetworkUtility sends SUCCEED or FAILED.
     */
    public class JobStatus {
        public static final int CANCELLED = -1;
        public static final int SUCCEED = 1;
        public static final int FAILED = 0;
    }

    public void completeJob(int jobStatus) {
        completeJob(jobStatus, null);
    }

    public void completeJob(int jobStatus, E jobAttachment) {
        onJobDone(jobStatus, jobAttachment);
    }

    public abstract void onJobDone(int jobStatus, E jobAttachment);

}
