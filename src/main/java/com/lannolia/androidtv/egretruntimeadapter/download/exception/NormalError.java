/*
 * Checked exception built from a message, a cause, or both; a failed download reports one to
 * Mission.DownloadListener.onError.
 */
package com.lannolia.androidtv.egretruntimeadapter.download.exception;

public class NormalError extends Exception {

    public NormalError(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public NormalError(Exception exception) {
        super(exception);
    }

    public NormalError(String detailMessage) {
        super(detailMessage);
    }
}
