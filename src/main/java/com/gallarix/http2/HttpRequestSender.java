/*
 * Fetches a response body over HTTP with retries and bookkeeping for when the server is down.
 * fetchString and fetchWithRetry first call throwIfServerDown with the request's follow-redirects
 * flag. They then loop over fetchOnce, which resolves a client from the provider, reports the URL
 * as an event, executes the prepared request and reads the whole body through TimeOutAwareClient.
 * Timeouts and the two checked exception types end the loop at once with an exception. Other
 * failures are retried with a growing delay, and a success resets the server-down timestamps on
 * ApkUpdateHandler.
 */
package com.gallarix.http2;

import com.gallarix.core.common.http.IHttpClient;
import com.gallarix.core.common.utils.NetworkUtils;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.exceptions.BaseRuntimeException;
import com.gallarix.exceptions.CheckedException;
import com.gallarix.exceptions.CheckedMessageException;
import com.gallarix.exceptions.EmptyRuntimeException;
import com.gallarix.io.IoUtils;
import com.gallarix.log.Log2;
import com.gallarix.backoff.ApkUpdateHandler;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

import okhttp3.HttpUrl;
import okhttp3.Response;

/**
 * Sends http request to the pinned http client
 */
public class HttpRequestSender {
    /**
     * Resolved again on every fetchOnce call, so each attempt gets whatever client the provider
     * hands out at that moment.
     */
    final private Provider<IHttpClient> httpClientProvider;
    private final TimeOutAwareClient httpHooks;
    private final ApkUpdateHandler timeOutPersistenceManager;
    private final NetworkUtils networkUtils;

    private final Provider<PinnedHttpClient> uploadClientProvider;


    /**
     * Base retry step in milliseconds; the wait after the n-th failed attempt is n times this
     * value.
     */
    private int retryDelayMs = 2000;

    /**
     * Receives one URL event per attempt, sent by logRequestUrl.
     */
    protected DeviceEventSource localServerService;

    @Inject
    public HttpRequestSender(
            Provider<IHttpClient> mtpHttpClientProvider,
            @Named("with-upload-timeout")
            Provider<PinnedHttpClient> uploadClientProvider,
            DeviceEventSource localServerService,
            ApkUpdateHandler timeOutPersistenceManager,
            TimeOutAwareClient httpHooks, NetworkUtils networkUtils) {

        this.httpClientProvider = mtpHttpClientProvider;
        this.localServerService = localServerService;

        this.timeOutPersistenceManager = timeOutPersistenceManager;
        this.httpHooks = httpHooks;
        this.networkUtils = networkUtils;
        this.uploadClientProvider = uploadClientProvider;
    }

    /**
     * The request passes through toBuilder().prepare().build() before execution, and the body is
     * read fully into memory. The finally block closes the response on both success and failure;
     * if execute throws, response is still null there.
     */
    private byte[] fetchOnce(HttpRequest request) throws IOException, CheckedException, CheckedMessageException {
        Response response = null;
        IHttpClient httpClient = httpClientProvider.get();
        try
        {
            logRequestUrl(request.url().toString());
            response = httpClient.execute(request.toBuilder().prepare().build());
            return IoUtils.readBytes(httpHooks.openStream(response));
        } finally
        {
            IoUtils.closeQuietly(response);
        }
    }

    /**
     * Fetch request response from servers
     *
     * @param request the Pinned HttpRequest
     * @return the response body as a UTF-8 string
     */
    public String fetchString(HttpRequest request) throws CheckedException, CheckedMessageException {
        // Decodes the bytes as UTF-8 whatever charset the response declares.
        byte[] bytes = fetchWithRetry(request);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * retryCount() is the number of attempts, so 3 allows up to three calls. With zero or less the
     * loop never runs, lastEx stays null, and the method resets the timestamps and returns null.
     */
    public byte[] fetchWithRetry(HttpRequest request) throws CheckedException, CheckedMessageException {
        httpHooks.throwIfServerDown(request.isFollowRedirects());

        byte[] ret = null;
        BaseRuntimeException lastEx = null;
        int retryCount = request.retryCount();
        // The post-decrement makes the wait grow linearly. With 3 attempts the first failure waits
        // (3-2)*2000 = 2000 ms, the second 4000 ms and the third 6000 ms, after which the loop
        // ends.
        while (retryCount-- > 0) {
            try {
                ret = fetchOnce(request);
                lastEx = null;
                break;
            } catch (CheckedException e) {
                Log2.warning("got 510 from server - server partially down ", e);
                throw e;
            } catch (CheckedMessageException e) {
                Log2.warning("got 502 from server - server is down ", e);
                timeOutPersistenceManager.getServerDownDelay();
                throw e;
            } catch (InterruptedIOException e) {
                if (e instanceof SocketTimeoutException) {
                    handleRequestError("SocketTimeoutException", e);
                } else {
                    handleRequestError("got 408 timeout", e);
                }
            } catch (Exception e) {
                lastEx = new BaseRuntimeException(e.getMessage(), e);
            }
            Log2.info("Trying calling again");
            try {
                Thread.sleep((request.retryCount() - retryCount) * retryDelayMs);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }

        if (lastEx != null) {
            Log2.warning("error", lastEx);
            throw lastEx;
        }

        // Reached only after a successful attempt or when no attempt was made.
        timeOutPersistenceManager.resetServerDownTimestamps();
        return ret;
    }

    /**
     * Always throws. When NetworkUtils reports a connection that is not captive, it calls
     * getServerDownDelay and throws CheckedMessageException; otherwise it throws the unchecked
     * EmptyRuntimeException.
     */
    private void handleRequestError(String text, Exception e) throws CheckedMessageException {
        Log2.warning(text, e);
        if (networkUtils.isConnectedAndNotCaptive()) {
            timeOutPersistenceManager.getServerDownDelay();
            throw new CheckedMessageException(e.getMessage());
        } else {
            Log2.warning("there is no connection - probably captive network");
            throw new EmptyRuntimeException();
        }
    }

    /**
     * Reports an event named "URL_" plus the last element of the list. When that element is "api",
     * the name comes from getApiClassName instead. Nothing is reported when HttpUrl.parse returns null
     * or the list is empty.
     */
    private void logRequestUrl(String urlString) {
        HttpUrl url = HttpUrl.parse(urlString);
        if (url != null) {
            List<String> segments = url.pathSegments();
            if (segments != null && segments.size() > 0) {
                String lastPath = segments.get(segments.size() - 1);
                if (lastPath.equals("api")) {
                    lastPath = getApiClassName(url);
                }
                localServerService.reportEvent("URL_" + lastPath, "Url: " + url);
            }
        }
    }

    /**
     * Returns the last dot-separated part of the apiClass query parameter, so apiClass=a.b.Client
     * gives Client. A missing parameter, or one such as a single dot that splits into no parts,
     * gives api.
     */
    private String getApiClassName(HttpUrl url) {
        String apiClassName = url.queryParameter("apiClass");
        String fullName[] = apiClassName != null ? apiClassName.split("\\.") : null;

        return (fullName != null && fullName.length > 0) ? fullName[fullName.length - 1] : "api";
    }
}
