/*
 * Turns server HTTP responses into input streams and maps failures to exceptions, adding an
 * authorization check on top of the timeout-aware base client. openStream records a failed attempt
 * and raises an event when a 403 carries the invalid-key message, and resets the authorization
 * state on a 200. throwIfServerDown consults the same gate before a call, after the base class's
 * own check.
 */
package com.gallarix.server;

import okhttp3.Response;
import okhttp3.ResponseBody;
import com.gallarix.events.DeviceEventSource;
import com.gallarix.exceptions.CheckedException;
import com.gallarix.exceptions.CheckedMessageException;
import com.gallarix.exceptions.MessageRuntimeException;
import com.gallarix.http2.TimeOutAwareClient;
import com.gallarix.log.Log2;
import com.gallarix.root.SecurityChecker;
import com.gallarix.settings.AuthorizationGate;
import com.gallarix.backoff.ApkUpdateHandler;
import com.gallarix.text.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import javax.inject.Inject;


import org.json.JSONException;
import org.json.JSONObject;

public class ServerResponseHandler extends TimeOutAwareClient {

    /**
     * Gate shared by both methods: openStream records attempts and resets it, and
     * throwIfServerDown asks whether a retry is allowed.
     */
    private final AuthorizationGate sdkTimeoutManager;
    private final DeviceEventSource localServerService;

    @Inject
    public ServerResponseHandler(ApkUpdateHandler timeOutManager,
                                 SecurityChecker utils,
                                 AuthorizationGate sdkTimeoutManager,
                                 DeviceEventSource localServerService) {
        super(timeOutManager, utils);
        this.sdkTimeoutManager = sdkTimeoutManager;
        this.localServerService = localServerService;
    }

    @Override
    public void throwIfServerDown(boolean shouldWaitIfTimeout) throws CheckedMessageException {
        // The base check runs first, so its exception takes precedence. The authorization check
        // throws an unchecked MessageRuntimeException, which a catch for CheckedMessageException
        // does not handle.
        super.throwIfServerDown(shouldWaitIfTimeout);

        if (!sdkTimeoutManager.canRetryAuthorization()) {
            throw new MessageRuntimeException("We need to wait longer before trying to call the server");
        }
    }

    @Override
    public InputStream openStream(Response response) throws IOException, CheckedException, CheckedMessageException {
        int respCode = response.code();
        // A 403 counts as an authorization failure only when the JSON "message" equals
        // "Invalid_API_key". Any other 403, including an empty or unparsable body, ends in
        // the generic IOException.
        if (respCode == 403) {
            ResponseBody body = response.body();
            // A 403 with a null body skips this block and reaches the generic non-200 branch
            // below, which throws IOException("Code 403").
            if (body != null) {
                // string() consumes the body, so it is read once here and reused for both the JSON
                // parse and the IOException message.
                String strBody = body.string();
                if (StringUtils.isNotEmpty(strBody)) {
                    try {
                        JSONObject jsonBody = new JSONObject(strBody);
                        String message = jsonBody.getString("message");
                        if ("Invalid_API_key".equals(message)) {
                            // The attempt is recorded and the event raised before throwing; the
                            // CheckedException is not a JSONException, so it leaves the method.
                            sdkTimeoutManager.recordAuthorizationAttempt();
                            localServerService.notifyAuthorizationFailed();
                            throw new CheckedException("Got 403 from server with invalid api key");
                        }
                    } catch (JSONException e) {
                        Log2.error("Failed to parse response message", e);
                    }
                }
                Log2.warning("request failed");
                throw new IOException("Code " + respCode + ", Body: " + strBody);
            }
        } else if (respCode == 502) {
            // 502 and 408 throw before any body is read. InterruptedIOException is an IOException,
            // so callers catching IOException also catch this timeout.
            throw new CheckedMessageException("Got 502 from server");
        } else if (respCode == 408) {
            throw new InterruptedIOException("Got 408 - request timeout");
        }
        InputStream responseStream;
        // Any code other than 200, including other 2xx codes such as 204, is treated as a failure.
        if (respCode != 200) {
            Log2.warning("request failed");
            ResponseBody body = response.body();
            if (body != null) {
                throw new IOException("Code " + respCode + ", Body: " + body.string());
            } else {
                throw new IOException("Code " + respCode);
            }
        } else {
            // Only a 200 clears the authorization state. The body is buffered fully into memory,
            // so the stream stays readable after the response is closed; a null body yields a null
            // stream.
            sdkTimeoutManager.resetAuthorization();
            if (response.body() != null) {
                responseStream = new ByteArrayInputStream(response.body().bytes());
            } else {
                responseStream = null;
            }
        }
        return responseStream;
    }
}
