/*
 * Gives subclasses a log method that goes to LogUtilities under their own tag, and only while
 * their isLogEnabled returns true.
 */
package com.fentavik.seamless.instream.backbone;

public abstract class BaseObject {

    protected abstract boolean isLogEnabled();

    protected abstract String getLogTag();

    protected void log(String message, int level, Throwable throwable) {
        if (isLogEnabled()) {
            LogUtilities.log(level, getLogTag(), message, throwable);
        }
    }
}
