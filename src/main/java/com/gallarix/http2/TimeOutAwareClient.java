package com.gallarix.http2;

import okhttp3.Response;
import com.gallarix.exceptions.CheckedException;
import com.gallarix.exceptions.CheckedMessageException;
import com.gallarix.log.Log2;
import com.gallarix.root.SecurityChecker;
import com.gallarix.backoff.ApkUpdateHandler;
import com.gallarix.backoff.BackoffState;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;


public abstract class TimeOutAwareClient {

    private final ApkUpdateHandler timeOutManager;
    protected final SecurityChecker utils;

    protected TimeOutAwareClient(final ApkUpdateHandler timeOutManager, final SecurityChecker utils) {

        this.timeOutManager = timeOutManager;
        this.utils = utils;
    }

    /**
     * Throws a CheckedMessageException if the server is marked as down.
     *
     * @param shouldWaitIfTimeout indicates whether an exception should be thrown if the server is down.
     */
    public void throwIfServerDown(boolean shouldWaitIfTimeout) throws CheckedMessageException {
        BackoffState serverRetryPolicy = timeOutManager.getServerDownState();

        if (shouldWaitIfTimeout && serverRetryPolicy.isServerDown()) {
            long longWait = serverRetryPolicy.getDownTimeMillis();
            long minutes = TimeUnit.MILLISECONDS.toMinutes(longWait);
            final String logMessage = String.format("Not trying to call server. Server is down for %s minutes until %s",
                    minutes, utils.formatTimestamp(serverRetryPolicy.getDownUntil()));
            Log2.warning(logMessage);
            throw new CheckedMessageException("Server is down.");
        }
    }

    /**
     * Opens an input stream over the given response.
     *
     * @param response the http response
     * @return InputStream the stream of data from the server.
     */
    public abstract InputStream openStream(final Response response) throws IOException, CheckedException, CheckedMessageException;
}
